/*
 * Declares named int constants in dimension groups that share name prefixes, and has no methods
 * and no state that changes after class initialization. Most fields take their value in the
 * declaration, which makes them compile-time constants that javac copies into each class reading
 * them. Twelve fields are blank finals set in the static block at the end, so each read of them
 * goes through this class and first runs that static initializer. Sorted by value, the two kinds
 * interleave into one ascending sequence with no repeated value, but the sequence has gaps between
 * name groups.
 */
package app.res;

/**
 * Final with only static members, so callers read the fields through the class name and no
 * subclass can add to or shadow the set.
 */
public final class DimenRes {

    /**
     * Because this initializer is a constant expression, its value is compiled into every caller;
     * after changing it, each class that reads the field must be recompiled or it keeps the old
     * number.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f060011;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f060012;
    public static final int abc_action_bar_default_height_material = 0x7f060013;
    public static final int abc_action_bar_default_padding_end_material = 0x7f060014;
    public static final int abc_action_bar_default_padding_start_material = 0x7f060015;
    public static final int abc_action_bar_elevation_material = 0x7f060016;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060017;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f060018;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f060019;
    /**
     * Blank final: it is not a constant expression, so it cannot serve as a switch case label and
     * is read at run time. The static block gives it 0x7f06001a and the next field 0x7f06001b,
     * filling the run between 0x7f060019 above and 0x7f06001c below.
     */
    public static final int abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f06001c;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f06001d;
    public static final int abc_action_button_min_height_material = 0x7f06001e;
    public static final int abc_action_button_min_width_material = 0x7f06001f;
    public static final int abc_action_button_min_width_overflow_material = 0x7f060020;
    public static final int abc_alert_dialog_button_bar_height = 0x7f060021;
    public static final int abc_alert_dialog_button_dimen = 0x7f060022;
    public static final int abc_button_inset_horizontal_material = 0x7f060023;
    public static final int abc_button_inset_vertical_material = 0x7f060024;
    public static final int abc_button_padding_horizontal_material = 0x7f060025;
    public static final int abc_button_padding_vertical_material = 0x7f060026;
    /**
     * These two blank finals get 0x7f060027 and 0x7f060028 in the static block, closing the span
     * between 0x7f060026 and 0x7f060029 so the values stay consecutive.
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = 0x7f060029;
    public static final int abc_control_inset_material = 0x7f06002a;
    public static final int abc_control_padding_material = 0x7f06002b;
    public static final int abc_dialog_corner_radius_material = 0x7f06002c;
    public static final int abc_dialog_fixed_height_major = 0x7f06002d;
    public static final int abc_dialog_fixed_height_minor = 0x7f06002e;
    public static final int abc_dialog_fixed_width_major = 0x7f06002f;
    public static final int abc_dialog_fixed_width_minor = 0x7f060030;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060031;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f060032;
    public static final int abc_dialog_min_width_major = 0x7f060033;
    public static final int abc_dialog_min_width_minor = 0x7f060034;
    public static final int abc_dialog_padding_material = 0x7f060035;
    public static final int abc_dialog_padding_top_material = 0x7f060036;
    public static final int abc_dialog_title_divider_material = 0x7f060037;
    public static final int abc_disabled_alpha_material_dark = 0x7f060038;
    public static final int abc_disabled_alpha_material_light = 0x7f060039;
    /**
     * Set in the static block to 0x7f06003a and 0x7f06003b, which sit between 0x7f060039 above and
     * the inline 0x7f06003c below.
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = 0x7f06003c;
    public static final int abc_edit_text_inset_bottom_material = 0x7f06003d;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f06003e;
    public static final int abc_edit_text_inset_top_material = 0x7f06003f;
    public static final int abc_floating_window_z = 0x7f060040;
    public static final int abc_list_item_height_large_material = 0x7f060041;
    public static final int abc_list_item_height_material = 0x7f060042;
    public static final int abc_list_item_height_small_material = 0x7f060043;
    public static final int abc_list_item_padding_horizontal_material = 0x7f060044;
    public static final int abc_panel_menu_list_width = 0x7f060045;
    public static final int abc_progress_bar_height_material = 0x7f060046;
    /**
     * The static block gives this pair 0x7f060047 and 0x7f060048, between 0x7f060046 and
     * 0x7f060049; like the other blank finals they cannot appear in case labels.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material = 0x7f060049;
    public static final int abc_seekbar_track_progress_height_material = 0x7f06004a;
    public static final int abc_select_dialog_padding_start_material = 0x7f06004b;
    public static final int abc_switch_padding = 0x7f06004c;
    public static final int abc_text_size_body_1_material = 0x7f06004d;
    public static final int abc_text_size_body_2_material = 0x7f06004e;
    public static final int abc_text_size_button_material = 0x7f06004f;
    public static final int abc_text_size_caption_material = 0x7f060050;
    public static final int abc_text_size_display_1_material = 0x7f060051;
    public static final int abc_text_size_display_2_material = 0x7f060052;
    public static final int abc_text_size_display_3_material = 0x7f060053;
    public static final int abc_text_size_display_4_material = 0x7f060054;
    public static final int abc_text_size_headline_material = 0x7f060055;
    public static final int abc_text_size_large_material = 0x7f060056;
    public static final int abc_text_size_medium_material = 0x7f060057;
    public static final int abc_text_size_menu_header_material = 0x7f060058;
    public static final int abc_text_size_menu_material = 0x7f060059;
    public static final int abc_text_size_small_material = 0x7f06005a;
    public static final int abc_text_size_subhead_material = 0x7f06005b;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f06005c;
    public static final int abc_text_size_title_material = 0x7f06005d;
    public static final int abc_text_size_title_material_toolbar = 0x7f06005e;

    /**
     * Values restart at 0x7f060067 after 0x7f06005e, so code must not assume that neighbouring
     * constants here differ by one or that the whole range is filled.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f060067;
    public static final int compat_button_inset_vertical_material = 0x7f060068;
    public static final int compat_button_padding_horizontal_material = 0x7f060069;
    public static final int compat_button_padding_vertical_material = 0x7f06006a;
    public static final int compat_control_corner_material = 0x7f06006b;
    public static final int compat_notification_large_icon_max_height = 0x7f06006c;
    public static final int compat_notification_large_icon_max_width = 0x7f06006d;
    /**
     * Another jump, from 0x7f06006d to 0x7f06009e, and again from 0x7f06009f to 0x7f0600a3 two
     * lines down.
     */
    public static final int disabled_alpha_material_dark = 0x7f06009e;
    public static final int disabled_alpha_material_light = 0x7f06009f;
    public static final int highlight_alpha_material_colored = 0x7f0600a3;
    public static final int highlight_alpha_material_dark = 0x7f0600a4;
    public static final int highlight_alpha_material_light = 0x7f0600a5;
    public static final int hint_alpha_material_dark = 0x7f0600a6;
    public static final int hint_alpha_material_light = 0x7f0600a7;
    public static final int hint_pressed_alpha_material_dark = 0x7f0600a8;
    public static final int hint_pressed_alpha_material_light = 0x7f0600a9;
    /**
     * The numbering leaps from 0x7f0600a9 to 0x7f060181 and then runs without a break through
     * 0x7f06018f.
     */
    public static final int notification_action_icon_size = 0x7f060181;
    public static final int notification_action_text_size = 0x7f060182;
    public static final int notification_big_circle_margin = 0x7f060183;
    public static final int notification_content_margin_start = 0x7f060184;
    public static final int notification_large_icon_height = 0x7f060185;
    public static final int notification_large_icon_width = 0x7f060186;
    public static final int notification_main_column_padding_top = 0x7f060187;
    public static final int notification_media_narrow_margin = 0x7f060188;
    public static final int notification_right_icon_size = 0x7f060189;
    public static final int notification_right_side_padding_top = 0x7f06018a;
    public static final int notification_small_icon_background_padding = 0x7f06018b;
    public static final int notification_small_icon_size_as_large = 0x7f06018c;
    public static final int notification_subtext_size = 0x7f06018d;
    public static final int notification_top_pad = 0x7f06018e;
    public static final int notification_top_pad_large_text = 0x7f06018f;

