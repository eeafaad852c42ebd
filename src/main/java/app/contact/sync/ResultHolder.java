/*
 * Pairs an embedded request that loads a FlaggedItemRepository with a DelayedRequest used as a
 * fallback, and exposes them as one parcelable request. createProcessor wraps the embedded
 * request's processor in a RequestLoadTask together with the delayed request. The two extract
 * methods read the resulting pair: the message comes from the first step when present, otherwise
 * from the fallback repository, and only a fallback repository yields an ItemSelection. Parceling
 * writes the delayed request's fields first and then the embedded request with its class, and the
 * parcel constructor reads them back in that order.
 */
package app.contact.sync;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.contact.sync.ReportRequests.ParcelableRequest;
import app.core.Session;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.device.FlaggedItemRepository;
import app.device.ItemInfo;
import app.device.ItemRepository;
import app.device.ItemRepository.ItemSelection;
import d.a.d.m.task.function.Processor.CloseableProcessor;

public final class ResultHolder<Embedded extends ReportRequests.BaseRequest<FlaggedItemRepository> & Parcelable> implements ParcelableRequest.ResultExtractor<Pair<ItemInfo, ItemRepository>, ItemSelection>, Parcelable {
	private final Embedded embeddedRequest;
	private final DelayedRequest pendingInfo;

	private ResultHolder(Parcel parcel) {
		this.pendingInfo = new DelayedRequest(parcel);
		// readRequiredParcelable can restore the embedded request's concrete type because
		// writeToParcel stores the request together with its class.
		this.embeddedRequest = ParcelUtils.<Embedded>readRequiredParcelable(parcel);
	}

	public ResultHolder(Embedded embeddedRequest, DelayedRequest pendingInfo) {
		this.embeddedRequest = embeddedRequest;
		this.pendingInfo = pendingInfo;
	}

	@Override
	public final ItemSelection extractParcelable(Pair<ItemInfo, ItemRepository> input) {
		ItemRepository repository = input.second;
		// Returns null when the first step's message was used, because the pair then carries no
		// repository.
		return repository != null ? new ItemSelection(repository) : null;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final CloseableProcessor<Session, Object, Pair<ItemInfo, ItemRepository>> createProcessor(ResourceContext resourceContext) {
		return new RequestLoadTask(this.embeddedRequest.createProcessor(resourceContext), this.pendingInfo, resourceContext);
	}

	@Override
	public final ItemInfo extractResult(Pair<ItemInfo, ItemRepository> input) {
		// Example: the pair (message, null) returns message, (null, repo) returns
		// repo.getMessage(), and (null, null) returns null.
		ItemInfo message = input.first;
		if (message != null) {
			return message;
		}
		ItemRepository repository = input.second;
		return repository != null ? repository.getMessage() : null;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		pendingInfo.writeToParcel2(parcel);
		ParcelUtils.writeParcelableWithClass(parcel, embeddedRequest);
	}

	public static final Parcelable.Creator<ResultHolder> CREATOR = new Creator<ResultHolder>() {
		@Override
		public final ResultHolder createFromParcel(Parcel in) {
			return new ResultHolder(in);
		}

		@Override
		public final ResultHolder[] newArray(int size) {
			return new ResultHolder[size];
		}
	};
}
