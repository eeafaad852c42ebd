/*
 * Models one contact with an id, a name, an integer type and text fields for comment, address,
 * phone numbers, website, specialty and time zone. It moves between three forms: a Parcel, DOM XML
 * through writeTo and readXml, and the streaming attribute parser through onNode. readXml also
 * accepts a JSON-shaped node with partly different keys. The time zone offset is kept as text and
 * parsed lazily into cachedOffset, and hasData records whether any source filled the contact,
 * which decides how a missing offset is resolved.
 */
package app.contact.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.contact.sync.XmlUtils;
import app.contact.sync.data.type.NodeValues;
import app.core.DateFormatter;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import api.crypto.request.DeviceInfo;
import api.crypto.request.XmlEntity;
import app.model.ParcelLoadable;
import app.ui.worker.Interruptible;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Contact entry, read from XML and transferred as a parcel.
 */
public final class Contact extends XmlEntity implements ParcelLoadable
{
   /**
    * Each text field is null until set; the XML branch of readXml resets them all to null, while
    * its JSON branch turns missing keys into empty strings.
    */
   private String                          id              = null;
   private String                        name         = null;
   private int                             type            = 0;

   private String                  comment         = null;

   private String                  address         = null;
   private String                  zip             = null;
   private String                  state           = null;
   private String                  region          = null;

   private String                  phone           = null;
   private String                  fax             = null;
   private String                  cellPhone       = null;
   private String                  sms             = null;

   private String                  website         = null;
   private String                  specialty       = null;
   private String                  timezone        = null;
   /**
    * Offset as received, in the text form used by DeviceInfo.parseOffset and formatOffset;
    * cachedOffset holds its parsed int.
    */
   private String                  timezoneOffset  = null;

   /**
    * Null means not yet computed; readFromParcel, clear and readXml set it back to null.
    */
   private Integer                         cachedOffset    = null;
   /**
    * False only for a contact nothing has been loaded into; getTimezoneOffset then falls back to
    * the device's current offset.
    */
   private boolean                         hasData         = false;

   // ----------------------------------------------------------
   // Members for Parcelable
   // ----------------------------------------------------------

   public static final Parcelable.Creator<Contact>   CREATOR     = new ParcelLoadable.LoadableCreator<Contact>( )
                                                                     {
                                                                        // ------------------

                                                                        @Override
                                                                        protected final Contact newInstance( )
                                                                        {
                                                                           return (new Contact( ));
                                                                        }

                                                                        // ------------------

                                                                        @Override
                                                                        public final Contact[]  newArray(final int size)
                                                                        {
                                                                           return (new Contact[size]);
                                                                        }

                                                                     };

   @Override
   public final int describeContents( )
   {
      // No file descriptors are written, so the Parcelable content flags are 0.
      return (0);
   }

   @Override
   public final void readFromParcel(final Parcel src)
   {
      // Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
      // in one method without the other shifts every later value.
      id       = (ParcelUtils.readString(src));
      name     = (ParcelUtils.readString(src));
      type     = (ParcelUtils.readInt(src));

      comment  = (ParcelUtils.readString(src));

      address  = (ParcelUtils.readString(src));
      zip      = (ParcelUtils.readString(src));
      state    = (ParcelUtils.readString(src));
      region   = (ParcelUtils.readString(src));

      phone    = (ParcelUtils.readString(src));
      fax      = (ParcelUtils.readString(src));
      cellPhone= (ParcelUtils.readString(src));
      sms      = (ParcelUtils.readString(src));

      website  = (ParcelUtils.readString(src));
      specialty= (ParcelUtils.readString(src));
      timezone = (ParcelUtils.readString(src));

      timezoneOffset = (ParcelUtils.readString(src));
      // Not parceled; reset so that the offset is parsed again from the string just read.
      cachedOffset   = (null);
      hasData        = (ParcelUtils.readFlag(src));
   }

