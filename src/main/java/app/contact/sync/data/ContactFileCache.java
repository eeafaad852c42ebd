/*
 * Keeps one process-wide login session for a UserAccount, stored in the file named by the app
 * config's login filename and loaded once when the instance is first created. Storing a user
 * persists it and hands its token to the push client. Logging out also ends the BriteRexLogin
 * session and passes a null token. isSessionValid adds a time limit on top of the base check and
 * logs out once thirty minutes since login have passed.
 */
package app.contact.sync.data;

import android.content.Context;

import app.config.AppConfig;
import app.contact.sync.model.UserAccount;
import app.core.DateFormatter;
import app.core.storage.Consumer;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import api.crypto.request.LoginSession;
import app.push.FcmManager;
import app.briterex.api.BriteRexLogin;
import app.resources.ids.StringIds;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ContactFileCache extends LoginSession<UserAccount>
{
   /**
    * Volatile so that getInstanceFor can read it without locking and still see a fully loaded
    * instance published by getOrCreate.
    */
   private static volatile
   ContactFileCache        instance = null;

   private ContactFileCache(final String   filename)
   {
      super(filename, UserAccount.class);

      if (DebugLog.enabled) {
         DebugLog.log(this, ("Create Filename: " + filename));
      }
   }
   // ----------------------------------------------
   // protected LoginSession members
   // ----------------------------------------------

   @Override
   protected final void onUserChanged(final UserAccount account)
   {
   }

   @Override
   protected final void loadExtra(final Context thisContext, final Node itemNode)
   {
      // Each load passes the credentials on to the BriteRexLogin session.
      final BriteRexLogin qrLogin = BriteRexLogin.getInstance(thisContext);

      shareCredentials(qrLogin);
   }

   /**
    * Nothing beyond the base session data is written; loadExtra in turn ignores its node and only
    * shares the credentials.
    */
   @Override
   protected final void writeExtra(final Document doc, final Node parent)
   {
   }

   // ----------------------------------------------
   // public properties
   // ----------------------------------------------

   public final boolean isEnabled( )
   {
      // Both the base session and the stored user's own flag must report logged in.
      return ((isLoggedIn( )) && (getUser( ).getLoggedIn( )));
   }
   // ----------------------------------------------
   @Override
   public final LoginSession<UserAccount> logout(final ResourceContext context)
   {
      // For the shared instance the base logout is not called here, because saveProfile calls it.
      if (this != ContactFileCache.instance) {
         super.logout(context);
      }
      saveProfile(context);
      return (this);
   }
   // -----------------------------------------------
   private final void saveProfile(final ResourceContext context)
   {
      final BriteRexLogin qrLogin = BriteRexLogin.getInstance(context.getContext( ));

      // BriteRexLogin is logged out first, then the base session, and only then is a null user id
      // handed to the push client.
      qrLogin.logout(context);
      super.logout(context);
      syncPushToken(context, null);
   }
   // -----------------------------------------------
   private final void syncPushToken(final ResourceContext context, final String token)
   {
      // loadData receives a consumer that sets token, possibly null, as the push client's user id.
      FcmMessageHandler.loadData(context, new Consumer<FcmManager.PushClient>( )
      {
         @Override
         public final void accept(final FcmManager.PushClient cId)
         {
            cId.setUserId(token);
         }
      });
   }

   // ----------------------------------------------
   // public access members
   // ----------------------------------------------

   public static final ContactFileCache getInstanceFor(final ResourceContext.ContextHolder view)
   {
      final ContactFileCache cache = ContactFileCache.instance;
      // Fast path without locking; only while no instance exists does it fall through to the
      // synchronized getOrCreate.
      return ((cache == null) ? getOrCreate(view.getThreadSafeContext( )) : cache);
   }

   public static final synchronized ContactFileCache getOrCreate(final ResourceContext context)
   {
      // Checked again under the lock so that two threads racing past the fast path still create
      // only one instance.
      if (ContactFileCache.instance == null) {

         final String filename = AppConfig.wifiCacheFor(context).getLoginFilename( );
         final ContactFileCache cache = new ContactFileCache(filename);

         // The cache is loaded before it is assigned, so no caller obtains an instance that has
         // not yet read its file.
         cache.load(context.getContext( ));
         ContactFileCache.instance = cache;
      }
      return (ContactFileCache.instance);
   }
   // ----------------------------------------------

   public final void store(final ResourceContext context, final UserAccount data)
   {
      setUser(data);
      persist(context.getContext( ));

      // A null account passes a null token, the same as on logout.
      syncPushToken(context, ((data == null) ? null : data.getUserToken( )));
   }

   @Override
   public final boolean isSessionValid(final ResourceContext.ContextProvider view)
   {
      if (super.isSessionValid(view)) {

         // The expiry applies only when the session is enabled and a login date exists; otherwise
         // a session the base accepts stays valid.
         if (isEnabled( )) {
            final Date value = getLoginDate( );
            if (value != null) {
               // Both times go through DateFormatter.normalize before subtracting. A difference of
               // 1,740,000 ms (29 minutes) keeps the session; 1,800,000 ms or more logs out.
               final long    dateValue = DateFormatter.normalize(value);
               final long    currValue = DateFormatter.normalize(new Date( ));

               // session expires 30 minutes after login
               if ((currValue - dateValue) >= 1800000L) {
                  // A validity check can thus end the session as a side effect.
                  logout(view);
                  return (false);
               }
            }
         }
         return (true);
      }
      return (false);
   }
   // -----------------------------------------------
   public final UserAccount getProfile( )
   {
      // Without a logged-in user an empty account stands in, so the shown name is empty.
      final UserAccount user = getUser( );
      return ((user == null) ? new UserAccount( ) : user);
   }
   // -----------------------------------------------
   public final int getResultCode( )
   {
      // Maps the enabled state to one of the two status string ids.
      return (isEnabled( ) ? StringIds.STATUS_ENABLED :
              StringIds.STATUS_DISABLED);
   }
}
