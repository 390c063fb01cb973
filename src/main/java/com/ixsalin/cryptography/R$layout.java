/*
 * Maps each layout resource name to its Android integer resource ID, so code can refer to a layout
 * by field name and pass the ID to framework calls that inflate or set content views. The class
 * holds only static fields, and the code shown never creates an instance of it or changes a value.
 */
package com.ixsalin.cryptography;

public final class R$layout {
    /**
     * The private constructor stops anyone from creating an instance of this holder, so the fields
     * are reached only through the class.
     */
    private R$layout() {
    }

    /**
     * IDs follow the Android package-type-entry layout. The top byte 0x7f is the app package, the
     * next byte 0x0a is the layout type, and the low 16 bits hold the entry number, here 0x0000,
     * which rises by one per field.
     */
    public static int abc_action_bar_title_item = 0x7f0a0000;
    public static int abc_action_bar_up_container = 0x7f0a0001;
    public static int abc_action_menu_item_layout = 0x7f0a0002;
    public static int abc_action_menu_layout = 0x7f0a0003;
    public static int abc_action_mode_bar = 0x7f0a0004;
    public static int abc_action_mode_close_item_material = 0x7f0a0005;
    public static int abc_activity_chooser_view = 0x7f0a0006;
    public static int abc_activity_chooser_view_list_item = 0x7f0a0007;
    public static int abc_alert_dialog_button_bar_material = 0x7f0a0008;
    public static int abc_alert_dialog_material = 0x7f0a0009;
    public static int abc_alert_dialog_title_material = 0x7f0a000a;
    public static int abc_cascading_menu_item_layout = 0x7f0a000b;
    public static int abc_dialog_title_material = 0x7f0a000c;
    public static int abc_expanded_menu_layout = 0x7f0a000d;
    public static int abc_list_menu_item_checkbox = 0x7f0a000e;
    public static int abc_list_menu_item_icon = 0x7f0a000f;
    public static int abc_list_menu_item_layout = 0x7f0a0010;
    public static int abc_list_menu_item_radio = 0x7f0a0011;
    public static int abc_popup_menu_header_item_layout = 0x7f0a0012;
    public static int abc_popup_menu_item_layout = 0x7f0a0013;
    public static int abc_screen_content_include = 0x7f0a0014;
    public static int abc_screen_simple = 0x7f0a0015;
    public static int abc_screen_simple_overlay_action_mode = 0x7f0a0016;
    public static int abc_screen_toolbar = 0x7f0a0017;
    public static int abc_search_dropdown_item_icons_2line = 0x7f0a0018;
    public static int abc_search_view = 0x7f0a0019;
    public static int abc_select_dialog_material = 0x7f0a001a;
    public static int abc_tooltip = 0x7f0a001b;
    /**
     * These fields are static but not final, so they are not compile-time constants. Callers
     * therefore read the value at run time instead of having it inlined.
     */
    public static int custom_dialog = 0x7f0a001c;
    public static int notification_action = 0x7f0a001d;
    public static int notification_action_tombstone = 0x7f0a001e;
    public static int notification_template_custom_big = 0x7f0a001f;
    public static int notification_template_icon_group = 0x7f0a0020;
    public static int notification_template_part_chronometer = 0x7f0a0021;
    public static int notification_template_part_time = 0x7f0a0022;
    public static int select_dialog_item_material = 0x7f0a0023;
    public static int select_dialog_multichoice_material = 0x7f0a0024;
    public static int select_dialog_singlechoice_material = 0x7f0a0025;
    public static int support_simple_spinner_dropdown_item = 0x7f0a0026;
}
