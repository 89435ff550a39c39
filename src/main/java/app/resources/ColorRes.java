/*
 * Holds named integer identifiers for color entries, one public constant per name and mostly in
 * dark and light pairs; nothing is computed here, and no field depends on another.
 */
package app.resources;

/**
 * The class is final and holds only static constants. Each field is a constant variable, so javac
 * copies its value into every class that reads it. Changing a value here has no effect on those
 * classes until they are recompiled too.
 */
public final class ColorRes {
    /**
     * Each value must stay unique across the class, since two names sharing one number could not
     * be told apart by anything keyed on the int. The shown values are all distinct and start at
     * 2130968576.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2130968576;
    public static final int abc_background_cache_hint_selector_material_light = 2130968577;
    public static final int abc_btn_colored_borderless_text_material = 2130968578;
    public static final int abc_btn_colored_text_material = 2130968579;
    public static final int abc_color_highlight_material = 2130968580;
    /**
     * The numbering skips 2130968581 and 2130968582 here. Those two values are assigned further
     * down to the status guard entries, so a new entry must not reuse them.
     */
    public static final int abc_hint_foreground_material_dark = 2130968583;
    public static final int abc_hint_foreground_material_light = 2130968584;
    public static final int abc_primary_text_disable_only_material_dark = 2130968585;
    public static final int abc_primary_text_disable_only_material_light = 2130968586;
    public static final int abc_primary_text_material_dark = 2130968587;
    public static final int abc_primary_text_material_light = 2130968588;
    public static final int abc_search_url_text = 2130968589;
    public static final int abc_search_url_text_normal = 2130968590;
    public static final int abc_search_url_text_pressed = 2130968591;
    public static final int abc_search_url_text_selected = 2130968592;
    public static final int abc_secondary_text_material_dark = 2130968593;
    public static final int abc_secondary_text_material_light = 2130968594;
    /**
     * Values jump from 2130968594 to 2130968601. The six between them, 2130968595 through
     * 2130968600, belong to the tint entries at the end of the class.
     */
    public static final int accent_material_dark = 2130968601;
    public static final int accent_material_light = 2130968602;
    public static final int androidx_core_ripple_material_light = 2130968607;
    public static final int androidx_core_secondary_text_default_material_light = 2130968608;
    /**
     * Each dark and light pair takes two adjacent values, with dark first and light one higher.
     * For example, 2130968609 is the dark entry and 2130968610 the light one. Every shown pair
     * keeps this pattern, so adding only one side of a pair breaks it.
     */
    public static final int background_floating_material_dark = 2130968609;
    public static final int background_floating_material_light = 2130968610;
    public static final int background_material_dark = 2130968611;
    public static final int background_material_light = 2130968612;
    public static final int bright_foreground_disabled_material_dark = 2130968617;
    public static final int bright_foreground_disabled_material_light = 2130968618;
    public static final int bright_foreground_inverse_material_dark = 2130968619;
    public static final int bright_foreground_inverse_material_light = 2130968620;
    public static final int bright_foreground_material_dark = 2130968621;
    public static final int bright_foreground_material_light = 2130968622;
    public static final int button_material_dark = 2130968623;
    public static final int button_material_light = 2130968624;
    public static final int dim_foreground_disabled_material_dark = 2130968631;
    public static final int dim_foreground_disabled_material_light = 2130968632;
    public static final int dim_foreground_material_dark = 2130968633;
    public static final int dim_foreground_material_light = 2130968634;
    public static final int error_color_material_dark = 2130968636;
    public static final int error_color_material_light = 2130968637;
    public static final int foreground_material_dark = 2130968640;
    public static final int foreground_material_light = 2130968641;
    public static final int highlighted_text_material_dark = 2130968644;
    public static final int highlighted_text_material_light = 2130968645;
    /**
     * Not every gap is filled elsewhere. In this block the values first step by two (2130968650,
     * 652, 654, 656, 658), and the odd numbers between them appear nowhere in the class.
     */
    public static final int material_blue_grey_800 = 2130968650;
    public static final int material_blue_grey_900 = 2130968652;
    public static final int material_blue_grey_950 = 2130968654;
    public static final int material_deep_teal_200 = 2130968656;
    public static final int material_deep_teal_500 = 2130968658;
    public static final int material_grey_100 = 2130968659;
    public static final int material_grey_300 = 2130968660;
    public static final int material_grey_50 = 2130968661;
    public static final int material_grey_600 = 2130968662;
    public static final int material_grey_800 = 2130968663;
    public static final int material_grey_850 = 2130968664;
    public static final int material_grey_900 = 2130968665;
    /**
     * Single entries with no dark or light variant still take the next free values, here
     * 2130968673 and 2130968674. The 2130968666 through 2130968672 range before them is unused.
     */
    public static final int notification_action_color_filter = 2130968673;
    public static final int notification_icon_bg_color = 2130968674;
    public static final int primary_dark_material_dark = 2130968677;
    public static final int primary_dark_material_light = 2130968678;
    public static final int primary_material_dark = 2130968679;
    public static final int primary_material_light = 2130968680;
    public static final int primary_text_default_material_dark = 2130968681;
    public static final int primary_text_default_material_light = 2130968682;
    public static final int primary_text_disabled_material_dark = 2130968683;
    public static final int primary_text_disabled_material_light = 2130968684;
    public static final int ripple_material_dark = 2130968689;
    public static final int ripple_material_light = 2130968690;
    public static final int secondary_text_default_material_dark = 2130968691;
    public static final int secondary_text_default_material_light = 2130968692;
    public static final int secondary_text_disabled_material_dark = 2130968693;
    public static final int secondary_text_disabled_material_light = 2130968694;
    public static final int switch_thumb_disabled_material_dark = 2130968700;
    public static final int switch_thumb_disabled_material_light = 2130968701;
    public static final int switch_thumb_material_dark = 2130968702;
    public static final int switch_thumb_material_light = 2130968703;
    public static final int switch_thumb_normal_material_dark = 2130968704;
    public static final int switch_thumb_normal_material_light = 2130968705;
    public static final int tooltip_background_dark = 2130968711;
    public static final int tooltip_background_light = 2130968712;
    /**
     * These eight entries are listed out of numeric order. Their values fill the two holes left
     * above, so sorting the fields by value would move them back among the earlier abc_ entries
     * without changing any number.
     */
    public static final int abc_decor_view_status_guard = 2130968581;
    public static final int abc_decor_view_status_guard_light = 2130968582;
    /**
     * The six tint entries take consecutive values from 2130968595 to 2130968600. Adding another
     * here would need a number outside that range, because 2130968601 already belongs to
     * accent_material_dark.
     */
    public static final int abc_tint_btn_checkable = 2130968595;
    public static final int abc_tint_default = 2130968596;
    public static final int abc_tint_edittext = 2130968597;
    public static final int abc_tint_seek_thumb = 2130968598;
    public static final int abc_tint_spinner = 2130968599;
    public static final int abc_tint_switch_track = 2130968600;
}
