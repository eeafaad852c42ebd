/*
 * Lets the user type or scan a code and passes it to a Choice, a parcelable strategy given to
 * launch, which decides what page opens next. PlainChoice opens ConfirmRegistrationPage,
 * ParcelChoice opens DeviceRegistrationPage with a user account, and ListChoice opens
 * TransferSubpage with an account, contact, key list and id list taken from an ItemRepository. The
 * choice also sets the label text and whether a server check is required. attach reads the choice
 * from the arguments before onSubpageLoaded and isServerCheckRequired use it. A RESULT_OK from the
 * next page becomes this page's result and the activity finishes; a scan result fills the input
 * field.
 */
package app.ui.subpage;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.device.ItemRepository;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewKeys;
import app.ui.subpage2.HeaderSubpage;
import app.ui.subpage2.QrScanPage;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.chart.model.CodeNumberCodec;
import app.chart.model.KeyNetworkList;
import app.data.model.ActivityHost;
import app.data.model.ParcelUtils;
import app.data.model.ResourceInt;
import android.util.Pair;
import app.core.StringUtils;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.List;

public final class TextInputSubpage extends HeaderSubpage implements View.OnClickListener {
    /**
     * Result keys for the QR scanner and for the page the choice opens.
     */
    private static final ResourceInt requestScan = ViewKeys.first;
    private static final ResourceInt requestSave = ViewKeys.second;

    /**
     * Argument key that links launch, which stores the choice, with attach, which reads it.
     */
    private static final int requestChoice = ViewIds.keyArguments;

    //############################################## private

    private Choice choice;

    private CsEditText inputField;
    private Button saveButton;
    private Button cancelButton;

    //############################################## public

    public abstract static class Choice implements Parcelable {
        Choice() {
            super();
        }

        /**
         * Each subclass starts its follow-up page with the given key, so the result comes back to
         * onHandleResult under requestSave.
         */
        abstract void openDialog(final Activity activity, final ResourceInt result, final String code);

        abstract int getTitleRes();

        //##########################################

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Feeds isServerCheckRequired; PlainChoice alone returns false.
         */
        abstract boolean isCheckable();
    }

    public static final class PlainChoice extends Choice {
        /**
         * PlainChoice holds no state, so the creator reads nothing and writeToParcel writes
         * nothing.
         */
        public static final Parcelable.Creator<PlainChoice> CREATOR = new Creator<PlainChoice>() {
            @Override
            public final PlainChoice createFromParcel(final Parcel data) {
                return new PlainChoice();
            }

            @Override
            public final PlainChoice[] newArray(final int size) {
                return new PlainChoice[size];
            }
        };

        //##########################################

        PlainChoice() {
            super();
        }

        //##########################################

        @Override
        final void openDialog(final Activity activity, final ResourceInt result, final String code) {
            ConfirmRegistrationPage.start(activity, result, code);
        }

        @Override
        final int getTitleRes() {
            return StringIds.titleCode;
        }

        @Override
        final boolean isCheckable() {
            return false;
        }

        //##########################################

        @Override
        public final void writeToParcel(final Parcel data, final int flags) {
            //nothing to write
        }
    }

    public static final class ParcelChoice extends Choice {
        public static final Parcelable.Creator<ParcelChoice> CREATOR = new Creator<ParcelChoice>() {
            @Override
            public final ParcelChoice createFromParcel(final Parcel data) {
                return new ParcelChoice(data);
            }

            @Override
            public final ParcelChoice[] newArray(final int size) {
                return new ParcelChoice[size];
            }
        };

        //##########################################

        private final UserAccount data;

        //##########################################

        private ParcelChoice(final Parcel parcel) {
            super();

            // Reads only the account, which may be null, matching writeToParcel.
            this.data = UserAccount.readParcelOrNull(parcel);
        }

        ParcelChoice(final UserAccount data) {
            super();

            this.data = data;
        }

        //##########################################

        @Override
        final void openDialog(final Activity activity, final ResourceInt result, final String code) {
            DeviceRegistrationPage.start(activity, result, code, this.data);
        }

        @Override
        final int getTitleRes() {
            return StringIds.titleAccountCode;
        }

        @Override
        final boolean isCheckable() {
            return true;
        }

        //##########################################

        @Override
        public final void writeToParcel(final Parcel data, final int flags) {
            UserAccount.writeParcelOrNull(data, this.data);
        }
    }

    public static final class ListChoice extends Choice {
        public static final Parcelable.Creator<ListChoice> CREATOR = new Creator<ListChoice>() {
            @Override
            public final ListChoice createFromParcel(final Parcel data) {
                return new ListChoice(data);
            }

            @Override
            public final ListChoice[] newArray(final int size) {
                return new ListChoice[size];
            }
        };

        //##########################################

        private final UserAccount source;

        private final Contact filter;
        private final KeyNetworkList selection;
        private final List<Integer> options;

        //##########################################

        private ListChoice(final Parcel parcel) {
            super();

            // The read order is account, contact, key list, then id list, the same order
            // writeToParcel writes them.
            this.source = UserAccount.readParcelOrNull(parcel);

            this.filter = Contact.readOne(parcel);
            this.selection = KeyNetworkList.readFromParcel(parcel);
            this.options = ParcelUtils.readIntListOrEmpty(parcel);
        }

