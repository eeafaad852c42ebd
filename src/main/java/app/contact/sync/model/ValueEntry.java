/*
 * Pairs a CountMode with a string value and reads or writes them as the "typ" and "v" attributes,
 * either through a DOM node or through the streaming parser.
 */
package app.contact.sync.model;

import app.contact.sync.data.type.CountMode;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import api.crypto.request.XmlEntity;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ValueEntry extends XmlEntity
{
   private CountMode type  = CountMode.cntUnknown;
   private String         value = null;

   public ValueEntry( ) { }

   // ----------------------------------------------------------
   // Functions for XmlEntity
   // ----------------------------------------------------------

   @Override
   public final void writeTo(final Document document, final Node root)
   {
      // The mode is stored as its integer code from CountMode.toInt, which is why the enum's order
      // must not change.
      XmlUtil.writeInt    (document, root, "typ", CountMode.toInt(type));
      XmlUtil.writeString (document, root, "v", value);
   }

   @Override
   protected final void loadFromXml(final Node data)
   {
      // A missing "typ" reads as 0 and goes through CountMode.fromInt; a missing "v" is left to
      // XmlUtil.getString.
      type  = (CountMode.fromInt(XmlUtil.getInt(data, "typ", 0)));
      value = (XmlUtil.getString(data, "v"));
   }

   @Override
   public final void clear( )
   {
      type     = CountMode.cntUnknown;
      value    = null;
   }
   // ---------------------------
   // attribute parser
   // ---------------------------

   @Override
   public final boolean onNode(final XmlReaderFactory attributes, final int position)
   {
      // Only "typ" and "v" are claimed. Any other attribute, or a position that is not an
      // attribute, returns false and leaves both fields unchanged.
      if (attributes.isAttributeAt(position)) {
         if (attributes.isAttributeNamed("typ")) {
            type = (CountMode.fromInt(attributes.currentAttribute( ).getIntValue( )));
         }
         else if (attributes.isAttributeNamed("v")) {
            value = (attributes.currentAttribute( ).toString( ));
         }
         else return (false);
         return (true);
      }
      return (false);
   }

   public final ValueEntry setValue(final String text)
   {
      // Setters return this so calls can be chained.
      value = text;
      return (this);
   }
   // ---------------------------
   public final ValueEntry setType(final CountMode newType)
   {
      // Stores newType as given.
      type = (newType);
      return (this);
   }
   // ---------------------------
}