   @Override
   public final void writeToParcel(final Parcel dest, final int flags)
   {
      // The order here is the parcel layout that readFromParcel reads back.
      ParcelUtils.writeString(dest, id);
      ParcelUtils.writeString(dest, name);
      ParcelUtils.writeInt   (dest, type);

      ParcelUtils.writeString(dest, comment);

      ParcelUtils.writeString(dest, address);
      ParcelUtils.writeString(dest, zip);
      ParcelUtils.writeString(dest, state);
      ParcelUtils.writeString(dest, region);

      ParcelUtils.writeString(dest, phone);
      ParcelUtils.writeString(dest, fax);
      ParcelUtils.writeString(dest, cellPhone);
      ParcelUtils.writeString(dest, sms);

      ParcelUtils.writeString(dest, website);
      ParcelUtils.writeString(dest, specialty);
      ParcelUtils.writeString(dest, timezone);
      ParcelUtils.writeString(dest, timezoneOffset);
      ParcelUtils.writeBoolean(dest, hasData);
   }

   public static final void writeList(final Parcel out, final List<Contact>   items)
   {
      // readList is the matching reader for this typed list.
      ParcelUtils.writeTypedList(out,  items);
   }

   public static final void writeOne(final Parcel out, final Contact   item)
   {
      // readOne is the matching reader for a single item.
      ParcelUtils.writeParcelableDirect(out, item);
   }
   // ----------------------------------------------------------
   // Functions for XmlEntity
   // ----------------------------------------------------------

   @Override
   public final void writeTo (final Document document, final Node root)
   {
      // These attribute names match the ones onNode and the XML branch of readXml read, so a
      // written contact can be read back.
      XmlUtil.writeString(document, root, "id",  id);
      XmlUtil.writeString(document, root,   "n",  name);
      XmlUtil.writeInt(document, root, "typ",  type, true);

      XmlUtil.writeString(document, root, "com",  comment);

      XmlUtil.writeString(document, root, "adr",   address);
      XmlUtil.writeString(document, root, "zip",   zip);
      XmlUtil.writeString(document, root, "rsd",   state);
      XmlUtil.writeString(document, root, "reg",  region);

      XmlUtil.writeString(document, root, "pho",   phone);
      XmlUtil.writeString(document, root, "fax",   fax);
      XmlUtil.writeString(document, root, "cph",   cellPhone);
      XmlUtil.writeString(document, root, "sms",   sms);

      XmlUtil.writeString(document, root,  "url",   website);
      XmlUtil.writeString(document, root,  "spi", specialty);
      XmlUtil.writeString(document, root,   "tz", timezone);

      // Without a stored offset string, "tzo" still gets a value: getTimezoneOffset supplies the
      // int, which is formatted back to text.
      final String value = ((timezoneOffset == null) ? DeviceInfo.formatOffset(getTimezoneOffset( )) :
                                             timezoneOffset);
      XmlUtil.writeString(document, root,  "tzo", value);
   }

   @Override
   protected final void loadFromXml(final Node data)
   {
      // XML loading uses the non-JSON branch, which starts by clearing every field.
      readXml(data, false);
   }

   @Override
   public final void clear( )
   {
      // Restores the same defaults as a new Contact, including hasData false, so a cleared contact
      // again uses the device offset.
      id                = (null);
      name              = (null);
      type              = (0);

      comment           = (null);

      address           = (null);
      zip               = (null);
      state             = (null);
      region            = (null);

      phone             = (null);
      fax               = (null);
      cellPhone         = (null);
      sms               = (null);

      website           = (null);
      specialty         = (null);
      timezone          = (null);
      timezoneOffset    = (null);
      cachedOffset      = (null);
      hasData           = (false);
   }
   // ---------------------------
   // attribute parser
   // ---------------------------

   @Override
   public final boolean onNode(final XmlReaderFactory attributes, final int position)
   {
      // Set on every call, even for positions that turn out not to be attributes, so any parsed
      // node marks the contact as loaded.
      hasData = (true);
      if (attributes.isAttributeAt(position)) {
         // Each known name sets its field from the current attribute's text; only "typ" is read as
         // an int.
         if      (attributes.isAttributeNamed("id"))   id = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("n"))     name = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("typ"))   type = (NodeValues.readDefault(attributes.currentAttribute( )));

         else if (attributes.isAttributeNamed("com"))  comment = (attributes.currentAttribute( ).toString( ));

