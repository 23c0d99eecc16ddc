/*
 * Declares a callable that takes five Object arguments and returns an Object.
 */
package app.func;

public interface Function5 extends kotlin.Function {
   Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5);
}
