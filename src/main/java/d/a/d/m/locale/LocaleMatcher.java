/*
 * Reads locale rules from an XML resource and tests a country and language against them. As
 * XmlResourceReader reports nodes, onNode turns each region, language or culture element into a
 * rule read from its name attribute and keeps it. matches succeeds when any rule accepts the pair.
 * MatcherList picks the first matcher in list order that matches a given locale or the device's
 * locale. DelegatingMatcher lets a matcher also carry another resource factory, which receives
 * every node the rules do not claim.
 */
package d.a.d.m.locale;

import android.annotation.SuppressLint;

import app.data.model.CountryCode;
import app.data.model.LanguageCode;
import app.data.model.LocaleInfo;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.AttributeReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.data.model.XmlResourceReader.ValueReader;
import app.data.model.XmlResourceReader.ValueSource;

import java.util.ArrayList;
import java.util.List;

public class LocaleMatcher implements ResourceFactory
{
	// Types
	public static class MatcherList<Type extends LocaleMatcher> extends ArrayList<Type>
	{
		public final Type findDefault()
		{
			// The device locale's country code and language, as findByLocale compares them.
			return find(defaultCountry(), defaultLanguage());
		}
		
		/**
		 * Scans in list order and returns the first match, so earlier entries win when several
		 * match; returns null when none do, including on an empty list.
		 */
		public final Type find(String country, String language)
		{
			for (Type matcher : this)
				if (matcher.matches(country, language))
					return matcher;
			
			return null;
		}
		
		public final Type findByLocale(LocaleInfo locale)
		{
			return find(locale.getCountry(), locale.getLanguage());
		}
	}
	
	public abstract static class DelegatingMatcher<Type extends ResourceFactory> extends LocaleMatcher implements ValueSource
	{
		// Members
		protected final Type wrapped;
		
		// Constructor
		protected DelegatingMatcher(Type wrapped)
		{
			// A wrapped ValueReader is cleared here, so it starts empty under this matcher.
			this.wrapped = wrapped;
			
			if (wrapped instanceof ValueReader)
				((ValueReader)wrapped).clear();
		}
		
		// Overrides / Event Handlers
		@Override
		public final boolean onNode(XmlResourceReader reader, int position)
		{
			// Locale rule nodes are tried first; only nodes the rules decline reach the wrapped
			// factory.
			return super.onNode(reader, position) || wrapped.onNode(reader, position);
		}
		
		@Override
		public final void finish()
		{
			// Only a ValueSource or AttributeReader gets a finish call, with ValueSource checked
			// first; any other wrapped type is left alone.
			if (wrapped instanceof ValueSource)
				((ValueSource)wrapped).finish();
			else if (wrapped instanceof AttributeReader)
				((AttributeReader)wrapped).finish();
		}
	}
	
	public static final class DirectMatcher<Type extends ResourceFactory> extends DelegatingMatcher<Type>
	{
		// Constructor
		public DirectMatcher(Type wrapped)
		{
			super(wrapped);
		}
		
		// Properties
		public final Type getWrapped()
		{
			return wrapped;
		}
	}
	
	
	// Private Types
	private static abstract class LocaleRule implements ResourceFactory
	{
		// Functions
		abstract boolean matches(String country, String language);
	}
	
	/**
	 * Rule that compares the name attribute with the country alone, ignoring language.
	 */
	private static final class RegionMatcher extends LocaleRule
	{
		// Members
		@SuppressLint("Range")
		private String region = "";
		
		// Overrides / Event Handlers
		@Override
		public final boolean onNode(XmlResourceReader reader, int position)
		{
			if (reader.isAttributeAt(position) && reader.isAttributeNamed("name"))
			{
				region = reader.currentAttribute().toString();
				return true;
			}
			
			return false;
		}

		@Override
		final boolean matches(String country, String language)
		{
			return region.equals(country);
		}
		
		@Override
		public final String toString()
		{
			return region;
		}
	}
	
	/**
	 * Rule that compares the name attribute with the language alone, ignoring country.
	 */
	private static final class LanguageMatcher extends LocaleRule
	{
		// Members
		@SuppressLint("Range")
		private String language = "";
		
		// Overrides / Event Handlers
		@Override
		public final boolean onNode(XmlResourceReader reader, int position)
		{
			if (reader.isAttributeAt(position) && reader.isAttributeNamed("name"))
			{
				language = reader.currentAttribute().toString();
				return true;
			}
			
			return false;
		}

		@Override
		final boolean matches(String country, String language)
		{
			return this.language.equals(language);
		}
		
		@Override
		public final String toString()
		{
			return language;
		}
	}
	
	private static final class CultureMatcher extends LocaleRule
	{
		// Members
		@SuppressLint("Range")
		private String country = "";
		@SuppressLint("Range")
		private String language = "";
		
		// Overrides / Event Handlers
		@Override
		public final boolean onNode(XmlResourceReader reader, int position)
		{
			if (reader.isAttributeAt(position) && reader.isAttributeNamed("name"))
			{
				String culture = reader.currentAttribute().toString();
				// Splits at the first dash, with the language before it: "en-US" gives language en
				// and country US, and "zh-Hant-TW" gives zh and Hant-TW. Without a dash both
				// become empty, so the rule then matches only an empty country and language.
				int dash = culture.indexOf('-');
				
				if (dash < 0)
				{
					country = "";
					language = "";
				}
				else
				{
					language = culture.substring(0, dash);
					country = culture.substring(dash + 1);
				}
				
				return true;
			}
			
			return false;
		}

		@Override
		final boolean matches(String countryName, String languageName)
		{
			return country.equals(countryName) && language.equals(languageName);
		}

		@Override
		public final String toString()
		{
			return language + '-' + country;
		}
	}
	
	
	// Members
	private final List<LocaleRule> matchers = new ArrayList<LocaleRule>();
	
	
	// Static Functions
	public static final String defaultLanguage()
	{
		return LanguageCode.getLanguage();
	}
	
	public static final String defaultCountry()
	{
		return CountryCode.getCountry2();
	}
	
	
	// Functions
	public final boolean matches(String country, String language)
	{
		// True when any rule accepts the pair; with no rules this is always false.
		for (LocaleRule matcher : matchers)
			if (matcher.matches(country, language))
				return true;
		
		return false;
	}

	// Overrides / Event Handlers
	@Override
	public boolean onNode(XmlResourceReader reader, int position)
	{
		// Each recognised element becomes its own rule, parsed by the reader into a new matcher.
		// Other nodes return false, which lets DelegatingMatcher pass them to its wrapped factory.
		if (reader.isNodeStartAt(position))
		{
			if (reader.isNodeNamed("region"))
				matchers.add(reader.parse(new RegionMatcher()));
			else if (reader.isNodeNamed("language"))
				matchers.add(reader.parse(new LanguageMatcher()));
			else if (reader.isNodeNamed("culture"))
				matchers.add(reader.parse(new CultureMatcher()));
			else
				return false;
			
			return true;
		}
		
		return false;
	}
}
