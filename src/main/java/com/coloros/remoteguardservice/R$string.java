/*
 * Gives each string name a fixed int identifier, in the same shape as the layout table in this
 * package; only numbers are stored here, not text.
 */
package com.coloros.remoteguardservice;

public final class R$string {
    /**
     * The class has only static fields, so no instance is needed, and the private constructor
     * stops outside code from creating one.
     */
    private R$string() {
    }

    /**
     * Values rise by one per field, from 2131427328 here to 2131427360 on the last, giving 33
     * distinct numbers. The whole span lies above the layout table's highest value, 2131361830, so
     * the two tables never overlap.
     */
    public static int abc_action_bar_home_description = 2131427328;
    public static int abc_action_bar_up_description = 2131427329;
    public static int abc_action_menu_overflow_description = 2131427330;
    public static int abc_action_mode_done = 2131427331;
    public static int abc_activity_chooser_view_see_all = 2131427332;
    public static int abc_activitychooserview_choose_application = 2131427333;
    public static int abc_capital_off = 2131427334;
    public static int abc_capital_on = 2131427335;
    public static int abc_menu_alt_shortcut_label = 2131427336;
    public static int abc_menu_ctrl_shortcut_label = 2131427337;
    public static int abc_menu_delete_shortcut_label = 2131427338;
    public static int abc_menu_enter_shortcut_label = 2131427339;
    public static int abc_menu_function_shortcut_label = 2131427340;
    public static int abc_menu_meta_shortcut_label = 2131427341;
    public static int abc_menu_shift_shortcut_label = 2131427342;
    public static int abc_menu_space_shortcut_label = 2131427343;
    public static int abc_menu_sym_shortcut_label = 2131427344;
    public static int abc_prepend_shortcut_label = 2131427345;
    public static int abc_search_hint = 2131427346;
    public static int abc_searchview_description_clear = 2131427347;
    public static int abc_searchview_description_query = 2131427348;
    public static int abc_searchview_description_search = 2131427349;
    public static int abc_searchview_description_submit = 2131427350;
    public static int abc_searchview_description_voice = 2131427351;
    public static int abc_shareactionprovider_share_with = 2131427352;
    public static int abc_shareactionprovider_share_with_application = 2131427353;
    public static int abc_toolbar_collapse_description = 2131427354;
    /**
     * Entries are in alphabetical order, not grouped by prefix: the abc_ names end at 2131427354,
     * and this name takes the next number, 2131427355.
     */
    public static int androidx_startup = 2131427355;
    public static int app_name = 2131427356;
    public static int app_platform_auth_code = 2131427357;
    public static int permission_key = 2131427358;
    public static int search_menu_title = 2131427359;
    public static int status_bar_notification_info_overflow = 2131427360;
}
