/*
 * List of AidEntry children under the tag names "dvs" and "dvi"; createChild makes a new empty
 * AidEntry for each parsed child.
 */
package app.contact.sync.store;

import app.contact.sync.model.AidEntry;
import api.crypto.request.EntityList;

public final class VersionStore extends EntityList<AidEntry>
{
   public VersionStore( )
   {
      super("dvs", "dvi");
   }
   // ----------------------------------------------------------
   // Override methods
   // ----------------------------------------------------------

   @Override
   protected final AidEntry createChild( )
   {
      return (new AidEntry( ));
   }
}
