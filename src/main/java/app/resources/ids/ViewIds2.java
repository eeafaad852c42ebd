/*
 * Collects resource ids as int constants, mostly layouts plus two string ids, for pages and views
 * to pass to Android calls. The first block holds literal values, among them REPORT_PAGE and
 * TAPPING_ELEMENTS_PAGE, which ReportPage and TappingElementsPage return from getLayoutResId. The
 * second block takes each value from the generated R class. No method reads, computes or changes
 * these values; the class holds nothing but constants.
 */
package app.resources.ids;

import app.R;

/**
 * Only static final fields; nothing here checks an id, so a wrong value is not caught in this
 * class.
 */
public final class ViewIds2 {

    /**
     * Literal ids are compile-time constants, so Java copies them into every class that uses them,
     * such as the two pages; after changing one, those classes need rebuilding. These literals
     * also stay fixed if the build assigns new resource ids, so each must be kept in step with R
     * by hand.
     */
    public static final int LAYOUT_7F0C001C = 2131492892;
    public static final int LAYOUT_7F0C001D = 2131492893;
    public static final int LAYOUT_7F0C001E = 2131492894;
    public static final int LAYOUT_7F0C001F = 2131492895;
    public static final int LAYOUT_7F0C0020 = 2131492896;
    public static final int LAYOUT_7F0C0021 = 2131492897;
    public static final int LAYOUT_7F0C0022 = 2131492898;
    /**
     * The values jump here (2131492898 to 2131492920), so the literals are not one contiguous run
     * and no id may be derived by adding to a neighbour's value.
     */
    public static final int LAYOUT_7F0C0038 = 2131492920;
    public static final int LAYOUT_7F0C003A = 2131492922;
    public static final int LAYOUT_7F0C0042 = 2131492930;
    public static final int LAYOUT_7F0C0051 = 2131492945;
    public static final int LAYOUT_7F0C0052 = 2131492946;
    public static final int LAYOUT_7F0C0053 = 2131492947;
    public static final int LAYOUT_7F0C0054 = 2131492948;
    public static final int LAYOUT_7F0C0055 = 2131492949;
    public static final int LAYOUT_7F0C0056 = 2131492950;
    /**
     * Layout returned by ReportPage.getLayoutResId; it must contain the input, the four option
     * rows and the generate button that page looks up, or those lookups yield null.
     */
    public static final int REPORT_PAGE = 2131492951;
    public static final int LAYOUT_7F0C0058 = 2131492952;
    /**
     * Layout returned by TappingElementsPage.getLayoutResId; the eight TAPPING_ELEMENT view ids
     * that page looks up must exist in this layout, or those lookups yield null and the elements
     * are skipped.
     */
    public static final int TAPPING_ELEMENTS_PAGE = 2131492953;
    public static final int LAYOUT_7F0C005A = 2131492954;
    public static final int LAYOUT_7F0C005B = 2131492955;
    public static final int LAYOUT_7F0C005C = 2131492956;
    public static final int LAYOUT_7F0C005D = 2131492957;
    public static final int LAYOUT_7F0C005E = 2131492958;
    public static final int LAYOUT_7F0C005F = 2131492959;
    public static final int LAYOUT_7F0C0060 = 2131492960;
    public static final int LAYOUT_7F0C0061 = 2131492961;
    public static final int LAYOUT_7F0C0062 = 2131492962;
    public static final int LAYOUT_7F0C0063 = 2131492963;
    public static final int LAYOUT_7F0C0064 = 2131492964;
    public static final int LAYOUT_7F0C0065 = 2131492965;
    public static final int LAYOUT_7F0C0066 = 2131492966;
    public static final int LAYOUT_7F0C0067 = 2131492967;
    public static final int LAYOUT_7F0C0068 = 2131492968;
    public static final int LAYOUT_7F0C0069 = 2131492969;
    public static final int LAYOUT_7F0C006A = 2131492970;
    public static final int LAYOUT_7F0C006B = 2131492971;
    public static final int LAYOUT_7F0C006C = 2131492972;
    public static final int LAYOUT_7F0C006D = 2131492973;
    public static final int LAYOUT_7F0C006E = 2131492974;
    public static final int LAYOUT_7F0C006F = 2131492975;
    public static final int LAYOUT_7F0C0070 = 2131492976;
    public static final int LAYOUT_7F0C0071 = 2131492977;
    public static final int LAYOUT_7F0C0072 = 2131492978;
    public static final int LAYOUT_7F0C0073 = 2131492979;
    public static final int LAYOUT_7F0C0074 = 2131492980;
    public static final int LAYOUT_7F0C0075 = 2131492981;
    public static final int LAYOUT_7F0C0076 = 2131492982;
    public static final int LAYOUT_7F0C0077 = 2131492983;
    public static final int LAYOUT_7F0C0078 = 2131492984;
    public static final int LAYOUT_7F0C0079 = 2131492985;
    public static final int LAYOUT_7F0C007A = 2131492986;
    public static final int LAYOUT_7F0C007B = 2131492987;
    public static final int LAYOUT_7F0C007C = 2131492988;
    public static final int LAYOUT_7F0C007D = 2131492989;
    public static final int LAYOUT_7F0C007E = 2131492990;
    public static final int LAYOUT_7F0C007F = 2131492991;
    public static final int LAYOUT_7F0C0080 = 2131492992;
    public static final int LAYOUT_7F0C0081 = 2131492993;
    public static final int LAYOUT_7F0C0082 = 2131492994;
    public static final int LAYOUT_7F0C0083 = 2131492995;
    public static final int LAYOUT_7F0C0084 = 2131492996;
    public static final int LAYOUT_7F0C0085 = 2131492997;
    public static final int LAYOUT_7F0C0086 = 2131492998;
    public static final int LAYOUT_7F0C0087 = 2131492999;
    public static final int LAYOUT_7F0C0088 = 2131493000;
    public static final int LAYOUT_7F0C0089 = 2131493001;
    public static final int LAYOUT_7F0C008A = 2131493002;
    public static final int LAYOUT_7F0C008B = 2131493003;
    public static final int LAYOUT_7F0C008C = 2131493004;
    public static final int LAYOUT_7F0C008D = 2131493005;
    public static final int LAYOUT_7F0C008E = 2131493006;
    public static final int LAYOUT_7F0C008F = 2131493007;
    public static final int LAYOUT_7F0C0090 = 2131493008;
    public static final int LAYOUT_7F0C0091 = 2131493009;
    public static final int LAYOUT_7F0C0092 = 2131493010;
    /**
     * Another jump (2131493010 to 2131493028); the later blocks skip values as well, so gaps are
     * normal here.
     */
    public static final int LAYOUT_7F0C00A4 = 2131493028;
    public static final int LAYOUT_7F0C00A5 = 2131493029;
    public static final int LAYOUT_7F0C00A6 = 2131493030;
    public static final int LAYOUT_7F0C00A7 = 2131493031;
    public static final int LAYOUT_7F0C00A8 = 2131493032;
    public static final int LAYOUT_7F0C00A9 = 2131493033;
    public static final int LAYOUT_7F0C00AA = 2131493034;
    public static final int LAYOUT_7F0C00AB = 2131493035;
    public static final int LAYOUT_7F0C00AC = 2131493036;
    public static final int LAYOUT_7F0C00AD = 2131493037;
    public static final int LAYOUT_7F0C00AE = 2131493038;
    public static final int LAYOUT_7F0C00AF = 2131493039;
    public static final int LAYOUT_7F0C00B0 = 2131493040;
    public static final int LAYOUT_7F0C00B1 = 2131493041;
    public static final int LAYOUT_7F0C00B2 = 2131493042;
    public static final int LAYOUT_7F0C00B3 = 2131493043;
    public static final int LAYOUT_7F0C00B4 = 2131493044;
    public static final int LAYOUT_7F0C00B5 = 2131493045;
    public static final int LAYOUT_7F0C00B6 = 2131493046;
    public static final int LAYOUT_7F0C00BB = 2131493051;
    public static final int LAYOUT_7F0C00BC = 2131493052;
    public static final int LAYOUT_7F0C00BD = 2131493053;
    public static final int LAYOUT_7F0C00C2 = 2131493058;
    public static final int LAYOUT_7F0C00C3 = 2131493059;
    public static final int LAYOUT_7F0C00C4 = 2131493060;
    public static final int LAYOUT_7F0C00C5 = 2131493061;
    public static final int LAYOUT_7F0C00C6 = 2131493062;
    public static final int LAYOUT_7F0C00C7 = 2131493063;
    public static final int LAYOUT_7F0C00C8 = 2131493064;
    public static final int LAYOUT_7F0C00C9 = 2131493065;
    public static final int LAYOUT_7F0C00CA = 2131493066;
    public static final int LAYOUT_7F0C00CB = 2131493067;
    public static final int LAYOUT_7F0C00CC = 2131493068;
    public static final int LAYOUT_7F0C00CD = 2131493069;
    public static final int LAYOUT_7F0C00CE = 2131493070;
    public static final int LAYOUT_7F0C00CF = 2131493071;
    public static final int LAYOUT_7F0C00D0 = 2131493072;
    public static final int LAYOUT_7F0C00D1 = 2131493073;

