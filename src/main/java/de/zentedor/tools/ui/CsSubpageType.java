/*
 * Runs one page of a BaseSubpageActivity on its own thread: run calls performLoad and then
 * notifies the completion listener unless the page was stopped. performLoad asks for permissions
 * before and after the subclass's onLoad. In blocking mode it then polls until onResult calls
 * setReady. The ready flag from setReady then gates the action entry points and the back handling.
 * cancel sets a flag and interrupts the thread, and isStopped checks both, which ends every wait
 * loop here. The view helpers search the view made by inflateContent, so they return null until it
 * has run. An owner and a listener must be set before start, either by the constructor or by
 * attach/attachWith, because run calls the listener directly.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Keep;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.core.StringUtils;
import app.core.ThreadListenerRegistry;
import app.data.model.ActivityHost;
import app.data.model.DebugLog;
import app.data.model.PermissionUtils;
import app.data.model.ResourceContext;
import app.data.model.ResourceInt;
import app.model.PermissionCallback;
import app.download.ResultCallback;
import api.crypto.request.ReaderConstants;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.List;

public abstract class CsSubpageType extends Thread implements ResultCallback, ResourceContext.ContextProvider
{

  /**
   * Called from run once loading has finished, unless the page was stopped first.
   */
  public interface CompletionListener
  {

    void onCompleted(CsSubpageType subpage);

  }

  private View contentView = null;

  /**
   * Written together in setReady and read through isLoading, both synchronized, so the blocking
   * wait sees the change from another thread.
   */
  protected boolean loading = false, ready = false;

  /**
   * Cleared when onResult receives ReaderConstants data; handleBack shows its cancellation toast
   * only while this is true.
   */
  private boolean warnOnExit = true;

  /**
   * running is set by dispatchAction and reset at the start of performLoad. blocking is the sync
   * flag from the constructor or attachWith.
   */
  private boolean cancelled = false, running = false, blocking;

  /**
   * Written inside the permission callback and polled by the wait loop in requestPermissions;
   * volatile lets the loop see the update.
   */
  private volatile boolean permissionPending = false;

  private boolean wrapped = false;

  private BaseSubpageActivity<?> owner;

  private final Object payload;

  private CompletionListener callback;

  /**
   * Leaves owner and callback null, so attach or attachWith must be called before start.
   */
  @Keep
  public CsSubpageType()
  {
    payload = null;
    owner = null;
    callback = null;
    blocking = false;
  }

  protected CsSubpageType(BaseSubpageActivity<?> owner, CompletionListener callback,
      Object payload, boolean sync)
  {
    this.owner = owner;
    this.callback = callback;
    this.payload = payload;

    ThreadListenerRegistry.register(this, owner);

    this.blocking = sync;
  }

  protected CsSubpageType(BaseSubpageActivity<?> owner, boolean sync)
  {
    // The owner also serves as the completion listener.
    this(owner, owner, null, sync);
  }

  public void attach(BaseSubpageActivity<?> owner)
  {
    attachWith(owner, owner, false);
  }

  /**
   * In non-blocking mode onLoad runs every time. In blocking mode it runs only if no load is
   * already pending, and the method then waits until loading drops. Permissions are requested with
   * global=false before onLoad and with true after it. Both requests block until answered or
   * stopped.
   */
  private final void performLoad(Object payload)
  {
    running = false;
    if(isStopped())
      return;
    if(!blocking || !loading)
    {
      loading = true;
      requestPermissions(false);
      if(!isStopped())
      {
        onLoad(payload);
        requestPermissions(true);
      }
    }
    if(blocking)
      while(isLoading())
        try
        {
          // Polls every 100 ms. An interrupt is logged, restored and ends the wait; otherwise
          // setReady ends the loop.
          Thread.sleep(100L);
        }
        catch(InterruptedException e)
        {
          DebugLog.error(this, e, true);
          Thread.currentThread().interrupt();
          break;
        }
  }

  @Override
  public void run()
  {
    performLoad(payload);
    if(!isStopped())
      callback.onCompleted(this);
  }

  /**
   * Clearing loading here is what ends the blocking wait in performLoad, whether the result
   * succeeded or not.
   */
  private final synchronized void setReady(boolean value)
  {
    ready = value;
    loading = false;
  }

  private final void dispatchAction(int actionCode, Object payload)
  {
    // In blocking mode actions are dropped until a successful result has set ready.
    if(isStopped() || blocking && !ready)
    {
      return;
    }
    running = true;
    onAction(actionCode, payload);
  }

  public final void restartActivity()
  {
    getActivity().refresh();
  }

  /**
   * Uses the same gate as dispatchAction but passes the constructor's payload to doAction.
   */
  protected final void requestAction(int actionCode)
  {
    if(isStopped() || blocking && !ready)
    {
      return;
    }
    doAction(actionCode, payload);
  }

  protected abstract void doAction(int actionCode, Object payload);

  public final void selectItem(int option)
  {
    getActivity().refreshSubpage(option);
  }

  protected final void dispatchActionDefault(int actionCode)
  {
    dispatchAction(actionCode, payload);
  }

  protected static final <E extends View> E findViewIn(View rowView, int id)
  {
    if(rowView == null)
      return null;
    return rowView.findViewById(id);
  }

  protected final void attachWith(BaseSubpageActivity<?> owner,
      CompletionListener callback, boolean sync)
  {
    this.owner = owner;
    this.callback = callback;
    this.blocking = sync;
    ThreadListenerRegistry.register(this, owner);
  }

  protected final void attachSync(BaseSubpageActivity<?> owner, boolean sync)
  {
    attachWith(owner, owner, sync);
  }

  private final synchronized boolean isLoading()
  {
    return loading;
  }

  /**
   * finishAfter is passed as the global flag to getPermissions and shouldFinishAfterPermission. A
   * null list means no request. A request code of 0 is only warned about and skipped. A missing
   * activity also skips the request.
   */
  private final void requestPermissions(final boolean finishAfter)
  {
    final List<PermissionUtils.Permission> permissions = getPermissions(finishAfter);
    if(permissions == null)
      return;
    final int requestCode = getPermissionsRequestCode();
    if(requestCode == 0)
    {
      if(DebugLog.enabled)
        DebugLog.warn(this, "Permissions needed, but getPermissionsRequestCode() " +
            "return 0!");
      return;
    }
    final DialogHost activity = getActivity();
    if(activity == null)
      return;
    PermissionCallback callback = new PermissionCallback()
    {

      @Override
      public final void onPermissionsResult(DialogHost activity, int requestCode,
          String[] permissions, int[] grantResults, boolean canceled, boolean retry)
      {
        // A cancelled dialog only releases the wait. Otherwise denials are handled and, if the
        // subclass agrees, the page is cancelled and the activity finished.
        if(!canceled)
        {
          PermissionUtils.handleDenied(activity, permissions,
              grantResults);
          if(shouldFinishAfterPermission(finishAfter))
          {
            CsSubpageType.this.cancel();
            CsSubpageType.this.finishActivity();
          }
        }
        CsSubpageType.this.permissionPending = false;
      }

    };
    // The flag is raised before the request, so a callback that answers at once is not overwritten
    // by a later assignment.
    permissionPending = true;
    activity.requestPermissions(requestCode, callback, permissions);
    // wait until the permission dialog has been answered
    while(!isStopped() && permissionPending)
      try
      {
        Thread.sleep(100L);
      }
      catch(InterruptedException e)
      {
        Thread.currentThread().interrupt();
        break;
      }
    // Reset here because the loop can also end through stop or interrupt while the callback never
    // ran.
    permissionPending = false;
  }

  /**
   * Default returns null, meaning the page needs no permissions.
   */
  protected List<PermissionUtils.Permission> getPermissions(boolean global)
  {
    return null;
  }

  protected boolean shouldFinishAfterPermission(boolean global)
  {
    return true;
  }

  protected int getPermissionsRequestCode()
  {
    return 0;
  }

  protected boolean onDataLoaded(Object payload)
  {
    return false;
  }

  protected boolean onHandleResult(int requestCode, int resultCode, IntentResult data)
  {
    return false;
  }

  protected boolean onMenuItemSelected(MenuItem item)
  {
    return false;
  }

  protected boolean onPrepareMenu(Menu menu)
  {
    return false;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // empty to be overridden in subclass
  }

  public void onUserVisibilityChanged(boolean isVisibleToUser)
  {
    // empty to be overridden in subclass
  }

  public boolean isRetainable()
  {
    return false;
  }

  protected abstract void onAction(int actionCode, Object payload);

  protected abstract void onLoad(Object payload);

  /**
   * Ignored unless blocking. A failed result goes to onDataLoaded and sets ready to false, which
   * ends the wait but keeps actions gated.
   */
  @Override
  public void onResult(Object data, boolean success)
  {
    if(blocking)
    {
      if(data != null && data instanceof ReaderConstants)
      {
        warnOnExit = false;
      }
      if(!success)
        onDataLoaded(data);
      setReady(success);
    }
  }

  public void onPause2()
  {
    if(DebugLog.enabled)
      DebugLog.debug(this, "onPause()");
  }

  public void onResume2()
  {
    if(DebugLog.enabled)
      DebugLog.debug(this, "onResume()");
  }

  /**
   * The interrupt wakes any of the sleep loops at once, and isStopped reports true from then on.
   */
  public final void cancel()
  {
    cancelled = true;
    this.interrupt();
    ThreadListenerRegistry.unregisterThread(this);
  }

  protected final ListView findListView(int id)
  {
    return (ListView)findViewById(id);
  }

  protected final VideoView findVideoView(int id)
  {
    return (VideoView)findViewById(id);
  }

  /**
   * Null until inflateContent has run.
   */
  protected final <E extends View> E findViewInContent(int id)
  {
    return contentView == null ? null : contentView.findViewById(id);
  }

  protected final <E extends View> E findViewById(int id)
  {
    return findViewInContent(id);
  }

  protected final WebView findWebView(int id)
  {
    return (WebView)findViewById(id);
  }

  public void release()
  {
    ViewUtils.hideSoftInput(getContentView());
    cancel();
  }

  protected final void finishActivity()
  {
    Activity activity = getActivity();
    if(activity != null)
      activity.finish();
  }

  protected BaseSubpageActivity<?> getActivity()
  {
    return owner;
  }

  public final View getContentView()
  {
    return contentView;
  }

  protected abstract int getLayoutResId();

  protected int getRowCount()
  {
    return 0;
  }

  protected int registerContextMenu(View view)
  {
    getActivity().registerForContextMenu(view);
    return 0;
  }

  protected final int resolveWith(ResourceInt resource)
  {
    return ResourceInt.resolve(resource, owner);
  }

  @Override
  public final Context getContext()
  {
    return getActivity();
  }

  @Override
  public final ResourceContext getThreadSafeContext()
  {
    return getActivity().getThreadSafeContext();
  }

  /**
   * Without an owner an empty ActivityHost built from null is returned instead of null.
   */
  protected final ActivityHost getArguments()
  {
    DialogHost activity = getActivity();
    if(activity != null)
      return activity.getArgs();
    return new ActivityHost(null);
  }

  protected final String getString(int resourceId)
  {
    // Missing strings come back as "" rather than null.
    return getStringOrDefault(resourceId, "");
  }

  protected final String getStringOrDefault(int resId, String value)
  {
    return StringUtils.getStringOrDefault(getContext(), resId, value);
  }

  /**
   * A layout id of 0 selects the default cs_subpage layout. If getRowCount returns, say, 2, the
   * inflated view is placed inside a vertical CsFitsSystemWindowsLinearLayout configured with 2.
   * That wrapper becomes contentView, and the view lookups still search through it.
   */
  protected final void inflateContent(LayoutInflater inflater)
  {
    final int layoutId = getLayoutResId();
    View view = inflater.inflate(layoutId == 0 ? LayoutIds.cs_subpage : layoutId, null);
    final int rowCount = getRowCount();
    if(rowCount != 0)
    {
      CsFitsSystemWindowsLinearLayout body = new CsFitsSystemWindowsLinearLayout(
          inflater.getContext());
      body.setOrientation(LinearLayout.VERTICAL);
      body.setFitsSystemWindowsAttributes(rowCount);
      body.addView(view);
      wrapped = true;
      contentView = body;
    }
    else
    {
      wrapped = false;
      contentView = view;
    }
  }

  final boolean isWrapped()
  {
    return wrapped;
  }

  public final boolean isActionRunning()
  {
    return running;
  }

  protected final boolean isActivityFinishing()
  {
    // Returns false when there is no owner.
    return getActivity() != null ? getActivity().isFinishing() : false;
  }

  protected final boolean isActivityValid()
  {
    DialogHost activity = getActivity();
    return activity == null ? false : activity.isReady();
  }

  protected final boolean isStopped()
  {
    return cancelled || isInterrupted();
  }

  /**
   * Requires an owner; with the no-arg constructor this must follow attach.
   */
  public final boolean isOwnerActive()
  {
    return owner.isActive();
  }

  protected final void setResultCode(int resultCode)
  {
    Activity activity = getActivity();
    if(activity != null)
      activity.setResult(resultCode);
  }

  /**
   * Returning false means the back press was handled here. While a blocking load is unfinished the
   * activity is finished, with a toast unless warnOnExit was cleared or the activity is already
   * finishing.
   */
  protected final boolean handleBack()
  {
    if(!isStopped() && blocking && !ready)
    {
      if(warnOnExit && !isActivityFinishing())
      {
        ViewUtils.showToast(getActivity(), StringIds.loading_cancelled, Toast.LENGTH_LONG);
      }
      getActivity().finish();
      return false;
    }
    return true;
  }

  protected final void startSubpage(int requestCode, IntentResult data)
  {
    BaseSubpageActivity<?> activity = getActivity();
    if(activity == null)
      return;
    // Only hands the request code and result data to the owning activity; nothing is started here.
    activity.setResultData(requestCode, data);
  }

}