    /**
     * Starts at 0x7f060191, one past a skipped 0x7f060190, and continues through the tooltip group
     * to 0x7f060198.
     */
    public static final int tooltip_corner_radius = 0x7f060191;
    public static final int tooltip_horizontal_padding = 0x7f060192;
    public static final int tooltip_margin = 0x7f060193;
    /**
     * Blank finals mixed with inline ones: the static block sets these two to 0x7f060194 and
     * 0x7f060195, the inline field below holds 0x7f060196, and the last pair gets 0x7f060197 and
     * 0x7f060198.
     */
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = 0x7f060196;
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    static {
        // Runs once, when the class is first initialized. Each blank final above must be assigned
        // exactly once on this path: dropping a line here or assigning a field twice is a compile
        // error. The assignments do not depend on one another, so their order does not matter.
        abc_action_bar_stacked_max_height = 0x7f06001a;
        abc_action_bar_stacked_tab_max_width = 0x7f06001b;
        abc_cascading_menus_min_smallest_width = 0x7f060027;
        abc_config_prefDialogWidth = 0x7f060028;
        abc_dropdownitem_icon_width = 0x7f06003a;
        abc_dropdownitem_text_padding_left = 0x7f06003b;
        abc_search_view_preferred_height = 0x7f060047;
        abc_search_view_preferred_width = 0x7f060048;
        tooltip_precise_anchor_extra_offset = 0x7f060194;
        tooltip_precise_anchor_threshold = 0x7f060195;
        tooltip_y_offset_non_touch = 0x7f060197;
        tooltip_y_offset_touch = 0x7f060198;
    }
}