    /**
     * Layouts the pages and views ask for by name, and the two Wi-Fi screen titles (string ids),
     * taken from the generated R.
     */
    public static final int H = R.layout.header_subpage;
    public static final int J = R.layout.qr_scan_page;
    public static final int V0 = R.layout.v0;
    public static final int W0 = R.layout.w0;
    public static final int a1 = R.layout.a1;
    public static final int action_buttons_page = R.layout.action_buttons_page;
    public static final int b0 = R.layout.b0;
    public static final int b1 = R.layout.b1;
    public static final int building_details = R.layout.building_details;
    public static final int building_settings = R.layout.building_settings;
    public static final int category_icon_view = R.layout.category_icon_view;
    public static final int chart_marker = R.layout.chart_marker;
    /**
     * From here on, Java names do not always match the R names, as chooserFooter holds
     * R.layout.chooser_footer; when tracing a layout, search by the R name.
     */
    public static final int chooserFooter = R.layout.chooser_footer;
    public static final int chooserPage = R.layout.chooser_page;
    public static final int contact_person = R.layout.contact_person;
    public static final int dateTimeLayout = R.layout.date_time_layout;
    public static final int description_item = R.layout.description_item;
    /**
     * detailPage and pageDetail below are two separate layouts (detail_page and page_detail); pick
     * by the R name, not by the Java name.
     */
    public static final int detailPage = R.layout.detail_page;
    public static final int deviceOptions = R.layout.device_options;
    public static final int deviceTimer = R.layout.device_timer;
    public static final int guardedSubpage = R.layout.guarded_subpage;
    public static final int h = R.layout.h;
    public static final int hygieneLayout = R.layout.hygiene_layout;
    public static final int i = R.layout.i;
    public static final int item_clickable_text = R.layout.item_clickable_text;
    public static final int item_device_action = R.layout.item_device_action;
    public static final int item_device_button = R.layout.item_device_button;
    public static final int item_device_choice = R.layout.item_device_choice;
    public static final int item_entry_buttons = R.layout.item_entry_buttons;
    public static final int item_phase_switch = R.layout.item_phase_switch;
    public static final int item_qr_page = R.layout.item_qr_page;
    public static final int item_range_text = R.layout.item_range_text;
    public static final int item_text_entry = R.layout.item_text_entry;
    public static final int j = R.layout.j;
    public static final int listing_page = R.layout.listing_page;
    public static final int listing_popup_header = R.layout.listing_popup_header;
    public static final int monthYearLayout = R.layout.month_year_layout;
    public static final int pageActionCard = R.layout.page_action_card;
    public static final int pageConfirmRegistration = R.layout.page_confirm_registration;
    public static final int pageConnectionSettings = R.layout.page_connection_settings;
    public static final int pageDetail = R.layout.page_detail;
    public static final int pageLearningDetail = R.layout.page_learning_detail;
    public static final int pageRegisterDevice = R.layout.page_register_device;
    public static final int pageStatistics = R.layout.page_statistics;
    public static final int pageTextInput = R.layout.page_text_input;
    public static final int pageTransfer = R.layout.page_transfer;
    public static final int pageWlanSsidList = R.layout.page_wlan_ssid_list;
    /**
     * Also separate from pageDetail: this one holds R.layout.page_device_detail.
     */
    public static final int page_device_detail = R.layout.page_device_detail;
    public static final int page_device_settings = R.layout.page_device_settings;
    public static final int pollLayout = R.layout.poll_layout;
    public static final int profiles_page = R.layout.profiles_page;
    public static final int r0 = R.layout.r0;
    public static final int resultLayout = R.layout.result_layout;
    public static final int row_detail = R.layout.row_detail;
    public static final int row_expandable = R.layout.row_expandable;
    public static final int row_header = R.layout.row_header;
    public static final int row_simple = R.layout.row_simple;
    public static final int row_text = R.layout.row_text;
    public static final int scheduleSetupLayout = R.layout.schedule_setup_layout;
    public static final int search_launcher = R.layout.search_launcher;
    public static final int briterex_code_screen = R.layout.briterex_code_screen;
    public static final int search_subpage = R.layout.search_subpage;
    public static final int settings_subpage = R.layout.settings_subpage;
    /**
     * A separate R-linked layout; TappingElementsPage uses the literal TAPPING_ELEMENTS_PAGE
     * above, not this field.
     */
    public static final int tapping_elements = R.layout.tapping_elements;
    public static final int textPlusCheckboxLayout = R.layout.text_plus_checkbox_layout;
    public static final int timeLayout = R.layout.time_layout;
    public static final int ui_sc_profiles_ov_view = R.layout.ui_sc_profiles_ov_view;
    public static final int ui_statistic_bar_chart_legend_view = R.layout.ui_statistic_bar_chart_legend_view;
    public static final int ui_statistic_hygiene_element_view = R.layout.ui_statistic_hygiene_element_view;
    public static final int w = R.layout.w;
    /**
     * Unlike its neighbours, this and the next field hold R.string ids, so they belong in calls
     * that take a text id rather than a layout id.
     */
    public static final int wifi_key_title = R.string.wifi_key_title;
    public static final int wifi_scan_title = R.string.wifi_scan_title;
    public static final int x0 = R.layout.x0;
}
