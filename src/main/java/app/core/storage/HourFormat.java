/*
 * Three hour display choices, hfDevice, hf24Hours and hfAmPm, carrying no extra data.
 */
package app.core.storage;

public enum HourFormat
{
	hfDevice, hf24Hours, hfAmPm
}
