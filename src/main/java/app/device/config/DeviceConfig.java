/*
 * Holds app-wide device settings read from an XML resource: image and icon resource ids, a login
 * file name, server paths and crypto parameters, contact roles, locale-dependent statistic
 * settings, registration and water options, and logo mappings. onNode stores the root element's
 * attributes directly. Each known child element goes to a nested ResourceFactory that parses its
 * own attributes and children. Some sections exist from the start. Others are created when their
 * element appears or when a getter first asks for them. In either case, getters return defaults
 * when the XML left a section out.
 */
package app.device.config;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.config.AppConfig.ConnectSection.ConnectSettings.ServiceConfig;
import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.LocaleInfo;
import app.data.model.ParcelUtils;
import android.util.Pair;
import app.data.model.XmlReader.ElementListener;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ElementReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.CryptParams;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import d.a.d.m.locale.LocaleMatcher.DirectMatcher;
import d.a.d.m.locale.LocaleMatcher.MatcherList;
import app.device.model.HardnessUnit;
import app.device.model.HeatingType;
import app.format.ParamValue;
import app.format.field.IntRangeField;
import app.widget.range.base.IntRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Global configuration for devices.
 **/
public final class DeviceConfig implements ResourceFactory {
    /**
     * Built from the connect settings' REST API service config; the restApi element later fills in
     * its root, app name, app id and crypto strings.
     */
    private final ServerConfig restApi;
    @SuppressLint("Range")
	private String loginFilename = "";
    private int refreshImage = 0;
    private int alertImage = 0;
    private int devProjectSearchInitialFilter = 0;
    private int treeIcon = 0;
    private int editIcon = 0;
    private int infoIcon = 0;
    private int arrowLeftIcon = 0;
    private int arrowRightIcon = 0;
    private final ContactInfo roles = new ContactInfo();
    private final LocaleHolder statistic = new LocaleHolder();
    /**
     * safeT and wiFlow stay null until their element is parsed or their getter runs; logos stays
     * null when no devicePoweredByLogos element exists.
     */
    private RegistrationSettings safeT = null;
    private WaterSettings wiFlow = null;
    private LogoList logos = null;
    
    public DeviceConfig(ConnectSettings settings) {
    	restApi = new ServerConfig(settings.getRestApi());
    }

	public final int getAlertImage() {
		return alertImage;
	}

	public final int getArrowLeftIcon() {
		return arrowLeftIcon;
	}

	public final int getArrowRightIcon() {
		return arrowRightIcon;
	}

	/**
	 * Returns 0 when no logo section was parsed or when no item lists the given kind version.
	 */
	public final int getLogoKindVersion(int type) {
		return logos == null ? 0 : logos.getKindVersion(type);
	}

	public final int getEditIcon() {
		return editIcon;
	}

	public final int getInfoIcon() {
		return infoIcon;
	}

	public final String getLoginFilename() {
		return loginFilename;
	}

	public final int getRefreshImage() {
		return refreshImage;
	}

	public final ServerConfig getRestApi() {
		return restApi;
	}

	public final ContactInfo getRoles() {
		return roles;
	}

	/**
	 * The string id read from devProjectSearchInitialFilter; 0 when the attribute is absent.
	 */
	public final int getSubpageId() {
		return devProjectSearchInitialFilter;
	}

	public final RegistrationSettings getSafeT() {
    	if (safeT == null) {
    		safeT = new RegistrationSettings();
    	}
		return safeT;
	}

	public final LocaleSettings getStatisticFor(final LocaleInfo locale) {
		return statistic.getFilteredLocale(locale);
	}

	public final int getTreeIcon() {
		return treeIcon;
	}

	public final WaterSettings getWiFlow() {
		if (wiFlow == null) {
			wiFlow = new WaterSettings();
		}
		return wiFlow;
	}

	public final boolean hasRoles() {
		// Roles count as present only when the craftsman attribute had text; a customer value
		// alone is not enough.
		return StringUtils.hasText(roles.getCraftsman());
	}

