/*
 * Holds a four-part numeric version (major, minor, micro, build), parses it from text, compares it
 * part by part and passes it through Parcels. All comparisons rest on equalsParts and the four-int
 * isLessThan; the other relations are negations or combinations of these two. VersionCondition
 * pairs a version text and an operator, both read from XML "v" and "op" nodes, and tests another
 * Version against them through matchesOperator.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.data.model.XmlResourceReader;

public final class Version implements Parcelable {

	public final static Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
		@Override
		public final Version createFromParcel (Parcel source) {
			return new Version(source);
		}
		@Override
		public final Version[] newArray (int size) {
			return new Version[size];
		}
	};
	public final static Version readVersion (Parcel source) {
		return ParcelUtils.readParcelableOfClass(source, Version.class);
	}
	public final static void writeVersion (Parcel dest, Version version) {
		ParcelUtils.writeParcelable(dest, version);
	}

	/**
	 * Codes returned by parseOperator, stored in VersionCondition.operator, parceled as plain ints
	 * and dispatched on in matchesOperator.
	 */
	private final static int OPERATOR_EQUALS = 0;
	private final static int OPERATOR_NOT_EQUALS = 1;
	private final static int OPERATOR_LESS_THAN = 2;
	private final static int OPERATOR_LESS_EQUALS = 3;
	private final static int OPERATOR_GREATER_THAN = 4;
	private final static int OPERATOR_GREATER_EQUALS = 5;

	private int major = 0;
	private int minor = 0;
	private int micro = 0;
	private int build = 0;
	/**
	 * Reads the four ints in the same order writeToParcel writes them; reordering either side
	 * would swap parts.
	 */
	private Version (Parcel source) {
		this.major = ParcelUtils.readInt(source);
		this.minor = ParcelUtils.readInt(source);
		this.micro = ParcelUtils.readInt(source);
		this.build = ParcelUtils.readInt(source);
	}
	public Version () {
		super();
	}
	public Version (String version) {
		this(version, null);
	}
	public Version (String version, String prefix) {
		this(version, prefix, null);
	}
	public Version (String version, String prefix, String suffix) {
		super();
		parseParts(version, prefix, suffix);
	}

	public final boolean equalsVersion (Version other) {
		return other != null && equalsParts(other.getMajor(), other.getMinor(), other.getMicro(), other.getBuild());
	}
	public final boolean equalsParts (int major, int minor, int micro, int build) {
		return this.major == major && this.minor == minor && this.micro == micro && this.build == build;
	}

	public final boolean isGreaterThan(int major, int minor, int micro, int build) {
		return !(isLessOrEqualParts(major, minor, micro, build));
	}
	public final boolean isGreaterThan (Version other) {
		return other != null && isGreaterThan(other.getMajor(), other.getMinor(), other.getMicro(), other.getBuild());
	}

	public final boolean isLessThan (Version other) {
		return other != null && isLessThan(other.getMajor(), other.getMinor(), other.getMicro(), other.getBuild());
	}
	public final boolean isLessThan (int majorTo, int minorTo) {
		return isLessThan(majorTo, minorTo, 0, 0);
	}
	// Compares the parts in order, from major down to build.
	public final boolean isLessThan (int majorTo, int minorTo, int microTo, int buildTo) {
		// Parts compare as numbers, not text: with equal major, 1.4 is less than 1.10 because
		// minor 4 < 10.
		return (
			(this.major < majorTo) ||
			(this.major == majorTo && this.minor < minorTo) ||
			(this.major == majorTo && this.minor == minorTo && this.micro < microTo) ||
			(this.major == majorTo && this.minor == minorTo && this.micro == microTo && this.build < buildTo)
			);
	}

	public final boolean isNotLess (int major, int minor, int micro, int build) {
		return !isLessThan(major, minor, micro, build);
	}
	public final boolean isGreaterOrEqual (Version other) {
		return other != null && isNotLess(other.getMajor(), other.getMinor(), other.getMicro(), other.getBuild());
	}

	public final boolean isLessOrEqual (Version other) {
		return other != null && isLessOrEqualParts(other.getMajor(), other.getMinor(), other.getMicro(), other.getBuild());
	}
	public final boolean isLessOrEqualParts (int majorTo, int minorTo, int microTo, int buildTo) {
		return equalsParts(majorTo, minorTo, microTo, buildTo) || isLessThan(majorTo, minorTo, microTo, buildTo);
	}

	public final int getMajor () {
		return this.major;
	}
	public final int getMinor () {
		return this.minor;
	}
	public final int getMicro () {
		return this.micro;
	}
	public final int getBuild () {
		return this.build;
	}

	@Override
	public final boolean equals (Object another) {
		// Two Versions are equal when all four parts match, however they were parsed.
		return (another == this || (another instanceof Version && equalsVersion((Version)another)) || super.equals(another));
	}
	@Override
	public final int describeContents () {
		return 0;
	}
	@Override
	public final void writeToParcel (Parcel dest, int flags) {
		ParcelUtils.writeInt(dest, major);
		ParcelUtils.writeInt(dest, minor);
		ParcelUtils.writeInt(dest, micro);
		ParcelUtils.writeInt(dest, build);
	}

	/**
	 * Matching ignores case, and any unrecognised text falls back to equals; a null operator
	 * throws at the first equalsIgnoreCase call.
	 */
	public final static int parseOperator (String operator) {
		if (operator.equalsIgnoreCase("eq")) {
			return OPERATOR_EQUALS;
		}
		if (operator.equalsIgnoreCase("nEq")) {
			return OPERATOR_NOT_EQUALS;
		}
		if (operator.equalsIgnoreCase("l")) {
			return OPERATOR_LESS_THAN;
		}
		if (operator.equalsIgnoreCase("lEq")) {
			return OPERATOR_LESS_EQUALS;
		}
		if (operator.equalsIgnoreCase("h")) {
			return OPERATOR_GREATER_THAN;
		}
		if (operator.equalsIgnoreCase("hEq")) {
			return OPERATOR_GREATER_EQUALS;
		}
		return OPERATOR_EQUALS;
	}
	/**
	 * Relations read as "this op other". A null other makes every case false except not-equals,
	 * which becomes true; an unknown code also gives false.
	 */
	public final boolean matchesOperator (Version other, int operator) {
		switch (operator) {
		case OPERATOR_EQUALS:
			return this.equalsVersion(other);
		case OPERATOR_NOT_EQUALS:
			return !this.equalsVersion(other);
		case OPERATOR_LESS_THAN:
			return this.isLessThan(other);
		case OPERATOR_LESS_EQUALS:
			return this.isLessOrEqual(other);
		case OPERATOR_GREATER_THAN:
			return this.isGreaterThan(other);
		case OPERATOR_GREATER_EQUALS:
			return this.isGreaterOrEqual(other);
		}
		return false;
	}
	public final void parseVersion (String version) {
		parseVersionWithPrefix(version, null);
	}
	public final void parseVersionWithPrefix (String version, String prefix) {
		parseParts(version, prefix, null);
	}
	/**
	 * Prefix and suffix are cut away first. The text is then split at dots and each piece keeps
	 * only its ASCII digits, e.g. "1.2b.3-rc" becomes 1, 2, 3. Only the first four pieces are
	 * read, in order, into major, minor, micro and build.
	 */
	public void parseParts (String version, String prefix, String suffix) {
		String adjusted = version;

		if (!StringUtils.isEmpty(prefix)) {
			adjusted = StringUtils.trimStart(StringUtils.substringAfter(version, prefix, version));
		}

		if (!StringUtils.isEmpty(suffix)) {
			adjusted = StringUtils.trimEnd(StringUtils.substringBefore(adjusted, suffix, adjusted));
		}

		final String[] ver = StringUtils.split(adjusted, "\\.");

		if (ver != null) {
			for (int i = 0; i < ver.length; i++) {
				final StringBuilder sb = new StringBuilder();

				for (int j = 0; j < StringUtils.length(ver[i]); j++) {
					final char c = ver[i].charAt(j);
					if ((c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9')) {
						sb.append(c);
					}
				}

				ver[i] = sb.toString();
			}
		}

		// All four fields are assigned on every call, so reparsing an instance replaces the
		// previous version completely.
		this.major = StringUtils.parseInt(ArrayUtils.getStringOrNull(ver, 0));
		this.minor = StringUtils.parseInt(ArrayUtils.getStringOrNull(ver, 1));
		this.micro = StringUtils.parseInt(ArrayUtils.getStringOrNull(ver, 2));
		this.build = StringUtils.parseInt(ArrayUtils.getStringOrNull(ver, 3));
	}

	public final static class VersionCondition implements XmlResourceReader.ResourceFactory, Parcelable {

		public final static Parcelable.Creator<VersionCondition> CREATOR = new Parcelable.Creator<VersionCondition>() {
			@Override
			public final VersionCondition createFromParcel (Parcel source) {
				return new VersionCondition(source);
			}
			@Override
			public final VersionCondition[] newArray (int size) {
				return new VersionCondition[size];
			}
		};
		public final static VersionCondition readCondition (Parcel source) {
			return ParcelUtils.readParcelableOfClass(source, VersionCondition.class);
		}
		public final static void writeCondition (Parcel dest, VersionCondition cond) {
			ParcelUtils.writeParcelable(dest, cond);
		}

		private String value = null;
		private Version version = null;
		private int operator = OPERATOR_EQUALS;

		private VersionCondition (Parcel source) {
			this.value = ParcelUtils.readString(source);
			this.version = readVersion(source);
			this.operator = ParcelUtils.readInt(source);
		}
		public VersionCondition () {
			super();
		}
		/**
		 * The Version is built from the "v" text on first use and then cached. The operator is
		 * applied with other on the left, e.g. op "l" with v "2.0" matches 1.5 because 1.5 is less
		 * than 2.0. other must not be null.
		 */
		public final boolean matches (Version other) {
			if (version == null) {
				version = new Version(value);
			}

			return other.matchesOperator(version, operator);
		}
		@Override
		public final boolean onNode (XmlResourceReader source, int eventType) {
			// Returns true only for an accepted "v" or "op" node, signalling that this factory
			// consumed it; any other node name returns false.
			if (source.acceptsEvent(eventType)) {
				if (source.isNodeNamed("v")) {
					this.value = source.getText().toString();
				} else if (source.isNodeNamed("op")) {
					this.operator = Version.parseOperator(source.getText().toString());
				} else {
					return false;
				}

				return true;
			}

			return false;
		}
		@Override
		public final int describeContents () {
			return 0;
		}
		@Override
		public final void writeToParcel (Parcel dest, int flags) {
			// Fields are written as value, version, operator, the order in which the Parcel
			// constructor reads them back.
			ParcelUtils.writeString(dest, value);
			writeVersion(dest, version);
			ParcelUtils.writeInt(dest, operator);
		}
	}
}
