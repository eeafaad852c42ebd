/*
 * Binds a registration form whose title, option list and input fields come from XML attributes,
 * then checks the input and copies it into a UserInfo request. The constructor reads attributes,
 * finds the child views and hands the labels and messages to bindFormData. That method can be
 * called again later to rebind them. While the user types, onTextChanged recolours the email and
 * password pairs. isInputValid shows the stored messages in a dialog when a check fails.
 * fillRegistrationRequest writes the trimmed field values into the caller's UserInfo and optional
 * references.
 */
package de.zentedor.briterex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import app.res.ids.QrLayoutIds;
import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.text.model.StringOrResourceText;
import app.core.StringUtils;
import app.data.model.CountryCode;
import app.data.model.DebugLog;
import app.data.model.LanguageCode;
import app.download.UrlUtil;
import api.crypto.request.UserInfo;

import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

import java.util.concurrent.atomic.AtomicReference;

public final class UiBriteRexRegistrationDataView extends ViewBase implements CsEditText.TextChangeListener {

    /**
     * Styleable array passed to obtainStyledAttributes; each ResourceIds index compared in
     * initFromAttributes must belong to it.
     */
    private static final int[] styleableAttrs = ResourceIds.registrationDataView;
    private static final String TAG = UiBriteRexRegistrationDataView.class.getSimpleName();
    private static final String companyKey = TAG + "edtCompany";
    private static final String firstnameKey = TAG + "edtFirstname";
    private static final String surnameKey = TAG + "edtSurname";
    private static final String phoneKey = TAG + "edtPhone";
    private static final String faxKey = TAG + "edtFax";
    private static final String emailKey = TAG + "edtEmail";
    private static final String emailRepeatKey = TAG + "edtEmailRepeat";
    private static final String loginNameKey = TAG + "edtLoginName";
    private static final String passwordKey = TAG + "edtPassword";
    private static final String passwordRepeatKey = TAG + "edtPasswordRepeat";
    private TextView titleView;
    private CsEditText companyEdit;
    private CsEditText firstnameEdit;
    private CsEditText surnameEdit;
    private CsEditText phoneEdit;
    private CsEditText faxEdit;
    private CsEditText emailEdit;
    private CsEditText emailRepeatEdit;
    private CsEditText loginNameEdit;
    private CsEditText passwordEdit;
    private CsEditText passwordRepeatEdit;
    /**
     * Dialog title for both validation failures; filled from the error-title attribute via
     * bindFormData.
     */
    private StringOrResourceText primaryMessage;
    /**
     * Message shown when the trimmed password is shorter than 5 characters; filled from the
     * password-too-short attribute.
     */
    private StringOrResourceText secondaryMessage;
    /**
     * Message shown when any other check in isInputValid fails; filled from the input-incomplete
     * attribute.
     */
    private StringOrResourceText tertiaryMessage;
    private CsActionListSimple actionList;


    public UiBriteRexRegistrationDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(obtainStyledAttributes(attrs, styleableAttrs));
    }


    /**
     * Collects the string and message attributes into locals, then binds them to the child views.
     * Any attribute that is never set stays null, and bindFormData treats null as "not shown". The
     * TypedArray may be null, in which case count is 0 and every label stays null.
     */
    private void initFromAttributes(final TypedArray a) {

        String labelRegistration = null;
        String labelFirstOption = null;
        String labelSecondOption = null;
        String labelCompany = null;
        String labelFirstname = null;
        String labelSurname = null;
        String labelPhone = null;
        String labelFax = null;
        String labelEmail = null;
        String labelRepeatEmail = null;
        String labelLoginName = null;
        String labelPassword = null;
        String labelRepeatPassword = null;
        StringOrResourceText textErrorTitle = null;
        StringOrResourceText textPasswordTooShort = null;
        StringOrResourceText textInputNotComplete = null;
        // Guarding count here lets the loop below run without a second null check on the array.
        final int count = (a == null ? 0 : a.getIndexCount());

        if (a != null) {
            try {
                for (int i = 0; i < count; ++i) {
                    final int attribute = a.getIndex(i);

                    if (attribute == ResourceIds.registrationDataTitle) {
                        labelRegistration = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataFirstOption) {
                        labelFirstOption = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataSecondOption) {
                        labelSecondOption = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataCompanyHint) {
                        labelCompany = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataFirstnameHint) {
                        labelFirstname = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataSurnameHint) {
                        labelSurname = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataPhoneHint) {
                        labelPhone = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataFaxHint) {
                        labelFax = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataEmailHint) {
                        labelEmail = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataEmailRepeatHint) {
                        labelRepeatEmail = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataLoginNameHint) {
                        labelLoginName = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataPasswordHint) {
                        labelPassword = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataPasswordRepeatHint) {
                        labelRepeatPassword = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataErrorTitle) {
                        textErrorTitle = StringOrResourceText.fromTypedArray(a, attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataPasswordTooShort) {
                        textPasswordTooShort = StringOrResourceText.fromTypedArray(a, attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.registrationDataInputIncomplete) {
                        textInputNotComplete = StringOrResourceText.fromTypedArray(a, attribute);
                        continue;
                    }
                    // Indices not matched above are only reported, and only when debug logging is
                    // on; they do not stop parsing.
                    if (DebugLog.enabled) {
                        DebugLog.log(this, "Unhandled Index: " + attribute);
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is returned to the pool even if a getter
                // throws.
                a.recycle();
            }
        }

        // Child lookups must happen before bindFormData, which writes hints and visibility to
        // these fields; a field left null is skipped by the helpers and by markValidity.
        titleView = (TextView) findChildView(ViewIds.txtRegistrationTitle);
        actionList = (CsActionListSimple) findChildView(ViewIds.lstRegistrationOptions);
        companyEdit = (CsEditText) findChildView(ViewIds.edtCompany);
        firstnameEdit = (CsEditText) findChildView(ViewIds.edtFirstname);
        surnameEdit = (CsEditText) findChildView(ViewIds.edtSurname);
        phoneEdit = (CsEditText) findChildView(ViewIds.edtPhone);
        faxEdit = (CsEditText) findChildView(ViewIds.edtFax);
        emailEdit = (CsEditText) findChildView(ViewIds.edtEmail);
        emailRepeatEdit = (CsEditText) findChildView(ViewIds.edtEmailRepeat);
        loginNameEdit = (CsEditText) findChildView(ViewIds.edtLoginName);
        passwordEdit = (CsEditText) findChildView(ViewIds.edtPassword);
        passwordRepeatEdit = (CsEditText) findChildView(ViewIds.edtPasswordRepeat);

        // The three messages go into primaryMessage, secondaryMessage and tertiaryMessage in this
        // order, so isInputValid depends on the argument order here.
        bindFormData(labelRegistration, labelFirstOption, labelSecondOption, labelCompany, labelFirstname, labelSurname, labelPhone, labelFax, labelEmail, labelRepeatEmail, labelLoginName, labelPassword, labelRepeatPassword, textErrorTitle, textPasswordTooShort, textInputNotComplete);

        // Only the two email and two password fields get listeners, so only they are recoloured
        // while typing.
        CsEditText.addTextListeners(this, emailEdit, emailRepeatEdit, passwordEdit, passwordRepeatEdit);
    }


    private void markValidity(final CsEditText edt1, final CsEditText edt2) {
        if (edt1 != null && edt2 != null) {
            final String text1 = edt1.getTextValue();
            final String text2 = edt2.getTextValue();
            final boolean equal;
            int color;

            equal = StringUtils.areEqual(text1, text2);
            color = (equal ? Color.BLACK : Color.RED);
            edt2.setTextColor(color);
            // Reset, because color may still hold red from the equality check and edt1's rule is
            // judged separately.
            color = Color.BLACK;

            // Identity comparison picks the rule; a pair other than these two fields leaves edt1's
            // colour unchanged.
            if (edt1 == emailEdit) {
                if (! UrlUtil.isValidEmail(text1)) {
                    color = Color.RED;
                }
                edt1.setTextColor(color);

            } else if (edt1 == passwordEdit) {
                // passwords need at least 5 characters
                if (StringUtils.lengthOf(text1) < 5) {
                    // For example, "abcd" has length 4, so the password field turns red.
                    color = Color.RED;
                }
                edt1.setTextColor(color);
            }
        }
    }


    /**
     * A null hint passes false as the visibility state and sets an empty hint, so a previously
     * bound hint is cleared as well.
     */
    private static void setOptionalHint(final EditText edit, final String hint) {
        ViewUtils.setVisibilityState(edit, hint != null);
        if (edit != null) {
            edit.setHint(hint != null ? hint : "");
        }
    }


    private static void setOptionalText(final TextView view, final String text) {
        ViewUtils.setVisibilityState(view, text != null);
        ViewUtils.setTextSafe(view, text);
    }


    /**
     * Either field of a pair triggers a check of both, so editing the repeat field also
     * re-evaluates the first one.
     */
    @Override
    public void onTextChanged(final CsEditText edit, final Editable editable) {
        if (edit == emailEdit || edit == emailRepeatEdit) {
            markValidity(emailEdit, emailRepeatEdit);

        } else if (edit == passwordEdit|| edit == passwordRepeatEdit) {
            markValidity(passwordEdit, passwordRepeatEdit);
        }
    }


    @Override
    public void beforeTextChanged(final CsEditText edit, final CharSequence sequence, final int start, final int count, final int after) {
    }


    @Override
    protected int getLayoutId() {
        return QrLayoutIds.headerLayout;
    }


    /**
     * Checks run in two stages. A password under 5 characters after trimming returns false at
     * once, with the secondary message. Otherwise every later check runs, with no early exit, and
     * one dialog with the tertiary message covers all failures. For example, a valid password with
     * an empty surname returns false and shows the tertiary message. No dialog appears if its
     * stage has neither a title nor a message bound.
     */
    public boolean isInputValid() {
        final String pwd = ViewUtils.getTrimmedText(passwordEdit);
        final int pwdLen = StringUtils.lengthOf(pwd);

        if (pwdLen < 5) {
            if (primaryMessage != null || secondaryMessage != null) {
                final MessageDialog dialog = new MessageDialog();

                if (primaryMessage != null) {
                    dialog.getTitle().setText(primaryMessage);
                }

                if (secondaryMessage != null) {
                    dialog.getMessage().setText(secondaryMessage);
                }

                dialog.show(getContext(), null);
            }
            return false;
        }

        // Starts from the password match; the later checks can only clear the result, never set it
        // back to true.
        boolean result = StringUtils.areEqual(pwd, ViewUtils.getTrimmedText(passwordRepeatEdit));
        final String email = ViewUtils.getTrimmedText(emailEdit);

        // The email must be valid and must equal its repeat, both compared after trimming.
        if (! UrlUtil.isValidEmail(email) || ! StringUtils.areEqual(email, ViewUtils.getTrimmedText(emailRepeatEdit))) {
            result = false;
        }
        // Company, phone and fax are not checked, so they may be blank.
        if (StringUtils.isBlank(ViewUtils.getTrimmedText(firstnameEdit))) {
            result = false;
        }
        if (StringUtils.isBlank(ViewUtils.getTrimmedText(surnameEdit))) {
            result = false;
        }
        if (StringUtils.isBlank(ViewUtils.getTrimmedText(loginNameEdit))) {
            result = false;
        }

        if (! result) {
            final MessageDialog dialog = new MessageDialog();

            if (primaryMessage != null || tertiaryMessage != null) {
                if (primaryMessage != null) {
                    dialog.getTitle().setText(primaryMessage);
                }

                if (tertiaryMessage != null) {
                    dialog.getMessage().setText(tertiaryMessage);
                }

                dialog.show(getContext(), null);
            }
        }
        return result;
    }


    /**
     * Applies labels and stores the validation messages; safe to call again to rebind. Every label
     * is optional: null makes the matching view invisible, as passed to the visibility helper.
     */
    public void bindFormData(final String labelRegistration, final String labelFirstOption, final String labelSecondOption, final String labelCompany, final String labelFirstname, final String labelSurname, final String labelPhone, final String labelFax, final String labelEmail, final String labelRepeatEmail, final String labelLoginName, final String labelPassword, final String labelRepeatPassword, final StringOrResourceText primaryMessage, final StringOrResourceText secondaryMessage, final StringOrResourceText tertiaryMessage) {
        if (actionList != null) {
            // Both option labels are needed; with only one set, the list is hidden and its labels
            // are left as they were.
            boolean visible = (labelFirstOption != null && labelSecondOption != null);

            if (visible) {
                actionList.setLabels(new String[] {labelFirstOption, labelSecondOption});
            }

            ViewUtils.setVisibilityState(actionList, visible);
        }

        setOptionalText(titleView, labelRegistration);
        setOptionalHint(companyEdit, labelCompany);
        setOptionalHint(firstnameEdit, labelFirstname);
        setOptionalHint(surnameEdit, labelSurname);
        setOptionalHint(phoneEdit, labelPhone);
        setOptionalHint(faxEdit, labelFax);
        setOptionalHint(emailEdit, labelEmail);
        setOptionalHint(emailRepeatEdit, labelRepeatEmail);
        setOptionalHint(loginNameEdit, labelLoginName);
        setOptionalHint(passwordEdit, labelPassword);
        setOptionalHint(passwordRepeatEdit, labelRepeatPassword);
        this.primaryMessage = primaryMessage;
        this.secondaryMessage = secondaryMessage;
        this.tertiaryMessage = tertiaryMessage;
    }


    /**
     * Copies trimmed field values into the caller's UserInfo and its profile. user must not be
     * null, since it is dereferenced at once. Language and country come from the current locale
     * codes, not from the form. The login name and password are also handed back through the
     * references, each of which may be null.
     */
    public void fillRegistrationRequest(final UserInfo user, final AtomicReference<String> loginNameRef, final AtomicReference<String> passwordRef) {
        final String loginName = ViewUtils.getTrimmedText(loginNameEdit);
        final String password = ViewUtils.getTrimmedText(passwordEdit);

        user.setEmail(ViewUtils.getTrimmedText(emailEdit))
            .setName(loginName)
            .setValue(password)
            .getProfile()
            .setCompany(ViewUtils.getTrimmedText(companyEdit))
            .setFax(ViewUtils.getTrimmedText(faxEdit))
            .setFlag(actionList != null && actionList.getSelected() == 1)
            .setFirstName(ViewUtils.getTrimmedText(firstnameEdit))
            .setLanguage(LanguageCode.current())
            .setPhone(ViewUtils.getTrimmedText(phoneEdit))
            .setCountry(CountryCode.current())
            .setSurname(ViewUtils.getTrimmedText(surnameEdit));

        if (loginNameRef != null) {
            loginNameRef.set(loginName);
        }
        if (passwordRef != null) {
            passwordRef.set(password);
        }
    }
}