	@Override
	public final boolean onNode(final XmlResourceReader xmlReader, final int depth) {
		// Attributes at this depth belong to the root element; images and icons are resolved with
		// one resource type, and the search filter with another.
		if (xmlReader.isAttributeAt(depth)) {
			if (xmlReader.isAttributeNamed("loginFilename")) {
				loginFilename = xmlReader.currentAttribute().toString();
			} else if (xmlReader.isAttributeNamed("refreshImage")) {
				refreshImage = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("alertImage")) {
				alertImage = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("treeIcon")) {
				treeIcon = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("editIcon")) {
				editIcon = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("infoIcon")) {
				infoIcon = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("arrowLeftIcon")) {
				arrowLeftIcon = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("arrowRightIcon")) {
				arrowRightIcon = xmlReader.currentAttribute().getResourceIdOfType(5);
			} else if (xmlReader.isAttributeNamed("devProjectSearchInitialFilter")) {
				devProjectSearchInitialFilter = xmlReader.currentAttribute().getResourceIdOfType(10);
			} else {
				// Returning false tells the reader this attribute was not handled here.
				return false;
			}
			return true;
		} else if (xmlReader.isNodeStartAt(depth)) {
			final ElementListener hdl;
			if (xmlReader.isNodeNamed("restApi")) {
				hdl = restApi;
			} else if (xmlReader.isNodeNamed("roles")) {
				hdl = roles;
			} else if (xmlReader.isNodeNamed("statistic")) {
				hdl = statistic;
			} else if (xmlReader.isNodeNamed("safeT")) {
				// Going through the getters reuses any section already created by an earlier
				// element or call, so repeated safeT or wiFlow elements fill the same object.
				hdl = getSafeT();
			} else if (xmlReader.isNodeNamed("wiFlow")) {
				hdl = getWiFlow();
			} else if (xmlReader.isNodeNamed("devicePoweredByLogos")) {
				// A new LogoList is parsed each time, so a later devicePoweredByLogos element
				// replaces the earlier one instead of merging with it.
				logos = xmlReader.parse(new LogoList());
				return true;
			} else {
				return false;
			}
			xmlReader.parseElements(hdl);
			return true;
		}
		return false;
	}
	
	/**
	 * Statistic section: attributes on the element itself form the fallback locale settings, and
	 * an optional filter child holds per-locale entries.
	 */
	private static final class LocaleHolder implements ResourceFactory {
		private final LocaleSettings fallback = new LocaleSettings();
		private LocaleSettings.LocaleList filter = null;
		
		@Override
		public final boolean onNode(final XmlResourceReader xmlReader, final int depth) {
			// The fallback gets the first chance at each node; only a filter start node is taken
			// here, and several filter elements feed the same list.
			if (fallback.onNode(xmlReader, depth)) {
				return true;
			} else if (xmlReader.isNodeStartAt(depth) && xmlReader.isNodeNamed("filter")) {
				xmlReader.parseElements(filter == null ? (filter = new LocaleSettings.LocaleList()) : filter);
				return true;
			}
			return false;
		}

		/**
		 * Uses the filter's match for the locale when there is one, else the fallback, so the
		 * result is never null.
		 */
		final LocaleSettings getFilteredLocale(final LocaleInfo locale) {
			final LocaleSettings result = filter == null ? null : filter.findLocale(locale);
			return result == null ? fallback : result;
		}
		
	}
	
	/**
	 * Maps kind-version types to logo resource ids, using the first item whose kindVersion list
	 * contains the type.
	 */
	private static final class LogoList implements ResourceFactory {
		private final List<LogoItem> items = new ArrayList<>();
		private Pair<Integer, Integer> lastLookup = null;
		
