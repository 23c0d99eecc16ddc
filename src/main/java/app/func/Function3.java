/*
 * Declares a callable that takes three Object arguments and returns an Object.
 */
package app.func;

public interface Function3 extends kotlin.Function {
   Object invoke(Object p1, Object p2, Object p3);
}
