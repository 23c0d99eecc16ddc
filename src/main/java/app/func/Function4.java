/*
 * Declares a callable that takes four Object arguments and returns an Object.
 */
package app.func;

public interface Function4 extends kotlin.Function {
   Object invoke(Object p1, Object p2, Object p3, Object p4);
}