		/**
		 * Caches only the most recent lookup: asking for the same type again skips the scan, while
		 * alternating types rescan the items each time.
		 */
		final int getKindVersion(final int type) {
			if (lastLookup == null || lastLookup.first.intValue() != type) {
				final LogoItem item = findLogo(type);
				// A type that no item covers is cached with logo 0.
				lastLookup = new Pair<Integer, Integer>(Integer.valueOf(type), Integer.valueOf(item == null ? 0 : item.getLogo()));
			}
			return lastLookup.second.intValue();
		}
		
		private LogoItem findLogo(final int type) {
			for (final LogoItem item : items) {
				if (item.containsKindVersion(type)) {
					return item;
				}
			}
			return null;
		}

		@Override
		public final boolean onNode(XmlResourceReader xmlReader, int depth) {
			if (xmlReader.isNodeStartAt(depth) && xmlReader.isNodeNamed("item")) {
				items.add(xmlReader.parse(new LogoItem()));
				return true;
			}
			return false;
		}
		
		/**
		 * One logo item: a logo resource id and the kind-version types it covers.
		 */
		private static final class LogoItem implements ResourceFactory {
			private final List<Integer> kindVersions = new ArrayList<>();
			private int logo = 0;

			final int getLogo() {
				return logo;
			}

			final boolean containsKindVersion(final int type) {
				return kindVersions.indexOf(Integer.valueOf(type)) >= 0;
			}
			
			@Override
			public final boolean onNode(XmlResourceReader xmlReader, int depth) {
				if (xmlReader.isAttributeAt(depth)) {
					if (xmlReader.isAttributeNamed("logo")) {
						logo = xmlReader.currentAttribute().getResourceIdOfType(5);
						return true;
					}
				} else if (xmlReader.isNodeStartAt(depth)) {
					if (xmlReader.isNodeNamed("kindVersion")) {
						// Each kindVersion start appends 0, so a kindVersion without a type
						// attribute maps type 0 to this item's logo.
						kindVersions.add(Integer.valueOf(0));
						return true;
					}
				} else if (xmlReader.isAttributeAt(depth + 1) && xmlReader.isNodeNamed("kindVersion") && xmlReader.isAttributeNamed("type")) {
					// the type attribute belongs to the kindVersion node added last
					kindVersions.set(kindVersions.size() - 1, Integer.valueOf(xmlReader.currentAttribute().getIntValue()));
					return true;
				}
				return false;
			}
		}
	}
    
    /**
     * Roles section: customer defaults to an empty string, while craftsman stays null until its
     * attribute is read, which hasRoles relies on.
     */
    public static final class ContactInfo implements ResourceFactory {
    	@SuppressLint("Range")
		private String customer = "";
    	private String craftsman = null;

		ContactInfo() {
		}

		public final String getCraftsman() {
			return craftsman;
		}

		public final String getCustomer() {
			return customer;
		}

		@Override
		public final boolean onNode(final XmlResourceReader xmlReader, final int depth) {
			if (xmlReader.isAttributeAt(depth)) {
				if (xmlReader.isAttributeNamed("customer")) {
					customer = xmlReader.currentAttribute().toString();
				} else if (xmlReader.isAttributeNamed("craftsman")) {
					craftsman = xmlReader.currentAttribute().toString();
				} else {
					return false;
				}
				return true;
			}
			return false;
		}
    }
	
	/**
	 * Language and region strings taken from the wsLanguage and wsRegion attributes, and
	 * parcelable as two strings.
	 */
	public static final class LocaleSettings implements ResourceFactory, Parcelable {
		@SuppressLint("Range")
		private String language = "";
		@SuppressLint("Range")
		private String region = "";

		public static final Creator<LocaleSettings> CREATOR = new Creator<DeviceConfig.LocaleSettings>() {

			@Override
			public LocaleSettings createFromParcel(Parcel source) {
				return new LocaleSettings(source);
			}

			@Override
			public LocaleSettings[] newArray(int size) {
				return new LocaleSettings[size];
			}
		};
		
		LocaleSettings() {
		}

