/*
 * Declares a callable that takes no arguments and returns an Object.
 */
package app.func;

public interface Function0 extends kotlin.Function {
   Object invoke();
}