         else if (attributes.isAttributeNamed("adr"))  address = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("zip"))    zip = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("rsd")) state = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("reg"))region = (attributes.currentAttribute( ).toString( ));

         else if (attributes.isAttributeNamed("pho")) phone = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("fax"))  fax = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("cph"))cellPhone = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("sms"))  sms = (attributes.currentAttribute( ).toString( ));

         else if (attributes.isAttributeNamed("url")) website = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("spi")) specialty = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("tz")) timezone = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("tzo")) timezoneOffset = (attributes.currentAttribute( ).toString( ));
         else if (attributes.isAttributeNamed("eml")) { }
         else if (attributes.isAttributeNamed("onem")) { }
         else if (attributes.isAttributeNamed("rsv")) { }
         else if (attributes.isAttributeNamed("a24on")) { }

         else return (false);
         // "eml", "onem", "rsv" and "a24on" are accepted but stored nowhere; unknown names fall
         // through to false.
         return (true);
      }
      return (false);
   }
   // ----------------------------------------------------------
   // Implementation
   // ----------------------------------------------------------

   public static final void removeNonMatching(
      final Interruptible           runnable,
      final List<Contact>   list,
      final String                  text) throws InterruptedException
   {
      // Nothing is removed when the list is null or the text has no content.
      if ((list != null) && StringUtils.hasContent(text)) {
         int   count    = 0;

         // i grows only when an entry is kept, because after a removal the next entry has moved
         // into slot i.
         for(int i = 0; (i < list.size( )); ) {

            final Contact   entry    = list.get(i);

            if (entry.matchesText(text)) {
               i++;
            }
            else {
               list.remove(i);
            }
            // count tracks entries examined. With 250 entries the interrupt check runs after the
            // 100th and the 200th, and an InterruptedException from it leaves the list partly
            // filtered.
            if(++count >= 100) {
               Interruptible.InterruptibleHelper.checkInterrupted(runnable);
               count = 0;
            }
         }
      }
   }
   // -------------------------------------
   private final boolean matchesText(final String text)
   {
      // The debug log runs only for matches and does not change the result.
      if (StringUtils.hasContent(text)) {
         final boolean  result   = matchesFields(text);

         if (DebugLog.enabled) {

            if (result) {
               DebugLog.debug(this, (("found Text: " + text) + "; Project: " + name));
            }
         }
         return (result);
      }
      return (true);
   }
   // -------------------------------------
   private final boolean matchesFields(final String text)
   {
      // Ten fields are searched; id, type, region, website and both time zone fields never cause a
      // match.
      return (StringUtils.contains(name    , text) ||
              StringUtils.contains(comment , text) ||
              StringUtils.contains(address , text) ||
              StringUtils.contains(zip     , text) ||
              StringUtils.contains(state   , text) ||
              StringUtils.contains(phone   , text) ||
              StringUtils.contains(fax     , text) ||
              StringUtils.contains(cellPhone, text) ||
              StringUtils.contains(sms     , text) ||
              StringUtils.contains(specialty, text));
   }
   // -------------------------------------

   public static final void readList(final Parcel in, final List<Contact>   items)
   {
      // Fills the given list from the parcel, using CREATOR for each element.
      ParcelUtils.readTypedListInto(in,  items, CREATOR);
   }

   public static final Contact readOne(final Parcel src)
   {
      return (ParcelUtils.readParcelableOfType(src, Contact.class));
   }
   // ----------------------------------------------------------
   // Properties
   // ----------------------------------------------------------

   public final String getId( )
   {
      return (id);
   }
   // ---------------------------
   public final String   getName( )
   {
      return (name);
   }

   public final Contact setName(final String value)
   {
      name = (value);
      return (this);
   }

   // ---------------------------
   public final int getTimezoneOffset( )
   {
      // Computed once and cached; later calls return cachedOffset until one of the resetting
      // methods clears it.
      if (cachedOffset == null) {

         synchronized (this) {

            final String   value = timezoneOffset;

            // For example, a fresh Contact with no offset and no data gets
            // DateFormatter.currentOffset(false). Once the contact is loaded, a missing offset is
            // passed to parseOffset as null instead.
            if ((value == null) && !hasData) {
               cachedOffset = (DateFormatter.currentOffset(false));
            }
            else {
               cachedOffset = (DeviceInfo.parseOffset(value));
            }
         }
      }
      return (cachedOffset);
   }

   // ---------------------------
   public final int getType( )
   {
      return (type);
   }
   // ---------------------------
   public final Contact   setSms(final String value)
   {
      sms = (value);
      return (this);
   }
   // -----------------------------
   public final void readXml(final Node node, final boolean isJson)
   {
      // Set before either branch, so a contact read through readXml never falls back to the device
      // offset.
      hasData = (true);

      // The XML branch reads attributes. The JSON branch reads named values and uses different
      // keys for id, name, type and region ("pg", "pn", "pt", "rg").
      if (!isJson) {
         // Every field is reset first, so an attribute absent from this node ends up null or 0
         // instead of keeping an earlier value.
         timezoneOffset = (null);
         timezone = (null);
         specialty = (null);
         website = (null);
         sms = (null);
         cellPhone = (null);
         fax = (null);
         phone = (null);
         region = (null);
         state = (null);
         zip = (null);
         address = (null);
         comment = (null);
         name = (null);
         id = (null);
         type = (0);

         cachedOffset = (null);

         final NamedNodeMap   attrs   = XmlUtil.getAttributes(node);

         // A node without attributes leaves the contact cleared but with hasData true.
         if (attrs != null) for(int i = 0, cnt = attrs.getLength( ); (i < cnt); i++) {
            final Node  attr = attrs.item(i);

            // The local name shadows the field, which is why the "n" attribute is stored through
            // this.name.
            final String name = XmlUtil.getNodeName(attr);

            if (name != null) {

               // Names are matched ignoring case. "typ" falls back to type, which was just reset
               // to 0.
               if      (name.equalsIgnoreCase("id")) id = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("n")) this.name = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("typ")) type = NodeValues.readIntAttr(attr, type);

               else if (name.equalsIgnoreCase("com")) comment = XmlUtil.getText(attr);

               else if (name.equalsIgnoreCase("adr")) address = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("zip")) zip = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("rsd")) state = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("reg")) region = XmlUtil.getText(attr);

               else if (name.equalsIgnoreCase("pho")) phone = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("fax")) fax = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("cph")) cellPhone = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("sms")) sms = XmlUtil.getText(attr);

               else if (name.equalsIgnoreCase("url")) website = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("spi")) specialty = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("tz")) timezone = XmlUtil.getText(attr);
               else if (name.equalsIgnoreCase("tzo")) timezoneOffset = XmlUtil.getText(attr);

               else if (DebugLog.enabled) {

                  // Unknown attributes are logged only when debug logging is on. The four names
                  // that onNode accepts silently are not logged here either.
                  if (!name.equalsIgnoreCase("eml") &&
                      !name.equalsIgnoreCase("onem") &&
                      !name.equalsIgnoreCase("rsv") &&
                      !name.equalsIgnoreCase("a24on")) {

                     DebugLog.warn(this, (("unknown attr: " + name) + " val: " + XmlUtil.getText(attr)));
                  }
               }
            }
         }
      }
      else {
         // Missing keys become empty strings here rather than null. An empty "tzo" then goes to
         // parseOffset, since hasData is already true.
         id          = (XmlUtils.getString(node,     "pg", ""));
         name        = (XmlUtils.getString(node,    "pn", ""));
         // A missing "pt" reads as 0.
         type        = (NodeValues.readAttr(node,  "pt"));

         comment     = (XmlUtils.getString(node,  "com", ""));

         address     = (XmlUtils.getString(node,    "adr", ""));
         zip         = (XmlUtils.getString(node,    "zip", ""));
         state       = (XmlUtils.getString(node,    "rsd", ""));
         region      = (XmlUtils.getString(node,    "rg", ""));

         phone       = (XmlUtils.getString(node,    "pho", ""));
         fax         = (XmlUtils.getString(node,    "fax", ""));
         cellPhone   = (XmlUtils.getString(node,    "cph", ""));
         sms         = (XmlUtils.getString(node,    "sms", ""));

         website     = (XmlUtils.getString(node,   "url", ""));
         specialty   = (XmlUtils.getString(node,   "spi", ""));
         timezone    = (XmlUtils.getString(node,    "tz", ""));
         timezoneOffset = (XmlUtils.getString(node, "tzo", ""));
         // Only the cache needs resetting here, because every field was overwritten above and
         // nothing from an earlier load survives.
         cachedOffset= (null);
      }
   }
}
