/*
 * Writes content into an output stream and may throw IOException.
 */
package app.model;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter<T extends OutputStream> {

	void write(T target) throws IOException;

}
