/*
 * Declares a callback that receives a result as an untyped Object.
 */
package app.water.setup;

public interface ResultListener
{
    void onResult(Object object);
}
