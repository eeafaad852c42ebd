/*
 * Declares a single method that registers a ResultListener callback.
 */
package app.water.setup;

public interface Registrar
{
    void register(ResultListener callback);
}
