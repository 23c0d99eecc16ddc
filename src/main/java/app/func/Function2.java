/*
 * Declares a callable that takes two Object arguments and returns an Object.
 */
package app.func;

public interface Function2 extends kotlin.Function {
   Object invoke(Object p1, Object p2);
}
