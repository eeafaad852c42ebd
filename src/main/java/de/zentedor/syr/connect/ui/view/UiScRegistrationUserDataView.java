/*
 * Builds the user-data form for a registration and handles its input. The constructor reads XML
 * attributes that decide whether the login name, password pair and mobile fields are shown,
 * whether the company field is hidden, optional or required, and whether a phone number is
 * required. While the user types, email and password fields are recoloured, and email text is
 * copied into the login name. Callers then use applyState to register the fields with a DialogHost
 * and optionally clear them, validateInput to check them, and getRegistryPersonInfo or
 * populateRequest to read them out.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.resources.ids.ArrayIds;
import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.data.model.CountryCode;
import app.data.model.LanguageCode;
import app.download.UrlUtil;
import api.crypto.request.UserInfo;
import app.core.ArrayUtils;
import app.core.StringUtils;

import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.LayoutInflatingView;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Klasse UiScRegistrationUserDataView.
 * View für die Eingabe der User-Daten bei der Registrierung.
 */
final public class UiScRegistrationUserDataView extends LayoutInflatingView 
	implements CsEditText.TextChangeListener {
	
	private static final String TAG = UiScRegistrationUserDataView.class.getSimpleName();
	/**
	 * Each key is the class's simple name followed by a field name, so keys from this view stay
	 * apart from other views' keys. saveViewsTo registers every edit field in the DialogHost under
	 * its key.
	 */
	private static final String COMPANY_KEY 		= TAG + "edtCompany";
	private static final String FIRSTNAME_KEY 		= TAG + "edtFirstname";
	private static final String SURNAME_KEY 		= TAG + "edtSurname";
	private static final String STREET_KEY 			= TAG + "edtStreet";
	private static final String ZIP_KEY 			= TAG + "edtZip";
	private static final String CITY_KEY 			= TAG + "edtCity";
	private static final String PHONE_KEY 			= TAG + "edtPhone";
	private static final String MOBILE_KEY 			= TAG + "edtMobile";
	private static final String EMAIL_KEY 			= TAG + "edtEmail";
	private static final String LOGIN_NAME_KEY 		= TAG + "edtLoginName";
	private static final String PASSWORD_KEY 		= TAG + "edtPassword";
	private static final String PASSWORD_REPEAT_KEY = TAG + "edtPasswordRepeat";
	
	/**
	 * Styleable attribute set read in the constructor; the
	 * ResourceIds.UiScRegistrationUserDataView_* indices in inflateLayout point into it.
	 */
	private static final int[] ATTRS = ResourceIds.UiScRegistrationUserDataView;
	
	private CsActionListSimple salutationList;
	private CsEditText companyEdit;
	private CsEditText firstNameEdit;
	private CsEditText surnameEdit;
	private CsEditText streetEdit;
	private CsEditText zipEdit;
	private CsEditText cityEdit;
	private CsEditText phoneEdit;
	private CsEditText mobileEdit;
	private CsEditText emailEdit;
	private CsEditText loginNameEdit;
	private CsEditText passwordEdit;
	private CsEditText passwordRepeatEdit;
	/**
	 * Set only when companyMode is 2 and the company field exists; validateInput then rejects a
	 * blank company.
	 */
	private boolean companyRequired = false;
	/**
	 * Read from the phoneRequired attribute; it marks the phone hint with "*" and makes
	 * validateInput reject a blank phone.
	 */
	private boolean phoneRequired   = false;
	
	/**
	 * Initialisiert eine neue Instanz der Klasse UiScRegistrationUserDataView.
	 * 
	 * @param context
	 * Der aktuelle Kontext.
	 * @param attrs
	 * Das Attribute-Set.
	 */
	public UiScRegistrationUserDataView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		// The TypedArray is handed to inflateLayout, which recycles it in a finally block, so it
		// must not be used after this call.
		this.inflateLayout( ViewUtils.obtainStyledAttributes( context, attrs, ATTRS ) );
	}
	
	
	private final void inflateLayout( TypedArray attrs ) {
		// In the layout editor's preview nothing is looked up or configured, so every field
		// reference stays null.
		if( !this.isInEditMode() ) {
			this.salutationList 		= (CsActionListSimple) this.findViewById( ViewIds.lstSalutation );
			this.companyEdit 			= (CsEditText) this.findViewById( ViewIds.edtCompany  );
			this.firstNameEdit 			= (CsEditText) this.findViewById( ViewIds.edtFirstname  );
			this.surnameEdit 			= (CsEditText) this.findViewById( ViewIds.edtSurname  );
			this.streetEdit 			= (CsEditText) this.findViewById( ViewIds.edtStreet  );
			this.zipEdit 				= (CsEditText) this.findViewById( ViewIds.edtZip  );
			this.cityEdit 				= (CsEditText) this.findViewById( ViewIds.edtCity  );
			this.phoneEdit 				= (CsEditText) this.findViewById( ViewIds.edtPhone  );
			this.mobileEdit 			= (CsEditText) this.findViewById( ViewIds.edtMobile  );
			this.emailEdit 				= (CsEditText) this.findViewById( ViewIds.edtEmail  );
			this.loginNameEdit 			= (CsEditText) this.findViewById( ViewIds.edtLoginName  );
			this.passwordEdit 			= (CsEditText) this.findViewById( ViewIds.edtPassword  );
			this.passwordRepeatEdit 	= (CsEditText) this.findViewById( ViewIds.edtPasswordRepeat  );
			View mobileLabel 			= (View) this.findViewById( ViewIds.lblMobile );
			
			// Defaults
			boolean loginNameVisible   = true;
			boolean passwordsVisible   = true;
			boolean mobileNumberVisible= true;
			// These defaults apply whenever attrs is null or an attribute is missing, so the plain
			// layout shows all fields and leaves company optional.
			int     companyMode 	   = 0; // 0: optional, 1: hidden, 2: required
			
			// Attribute-Overrules
			if( attrs != null ) {
				// The finally block recycles the TypedArray even if reading an attribute throws.
				try {
					loginNameVisible    = attrs.getBoolean( ResourceIds.UiScRegistrationUserDataView_loginNameVisible, loginNameVisible );
					passwordsVisible    = attrs.getBoolean( ResourceIds.UiScRegistrationUserDataView_passwordsVisible, passwordsVisible );
					mobileNumberVisible = attrs.getBoolean( ResourceIds.UiScRegistrationUserDataView_mobileNumberVisible, mobileNumberVisible );
					companyMode   	    = attrs.getInt( ResourceIds.UiScRegistrationUserDataView_companyMode, companyMode );
					this.phoneRequired  = attrs.getBoolean( ResourceIds.UiScRegistrationUserDataView_phoneRequired, this.phoneRequired );
					
				} finally {
					attrs.recycle();
				}
			}
			// Only mode 1 hides the company field; modes 0 and 2 leave it visible.
			ViewUtils.setVisibleIf( companyMode != 1, this.companyEdit ); // 1 = Gone
			if( companyMode == 2 ) { // Required
				if( this.companyEdit != null ) {
					this.companyRequired = true;
					// The "*" marks the field as required. orEmpty covers a hint that is null, so
					// a hint "Firma" becomes "Firma*" and no hint becomes "*".
					this.companyEdit.setHint( StringUtils.orEmpty( this.companyEdit.getHint() ) + "*" );
				}
			}
			if( this.phoneRequired && this.phoneEdit != null ) {
				this.phoneEdit.setHint( StringUtils.orEmpty( this.phoneEdit.getHint() ) + "*" );
			}
			ViewUtils.setVisibleIf( loginNameVisible, loginNameEdit );
			ViewUtils.setVisibilityStates( passwordsVisible, passwordEdit, passwordRepeatEdit );
			ViewUtils.setVisibilityStates( mobileNumberVisible, mobileLabel, mobileEdit );
			
			// When the password fields are hidden, the Done key is placed on the login name if it
			// is visible, otherwise on the email field. When passwords are shown, focusForEnter is
			// null and no IME option is changed.
			EditText focusForEnter = ( !passwordsVisible ? ( loginNameVisible ? loginNameEdit : emailEdit ) : null );
			if( focusForEnter != null ) {
				focusForEnter.setImeOptions( EditorInfo.IME_ACTION_DONE );
			}
			
			// Only these three fields report changes; onTextChanged tells them apart by comparing
			// references.
			this.emailEdit.setOnCsTextChangeListener( this );
			this.passwordEdit.setOnCsTextChangeListener( this );
			this.passwordRepeatEdit.setOnCsTextChangeListener( this );
		}
	}
	
	
	/**
	 * Does nothing for a null host. Every edit field, including the hidden ones, is registered
	 * under its key.
	 */
	private final void saveViewsTo( DialogHost host ) {
		if( host != null ) {
			host.putView( COMPANY_KEY, this.companyEdit );
			host.putView( FIRSTNAME_KEY, this.firstNameEdit );
			host.putView( SURNAME_KEY, this.surnameEdit );
			host.putView( STREET_KEY, this.streetEdit );
			host.putView( ZIP_KEY, this.zipEdit );
			host.putView( CITY_KEY, this.cityEdit );
			host.putView( PHONE_KEY, this.phoneEdit );
			host.putView( MOBILE_KEY, this.mobileEdit );
			host.putView( EMAIL_KEY, this.emailEdit );
			host.putView( LOGIN_NAME_KEY, this.loginNameEdit );
			host.putView( PASSWORD_KEY, this.passwordEdit );
			host.putView( PASSWORD_REPEAT_KEY, this.passwordRepeatEdit );
		}
	}
	
	
	/**
	 * If a repeat field is given, it turns black when its text equals textField's text and red
	 * otherwise. textField itself is checked only for the email and password fields; any other
	 * field returns early and keeps its colour.
	 */
	private final void updateTextColors( CsEditText textField, CsEditText repeat ) {
		if( textField != null ) {
			String text = textField.getTextValue();
			// Colours are ARGB ints, with alpha 0xFF for fully opaque.
			int color = 0xFF000000; // REM Black
			
			if( repeat != null ) {
				repeat.setTextColor( StringUtils.isEqual( text, repeat.getTextValue() ) ? 0xFF000000 : 0xFFFF0000 ); // REM Black/Red
			}
			if( textField == this.emailEdit ) {
				if( !UrlUtil.isValidEmail( text ) ) {
					color = 0xFFFF0000; // REM Red
				}
			} else if( textField == this.passwordEdit ) {
				// For example, the password "abc123" has 6 characters, fewer than 8, so it turns
				// red; "abcdefgh" has 8 and stays black.
				if( StringUtils.stringLength( text ) < 8 ) {
					color = 0xFFFF0000; // REM Red
				}
			} else {
				return;
			}
			textField.setTextColor( color );
		}
	}
	
	
	// Implementation of CsEditText.TextChangeListener
	@Override
	public final void beforeTextChanged( CsEditText view, CharSequence s, int start, int count, int after ) {
	}
	
	@Override
	public final void onTextChanged( CsEditText view, Editable s ) {
		// The email field is recoloured alone, and its raw, untrimmed text is copied into the
		// login name field on every change.
		if( view == this.emailEdit ) {
			this.updateTextColors( this.emailEdit, null );
			
			this.loginNameEdit.setTextValue( false, s.toString() );
			
		} else if( view == this.passwordEdit || view == this.passwordRepeatEdit ) {
			// A change in either password field recolours both, so the repeat field is always
			// compared with the current password.
			this.updateTextColors( this.passwordEdit, this.passwordRepeatEdit );
		}
	}
	// End of implementation of CsEditText.TextChangeListener
	
	
	@Override
	protected final int getLayoutId() {
		return LayoutIds.ui_sc_registration_user_data_view;
	}
	
	
	/**
	 * Liest den vom User eingegebenen Login-Namen aus.
	 * 
	 * @return
	 * Der vom User eingegebene Login-Name.
	 */
	public final String getLoginName() {
		// Also used by validateInput, which requires a non-blank login name only while that field
		// is visible.
		return ViewUtils.getTrimmedText( this.loginNameEdit );
	}
	
	
	/**
	 * Liefert die aktuell im Formular eingetragene Handynummer.
	 * 
	 * @return
	 * Die Handynummer.
	 */
	public final String getMobileNumber() {
		// Shared by getRegistryPersonInfo and populateRequest, so the mobile number is trimmed the
		// same way in both.
		return ViewUtils.getTrimmedText( this.mobileEdit );
	}
	
	
	/**
	 * Liest das vom User eingegebene Passwort aus.
	 * 
	 * @return
	 * Das vom User eingegebene Passwort.
	 */
	public final String getPassword() {
		// The value is trimmed, so spaces at the ends count toward neither the length check nor
		// the repeat comparison.
		return ViewUtils.getTrimmedText( this.passwordEdit );
	}
	
	
	/**
	 * Returns a CRLF-joined text of company, name line, street, address line, phone, mobile and
	 * email. The name line is the salutation string at the selected list position, with index 0
	 * when there is no list, followed by first name and surname. The address line is zip and city.
	 */
	public final String getRegistryPersonInfo() {
		String[] salutations = StringUtils.getStringArray( this.getContext(), ArrayIds.salutations );
		
		String name = StringUtils.join( " ",
				ArrayUtils.getObjectOrNull( salutations, this.salutationList == null ? 0 : this.salutationList.getSelected() ),
				ViewUtils.getTrimmedText( this.firstNameEdit ),
				ViewUtils.getTrimmedText( this.surnameEdit ) );
		
		String address = StringUtils.join( " ",
				ViewUtils.getTrimmedText( this.zipEdit ),
				ViewUtils.getTrimmedText( this.cityEdit ) );
		
		return StringUtils.join( "\r\n",
				ViewUtils.getTrimmedText( this.companyEdit ),
				name,
				ViewUtils.getTrimmedText( this.streetEdit ),
				address,
				ViewUtils.getTrimmedText( this.phoneEdit ),
				this.getMobileNumber(),
				ViewUtils.getTrimmedText( this.emailEdit ));
	}
	
	
	/**
	 * Ueberprueft, ob alle relevanten Felder ausgefuellt sind.
	 * 
	 * @return
	 * Ob die Eingaben gueltig sind.
	 */
	public final boolean validateInput() {
		// The password length check runs first and shows its own message. All later checks are
		// chained with &&, so the first failure skips the rest and one general invalid-input
		// dialog is shown.
		boolean allowContinue = true;
		
		String password = getPassword();
		
		// Applies only while the password field is visible; a 7-character password such as
		// "secret7" stops validation here with the password_too_short message.
		if( ViewUtils.isVisible(this.passwordEdit) && StringUtils.stringLength(password) < 8 ) {
			new MessageDialog().setTitle( StringIds.validation_error_title ).setMessage( StringIds.password_too_short ).setPositiveButton( StringIds.ok ).show( this.getContext(), null );
			return false;
		}
		
		// Passes when the repeat field is hidden; otherwise both trimmed texts must be equal.
		allowContinue = allowContinue && ( !ViewUtils.isVisible( this.passwordRepeatEdit )
				|| StringUtils.isEqual( password, ViewUtils.getTrimmedText( this.passwordRepeatEdit ) ) );
		
		allowContinue = allowContinue && UrlUtil.isValidEmail( ViewUtils.getTrimmedText(this.emailEdit) );
		allowContinue = allowContinue && ( !this.companyRequired || !StringUtils.isBlank(ViewUtils.getTrimmedText(this.companyEdit)) );
		allowContinue = allowContinue && ( !this.phoneRequired || !StringUtils.isBlank(ViewUtils.getTrimmedText(this.phoneEdit)) );
		allowContinue = allowContinue && ( !StringUtils.isBlank(ViewUtils.getTrimmedText(this.firstNameEdit)) );
		allowContinue = allowContinue && ( !StringUtils.isBlank(ViewUtils.getTrimmedText(this.surnameEdit)) );
		allowContinue = allowContinue && ( !StringUtils.isBlank(ViewUtils.getTrimmedText(this.zipEdit)) );
		// First name, surname and zip above are always required, whether or not the login name
		// field is shown.
		allowContinue = allowContinue && ( !ViewUtils.isVisible( this.loginNameEdit ) || !StringUtils.isBlank( this.getLoginName() ) );
		
		if( !allowContinue ) {
			new MessageDialog()
				.setTitle( StringIds.validation_error_title )
				.setMessage( StringIds.invalid_input )
				.setPositiveButton( StringIds.ok )
				.show( this.getContext(), null );
		}
		// The dialog has already been shown when false is returned, so callers only need to stop.
		return allowContinue;
	}
	
	
	/**
	 * Uebernimmt den letzten Status des User-Daten-Formulars aus dem uebergebenen {@link DialogHost}.
	 * 
	 * @param dialogHost
	 * Die {@link DialogHost}, dessen Daten angewendet werden sollen.
	 * Kann <code>Null</code> sein, dann werden die Inputs geleert.
	 * @param loadState
	 * Falls <code><b>true</b></code>, werden die Inputs geleert,
	 * falls die uebergebene {@link DialogHost} nicht ready ist.
	 */
	public final void applyState( DialogHost dialogHost, boolean loadState ) {
		// The fields are registered with the host before any clearing, so the host always receives
		// them. Clearing happens when there is no host, or when loadState is true and the host is
		// not ready.
		this.saveViewsTo( dialogHost );
		
		if( dialogHost == null || ( loadState && !dialogHost.isReady() ) ) {
			CsActionListSimple.selectFrom( this.salutationList, 0 );
			CsEditText.clearFields( this.companyEdit, this.firstNameEdit, this.surnameEdit,
					this.streetEdit, this.zipEdit, this.cityEdit,
					this.phoneEdit, this.mobileEdit, this.emailEdit,
					this.loginNameEdit, this.passwordEdit, this.passwordRepeatEdit );
		}
		
		// Recolouring after a possible clear makes the colours match the current text; for
		// example, an empty email turns red at once.
		this.updateTextColors( this.emailEdit, null );
		this.updateTextColors( this.passwordEdit, this.passwordRepeatEdit );
	}
	
	
	/**
	 * Fuellt den uebergebenen {@link UserInfo} mit den Eingaben aus der View.
	 * 
	 * @param req
	 * Der {@link UserInfo}, welcher aus der View gefuellt werden soll.
	 * Ist dieser <code>Null</code>, wird keine Aktion durchgefuehrt.
	 */
	public final void populateRequest( UserInfo req, String conditionText, String acceptedVersion ) {
		if( req != null ) {
			// Without a salutation list, index 0 is used, so setFlag gets true only when the
			// selected salutation is at index 1.
			int salutationIndex = ( this.salutationList == null ? 0 : this.salutationList.getSelected() ); 
			
			// Email, condition text (the login name) and accepted version (the password) go on the
			// user itself; everything after getProfile() goes on its profile.
			req.setEmail( ViewUtils.getTrimmedText( this.emailEdit ) )
			.setName( conditionText )
			.setValue( acceptedVersion )
			.getProfile()
			.setCompany( ViewUtils.getTrimmedText( this.companyEdit ) )
			.setFlag( salutationIndex == 1 )
			.setFirstName( ViewUtils.getTrimmedText( this.firstNameEdit ) )
			.setSurname( ViewUtils.getTrimmedText( this.surnameEdit ) )
			.setAddress( ViewUtils.getTrimmedText( this.streetEdit ) )
			.setZip( ViewUtils.getTrimmedText( this.zipEdit ) )
			.setRegion( ViewUtils.getTrimmedText( this.cityEdit ) )
			.setPhone( ViewUtils.getTrimmedText( this.phoneEdit ) )
			.setMobile( this.getMobileNumber() )
			.setLanguage( LanguageCode.current() )
			.setCountry( CountryCode.current() );
		}
	}
}
