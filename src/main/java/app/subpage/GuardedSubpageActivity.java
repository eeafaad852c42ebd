/*
 * A subpage that requires login and offers a help button and a connect button, plus static entry
 * points that check access before opening it. openIfAccessible and showStatusAction use stored
 * settings and a cached contact session to decide whether to open this page, open a search, or
 * show an access-denied toast. The help button opens a dialog whose positive result leads to the
 * start page. The info icon on that button opens an image-and-text help page, and the connect
 * button starts the QR scanner.
 */
package app.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.contact.sync.data.ContactFileCache;
import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import app.data.model.ResourceContext;
import app.briterex.settings.AppSettings;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage.BaseLoginSubpage;
import app.ui.subpage.ConnectSubpage;
import app.ui.subpage.SearchSubpageItem;
import app.ui.subpage2.QrScanPage;

import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.syr.connect.ui.view.UiLoginView;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.support.IntentResult;

public final class GuardedSubpageActivity extends BaseLoginSubpage implements View.OnClickListener, UiInfoableButtonView.InfoClickListener, UiLoginView.LoginClickListener {
   /**
    * Request codes must stay distinct, because onActivityResult dispatches on them and passes
    * every code except the info code to the superclass.
    */
   private static final int REQUEST_CODE_LOGIN = 1;
   private static final int REQUEST_CODE_DETAILS = 2;
   private static final int REQUEST_CODE_SCAN = 3;
   private static final int REQUEST_CODE_INFO = 4;

   private static final ActivityHost createSubpageItem(Context sourceContext) {
      return UiReflectedSubpageActivityItem.newBuilder(sourceContext, GuardedSubpageActivity.class);
   }

   private UiInfoableButtonView helpButton;
   private UiInfoableButtonView connectButton;

   public final static void openIfAccessible(CsReflectedActivity<?> activity) {
      // With settings, this page opens as a reflected activity and the calling activity is
      // finished; without them, a toast is shown and the caller is finished through
      // ConnectSubpage.
      if (AppSettings.hasSettingsFor(activity)) {
         final ActivityHost host = createSubpageItem(activity);
         UiReflectedSubpageActivityItem.markReflected(host);
         ActivityDelegate.startNewActivity(activity, host);
         activity.finish();
      } else {
         ViewUtils.showToastText(activity, "Error: Access denied!", Toast.LENGTH_LONG);
         ConnectSubpage.finishActivity(activity);
      }
   }
   
   public final static void showStatusAction(ResourceContext.ContextProvider cp) {
      final Context context = cp.getContext();
      final boolean isDealer = AppSettings.hasSettingsFor(cp);
      final boolean showDealer = ContactFileCache.getInstanceFor(cp).isSessionValid(cp);

      // A valid cached session takes precedence over settings and always leads to the search, in
      // secondary mode when settings exist.
      if (showDealer) {
         final SearchSubpageItem.SearchArguments sa = new SearchSubpageItem.SearchArguments();
         
         if (isDealer) sa.withSecondaryMode();
         
         sa.postResult(context);
         
      } else if (isDealer) {
         // Without a session, settings alone open this page; with neither, the access-denied toast
         // is shown.
         ActivityDelegate.startNewActivity(context, createSubpageItem(context));
      } else {
         ViewUtils.showToastText(ViewUtils.getActivity(context), "Error: Access denied!", Toast.LENGTH_LONG);
      }
   }

   @Override
   protected final int getLayoutResId() {
      return ViewIds2.guardedSubpage;
   }

   @Override
   protected final int getTitleResId() {
      return StringIds.guardedSubpageTitle;
   }

   @Override
   protected final int getLoginViewId() {
      return ViewIds.guardedSubpageLogin;
   }

   @Override
   protected final boolean isLoginRequired() {
      return true;
   }
   
   @Override
   protected final int getLoginRequestCode() {
      return REQUEST_CODE_LOGIN;
   }

   @Override
   protected final int getDialogRequestCode() {
      return REQUEST_CODE_DETAILS;
   }

   @Override
   protected final int getActionRequestCode() {
      return REQUEST_CODE_SCAN;
   }

   @Override
   protected final void onCreate2(ResourceActivity callback) {
      // The base setup runs first. Both buttons then get this as click listener, but only the help
      // button gets the info-click listener, which is why onInfoClick checks only for it.
      super.onCreate2(callback);

      helpButton = (UiInfoableButtonView) findViewById2(ViewIds.helpButton);
      connectButton = (UiInfoableButtonView) findViewById2(ViewIds.connectButton);

      ViewUtils.setClickListeners(this, helpButton, connectButton);

      UiInfoableButtonView.setInfoClickListenerFor(this, helpButton);
   }

   @Override
   public final void onClick(View v) {
      if (v != null) {
         if (v == helpButton) {
            // The dialog reports back under REQUEST_CODE_INFO, and onActivityResult handles that
            // result.
            new MessageDialog()
               .setTitle(StringIds.infoDialogTitle)
               .setMessage(StringIds.infoDialogMessage)
               .setPositiveButton(StringIds.infoDialogPositive)
               .setNegativeButton(StringIds.infoDialogNegative)
               .showForResult(getActivity(), REQUEST_CODE_INFO, DialogResult.drPositive);
         } else if (v == connectButton) {
            QrScanPage.launchScannerWithTorch(getContext(), true);
         }
      }
   }

   @Override
   public final void onInfoClick(final View source) {
      if (source == helpButton) {
         // A click on the info icon arrives here, separately from the plain button click handled
         // in onClick.
         ImageTextSubpageActivity.startWithPrimaryImage(getContext(), StringIds.helpImageText, true);
      }
   }

   @Override
   protected final boolean onActivityResult(int requestCode, int resultCode, IntentResult intentResult) {
      switch (requestCode) {
         case REQUEST_CODE_INFO: {
            // Only the positive button opens the start page. Other
            // results are still consumed by returning true and never reach the superclass.
            if (resultCode == Activity.RESULT_OK) {
               openStartPage();
            }
            return true;
         }
         // Results for login, details and scan go to the base class.
         default: return super.onActivityResult(requestCode, resultCode, intentResult);
      }
   }
}
