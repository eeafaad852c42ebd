/*
 * List of Contact children under the tag names "prs" and "pre" that can be moved as a parcel and
 * searched by name.
 */
package app.contact.sync.store;

import android.os.Parcel;

import app.contact.sync.model.Contact;
import app.core.StringUtils;
import api.crypto.request.EntityList;
import app.model.ParcelWritable;
import app.ui.worker.Interruptible;

import java.util.List;

public final class ContactStore extends EntityList<Contact> implements ParcelWritable
{
   public ContactStore( )
   {
      super("prs", "pre");
   }

   public final void readAll(final Parcel src)
   {
      // Reads into the existing item list through Contact's CREATOR; writeToParcel2 is its
      // counterpart.
      Contact.readList(src, getItems( ));
   }
   // ----------------------------------------------------------
   // Override methods
   // ----------------------------------------------------------

   @Override
   public final void writeToParcel2(final Parcel dest)
   {
      Contact.writeList(dest, getItems( ));
   }

   @Override
   protected final Contact createChild( )
   {
      return (new Contact( ));
   }

   public final Contact findByText(final Interruptible runnable, final String text) throws InterruptedException
   {
      final List<Contact>   items   = getItems( );
      // text must not be null, because it is trimmed; each contact's name is normalized before
      // comparison.
      final String               search   = text.trim( );
      int                          count    = 0;

      for(final Contact item :   items   ) {

         if (item != null) {
            final String   target   = StringUtils.normalize(item.getName( ));

            if (StringUtils.containsNormalized(search, target)) {
               // The first matching contact in list order wins. Null entries are skipped but still
               // counted, and an interrupt check runs every 100 entries.
               return (item);
            }
         }
         if(++count >= 100) {
            Interruptible.InterruptibleHelper.checkInterrupted(runnable);
            count = 0;
         }
      }
      return (null);
   }
}
