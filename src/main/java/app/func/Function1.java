/*
 * Declares a callable that takes one Object argument and returns an Object.
 */
package app.func;

public interface Function1 extends kotlin.Function {
   Object invoke(Object p1);
}
