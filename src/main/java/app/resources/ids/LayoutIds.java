/*
 * Re-exports layout resource ids from the generated R class as static fields for screens and views
 * to inflate. Most fields keep the resource name; the camelCase ones (connectContent,
 * deviceDescription, temperatureHistory and others) point at snake_case files, so a search by file
 * name has to look at the initializers.
 */
package app.resources.ids;

import app.R;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    /**
     * Fields run in alphabetical order by name, ignoring case, from here down to weekChartContent;
     * a new field placed in that order keeps the list easy to scan.
     */
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_mainpage_menu = R.layout.activity_mainpage_menu;
    public static final int activity_subpage = R.layout.activity_subpage;
    public static final int B = R.layout.b;
    public static final int connectContent = R.layout.connect_content;
    public static final int cs_simple_row = R.layout.cs_simple_row;
    public static final int deviceDescription = R.layout.device_description;
    public static final int profilesOverview = R.layout.profiles_overview;
    public static final int resultDetailContent = R.layout.result_detail_content;
    public static final int resultListContent = R.layout.result_list_content;
    public static final int subpage_investigation_sheet_bd = R.layout.subpage_investigation_sheet_bd;
    public static final int subpage_investigation_sheet_contact = R.layout.subpage_investigation_sheet_contact;
    public static final int subpage_investigation_sheet_photos = R.layout.subpage_investigation_sheet_photos;
    public static final int temperatureHistory = R.layout.temperature_history;
    public static final int ui_inv_sh_building_details_selector_view = R.layout.ui_inv_sh_building_details_selector_view;
    public static final int ui_inv_sh_contact_person_view = R.layout.ui_inv_sh_contact_person_view;
    public static final int ui_inv_sh_tapping_element_view = R.layout.ui_inv_sh_tapping_element_view;
    public static final int ui_loading_view = R.layout.ui_loading_view;
    public static final int ui_sc_devices_ov_infos_view = R.layout.ui_sc_devices_ov_infos_view;
    public static final int ui_sc_devices_ov_item_description_item_view = R.layout.ui_sc_devices_ov_item_description_item_view;
    public static final int ui_sc_devices_ov_pipes_container_view = R.layout.ui_sc_devices_ov_pipes_container_view;
    public static final int ui_sc_registration_user_data_view = R.layout.ui_sc_registration_user_data_view;
    public static final int ui_selection_previous_next_view = R.layout.ui_selection_previous_next_view;
    public static final int ui_selector_plus_minus_view = R.layout.ui_selector_plus_minus_view;
    public static final int v = R.layout.v;
    public static final int view_investigation_sheet_photo_footer = R.layout.view_investigation_sheet_photo_footer;
    public static final int view_sc_devices_ov_list = R.layout.view_sc_devices_ov_list;
    public static final int weekChartContent = R.layout.week_chart_content;
    /**
     * cs_subpage and map_screen sit outside the alphabetical order; map_screen is the layout
     * MapScreen returns from getLayoutResId.
     */
    public static final int cs_subpage = R.layout.cs_subpage;
    public static final int map_screen = R.layout.map_screen;
}
