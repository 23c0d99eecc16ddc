/*
 * Declares a callable that takes seven Object arguments and returns an Object.
 */
package app.func;

public interface Function7 extends kotlin.Function {
   Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
