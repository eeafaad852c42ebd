/*
 * Builds a list of items from XML shaped as col, dcl, sh, sths, sth. Attributes of sh go to
 * parseFields, and each sth becomes an item through newItem, kept only when acceptItem agrees.
 * ItemDefinition builds the matching request document (a user group, col, dcl with dclg, and sh
 * with lg, rg and subclass extras), and fetchItems posts it as the form field "xml" so the UTF-8
 * reply is parsed into a given list. ColumnItem adds type, row type and unit to sh. Both
 * definitions write and read their parcel fields in a fixed order.
 */
package app.device.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.auth.scopedload.ScopedStreamLoader;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.core.Session;
import app.data.model.ParcelUtils;
import app.data.model.XmlReader.Finisher;
import app.data.model.ResourceContext;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserOptions;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.download.form.FormBody;
import app.device.config.DeviceConfig.LocaleSettings;
import app.model.CodedEnum;
import app.net.operation.ParsedTask;
import app.water.setup.LabelledCode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DeviceItemList
<ItemType extends ParserSettings>
extends ArrayList<ItemType>
implements ParserSettings, Finisher
{
	private ParserSettings createItemParser() {
		return (parser, level) -> parseItem(parser, level);
	}
	private boolean parseItem(XmlReaderFactory parser, int level) {
		boolean ruleMatch = false;
		if(parser.isNodeStartAt(level)) {
			if(parser.isNodeNamed("sth")) {
				ruleMatch = true;
				// The index passed to newItem is the current size, so a rejected item does not use
				// up an index; for example, if the first sth is rejected, the second one also gets
				// index 0.
				ParserSettings parsed = parser.parse(this.newItem(this.size()));
				if(this.acceptItem((ItemType) parsed)) this.add((ItemType) parsed);
			}
		}
		return ruleMatch;
	}
	@Override
	public void finish() { }
	protected abstract ItemType newItem(int index);
	protected abstract boolean acceptItem(ItemType result);
	// expects col > dcl > sh, with the items inside sh
	@Override
	public final boolean onNode(XmlReaderFactory parser, int level) {
		boolean ruleMatch = false;
		if(parser.isNodeStartAt(level)) {
			// At the base level only a col start matches. At the next level only a dcl directly
			// inside col matches, and at the level after that only an sh under dcl and col does;
			// returning false stops descent into other elements.
			ruleMatch = parser.isNodeNamed("col");
		}
		else {
			if(parser.isNodeStartAt(level + 1)) {
				ruleMatch = parser.isNodeNamed("dcl") && parser.isCurrentNodeNamed("col");
			}
			else if(parser.isNodeStartAt(level + 2)) {
				if(parser.isNodeNamed("sh")) {
					ruleMatch = parser.isAncestorNamed("dcl", 0) &&
							parser.isAncestorNamed("col", 1);
					if(ruleMatch) {
						// A new reference is made for each sh element, so the lazily built item
						// parser is shared only among the sths of that one sh.
						AtomicReference<ParserSettings> ref = new AtomicReference<ParserSettings>();
						parser.parseElementsWith(ref, this.createCollectionParser());
					} 
				}
			}
		}
		return ruleMatch;
	}
	private final ParserOptions<AtomicReference<ParserSettings>> createCollectionParser() {
		return new ParserOptions<AtomicReference<ParserSettings>>() {
			@Override
			public boolean onValue(XmlReaderFactory parser, int level, AtomicReference<ParserSettings> tag) {
				boolean ruleMatch = false;
				if(parser.isAttributeAt(level)) {
					// Attributes on the sh element itself are handed to the subclass through
					// parseFields.
					ruleMatch = DeviceItemList.this.parseFields(parser);
				} else if(parser.isNodeStartAt(level)) {
					if(parser.isNodeNamed("sths")) {
						ruleMatch = true;
						// item parser is created once and shared
						if(tag.get() == null) {
							// Double-checked creation locks on the anonymous options object, not
							// on the list.
							synchronized(this) {
								if(tag.get() == null) 
									tag.set(DeviceItemList.this.createItemParser());
							}
						}
						parser.parse(tag.get());
					}						
				}
				return ruleMatch;
			}
		};
	}
	protected abstract boolean parseFields(XmlReaderFactory parser);

	public static class ColumnItem
	extends ItemDefinition {
		/**
		 * unitCode holds the label resource of the type, and it is turned into text only in
		 * writeExtras, when a Context is available.
		 */
		private final int rowType, type, unitCode;
	
		private ColumnItem(Parcel src) {
			// The read order must match writeToParcel: superclass fields first, then rowType, type
			// and unitCode.
			super(src);
			this.rowType = ParcelUtils.readInt(src);
			this.type = ParcelUtils.readInt(src);
			this.unitCode = ParcelUtils.readInt(src);
		}
		public <Type extends CodedEnum & LabelledCode> ColumnItem(
			String label,
			String subtitle,
			LocaleSettings rangeInfo,
			CodedEnum rowType,
			Type type
		)
		{
			super(label, subtitle, rangeInfo);
			this.rowType = rowType.getCode();
			this.type = type.getCode();
			this.unitCode = type.getLabelRes();
		}
		@Override
		void writeExtras(Context context, XmlRequestBuilder b, Node dst) {
			// These land on the sh node as attributes t, rtyp and unit, next to the lg and rg
			// written by buildDocument.
			b.setIntValue(dst, "t", this.type, true);
			b.setIntValue(dst, "rtyp", this.rowType, true);
			b.setString(dst, "unit", StringUtils.getString(context, this.unitCode));
		}
		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			ParcelUtils.writeInt(dest, this.rowType);
			ParcelUtils.writeInt(dest, this.type);
			ParcelUtils.writeInt(dest, this.unitCode);
		}

		public static final Parcelable.Creator<ColumnItem> CREATOR = new Parcelable.Creator<ColumnItem>() {
			@Override
			public ColumnItem createFromParcel(Parcel src) { return new ColumnItem(src); }
			@Override
			public ColumnItem[] newArray(int size) { return new ColumnItem[size]; } 
		};
	}
	public static abstract class ItemDefinition
	extends FormBody.DocumentPart implements Parcelable {
		private final String label, groupName;
		private final LocaleSettings typeRange;
		ItemDefinition(Parcel src) {
			super();
			// Reads label, then a nullable group name, then the locale range, in the order
			// writeToParcel writes them.
			this.label = ParcelUtils.readString(src);
			this.groupName = ParcelUtils.readNullableString(src);
			this.typeRange = LocaleSettings.fromParcel(src);
		}
		ItemDefinition(String label, String groupName, LocaleSettings typeRange) {
			this.label = label;
			this.groupName = groupName;
			this.typeRange = typeRange;
		}
		
		public static final <Result extends DeviceItemList<?>>
				ScopedStreamLoader<Session, Result>
			fetchItems(
				ResourceContext res,
				String node,
				ItemDefinition inject,
				Result dst)
		{
			// The definition itself is the value of the form field "xml", so its buildDocument
			// output is the posted body, and the returned loader parses the response into dst.
			ScopedStream stream = new ScopedStream(res);
			stream.setUrl(node)
				.setPostBody(new FormBody()
					.add("xml", inject));
			return ScopedStreamLoader.createUtf8(
				new ParsedTask.ParsedOutputTask<>(dst),
					stream);
		}
		@Override
		protected final Document buildDocument(ResourceContext context) {
			Context app = context.getContext();
			XmlRequestBuilder b = XmlRequestBuilder.forContext(app);
			Node parent = b.getNode(); 
			b.addUserGroup(parent, this.label);
			// Walks from the user group node down through col and dcl to sh, setting dclg on dcl
			// along the way.
			parent = b.findNode(parent, "col");
			parent = b.findNode(parent, "dcl");
			b.setString(parent, "dclg", this.groupName);
			parent = b.findNode(parent, "sh");
			// Language, region and subclass extras are written only when an sh node was found;
			// otherwise the document is returned without them.
			if(parent != null) {
				b.setString(parent, "lg", this.typeRange.getLanguage());
				b.setString(parent, "rg", this.typeRange.getRegion());
				this.writeExtras(app, b, parent);
			}
			return b.getDocument();
		}
		abstract void writeExtras(Context app, XmlRequestBuilder b, Node dst);
		@Override
		public final int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeString(dest, this.label);
			ParcelUtils.writeStringValue(dest, this.groupName);
			LocaleSettings.toParcel(dest, this.typeRange);
		}
	}
}
