/*
 * Extracts firmware version numbers from text with a lazily compiled pattern, and defines a
 * device-item base whose builder holds nullable bar, tmp, ul, le and aid values. The builder fills
 * these from named properties or a parcel. The item then derives a cached presence state from tmp,
 * ul and le, builds versions from text and returns aid as its DRUFI mode.
 */
package app.device.config;

import android.os.Parcel;

import app.contact.sync.model.Contact;
import app.core.StringUtils;
import app.core.Version;
import app.data.model.ParcelUtils;
import app.chart.model.DeviceTimeUtils.DeviceItemBase;
import app.device.model.DrufiMode;
import app.device.model.PresenceState;
import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/** Firmware version parsing and device entries with versions. */
public final class VersionParser {

	/**
	 * Stays null until the first call to getVersionPattern, which fills it once.
	 */
	private static AtomicReference<Pattern> versionPattern = null;

	/** Pattern to extract a firmware version. */
	private static final Pattern getVersionPattern() {
		if(VersionParser.versionPattern == null)
			synchronized(VersionParser.class) {
				// Checked again inside the lock, so only the first thread to arrive compiles the
				// pattern.
				if(VersionParser.versionPattern == null)
					// Matches e.g. 'V1.2.3'
					VersionParser.versionPattern = new AtomicReference<>(StringUtils.compilePattern("(?:V|v)([0-9]+(?:\\.[0-9]+){0,3})"));
			}
		return VersionParser.versionPattern.get();
	}

	/**
	 * Extract the version number from the input.
	 * @param text text which contains version
	 */
	static final String extractVersion(CharSequence text) {
		// Returns group 1, the digits without the leading letter. For "FW v2.10.3 build" the
		// pattern matches v followed by one to four dot-separated numbers, which gives "2.10.3".
		return StringUtils.extractGroup(getVersionPattern(), 1, text);
	}

	/**
	 * Abstract base class for device entries with firmware versioning.
	 * Caches the presence state derived from the builder values.
	 */
	public static abstract class VersionedConfig extends DeviceItemBase
	{
		/**
		 * Set on the first getState call and never recomputed, so later changes to the builder's
		 * tmp, ul or le do not affect it.
		 */
		private AtomicReference<PresenceState> cachedState = null;

		protected VersionedConfig(Contact contactData, DeviceKind kindData,
		                                 VersionedConfigData infoData) {
			super(contactData, kindData, infoData);
		}

		/** Get Presence State for this entry. */
		protected final PresenceState getState() {
			if(this.cachedState == null)
				this.cachedState = new AtomicReference<>(PresenceState.fromSensors(getBuilder().tmp, getBuilder().ul, getBuilder().le));
			return this.cachedState.get();
		}

		/**
		 * Retrieve builder.
		 * @return builder
		 */
		@Override
		protected final VersionedConfigData getBuilder() {
			// The cast holds as long as the parent returns the VersionedConfigData given to the
			// constructor.
			return (VersionedConfigData) super.getBuilder();
		}

		/**
		 * Parse a version from the given text.
		 * @param functionId text containing the version
		 */
		@Override
		protected final Version createCache(String functionId) {
			return new Version(VersionParser.extractVersion(functionId));
		}

		/**
		 * Retrieve DRUFI mode.
		 * @return DRUFI mode
		 */
		@Override
		public final DrufiMode createHandler() {
			return this.getBuilder().aid;
		}

		/** Builder. */
		public static abstract class VersionedConfigData extends DeviceItemBuilder
		{
			public Integer bar;
			/**
			 * Package-private inputs for getState. Each stays null until a matching property or
			 * parcel value sets it.
			 */
			Integer tmp, ul, le;
			DrufiMode aid;

			protected VersionedConfigData(int year, int month) {
				super(year, month);
				this.bar = null;
				this.tmp = null;
				this.ul = null;
				this.le = null;
				this.aid = null;
			}

			/**
			 * Read order bar, tmp, ul, le, aid must match writeToParcel.
			 */
			protected VersionedConfigData(Parcel source) {
				super(source);
				this.bar = ParcelUtils.readNullableInt(source);
				this.tmp = ParcelUtils.readNullableInt(source);
				this.ul = ParcelUtils.readNullableInt(source);
				this.le = ParcelUtils.readNullableInt(source);
				this.aid = ParcelUtils.readEnum(source, DrufiMode.class);
			}

			@Override
			protected final boolean applyProperty(String index, String value) {
				// Keys are matched ignoring case after the parent declines. An aid value is parsed
				// to an Integer and mapped through fromNullableCode.
				if(super.applyProperty(index, value))
					return true;
				if(index.equalsIgnoreCase("bar"))
					this.bar = StringUtils.parseInteger(value);
				else if(index.equalsIgnoreCase("tmp"))
					this.tmp = StringUtils.parseInteger(value);
				else if(index.equalsIgnoreCase("ul"))
					this.ul = StringUtils.parseInteger(value);
				else if(index.equalsIgnoreCase("le"))
					this.le = StringUtils.parseInteger(value);
				else if(index.equalsIgnoreCase("aid"))
					this.aid = DrufiMode.fromNullableCode(StringUtils.parseInteger(value));
				else
					return false;
				return true;
			}

			@Override
			public final void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				ParcelUtils.writeNullableInt(dest, this.bar);
				ParcelUtils.writeNullableInt(dest, this.tmp);
				ParcelUtils.writeNullableInt(dest, this.ul);
				ParcelUtils.writeNullableInt(dest, this.le);
				ParcelUtils.writeNullableEnum(dest, this.aid);
			}
		}
	}
}
