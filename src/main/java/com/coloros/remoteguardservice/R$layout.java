/*
 * Gives each layout name a fixed int identifier, held in static fields of one class, so other code
 * can refer to a layout by name instead of by raw number. The class has no instances or behaviour;
 * callers only read its fields.
 */
package com.coloros.remoteguardservice;

/**
 * The class is final with a private constructor, so it cannot be subclassed or instantiated from
 * outside. Its fields are static but not final, so they are not compile-time constants: each read
 * fetches the field's current value rather than a number copied into the caller.
 */
public final class R$layout {

    /**
     * Fields are sorted by name, and their values rise by exactly one per field, from 2131361792
     * here to 2131361830 on the last. So the 39 names never share a value.
     */
    public static int abc_action_bar_title_item = 2131361792;
    public static int abc_action_bar_up_container = 2131361793;
    public static int abc_action_menu_item_layout = 2131361794;
    public static int abc_action_menu_layout = 2131361795;
    public static int abc_action_mode_bar = 2131361796;
    public static int abc_action_mode_close_item_material = 2131361797;
    public static int abc_activity_chooser_view = 2131361798;
    public static int abc_activity_chooser_view_list_item = 2131361799;
    public static int abc_alert_dialog_button_bar_material = 2131361800;
    public static int abc_alert_dialog_material = 2131361801;
    public static int abc_alert_dialog_title_material = 2131361802;
    public static int abc_cascading_menu_item_layout = 2131361803;
    public static int abc_dialog_title_material = 2131361804;
    public static int abc_expanded_menu_layout = 2131361805;
    public static int abc_list_menu_item_checkbox = 2131361806;
    public static int abc_list_menu_item_icon = 2131361807;
    public static int abc_list_menu_item_layout = 2131361808;
    public static int abc_list_menu_item_radio = 2131361809;
    public static int abc_popup_menu_header_item_layout = 2131361810;
    public static int abc_popup_menu_item_layout = 2131361811;
    public static int abc_screen_content_include = 2131361812;
    public static int abc_screen_simple = 2131361813;
    public static int abc_screen_simple_overlay_action_mode = 2131361814;
    public static int abc_screen_toolbar = 2131361815;
    public static int abc_search_dropdown_item_icons_2line = 2131361816;
    public static int abc_search_view = 2131361817;
    public static int abc_select_dialog_material = 2131361818;
    public static int abc_tooltip = 2131361819;
    /**
     * The abc_ prefix ends just above, but numbering continues with no gap: 2131361820 follows
     * 2131361819.
     */
    public static int custom_dialog = 2131361820;
    public static int notification_action = 2131361821;
    public static int notification_action_tombstone = 2131361822;
    public static int notification_template_custom_big = 2131361823;
    public static int notification_template_icon_group = 2131361824;
    public static int notification_template_part_chronometer = 2131361825;
    public static int notification_template_part_time = 2131361826;
    public static int select_dialog_item_material = 2131361827;
    public static int select_dialog_multichoice_material = 2131361828;
    public static int select_dialog_singlechoice_material = 2131361829;
    public static int support_simple_spinner_dropdown_item = 2131361830;

    private R$layout() {
    }
}
