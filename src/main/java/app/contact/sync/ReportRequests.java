/*
 * Builds and runs the network requests behind reports and passes their results back to a loader
 * screen. BaseRequest.prepare loads the cached device config and hands it to a subclass's
 * buildParams. SimpleRequest runs a prepared request through an XmlTask, and ReportRequest posts
 * an XML body from buildRequestXml and parses the reply into a new Output instance.
 * ParcelableRequest wraps a request so a loader activity can parcel it, and moves either a
 * parcelable result or an alert through an IntentResult under prefixed keys. The static request
 * methods start tasks that share one lazily created ReportRequests instance, whose onError logs
 * load failures.
 */
package app.contact.sync;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.auth.scopedload.ScopedStreamLoader;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;
import app.chart.model.WifiKeyGroup;
import app.config.AppConfig;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.core.Session;
import app.data.model.BundleAccessor;
import app.data.model.ClassNames;
import app.data.model.ContextRequest;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.LocaleInfo;
import app.data.model.XmlUtil;
import app.device.BluetoothDeviceModel;
import app.device.ItemInfo;
import app.device.config.DeviceConfig;
import app.device.config.DeviceConfig.LocaleSettings;
import app.device.model.ValveType;
import app.download.AbstractUrlLoader;
import app.download.LoadErrorListener;
import app.download.ResultCallback;
import app.download.form.FormBody;
import app.model.Factory;
import app.model.NodeVisitor;
import app.model.ParcelWritable;
import app.model.RemovableException;
import app.model.Supplier;
import app.net.operation.AsyncTask;
import app.net.operation.AttributeOperation;
import app.net.operation.XmlTask;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import d.a.d.m.task.function.Task;
import app.ui.worker.Interruptible;
import app.ui.worker.Interruptible.InterruptibleHelper;
import app.units.LengthUnit;
import app.units2.VolumeUnit;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ResultLoaderActivity.Loader.CancelableLoader;
import de.zentedor.tools.ui.ResultLoaderActivity.LoaderOptions;
import de.zentedor.tools.ui.support.ValidationException;
import de.zentedor.tools.ui.support.IntentResult;
import app.resources.ids.StringIds;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ReportRequests implements LoadErrorListener<Object> {

	/**
	 * Template for request preparation: prepare is final, so subclasses only supply onBeforeRun,
	 * buildParams and createProcessor, and every run keeps the same order of hook, config load,
	 * interrupt check and build.
	 */
	public static abstract class BaseRequest<Response> implements Task.Preparer<Interruptible,
			ScopedStream, ResourceContext> {

		protected BaseRequest() {
		}

		public abstract CloseableProcessor<Session, Object, Response> createProcessor(final ResourceContext par1_);

		/**
		 * Receives the config that prepare has already loaded, so implementations need not fetch
		 * it again.
		 */
		protected abstract ScopedStream buildParams(Interruptible par1_,
				ResourceContext par2_,
				DeviceConfig par3_);

		/**
		 * Empty hook that runs first in prepare; an InterruptedException thrown here ends the run
		 * before the config is loaded.
		 */
		protected void onBeforeRun(Interruptible par1_) throws InterruptedException {
		}

		@Override
		public final ScopedStream prepare(Interruptible par1_,
				ResourceContext par2_) throws InterruptedException {
			onBeforeRun(par1_);
			final DeviceConfig wifiConfig = AppConfig.wifiCacheFor(par2_);
			// The check comes after the config load, so a request cancelled while the cache is
			// read stops before buildParams starts.
			InterruptibleHelper.checkInterrupted(par1_);
			return buildParams(par1_, par2_, wifiConfig);
		}
	}

	/**
	 * Adds a UserAccount that survives parceling; the account may be null, and the OrNull read and
	 * write helpers carry the null through.
	 */
	public static abstract class StoredRequest<Response> extends BaseRequest<Response> implements ParcelWritable {

		protected final UserAccount options;

		/**
		 * Reads the account first, matching writeToParcel2, which writes it first; fields a
		 * subclass adds have to be read and written after it, in the same order.
		 */
		protected StoredRequest(Parcel par1_) {
			options = UserAccount.readParcelOrNull(par1_);
		}

		protected StoredRequest(UserAccount par1_) {
			options = par1_;
		}

		@Override
		public void writeToParcel2(Parcel par1_) {
			UserAccount.writeParcelOrNull(par1_, options);
		}

		public final UserAccount getOptions() {
			return options;
		}
	}

	/**
	 * Wraps a context and a BaseRequest in a ContextRequest and, in computeWith, runs the prepared
	 * ScopedStream through the XmlTask that createTask supplies.
	 */
	public static abstract class SimpleRequest<Request extends BaseRequest<?>, Response> extends
			AttributeOperation<Session, Response, ContextRequest<ResourceContext, Request>> {

		protected SimpleRequest(ResourceContext par1_,
				Request par2_) {
			super(new ContextRequest<ResourceContext, Request>(par1_, par2_));
		}

		protected abstract XmlTask<Interruptible, ? extends Supplier<Response>> createTask(Interruptible par1_,
				ResourceContext par2_,
				Request par3_) throws InterruptedException;

		@Override
		protected final Response computeWith(Session par1_,
				ContextRequest<ResourceContext, Request> par2_) throws RemovableException, InterruptedException {
			// The request is prepared and checked for interruption before the task is created and
			// run. The task is checked again before reset() and the read of the result.
			final ScopedStream scopedStream = par2_.request.prepare(par1_, par2_.context);
			InterruptibleHelper.checkInterrupted(par1_);
			final XmlTask<Interruptible, ? extends Supplier<Response>> task = createTask(par1_, par2_.context, par2_.request);
			// createRaw joins the task with the prepared stream; attach registers the loader with
			// this operation before call runs it on the session.
			final ScopedStreamLoader<Session, ? extends Supplier<Response>> ref = ScopedStreamLoader.createRaw(task, scopedStream);
			final Supplier<Response> response = attach(ref).call(par1_);
			InterruptibleHelper.checkInterrupted(par1_);
			reset();
			final Response result = response.get();
			// A null result is rejected here rather than returned to the caller.
			ValidationException.requireNonNull(result);
			return result;
		}
	}

	/**
	 * Posts an XML report request and parses the reply into a new instance of the output class
	 * passed to the constructor; subclasses choose the period and the request URL name.
	 */
	public static abstract class ReportRequest<Output extends NodeVisitor> extends
			AttributeOperation<Session, Output, ReportRequest.RequestParams> {

		/**
		 * Inputs of one report: handle is the context, key goes to addUserGroup, label to the dclg
		 * field, range selects the locale settings, and size gives the wdt and hgt values.
		 */
		public static final class RequestParams {
			private final ResourceContext handle;
			private final String key;
			private final String label;
			private final LocaleInfo range;
			private final Point size;

			public RequestParams(ResourceContext par1_,
					String par2_,
					String par3_,
					LocaleInfo par4_,
					Point par5_) {
				handle = par1_;
				key = par2_;
				label = par3_;
				range = par4_;
				size = par5_;
			}
		}

		/**
		 * Builds the request document under the nodes col, dcl and sh, fills in the date range for
		 * the period, the locale, the units and the size, and returns the document serialized as a
		 * string.
		 */
		private static final String buildRequestXml(ResourceContext par0_,
				ValveType par1_,
				String par2_,
				String par3_,
				Point par4_,
				LocaleSettings par5_) {
			final XmlUtils.XmlRequestBuilder request = XmlUtils.XmlRequestBuilder.forContext(par0_.getContext());
			final Node root = request.getNode();
			request.addUserGroup(root, par2_);

			final Node col = request.findNode(root, "col");
			final Node dcl = request.findNode(col, "dcl");
			request.appendField(dcl, "dclg", par3_);

			final Node sh = request.findNode(dcl, "sh");

			// End of the period: yesterday for stLimex, December 31st for stHva, otherwise the end of today
			final Calendar cal = new GregorianCalendar(Locale.ENGLISH);
			// The calendar starts at the current instant; switching it to UTC makes its day, month
			// and year fields follow the UTC date, which can differ from the local date near
			// midnight.
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			switch(par1_) {
				case stLimex:
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					cal.add(Calendar.DAY_OF_MONTH, -1);
					break;
				// stHva moves to December 31st of the current year and has no break, so it falls
				// into the default case, which sets the end of that day.
				case stHva:
					cal.set(Calendar.MONTH, Calendar.DECEMBER);
					cal.set(Calendar.DAY_OF_MONTH, 31);
				default:
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					break;
			}
			final Date endDate = cal.getTime();

			// Start of the period: January 1st of the year before the end date
			cal.add(Calendar.YEAR, -1);
			cal.set(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			final Date startDate = cal.getTime();

			request.setDate(sh, "sdt", startDate);
			request.setDate(sh, "edt", endDate);

			request.appendField(sh, "lg", par5_.getLanguage());
			request.appendField(sh, "rg", par5_.getRegion());

			final LengthUnit units = LengthUnit.of(par0_);
			final VolumeUnit volume = units.getVolumeUnit();
			// pmcu and pdcu both receive the unit from getMaxVolumeUnit, while volu takes the one
			// from getVolumeUnit.
			final VolumeUnit maxDaily = units.getMaxVolumeUnit();
			request.setIntValue(sh, "volu", VolumeUnit.getId(volume), true);
			request.setIntValue(sh, "pmcu", VolumeUnit.getId(maxDaily), true);
			request.setIntValue(sh, "pdcu", VolumeUnit.getId(maxDaily), true);

			request.setInt(sh, "wdt", par4_.x);
			request.setInt(sh, "hgt", par4_.y);
			request.setStringValue(sh, "v", "", true);

			final Document document = request.getDocument();
			// The DOM is logged before serialization, and only when DebugLog.enabled is set.
			if(DebugLog.enabled)
				DebugLog.log(ReportRequest.class, document);
			return XmlUtil.toXml(document, false);
		}

		/**
		 * Not final because computeWith and cleanup both clear it.
		 */
		private Class<Output> outputClass;

		protected ReportRequest(RequestParams par1_,
				Class<Output> par2_) {
			super(par1_);
			outputClass = par2_;
		}

		protected abstract ValveType getPeriod();

		protected abstract String getRequestName(DeviceConfig par1_);

		@Override
		protected final Output computeWith(Session par1_,
				RequestParams par2_) throws RemovableException, InterruptedException {
			// The output class is taken once and cleared, so each instance runs one request. A
			// second run, or a run after cleanup(), fails the null check.
			final Class<Output> type = outputClass;
			outputClass = null;
			ValidationException.requireNonNull(type);

			// Comes from the same cache that BaseRequest.prepare uses, and supplies both the URL
			// name and the locale settings for par2_.range.
			final DeviceConfig config = AppConfig.wifiCacheFor(par2_.handle);
			InterruptibleHelper.checkInterrupted(par1_);
			final ScopedStreamLoader.ScopedStream config2 = new ScopedStreamLoader.ScopedStream(par2_.handle);
			config2.setUrl(getRequestName(config));
			// The XML is sent as a form field named xml in the post body.
			config2.setPostBody(new FormBody().add("xml", buildRequestXml(par2_.handle, getPeriod(), par2_.key, par2_.label, par2_.size, config.getStatisticFor(par2_.range))));
			// An XmlNodeTask parses the reply into an object that an InstanceFactory creates for
			// the class taken above.
			return attach(ScopedStreamLoader.createRaw(new XmlTask.XmlNodeTask<Session, Output>(new Factory.InstanceFactory<Output>(type)), config2)).call(par1_);
		}

		@Override
		protected final void cleanup() {
			super.cleanup();
			outputClass = null;
		}
	}

	/**
	 * Parcelable loader around a request that can also extract results; it carries the request and
	 * a requestCode that buildDialog sets, and turns the loaded Response into an IntentResult for
	 * the caller.
	 */
	public static final class ParcelableRequest<Request extends ParcelableRequest.ResultExtractor<Response, ?> & Parcelable, Response> implements CancelableLoader<Response>,
			Parcelable {

		/**
		 * Request side of the wrapper: createProcessor does the work, extractResult yields an
		 * alert (a missing alert, or one without text, counts as success), and extractParcelable
		 * yields the value returned on success.
		 */
		public static interface ResultExtractor<Response, ParcelResult extends Parcelable> {
			public CloseableProcessor<Session, Object, Response> createProcessor(ResourceContext par1_);

			public ItemInfo extractResult(Response par1_);

			public ParcelResult extractParcelable(Response par1_);
		}

		/**
		 * All keys share the simple class name and a colon, so e, a and r do not clash with other
		 * extras; keyHandler holds an ItemInfo alert, keyAction the request code and keyResult the
		 * success parcelable.
		 */
		private static final String keyPrefix = ClassNames.simpleName(ParcelableRequest.class) + ":";

		private static final String keyHandler = keyPrefix + "e";

		private static final String keyAction = keyPrefix + "a";

		private static final String keyResult = keyPrefix + "r";

		public static final Parcelable.Creator<ParcelableRequest<?, ?>> CREATOR = new Parcelable.Creator<ParcelableRequest<?, ?>>() {

			@SuppressWarnings({"unchecked", "rawtypes"})
			@Override
			public ParcelableRequest<?, ?> createFromParcel(Parcel par1_) {
				// A raw constructor call is needed because the request type is known only from the
				// parcel, where writeParcelableWithClass stored its class.
				return new ParcelableRequest(par1_);
			}

			@Override
			public ParcelableRequest<?, ?>[] newArray(int par1_) {
				return new ParcelableRequest[par1_];
			}
		};

		private final Request request;
		/**
		 * Zero means no code; any other value is stored by loadInto and becomes the message of the
		 * fallback dialog in unpackResult.
		 */
		private int requestCode;

		/**
		 * Reads the request and then requestCode, the order in which writeToParcel writes them.
		 */
		private ParcelableRequest(Parcel par1_) {
			request = ParcelUtils.readRequiredParcelable(par1_);
			requestCode = ParcelUtils.readInt(par1_);
		}

		public ParcelableRequest(Request par1_) {
			request = par1_;
			requestCode = 0;
		}

		/**
		 * Splits a finished result into a dialog or a value: on RESULT_OK the parcelable under
		 * keyResult is cast to par2_, otherwise a dialog is built, and in either case the other
		 * half of the pair is null.
		 */
		public static final <Result extends Parcelable> Pair<MessageDialog, Result> unpackResult(int par0_,
				IntentResult par1_,
				Class<Result> par2_) {
			if(par0_ == Activity.RESULT_OK) {
				final Result result = par1_ != null ? ClassNames.cast(par1_.getParcelable(keyResult), par2_) : null;
				return Pair.create(null, result);
			}

			MessageDialog builder = null;
			if(par1_ != null) {
				// A stored alert wins; only without one is the int under keyAction used, as the
				// message resource of a dialog with a fixed title and button. If neither is
				// present, both members of the pair are null.
				final ItemInfo alertInfo = (ItemInfo)par1_.getParcelable(keyHandler);
				if(alertInfo != null)
					builder = alertInfo.toDialog();
				else {
					final int alertRes = par1_.getInt(keyAction, 0);
					if(alertRes != 0)
						builder = new MessageDialog().setTitle(StringIds.rb).setMessage(alertRes).setPositiveButton(StringIds.Ac);
				}
			}
			return Pair.create(builder, (Result)null);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Returns RESULT_OK when the response carries no alert text, after storing the extracted
		 * parcelable under keyResult if a holder was given and the parcelable is not null;
		 * otherwise it stores the alert under keyHandler, or shows it as a toast when there is no
		 * holder, and returns 0, the value of Activity.RESULT_CANCELED.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public int loadResult(DialogHost par1_,
				Response par2_,
				AtomicReference<IntentResult> par3_) {
			final ItemInfo alertInfo = request.extractResult(par2_);
			if(alertInfo == null || !alertInfo.hasText()) {
				if(par3_ != null) {
					final Parcelable parcel = request.extractParcelable(par2_);
					if(parcel != null) {
						final BundleAccessor ex = IntentResult.createEmpty();
						ex.putParcelable(keyResult, parcel);
						((AtomicReference)par3_).set(ex);
					}
				}
				return Activity.RESULT_OK;
			}

			if(par3_ != null) {
				final BundleAccessor ex = IntentResult.createEmpty();
				ex.putParcelable(keyHandler, alertInfo);
				((AtomicReference)par3_).set(ex);
			}
			else
				alertInfo.showToast(par1_);
			return 0;
		}

		/**
		 * No bundle state is kept; the request and requestCode travel through writeToParcel
		 * instead.
		 */
		@Override
		public void restoreState(Bundle par1_) {
		}

		@Override
		public Bundle saveState() {
			return null;
		}

		/**
		 * Stores requestCode under keyAction only when it is nonzero, so for code 0 unpackResult
		 * finds no fallback message.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		public void loadInto(DialogHost par1_,
				AtomicReference<IntentResult> par2_,
				boolean par3_) {
			if(requestCode != 0) {
				final BundleAccessor ex = IntentResult.createEmpty();
				ex.putInt(keyAction, requestCode);
				((AtomicReference)par2_).set(ex);
			}
		}

		/**
		 * Records the code as a side effect, and code 0 also makes the loader not cancelable;
		 * buildDefaultDialog, for example, passes 0 and gets a loader that cannot be cancelled,
		 * with the primary style from buildTitledDialog.
		 */
		public LoaderOptions buildDialog(int par1_) {
			final LoaderOptions params = new LoaderOptions(this);
			requestCode = par1_;
			if(par1_ == 0)
				params.setNotCancelable();
			return params;
		}

		public LoaderOptions buildDefaultDialog() {
			return buildTitledDialog(0);
		}

		public LoaderOptions buildTitledDialog(int par1_) {
			return buildDialog(par1_).setPrimaryStyleRes(StringIds.s1);
		}

		@Override
		public CloseableProcessor<? super AsyncTask.SimpleAsyncTask<Response>, ? super Object, ? extends Response> createCallback(ResourceContext par1_) {
			// The processor comes straight from the wrapped request.
			return request.createProcessor(par1_);
		}

		@Override
		public void writeToParcel(Parcel par1_,
				int par2_) {
			ParcelUtils.writeParcelableWithClass(par1_, request);
			ParcelUtils.writeInt(par1_, requestCode);
		}
	}

	/**
	 * Created on first use by getInstance and then reused by each of the three request methods.
	 */
	private static ReportRequests instance = null;

	/**
	 * Each entry point builds its task with the shared instance and starts it at once.
	 */
	public static final void requestCalculation(final ResourceContext context_,
			ResultCallback callback_,
			WifiKeyGroup par2_,
			Contact par3_,
			UserAccount par4_,
			BluetoothDeviceModel par5_) {
		new ContactXmlTask(context_, getInstance(), callback_, par2_, par3_, par4_, par5_).start();
	}

	public static final void requestDetails(final ResourceContext context_,
			ResultCallback callback_,
			String email) {
		new CnRequest(context_, getInstance(), callback_, email).start();
	}

	public static final void requestSummary(final ResourceContext context_,
			String par1_,
			ResultCallback callback_,
			String deviceName,
			String email) {
		new QrCodeTask(context_, getInstance(), callback_, par1_, deviceName, email).start();
	}

	private static final ReportRequests getInstance() {
		if(instance == null)
			instance = new ReportRequests();
		return instance;
	}

	/**
	 * Failures are only logged, and the message argument is left out.
	 */
	@Override
	public void onError(AbstractUrlLoader<Object> par1_,
			Exception par2_,
			String par3_) {
		DebugLog.error(this, par2_);
	}
}
