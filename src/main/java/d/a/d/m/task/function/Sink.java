/*
 * Takes one value with no checked failure; ParamTask hands its leftover data to loaders that
 * implement it.
 */
package d.a.d.m.task.function;

public interface Sink<GenericData> {

    public void accept(GenericData object);

}
