/*
 * Holds request codes as public constants, each a ResourceInt built from an R.integer resource, so
 * the code values are kept in the app's resources and not in this class. The constants are created
 * when the class is loaded and are shared by every caller, with no further state or methods.
 */
package d.a.c.a.j.callbacks;

import app.R;
import app.data.model.ResourceInt;

/**
 * Request codes, each backed by an integer resource; every code has its own value.
 */
public final class ViewKeys {
    public static final ResourceInt CHANGE_DIALOG = new ResourceInt(R.integer.request_change_dialog);
    public static final ResourceInt CONFIGURE = new ResourceInt(R.integer.request_configure);
    public static final ResourceInt CONFIRM = new ResourceInt(R.integer.request_confirm);
    public static final ResourceInt CONNECT = new ResourceInt(R.integer.request_connect);
    public static final ResourceInt deleteRequest = new ResourceInt(R.integer.request_delete_request);
    /**
     * EDIT_FIRST to EDIT_ELEVENTH are each built from their own resource, named request_edit_ plus
     * the ordinal word, and are separate from the plain ordinal codes further down.
     */
    public static final ResourceInt EDIT_EIGHTH = new ResourceInt(R.integer.request_edit_eighth);
    public static final ResourceInt EDIT_ELEVENTH = new ResourceInt(R.integer.request_edit_eleventh);
    public static final ResourceInt EDIT_FIFTH = new ResourceInt(R.integer.request_edit_fifth);
    public static final ResourceInt EDIT_FIRST = new ResourceInt(R.integer.request_edit_first);
    public static final ResourceInt EDIT_FOURTH = new ResourceInt(R.integer.request_edit_fourth);
    public static final ResourceInt EDIT_NINTH = new ResourceInt(R.integer.request_edit_ninth);
    public static final ResourceInt EDIT_SECOND = new ResourceInt(R.integer.request_edit_second);
    public static final ResourceInt EDIT_SEVENTH = new ResourceInt(R.integer.request_edit_seventh);
    public static final ResourceInt EDIT_SIXTH = new ResourceInt(R.integer.request_edit_sixth);
    public static final ResourceInt EDIT_TENTH = new ResourceInt(R.integer.request_edit_tenth);
    public static final ResourceInt EDIT_THIRD = new ResourceInt(R.integer.request_edit_third);
    /**
     * EIGHTH and eighth are both built from request_eighth. The same holds for FIFTH and fifth,
     * FIRST and first, FOURTH and fourth, SECOND and second, SEVENTH and seventh, SIXTH and sixth,
     * and THIRD and third, so each of these pairs gives one resource under two names.
     */
    public static final ResourceInt EIGHTH = new ResourceInt(R.integer.request_eighth);
    public static final ResourceInt eighth = new ResourceInt(R.integer.request_eighth);
    public static final ResourceInt endTime = new ResourceInt(R.integer.request_end_time);
    public static final ResourceInt ERROR = new ResourceInt(R.integer.request_error);
    public static final ResourceInt FIFTH = new ResourceInt(R.integer.request_fifth);
    public static final ResourceInt fifth = new ResourceInt(R.integer.request_fifth);
    public static final ResourceInt FIRST = new ResourceInt(R.integer.request_first);
    public static final ResourceInt first = new ResourceInt(R.integer.request_first);
    /**
     * firstKey, firstRequestCode and firstValue each use a resource of their own, apart from
     * request_first. The same pattern holds for the second, third and fourth variants, so none of
     * them shares the resource of first, second, third or fourth.
     */
    public static final ResourceInt firstKey = new ResourceInt(R.integer.request_first_key);
    public static final ResourceInt firstRequestCode = new ResourceInt(R.integer.request_first_request_code);
    public static final ResourceInt firstValue = new ResourceInt(R.integer.request_first_value);
    public static final ResourceInt FOURTH = new ResourceInt(R.integer.request_fourth);
    public static final ResourceInt fourth = new ResourceInt(R.integer.request_fourth);
    public static final ResourceInt fourthRequestCode = new ResourceInt(R.integer.request_fourth_request_code);
    /**
     * keyA to keyF are each built from their own resource, request_key_a to request_key_f.
     */
    public static final ResourceInt keyA = new ResourceInt(R.integer.request_key_a);
    public static final ResourceInt keyB = new ResourceInt(R.integer.request_key_b);
    public static final ResourceInt keyC = new ResourceInt(R.integer.request_key_c);
    public static final ResourceInt keyD = new ResourceInt(R.integer.request_key_d);
    public static final ResourceInt keyE = new ResourceInt(R.integer.request_key_e);
    public static final ResourceInt keyF = new ResourceInt(R.integer.request_key_f);
    public static final ResourceInt LOAD = new ResourceInt(R.integer.request_load);
    /**
     * ninth and tenth exist only in lower case, with no upper-case twin as the other ordinals
     * have.
     */
    public static final ResourceInt ninth = new ResourceInt(R.integer.request_ninth);
    public static final ResourceInt PICK_VALUE = new ResourceInt(R.integer.request_pick_value);
    /**
     * primaryRequest, secondaryRequest, tertiaryRequest, quaternaryRequest and quinaryRequest are
     * each built from their own resource, named after the constant.
     */
    public static final ResourceInt primaryRequest = new ResourceInt(R.integer.request_primary_request);
    public static final ResourceInt profilesRequest = new ResourceInt(R.integer.request_profiles_request);
    public static final ResourceInt quaternaryRequest = new ResourceInt(R.integer.request_quaternary_request);
    public static final ResourceInt quinaryRequest = new ResourceInt(R.integer.request_quinary_request);
    public static final ResourceInt requestCustomSsid = new ResourceInt(R.integer.request_request_custom_ssid);
    public static final ResourceInt requestWlanPassword = new ResourceInt(R.integer.request_request_wlan_password);
    public static final ResourceInt RETRY = new ResourceInt(R.integer.request_retry);
    public static final ResourceInt SECOND = new ResourceInt(R.integer.request_second);
    public static final ResourceInt second = new ResourceInt(R.integer.request_second);
    public static final ResourceInt secondaryRequest = new ResourceInt(R.integer.request_secondary_request);
    public static final ResourceInt secondKey = new ResourceInt(R.integer.request_second_key);
    public static final ResourceInt secondRequestCode = new ResourceInt(R.integer.request_second_request_code);
    public static final ResourceInt secondValue = new ResourceInt(R.integer.request_second_value);
    public static final ResourceInt selectRequest = new ResourceInt(R.integer.request_select_request);
    public static final ResourceInt SEVENTH = new ResourceInt(R.integer.request_seventh);
    public static final ResourceInt seventh = new ResourceInt(R.integer.request_seventh);
    public static final ResourceInt SIXTH = new ResourceInt(R.integer.request_sixth);
    public static final ResourceInt sixth = new ResourceInt(R.integer.request_sixth);
    public static final ResourceInt startTime = new ResourceInt(R.integer.request_start_time);
    public static final ResourceInt status = new ResourceInt(R.integer.request_status);
    public static final ResourceInt tenth = new ResourceInt(R.integer.request_tenth);
    public static final ResourceInt tertiaryRequest = new ResourceInt(R.integer.request_tertiary_request);
    public static final ResourceInt THIRD = new ResourceInt(R.integer.request_third);
    public static final ResourceInt third = new ResourceInt(R.integer.request_third);
    public static final ResourceInt thirdKey = new ResourceInt(R.integer.request_third_key);
    public static final ResourceInt thirdRequestCode = new ResourceInt(R.integer.request_third_request_code);
    public static final ResourceInt thirdValue = new ResourceInt(R.integer.request_third_value);
    public static final ResourceInt VERIFY = new ResourceInt(R.integer.request_verify);
}
