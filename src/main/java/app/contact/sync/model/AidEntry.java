/*
 * Holds one DrufiMode value under the name "aid" and moves it between XML and the object, either
 * through a DOM node or through the streaming attribute parser.
 */
package app.contact.sync.model;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.device.model.DrufiMode;
import api.crypto.request.XmlEntity;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class AidEntry extends XmlEntity
{
   /**
    * Starts as daWithoutDrufi, and clear restores the same value.
    */
   private DrufiMode aid = DrufiMode.daWithoutDrufi;

   public AidEntry( ) { }

   // ----------------------------------------------------------
   // Functions for XmlEntity
   // ----------------------------------------------------------

   @Override
   public final void writeTo(final Document document, final Node root)
   {
      // The mode is written as its code, so stored values depend on DrufiMode codes staying
      // stable.
      XmlUtil.writeInt(document, root, "aid", aid.getCode( ), true);
   }

   @Override
   protected final void loadFromXml(final Node data)
   {
      // A missing "aid" reads as code 0, which DrufiMode.fromCode then maps.
      aid = (DrufiMode.fromCode(XmlUtil.getInt(data, "aid", 0)));
   }

   @Override
   public final void clear( )
   {
      aid = DrufiMode.daWithoutDrufi;
   }
   // ---------------------------
   // attribute parser
   // ---------------------------

   @Override
   public final boolean onNode(final XmlReaderFactory attributes, final int position)
   {
      // Only an attribute named "aid" is claimed; anything else returns false.
      if (attributes.isAttributeAt(position) && attributes.isAttributeNamed("aid")) {
         aid = (DrufiMode.fromCode(attributes.currentAttribute( ).getIntValue( )));
         return (true);
      }
      return (false);
   }

   public final AidEntry setAid(final DrufiMode value)
   {
      aid = (value);
      return (this);
   }
   // ---------------------------

}