        ListChoice(final ItemRepository device, final UserAccount source) {
            super();

            this.source = source;

            // The filter is the repository's document store, the selection is a key list built
            // with fromScan, and the options are its ids.
            this.filter = device.getDocumentStore();
            this.selection = KeyNetworkList.fromScan(device);
            this.options = device.getIds();
        }

        //##########################################

        public static final Pair<String, ItemRepository.ItemSelection> pickResult(
                final int resultCode,
                final IntentResult result
        ) {
            // Decodes the result of a ListChoice flow. TransferSubpage.pickEntry returns the
            // trimmed name with the chosen entry, or null when the result is not OK, is null, or
            // has no entry.
            return TransferSubpage.pickEntry(resultCode, result);
        }

        //##########################################

        @Override
        final void openDialog(final Activity activity, final ResourceInt result, final String code) {
            // The typed code becomes TransferArgs.name; the other four fields pass through
            // unchanged.
            TransferSubpage.launch(
                    activity,
                    result,
                    new TransferSubpage.TransferArgs(code, this.source, this.filter, this.selection, this.options)
            );
        }

        @Override
        final int getTitleRes() {
            return StringIds.titleCode;
        }

        @Override
        final boolean isCheckable() {
            return true;
        }

        //##########################################

        @Override
        public final void writeToParcel(final Parcel data, final int flags) {
            UserAccount.writeParcelOrNull(data, this.source);

            Contact.writeOne(data, this.filter);
            KeyNetworkList.writeToList(data, this.selection);
            ParcelUtils.writeIntCollection(data, this.options);
        }
    }

    //############################################## public

    public static final void launch(
            final Activity activity,
            final int requestCode,
            final Choice choice
    ) {
        final ActivityHost builder = UiSubpageReflectionActivity.newBuilder(activity);
        builder.putParcelable(requestChoice, choice);

        // Started for a result with the caller's request code, so the caller receives whatever
        // onHandleResult forwards.
        UiSubpageReflectionActivity.startForResult2(activity, TextInputSubpage.class, builder, requestCode);
    }

    //############################################## protected

    @Override
    protected final void onSubpageCreate() {
        //nothing to do
    }

    @Override
    protected final void onSubpageLoaded() {
        final TextView label = (TextView) findViewInContent(ViewIds.textLabel);

        this.inputField = (CsEditText) findViewInContent(ViewIds.editCode);
        this.saveButton = (Button) findViewInContent(ViewIds.buttonSave);
        // The field named cancelButton is bound to the scan button id, and onClick uses it to open
        // the QR scanner.
        this.cancelButton = (Button) findViewInContent(ViewIds.buttonScan);

        // The input type and the code filter are applied only when the field exists; the filter
        // limits which characters can be entered.
        if (this.inputField != null) {
            this.inputField.setInputType(528529);
            this.inputField.setFilters(
                    new InputFilter[] {new CodeNumberCodec.CodeInputFilter()}
            );
        }

        // Relies on attach having set choice earlier.
        ViewUtils.setTextResource(label, this.choice.getTitleRes());
        ViewUtils.setClickListeners(this, this.saveButton, this.cancelButton);
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.pageTextInput;
    }

    @Override
    protected final boolean isServerCheckRequired() {
        return this.choice.isCheckable();
    }

    //############################################## <OnClickListener>

    @Override
    public final void onClick(final View view) {
        if (view != null) {
            if (view == this.saveButton) {
                // A missing field counts as empty, so the empty-code error dialog is shown.
                final String code = (this.inputField == null) ? null : this.inputField.getText()
                        .toString();

                if (StringUtils.isNullOrEmpty(code)) {
                    new MessageDialog()
                            .setTitle(StringIds.errorTitle)
                            .setMessage(StringIds.errorEmptyCode)
                            .setPositiveButton(StringIds.buttonOk)
                            .show(this.getContext());
                } else {
                    // The text goes to the choice exactly as typed, without trimming.
                    this.choice.openDialog(this.getActivity(), requestSave, code);
                }
            } else if (view == this.cancelButton) {
                QrScanPage.openScannerFromActivity(this.getActivity(), requestScan);
            }
        }
    }

    //############################################## <HeaderSubpage>

    @Override
    public final void attach(final BaseSubpageActivity<?> activity) {
        super.attach(activity);

        // The choice must have been stored by launch under requestChoice.
        this.choice = (Choice) activity.getArgs().getParcelable(requestChoice);
    }

    @Override
    protected final boolean onHandleResult(
            final int requestCode,
            final int resultCode,
            final IntentResult data
    ) {
        if (requestCode == this.resolveWith(requestSave)) {
            // Only RESULT_OK closes the page. The data is forwarded as this activity's result only
            // while the owner is active, but the activity finishes either way. Other result codes
            // leave the page open for another try.
            if (resultCode == Activity.RESULT_OK) {
                if (this.isOwnerActive()) {
                    this.getActivity().setResultData(resultCode, data);
                }

                this.getActivity().finish();
            }

            //############################################## ==>

            return true;
        } else if (requestCode == this.resolveWith(requestScan)) {
            // A successful scan replaces the field's content; a cancelled scan leaves it
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (this.inputField != null) {
                    this.inputField.setValue(QrScanPage.getResultText(data));
                }
            }

            //############################################## ==>

            return true;
        }

        //############################################## ==>

        return super.onHandleResult(requestCode, resultCode, data);
    }
}
