/*
 * Builds and sends a transfer request for the item named in TransferArgs, then returns the chosen
 * entry to the caller. onSubpageCreate asks ReportRequests for the item's details. Each resume
 * checks the PdfSource: if it has content and its cache matches args.choices, the title, name,
 * preview, checkbox and limit label are filled; otherwise the content is hidden and a message is
 * shown that finishes the page once answered. The send button builds PageTrackParams and runs a
 * CardRequest through a dialog. That dialog's result either shows an error dialog or finishes the
 * page with the entry and name that pickEntry decodes. selectedIndex and selectedName carry the
 * limit choice and the item title between these steps.
 */
package app.ui.subpage;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.device.model.DrufiMode;
import app.device.ItemRepository;
import app.device.PdfSource;
import app.qr.model.PageTrackParams;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewKeys;
import app.ui.subpage2.HeaderSubpage;
import app.contact.sync.BaseRequest;
import app.contact.sync.CardRequest;
import app.contact.sync.ReportRequests;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.devices.pipes.list.PipeTreeAdapter;
import app.chart.model.KeyNetworkList;
import app.data.model.ActivityHost;
import app.data.model.ParcelUtils;
import app.data.model.ResourceInt;
import app.core.StringUtils;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.format.field.StringField;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.List;

public final class TransferSubpage extends HeaderSubpage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Result keys for the limit wheel, the message dialog that ends the page, and the card request
     * dialog.
     */
    private static final ResourceInt requestWheel = ViewKeys.first;
    private static final ResourceInt requestConfirm = ViewKeys.second;
    private static final ResourceInt requestInfo = ViewKeys.third;

    private static final int argsKey = ViewIds.keyArguments;
    /**
     * nameKey and entryKey name the two extras of this page's result, which pickEntry reads back.
     */
    private static final int nameKey = ViewIds.keyName;
    private static final int entryKey = ViewIds.keyEntry;

    //############################################## private

    private TransferArgs args;

    /**
     * Index into args.limit; it is set back to 0 on each resume whose cache matches.
     */
    private int selectedIndex = 0;
    /**
     * Cleared at the start of each resume and set only when the source has content; it goes into
     * the result under nameKey.
     */
    private String selectedName = null;

    private TextView titleView;
    private TextView valueView;

    private ImageView iconView;

    private CheckBox checkBox;
    private CsEditText descriptionField;

    private CsButton pickButton;
    private CsButton sendButton;

    //############################################## public

    public static final Pair<String, ItemRepository.ItemSelection> pickEntry(
            final int resultCode,
            final IntentResult result
    ) {
        // Stays null unless the result is OK, is non-null and carries an entry. The name is passed
        // through StringUtils.trim before pairing.
        Pair<String, ItemRepository.ItemSelection> selection = null;

        if ((resultCode == Activity.RESULT_OK) && (result != null)) {
            final ItemRepository.ItemSelection entry = (ItemRepository.ItemSelection) result.getParcelable(entryKey);

            if (entry != null) {
                final String name = StringUtils.trim(result.getString(nameKey));
                selection = new Pair<String, ItemRepository.ItemSelection>(name, entry);
            }
        }

        return selection;
    }

    //############################################## private

    private final void setSelectedIndex(final int index) {
        // The label joins the labelLimit text and the limit value at index with ": ". The index is
        // stored even when the button is missing.
        if (this.pickButton != null) {
            this.pickButton.setText(StringUtils.join(
                    ": ",
                    this.getStringOrDefault(StringIds.labelLimit, null),
                    this.args.limit.getValueAt(this.getContext(), index)
            ));
        }

        this.selectedIndex = index;
    }

    /**
     * The preview is reloaded from the PdfSource stream opened for the given flag.
     */
    private final void updateIcon(final boolean drufi) {
        final PdfSource source = PdfSource.getInstance(this);

        PipeTreeAdapter.loadImage(this.iconView, source.openStream(this.getContext(), drufi));
    }

    private final void showMessage(final int text, final boolean exit) {
        final MessageDialog dialog = new MessageDialog();

        dialog.setTitle(StringIds.errorTitle).setMessage(text).setPositiveButton(StringIds.buttonOk);

        // With exit true the dialog reports under requestConfirm, whose branch finishes the
        // activity; with false it only informs.
        if (exit) {
            dialog.showWithButtonSet(this.getActivity(), requestConfirm, DialogResult.POSITIVE);
        } else {
            dialog.show(this.getContext());
        }
    }

    //############################################## public

    public static final class TransferArgs implements Parcelable {
        public static final Parcelable.Creator<TransferArgs> CREATOR = new Creator<TransferArgs>() {
            @Override
            public final TransferArgs createFromParcel(final Parcel data) {
                return new TransferArgs(data);
            }

            @Override
            public final TransferArgs[] newArray(final int size) {
                return new TransferArgs[size];
            }
        };

        //##########################################

        final String name;
        /**
         * mode, quantity, limit and choices feed the request parameters, the pick button's
         * visibility and the registration check.
         */
        final UserAccount mode;

        final Contact quantity;
        final KeyNetworkList limit;

        final List<Integer> choices;

        //##########################################

        private TransferArgs(final Parcel parcel) {
            super();

            // Reads fields in the same order writeToParcel writes them: name, account, contact,
            // key list, id list.
            this.name = ParcelUtils.readNullableString(parcel);
            this.mode = UserAccount.readParcelOrNull(parcel);

            this.quantity = Contact.readOne(parcel);
            this.limit = KeyNetworkList.readFromParcel(parcel);

            this.choices = ParcelUtils.readIntListOrEmpty(parcel);
        }

        TransferArgs(
                final String name,
                final UserAccount mode,
                final Contact quantity,
                final KeyNetworkList limit,
                final List<Integer> choices
        ) {
            super();

            this.name = name;
            this.mode = mode;

            this.quantity = quantity;
            this.limit = limit;

            this.choices = choices;
        }

        //##########################################

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel data, final int flags) {
            ParcelUtils.writeString(data, this.name);
            UserAccount.writeParcelOrNull(data, this.mode);

            Contact.writeOne(data, this.quantity);
            KeyNetworkList.writeToList(data, this.limit);

            ParcelUtils.writeIntCollection(data, this.choices);
        }
    }

    //############################################## public

    public static final void launch(final Activity activity, final ResourceInt request, final TransferArgs args) {
        final ActivityHost builder = UiSubpageReflectionActivity.newBuilder(activity);
        builder.putParcelable(argsKey, args);

        // The request is passed as a ResourceInt, and its result returns under that key.
        UiSubpageReflectionActivity.startWithOptions(
                activity,
                TransferSubpage.class,
                builder,
                request
        );
    }

    //############################################## protected

    @Override
    protected final void onSubpageResume() {
        super.onSubpageResume();

        // Cleared first, so a resume that finds no content leaves no stale title for the result.
        this.selectedName = null;

        final PdfSource source = PdfSource.getInstance(this);
        // A true return means the action failed. The listener finishes the activity once the
        // dialog it receives is answered.
        final boolean error = this.executeActionWithResult(source, new ResultListener() {
            @Override
            public final void onResult(final ToolsDialogBase dialog, final DialogResult result) {
                TransferSubpage.this.getActivity().finish();
            }
        });

        if (!error) {
            final int message;

            if (source.hasContent()) {
                final String searchFor = source.getTitle();
                this.selectedName = searchFor;

                final PageBase cache = source.getCache();

                // Only a cache that matches the allowed registrations in args.choices lets the
                // page continue.
                if (cache.matchesRegistration(this.args.choices)) {
                    if (this.titleView != null) {
                        ViewUtils.setTextResource(this.titleView, cache.getTitleId());
                    }

                    if (this.valueView != null) {
                        final String hint = this.getStringOrDefault(StringIds.labelName, "");
                        this.valueView.setText(StringUtils.join(": ", hint, searchFor));
                    }

                    // The checkbox is checked and visible only when drufi is possible. The icon
                    // follows the checkbox, and counts as false when there is no checkbox.
                    final boolean drufi = cache.isDrufiPossible(this, searchFor);

                    if (this.checkBox != null) {
                        this.checkBox.setChecked(drufi);
                        ViewUtils.setVisibilityState(this.checkBox, drufi);
                    }

                    this.updateIcon((this.checkBox != null) && this.checkBox.isChecked());
                    this.setSelectedIndex(0);

                    if (this.checkBox != null) {
                        // The listener is attached after setChecked and updateIcon, so on the
                        // first resume the programmatic check does not load the icon a second
                        // time.
                        this.checkBox.setOnCheckedChangeListener(this);
                    }

                    //############################################## ==>

                    return;
                }

                // Content that does not match gives errorUnsupported, and no content gives
                // transferText; both messages end the page.
                ViewUtils.setVisibilityState(this.getContentView(), false);
                message = StringIds.errorUnsupported;
            } else {
                ViewUtils.setVisibilityState(this.getContentView(), false);
                message = StringIds.transferText;
            }

            this.showMessage(message, true);
        } else {
            // On error only the content is hidden; finishing is left to the listener above.
            ViewUtils.setVisibilityState(this.getContentView(), false);
        }
    }

    @Override
    protected final void onSubpageCreate() {
        // The details are requested once at creation, by args.name.
        ReportRequests.requestDetails(this.getThreadSafeContext(), this, this.args.name);
    }

    @Override
    protected final void onSubpageLoaded() {
        this.titleView = (TextView) this.findViewInContent(ViewIds.textPageTitle);
        this.valueView = (TextView) this.findViewInContent(ViewIds.textPageValue);

        this.iconView = (ImageView) this.findViewInContent(ViewIds.imagePreview);

        this.checkBox = (CheckBox) this.findViewInContent(ViewIds.checkOption);
        this.descriptionField = (CsEditText) this.findViewInContent(ViewIds.editDescription);

        this.pickButton = (CsButton) this.findViewInContent(ViewIds.buttonPick);
        this.sendButton = (CsButton) this.findViewInContent(ViewIds.buttonSend);

        // The pick button is shown only when the quantity's type equals 2.
        final boolean single = (this.args.quantity.getType() == 2);
        ViewUtils.setVisibilityState(this.pickButton, single);

        ViewUtils.setClickListeners(this, this.pickButton, this.sendButton);
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.pageTransfer;
    }

    @Override
    protected final boolean isServerCheckRequired() {
        return true;
    }

    //############################################## <OnCheckedChangeListener>

    @Override
    public final void onCheckedChanged(final CompoundButton compound, final boolean isChecked) {
        if ((compound != null) && (compound == this.checkBox)) {
            this.updateIcon(isChecked);
        }
    }

    // <OnClickListener>

    @Override
    public final void onClick(final View view) {
        if (view != null) {
            if (view == this.sendButton) {
                final String description = ViewUtils.getTextString(this.descriptionField);

                // An empty description shows an error that keeps the page open.
                if (!StringUtils.isNullOrEmpty(description)) {
                    final boolean drufi = (this.checkBox != null) && this.checkBox.isChecked();
                    final DrufiMode export = drufi ? DrufiMode.daWithDrufi : DrufiMode.daWithoutDrufi;

                    // The limit key is taken at selectedIndex, which is 0 unless the wheel changed
                    // it.
                    final PageTrackParams params = new PageTrackParams(
                            this.args.name,
                            export,
                            description,
                            this.args.limit.getKeyAt(this.selectedIndex),
                            this.args.quantity.getId(),
                            this.args.mode
                    );

                    final UiSubpageReflectionActivity activity = this.getActivity();

                    // The CardRequest is wrapped in a ParcelableRequest and shown as a two-button
                    // dialog; its outcome returns under requestInfo.
                    new ReportRequests.ParcelableRequest<>(
                            new CardRequest(params)
                    ).buildDialog(StringIds.transferText)
                            .setPrimaryStyleRes(StringIds.transferPositive)
                            .setSecondaryStyleRes(StringIds.transferNegative)
                            .startResult(activity, requestInfo.get(activity));
                } else {
                    this.showMessage(StringIds.errorEmptyDescription, false);
                }
            } else if (view == this.pickButton) {
                // The wheel opens only when limit has entries, starting at the current index.
                if (!this.args.limit.isEmpty()) {
                    final ParamValue info = new ParamValue();

                    info.setRange(StringField.create(this.args.limit.getValues())).setIndex(this.selectedIndex);
                    this.showWheel(requestWheel, info, StringIds.labelLimit);
                }
            }
        }
    }

    //############################################## <HeaderSubpage>

    @Override
    public final void attach(final BaseSubpageActivity<?> activity) {
        // The result starts as RESULT_CANCELED and stays so unless the requestInfo branch reports
        // RESULT_OK.
        super.attachSync(activity, true);

        this.args = (TransferArgs) activity.getArgs().getParcelable(argsKey);
        this.setResultCode(Activity.RESULT_CANCELED);
    }

    @Override
    protected final boolean onHandleResult(
            final int requestCode,
            final int resultCode,
            final IntentResult result
    ) {
        if (requestCode == this.resolveWith(requestWheel)) {
            if (resultCode == Activity.RESULT_OK) {
                final WheelResult selected = CsWheelViewActivity2.getResult(result);

                if (selected != null) {
                    // The first column's index becomes the new selection and updates the pick
                    // button's label.
                    this.setSelectedIndex(selected.getSelectedIndex(0));
                }
            }

            //############################################## ==>

            return true;
        } else if (requestCode == this.resolveWith(requestConfirm)) {
            // Only showMessage with exit true uses this key, and any answer finishes the page.
            this.finishActivity();

            //############################################## ==>

            return true;
        } else if (requestCode == this.resolveWith(requestInfo)) {
            // When first is set it is a MessageDialog to show, and the page stays open. Otherwise
            // second is the entry, stored with selectedName, and the page finishes with RESULT_OK.
            // When both are null nothing happens.
            final Pair entry = BaseRequest.pairFor(
                    resultCode,
                    result
            );
            final Object first = entry.first;

            if (first != null) {
                ((MessageDialog) first).show(this.getContext());
            } else if (entry.second != null) {
                final IntentResult details = IntentResult.createEmpty();

                details.putParcelable(entryKey, (Parcelable) entry.second);
                details.putString(nameKey, this.selectedName);

                this.startSubpage(Activity.RESULT_OK, details);
                this.finishActivity();
            }

            //############################################## ==>

            return true;
        }

        //############################################## ==>

        return super.onHandleResult(requestCode, resultCode, result);
    }
}