		/**
		 * Reads the two strings in the order writeToParcel writes them: language, then region.
		 */
		private LocaleSettings(final Parcel forRead) {
			language = ParcelUtils.readNullableString(forRead);
			region = ParcelUtils.readNullableString(forRead);
		}
		
		public static final LocaleSettings fromParcel(final Parcel forRead) {
			return ParcelUtils.readParcelableOfType(forRead, LocaleSettings.class);
		}
		
		public static final void toParcel(final Parcel forWrite, final LocaleSettings item) {
			ParcelUtils.writeParcelableDirect(forWrite, item);
		}

		@Override
		public final boolean onNode(final XmlResourceReader xmlReader, final int depth) {
			if (xmlReader.isAttributeAt(depth)) {
				if (xmlReader.isAttributeNamed("wsLanguage")) {
					language = xmlReader.currentAttribute().toString();
				} else if (xmlReader.isAttributeNamed("wsRegion")) {
					region = xmlReader.currentAttribute().toString();
				} else {
					return false;
				}
				return true;
			}
			return false;
		}

		public final String getLanguage() {
			return language;
		}

		public final String getRegion() {
			return region;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeStringValue(dest, language);
			ParcelUtils.writeStringValue(dest, region);
		}
		
		/**
		 * Each item element becomes a new LocaleSettings wrapped in a DirectMatcher that is parsed
		 * from the item. findLocale uses findByLocale to pick the match for a locale, then unwraps
		 * it, or returns null when nothing matches.
		 */
		private static final class LocaleList extends MatcherList<DirectMatcher<LocaleSettings>> implements ResourceFactory {

			final LocaleSettings findLocale(final LocaleInfo locale) {
				final DirectMatcher<LocaleSettings> result = findByLocale(locale);
				return result == null ? null : result.getWrapped();
			}

			@Override
			public final boolean onNode(XmlResourceReader xmlReader, int depth) {
				if (xmlReader.isNodeStartAt(depth) && xmlReader.isNodeNamed("item")) {
					add(xmlReader.parse(new DirectMatcher<LocaleSettings>(new LocaleSettings())));
					return true;
				}
				return false;
			}
			
		}
	}
	
	public static final class RegistrationSettings implements ResourceFactory {
		/**
		 * Defaults to true when no safeT section or attribute sets it.
		 */
		private boolean registrationWithDrufiOption = true;

		RegistrationSettings() {
		}

		public final boolean isRegistrationWithDrufiOption() {
			return registrationWithDrufiOption;
		}

		@Override
		public final boolean onNode(final XmlResourceReader xmlReader, final int depth) {
			if (xmlReader.isAttributeAt(depth) && xmlReader.isAttributeNamed("registrationWithDrufiOption")) {
				registrationWithDrufiOption = xmlReader.currentAttribute().toBoolean();
				return true;
			}
			return false;
		}
		
		
	}
	
	/**
	 * REST API section: pairs the service config from the connect settings with the root path, app
	 * name, app id and crypto strings read from XML. Each resolver prefixes root onto the path
	 * that the service config supplies for a command or page.
	 */
	public static final class ServerConfig implements ResourceFactory {
    	private final ServiceConfig config;
    	private String cryptKey = "";
    	private String cryptVector = "";
    	private CryptParams cryptParams = null;
        @SuppressLint("Range")
		private String root = "";
        @SuppressLint("Range")
		private String apiAppName = "";
        @SuppressLint("Range")
		private int appId = 0;
		
		ServerConfig(final ServiceConfig config) {
			this.config = config;
		}

		public final String getApiAppName() {
			return apiAppName;
		}

		public final int getAppId() {
			return appId;
		}

		public final CryptParams getCryptParams() {
			// Built on first use and then cached, so it must not be requested before the restApi
			// element is parsed; otherwise it keeps the empty crypt key and vector.
			if (cryptParams == null) {
				cryptParams = new CryptParams(CipherMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7, config.getSecureKey(),
						config.getSecureVector(), cryptKey, cryptVector);
			}
			return cryptParams;
		}

