/*
 * Supplies the shared load-and-extract behaviour for stored requests whose work yields an
 * ItemRepository, so subclasses add only their own fields, parceling and request parameters.
 * createProcessor hands the request itself to an ItemRepositoryTask. Once that task produces a
 * repository, extractParcelable wraps it in an ItemSelection for passing across intents, and
 * extractResult returns the repository's message. pairFor is the receiving end: it unpacks that
 * selection from an IntentResult.
 */
package app.contact.sync;

import android.os.Parcel;
import android.util.Pair;

import app.contact.sync.ReportRequests.ParcelableRequest;
import app.contact.sync.ReportRequests.StoredRequest;
import app.contact.sync.model.UserAccount;
import app.core.Session;
import app.data.model.ResourceContext;
import app.device.ItemInfo;
import app.device.ItemRepository;
import app.device.ItemRepository.ItemRepositoryTask;
import app.device.ItemRepository.ItemSelection;
import d.a.d.m.task.function.Processor.CloseableProcessor;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.support.IntentResult;

public abstract class BaseRequest extends StoredRequest<ItemRepository> implements ParcelableRequest.ResultExtractor<ItemRepository, ItemSelection> {
	protected BaseRequest(UserAccount userAccount) {
		super(userAccount);
	}

	protected BaseRequest(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Delegates to ParcelableRequest.unpackResult with ItemSelection as the expected type, so the
	 * pair carries the dialog from that call and the restored selection.
	 */
	public static final Pair<MessageDialog, ItemSelection> pairFor(int i, IntentResult intentResult) {
		return ParcelableRequest.unpackResult(i, intentResult, ItemSelection.class);
	}

	@Override
	public final CloseableProcessor<Session, Object, ItemRepository> createProcessor(ResourceContext resourceContext) {
		return new ItemRepositoryTask(resourceContext, this);
	}

	@Override
	public final ItemSelection extractParcelable(ItemRepository itemRepository) {
		return new ItemSelection(itemRepository);
	}

	@Override
	public final ItemInfo extractResult(ItemRepository itemRepository) {
		return itemRepository.getMessage();
	}
}
