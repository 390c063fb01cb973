/*
 * Maps string resource names to their Android integer IDs, which callers pass to resource lookups
 * to fetch localized text.
 */
package com.ixsalin.cryptography;

public final class R$string {
    /**
     * The private constructor stops anyone from creating an instance of this static holder.
     */
    private R$string() {
    }

    /**
     * The type byte 0x0b marks string resources, unlike the 0x0a used for layouts, so 0x7f0b0000
     * cannot be mistaken for the layout ID with the same entry number.
     */
    public static int abc_action_bar_home_description = 0x7f0b0000;
    public static int abc_action_bar_up_description = 0x7f0b0001;
    public static int abc_action_menu_overflow_description = 0x7f0b0002;
    public static int abc_action_mode_done = 0x7f0b0003;
    public static int abc_activity_chooser_view_see_all = 0x7f0b0004;
    public static int abc_activitychooserview_choose_application = 0x7f0b0005;
    public static int abc_capital_off = 0x7f0b0006;
    public static int abc_capital_on = 0x7f0b0007;
    public static int abc_menu_alt_shortcut_label = 0x7f0b0008;
    public static int abc_menu_ctrl_shortcut_label = 0x7f0b0009;
    public static int abc_menu_delete_shortcut_label = 0x7f0b000a;
    public static int abc_menu_enter_shortcut_label = 0x7f0b000b;
    public static int abc_menu_function_shortcut_label = 0x7f0b000c;
    public static int abc_menu_meta_shortcut_label = 0x7f0b000d;
    public static int abc_menu_shift_shortcut_label = 0x7f0b000e;
    public static int abc_menu_space_shortcut_label = 0x7f0b000f;
    public static int abc_menu_sym_shortcut_label = 0x7f0b0010;
    public static int abc_prepend_shortcut_label = 0x7f0b0011;
    public static int abc_search_hint = 0x7f0b0012;
    public static int abc_searchview_description_clear = 0x7f0b0013;
    public static int abc_searchview_description_query = 0x7f0b0014;
    public static int abc_searchview_description_search = 0x7f0b0015;
    public static int abc_searchview_description_submit = 0x7f0b0016;
    public static int abc_searchview_description_voice = 0x7f0b0017;
    public static int abc_shareactionprovider_share_with = 0x7f0b0018;
    public static int abc_shareactionprovider_share_with_application = 0x7f0b0019;
    public static int abc_toolbar_collapse_description = 0x7f0b001a;
    /**
     * Entry numbers are not contiguous here. After 0x001a the next entry is 0x001c, and 0x001d and
     * 0x001e also have no field, so code must not derive an ID by adding an offset to another ID.
     */
    public static int app_name = 0x7f0b001c;
    public static int search_menu_title = 0x7f0b001f;
    public static int status_bar_notification_info_overflow = 0x7f0b0020;
}