		public final String resolvePath(final int cmdType) {
			// Plain concatenation with no separator: with root "/api/" and a path "x", the result
			// is "/api/x".
			return root + config.secureVectorFor(cmdType);
		}

		public final String resolveSecondaryPath(final int secCmdType) {
			return root + config.getDeviceConfig().methodFor(secCmdType);
		}
		
		public final String resolveWithOption(final PageBase page, boolean offline) {
			return root + config.resolveKey(page, offline);
		}
		
		public final String resolveTertiaryPath(final int secCmdType) {
			return root + config.getLimexConfig().methodFor(secCmdType);
		}
		
		@Override
		public final boolean onNode(final XmlResourceReader xmlReader, final int depth) {
			if (xmlReader.isAttributeAt(depth)) {
				if (xmlReader.isAttributeNamed("cryptKey")) {
					cryptKey = xmlReader.currentAttribute().toString();
				} else if (xmlReader.isAttributeNamed("cryptVector")) {
					cryptVector = xmlReader.currentAttribute().toString();
				} else if (xmlReader.isAttributeNamed("root")) {
					root = xmlReader.currentAttribute().toString();
				} else if (xmlReader.isAttributeNamed("apiAppName")) {
					apiAppName = xmlReader.currentAttribute().toString();
				} else if (xmlReader.isAttributeNamed("appId")) {
					appId = xmlReader.currentAttribute().getIntValue();
				} else {
					return false;
				}
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Water section: hardness unit, hardness ranges and reagent types, each with a default when
	 * the XML leaves it out.
	 */
	public static final class WaterSettings implements ResourceFactory {
		private HardnessUnit hardnessUnit = HardnessUnit.whDh;
		private List<IntRangeField> ranges = null;
		private List<HeatingType> reagentTypes = null;
		
		WaterSettings() {
		}

		@Override
		public final boolean onNode(XmlResourceReader xmlReader, int depth) {
			if (xmlReader.isAttributeAt(depth)) {
				if (xmlReader.isAttributeNamed("waterHardnessUnit")) {
					hardnessUnit = HardnessUnit.fromName(xmlReader.currentAttribute().toString());
				} else {
					return false;
				}
				return true;
			} else if (xmlReader.isNodeStartAt(depth)) {
				final List list;
				final ElementReader reader;
				if (xmlReader.isNodeNamed("waterHardnessRanges")) {
					// Repeated range or reagent elements append to the same list instead of
					// replacing it; once a list was parsed, its built-in defaults are never added.
					list = (ranges == null ? ranges = new ArrayList<>() : ranges);
					reader = createRangeReader();
				} else if (xmlReader.isNodeNamed("reagentTypes")) {
					list = (reagentTypes == null ? reagentTypes = new ArrayList<>() : reagentTypes);
					reader = createReagentTypeReader();
				} else {
					return false;
				}
				xmlReader.parseElementsWith(list, reader);
				return true;
			}
			return false;
		}
		
		/**
		 * Each child element's name is mapped to a HeatingType; names that map to rtUnknown are
		 * left unhandled and not added.
		 */
		private static final ElementReader<List<HeatingType>> createReagentTypeReader() {
			return new ElementReader<List<HeatingType>>() {
				
				@Override
				public final boolean onValue(XmlResourceReader xmlReader, int depth, List<HeatingType> items) {
					if (xmlReader.isNodeStartAt(depth)) {
						final HeatingType nodeValue = HeatingType.fromName(xmlReader.getNodeName());
						if (nodeValue != HeatingType.rtUnknown) {
							items.add(nodeValue);
							return true;
						}
					}
					return false;
				}
			};
		}
		
		private static final ElementReader<List<IntRangeField>> createRangeReader() {
			return new ElementReader<List<IntRangeField>>() {
				
				@Override
				public final boolean onValue(XmlResourceReader xmlReader, int depth, List<IntRangeField> items) {
					if (xmlReader.isNodeStartAt(depth) && xmlReader.isNodeNamed("range")) {
						items.add(xmlReader.parse(new IntRangeField.IntRangeFieldBuilder()).build());
						return true;
					}
					return false;
				}
			};
		}

		public final HardnessUnit getHardnessUnit() {
			return hardnessUnit;
		}

		/**
		 * Delegates to IntRange.findValue over the configured or default ranges, passing 0 as the
		 * fallback argument.
		 */
		public final int getRangeIndex(final int minutesLeft) {
			return IntRange.findValue(getOrCreateRanges(), minutesLeft, 0);
		}

		private final List<IntRangeField> getOrCreateRanges() {
			// Without configured ranges, a single range built from 1, 40, 1 and true is created
			// once and kept as the list.
			if (ranges == null) {
				(ranges = new ArrayList<>(1)).add(IntRangeField.createIntRangeFlag(1, 40, 1, true));
			}
			return ranges;
		}

		/**
		 * Looks the id up in the reagent list. If it is missing and not 0, it retries with 0, and
		 * if that also fails it returns rtUnknown. For example, id 7 missing while 0 is present
		 * yields the type found for 0.
		 */
		public final HeatingType getReagentType(final int typeId) {
			final List<HeatingType> types = getReagentTypes();
			HeatingType result = ListUtils.find(types, typeId);
			if (result == null && typeId != 0) {
				result = ListUtils.find(types, 0);
			}
			return result == null ? HeatingType.rtUnknown : result;
		}

		public final List<HeatingType> getReagentTypes() {
			// Without configured reagent types, the list defaults to rtHwe, rtHve and rtHvePlus,
			// created once and returned as the live list.
			if (reagentTypes == null) {
				(reagentTypes = new ArrayList<>(3)).add(HeatingType.rtHwe);
				reagentTypes.add(HeatingType.rtHve);
				reagentTypes.add(HeatingType.rtHvePlus);
			}
			return reagentTypes;
		}
		
		/**
		 * Builds a ParamValue holding copies of all ranges, each with its suffix resource set from
		 * the unit's decimals, and then picks an index. The index is what indexFor returns for the
		 * first range comparing equal. Failing that, it is the running count before the first
		 * range comparing below. Otherwise it is the last index overall. With two ranges of 5
		 * entries and no match, it is 5 when only the second compares below, or 9 when none does.
		 */
		public final ParamValue computeRangeResult(final HardnessUnit unit, final int minutesLeft) {
			ParamValue result = new ParamValue();
			Parcel parcel = null;
			Integer found = null;
			Integer lastLower = null;
			int countSum = 0;
			for (final IntRangeField range : getOrCreateRanges()) {
				// The parcel is obtained only when at least one range exists, and it is recycled
				// once after the loop.
				if (parcel == null) {
					parcel = Parcel.obtain();
				}
				// copy each range through a parcel so the configured ranges stay untouched
				parcel.setDataPosition(0);
				// Resetting position and size before each write keeps bytes of one range from
				// trailing into the next copy.
				parcel.setDataSize(0);
				range.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				final IntRangeField copied = IntRangeField.CREATOR.createFromParcel(parcel);
				copied.getSuffix().setResId(unit.getDecimals());
				result.add(copied);
				// Only the first range that compares equal sets the index; lastLower keeps the
				// earliest range that compares below.
				if (found == null) {
					final int cmpVal = copied.compareValue(minutesLeft);
					if (cmpVal < 0) {
						if (lastLower == null) {
							lastLower = Integer.valueOf(countSum);
						}
					} else if (cmpVal == 0) {
						found = copied.indexFor(minutesLeft, 2);
					}
				}
				countSum += copied.getCount();
			}
			if (parcel != null) {
				parcel.recycle();
			}
			result.setIndex(found == null ? (lastLower == null ? countSum - 1 : lastLower.intValue()) : found);
			return result;
		}

	}
}
