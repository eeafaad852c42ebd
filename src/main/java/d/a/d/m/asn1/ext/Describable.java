/*
 * Declares describe, which returns a String for the implementing object.
 */
package d.a.d.m.asn1.ext;

public interface Describable
{
	// Functions
	String describe();
}
