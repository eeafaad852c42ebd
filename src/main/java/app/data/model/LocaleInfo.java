package app.data.model;

import java.util.Locale;

/**
 * The country and language a lookup is made for, such as which statistic settings apply.
 */
public final class LocaleInfo {
	private final String country;
	private final String language;

	public LocaleInfo(String country, String language) {
		this.country = country;
		this.language = language;
	}

	/** Country and language of the default locale at the time of the call. */
	public static final LocaleInfo create() {
		Locale locale = Locale.getDefault();
		return new LocaleInfo(locale.getCountry(), locale.getLanguage());
	}

	public final String getCountry() {
		return country;
	}

	public final String getLanguage() {
		return language;
	}
}
