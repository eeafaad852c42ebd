/*
 * List of VersionStore children using the tag names "dcs" and "dco"; createChild gives each parsed
 * child its own new VersionStore.
 */
package app.contact.sync.store;

import api.crypto.request.EntityList;

public final class CollectionStore extends EntityList<VersionStore>
{
   public CollectionStore( )
   {
      super("dcs", "dco");
   }
   // ----------------------------------------------------------
   // Override methods
   // ----------------------------------------------------------

   @Override
   protected final VersionStore createChild( )
   {
      return (new VersionStore( ));
   }
}
