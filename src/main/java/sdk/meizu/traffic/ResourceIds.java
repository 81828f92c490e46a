/*
 * Groups int id constants by kind into three nested holders: ColorIds, DrawableIds and StringIds.
 * The outer class holds no state and no methods, so callers always qualify a name with its nested
 * class, for example ResourceIds.ColorIds.white. Nearly every field is a constant variable, so
 * javac copies its value into each class that reads it, and changing a value here has no effect on
 * callers until they are recompiled. Only two fields in StringIds, msg_empty_contact and
 * title_phone_recharge, are blank finals set in a static block, so they are read at run time
 * instead. The three classes use separate value ranges that do not overlap.
 */
package sdk.meizu.traffic;

/**
 * Outer holder only; it declares no fields or methods of its own, so nothing here needs
 * initialization or ordering. Because the same name can appear in more than one nested class with
 * different values, always write the nested class in references. For example, mz_background_dark
 * is 2131099946 in ColorIds and 2131230990 in DrawableIds.
 */
public final class ResourceIds {
  /**
   * Every value in this class lies between 2131099648 (Blue_1) and 2131100226 (white) and rises
   * with each declaration. Declarations follow the character order of the names, not the order in
   * which they would be used, so digits compare as text and _10 sorts before _2. The values leave
   * holes in several places, so code must never step from one id to another by adding an offset.
   * Each field is a compile-time constant and may appear as a switch case label.
   */
  public static final class ColorIds {
  /**
   * Blue_1 through Blue_10 are in text order (1, 10, 2, 3, ..., 9), so a shade's number does not
   * give its id offset. Worked example: Blue_1 is 2131099648, Blue_10 is 2131099649 and Blue_2 is
   * 2131099650, so Blue_2 is Blue_1 plus 2, not plus 1. Blue_9 ends the run at 2131099657.
   */
  public static final int Blue_1 = 2131099648;

  /**
   * Placed second because "Blue_10" sorts before "Blue_2" as text; its value is Blue_1 plus 1,
   * even though it is the tenth shade by name.
   */
  public static final int Blue_10 = 2131099649;

  public static final int Blue_2 = 2131099650;

  public static final int Blue_3 = 2131099651;

  public static final int Blue_4 = 2131099652;

  public static final int Blue_5 = 2131099653;

  public static final int Blue_6 = 2131099654;

  public static final int Blue_7 = 2131099655;

  public static final int Blue_8 = 2131099656;

  /**
   * Last of the Blue run; the ten Blue values fill 2131099648 through 2131099657 with no gap, and
   * FireBrick_1 follows directly at 2131099658.
   */
  public static final int Blue_9 = 2131099657;

  /**
   * The FireBrick run repeats the Blue pattern ten positions later: FireBrick_1 is 2131099658,
   * FireBrick_10 is 2131099659 and FireBrick_2 is 2131099660. For any suffix in this run, the
   * FireBrick id equals the Blue id with the same suffix plus 10. This holds only because both
   * runs are complete and adjacent here, so it is an observation, not a rule to code against.
   */
  public static final int FireBrick_1 = 2131099658;

  /**
   * Second in the run for the same text-order reason as Blue_10: FireBrick_1 plus 1.
   */
  public static final int FireBrick_10 = 2131099659;

  public static final int FireBrick_2 = 2131099660;

  public static final int FireBrick_3 = 2131099661;

  public static final int FireBrick_4 = 2131099662;

  public static final int FireBrick_5 = 2131099663;

  public static final int FireBrick_6 = 2131099664;

  public static final int FireBrick_7 = 2131099665;

  public static final int FireBrick_8 = 2131099666;

  /**
   * Closes the twenty values 2131099648 to 2131099667 that the Blue and FireBrick runs fill
   * without a hole.
   */
  public static final int FireBrick_9 = 2131099667;

  /**
   * The first hole in this class comes right before this field: FireBrick_9 is 2131099667 and this
   * is 2131099678, so the ten values 2131099668 to 2131099677 have no name here. Code that scans a
   * range of ids must expect unnamed numbers.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131099678;

  public static final int abc_background_cache_hint_selector_material_light = 2131099679;

  public static final int abc_btn_colored_borderless_text_material = 2131099680;

  public static final int abc_btn_colored_text_material = 2131099681;

  public static final int abc_color_highlight_material = 2131099682;

  public static final int abc_hint_foreground_material_dark = 2131099683;

  public static final int abc_hint_foreground_material_light = 2131099684;

  public static final int abc_input_method_navigation_guard = 2131099685;

  public static final int abc_primary_text_disable_only_material_dark = 2131099686;

  public static final int abc_primary_text_disable_only_material_light = 2131099687;

  public static final int abc_primary_text_material_dark = 2131099688;

  public static final int abc_primary_text_material_light = 2131099689;

  public static final int abc_search_url_text = 2131099690;

  public static final int abc_search_url_text_normal = 2131099691;

  public static final int abc_search_url_text_pressed = 2131099692;

  public static final int abc_search_url_text_selected = 2131099693;

  public static final int abc_secondary_text_material_dark = 2131099694;

  public static final int abc_secondary_text_material_light = 2131099695;

  /**
   * The abc_tint_ fields run from 2131099696 to 2131099701 without a hole, one per suffix in text
   * order (btn_checkable, default, edittext, seek_thumb, spinner, switch_track).
   */
  public static final int abc_tint_btn_checkable = 2131099696;

  public static final int abc_tint_default = 2131099697;

  public static final int abc_tint_edittext = 2131099698;

  public static final int abc_tint_seek_thumb = 2131099699;

  public static final int abc_tint_spinner = 2131099700;

  public static final int abc_tint_switch_track = 2131099701;

  public static final int accent_material_dark = 2131099702;

  /**
   * One value is skipped after this field: accent_material_light is 2131099703 and
   * background_color is 2131099705, so 2131099704 is not named in this class.
   */
  public static final int accent_material_light = 2131099703;

  /**
   * Set apart from the background_*_material_* fields that follow; by text order
   * "background_color" comes first, so it takes 2131099705 ahead of them.
   */
  public static final int background_color = 2131099705;

  public static final int background_floating_material_dark = 2131099706;

  public static final int background_floating_material_light = 2131099707;

  public static final int background_material_dark = 2131099708;

  /**
   * The next named value jumps from 2131099709 to 2131099721, leaving eleven unnamed values before
   * bright_foreground_disabled_material_dark.
   */
  public static final int background_material_light = 2131099709;

  /**
   * The bright_foreground_* fields come as dark and light pairs, dark first by text order:
   * disabled 2131099721 and 2131099722, inverse 2131099723 and 2131099724, plain 2131099725 and
   * 2131099726.
   */
  public static final int bright_foreground_disabled_material_dark = 2131099721;

  public static final int bright_foreground_disabled_material_light = 2131099722;

  public static final int bright_foreground_inverse_material_dark = 2131099723;

  public static final int bright_foreground_inverse_material_light = 2131099724;

  public static final int bright_foreground_material_dark = 2131099725;

  public static final int bright_foreground_material_light = 2131099726;

  public static final int button_material_dark = 2131099727;

  public static final int button_material_light = 2131099728;

  /**
   * color_black 2131099729 and color_white 2131099730 differ from the later white (2131100226) and
   * the mz_text_view_color_black fields; each name has its own id, so they cannot stand in for one
   * another in an id comparison.
   */
  public static final int color_black = 2131099729;

  public static final int color_white = 2131099730;

  /**
   * Fourteen values are skipped after color_white (2131099730) before this field at 2131099745.
   */
  public static final int design_bottom_navigation_shadow_color = 2131099745;

  public static final int design_error = 2131099746;

  /**
   * The design_fab_* shadow and stroke fields run from 2131099747 to 2131099753 without a hole;
   * "shadow" sorts before "stroke", and within each group end, mid and start or end and top follow
   * text order.
   */
  public static final int design_fab_shadow_end_color = 2131099747;

  public static final int design_fab_shadow_mid_color = 2131099748;

  public static final int design_fab_shadow_start_color = 2131099749;

  public static final int design_fab_stroke_end_inner_color = 2131099750;

  public static final int design_fab_stroke_end_outer_color = 2131099751;

  public static final int design_fab_stroke_top_inner_color = 2131099752;

  public static final int design_fab_stroke_top_outer_color = 2131099753;

  public static final int design_snackbar_background_color = 2131099754;

  public static final int design_tint_password_toggle = 2131099755;

  public static final int dim_foreground_disabled_material_dark = 2131099756;

  public static final int dim_foreground_disabled_material_light = 2131099757;

  public static final int dim_foreground_material_dark = 2131099758;

  public static final int dim_foreground_material_light = 2131099759;

  /**
   * Three values are skipped after dim_foreground_material_light (2131099759) before this field at
   * 2131099763. The four down_load_* fields then run dot, dot_dark, text, text_dark at 2131099763
   * to 2131099766.
   */
  public static final int down_load_dot_color = 2131099763;

  public static final int down_load_dot_color_dark = 2131099764;

  public static final int down_load_text_color = 2131099765;

  public static final int down_load_text_color_dark = 2131099766;

  /**
   * Four values are skipped after this field before fastscroller_overlay_textcolor at 2131099772.
   */
  public static final int error_color_material = 2131099767;

  public static final int fastscroller_overlay_textcolor = 2131099772;

  public static final int flyme_blue = 2131099773;

  public static final int foreground_material_dark = 2131099774;

  public static final int foreground_material_light = 2131099775;

  public static final int highlighted_text_material_dark = 2131099776;

  public static final int highlighted_text_material_light = 2131099777;

  /**
   * Eighteen values are skipped after highlighted_text_material_light (2131099777) before this
   * field at 2131099796, and four more before material_blue_grey_800 at 2131099801.
   */
  public static final int list_hovered_background = 2131099796;

  public static final int material_blue_grey_800 = 2131099801;

  public static final int material_blue_grey_900 = 2131099802;

  public static final int material_blue_grey_950 = 2131099803;

  public static final int material_deep_teal_200 = 2131099804;

  public static final int material_deep_teal_500 = 2131099805;

  /**
   * The material_grey_ fields are in text order, so the number in the name does not order the ids:
   * grey_100 is 2131099806, grey_300 2131099807 and grey_50 2131099808, placed after 300 because
   * "5" sorts after "3". The largest, grey_900, is 2131099812.
   */
  public static final int material_grey_100 = 2131099806;

  public static final int material_grey_300 = 2131099807;

  /**
   * Comes after grey_300 in text order, so it is not the lowest id among the grey fields even
   * though its name has the smallest number.
   */
  public static final int material_grey_50 = 2131099808;

  public static final int material_grey_600 = 2131099809;

  public static final int material_grey_800 = 2131099810;

  public static final int material_grey_850 = 2131099811;

  public static final int material_grey_900 = 2131099812;

  /**
   * The mc_ fields run from here at 2131099813 up to mc_titlebar_background at 2131099901. Some
   * share a suffix with an mz_ field, such as mc_picker_selected_color 2131099883 and
   * mz_picker_selected_color 2131100018; these are two separate ids, not aliases, and code
   * comparing against one will not match the other.
   */
  public static final int mc_action_menu_view_normal = 2131099813;

  public static final int mc_action_menu_view_pressed = 2131099814;

  public static final int mc_action_menu_view_ripple = 2131099815;

  public static final int mc_badge_text_shadow_color = 2131099816;

  public static final int mc_btn_be_added_text_color = 2131099817;

  public static final int mc_btn_normal_text_color = 2131099818;

  public static final int mc_chooser_text_color_selected = 2131099819;

  public static final int mc_chooser_text_color_unselected = 2131099820;

  public static final int mc_chooser_text_color_unselected_disable = 2131099821;

  /**
   * The mc_cir_progress_button_ fields fill 2131099822 to 2131099828 in text order of their
   * suffixes (blank, blue, green, grey, normal_text_color, red, white), so the order does not
   * follow brightness or any other property of the colors.
   */
  public static final int mc_cir_progress_button_blank = 2131099822;

  public static final int mc_cir_progress_button_blue = 2131099823;

  public static final int mc_cir_progress_button_green = 2131099824;

  public static final int mc_cir_progress_button_grey = 2131099825;

  public static final int mc_cir_progress_button_normal_text_color = 2131099826;

  public static final int mc_cir_progress_button_red = 2131099827;

  public static final int mc_cir_progress_button_white = 2131099828;

  public static final int mc_content_toast_text_color_error = 2131099829;

  public static final int mc_content_toast_text_color_normal = 2131099830;

  /**
   * The mc_custom_date_picker_ fields run from 2131099831 to 2131099842 without a hole, one per
   * suffix in text order.
   */
  public static final int mc_custom_date_picker_divider_color = 2131099831;

  public static final int mc_custom_date_picker_event_remind_color = 2131099832;

  public static final int mc_custom_date_picker_gregorian_text_disabled = 2131099833;

  public static final int mc_custom_date_picker_gregorian_text_normal = 2131099834;

  public static final int mc_custom_date_picker_lunar_color = 2131099835;

  public static final int mc_custom_date_picker_select_date_bg = 2131099836;

  public static final int mc_custom_date_picker_selected_gregorian_color = 2131099837;

  public static final int mc_custom_date_picker_selected_lunar_color = 2131099838;

  public static final int mc_custom_date_picker_selected_tab_color = 2131099839;

  public static final int mc_custom_date_picker_unselected_color = 2131099840;

  public static final int mc_custom_date_picker_unselected_tab_color = 2131099841;

  public static final int mc_custom_date_picker_week_color = 2131099842;

  public static final int mc_default_theme_color = 2131099843;

  public static final int mc_drawerscaledrawable_default_color = 2131099844;

  public static final int mc_empty_view_color_dark = 2131099845;

  public static final int mc_empty_view_color_light = 2131099846;

  public static final int mc_empty_view_only_title_color = 2131099847;

  public static final int mc_empty_view_toast_title_color = 2131099848;

  public static final int mc_empty_view_toast_title_color_dark = 2131099849;

  public static final int mc_enhance_seekbar_text_color_disable = 2131099850;

  public static final int mc_enhance_seekbar_text_color_normal = 2131099851;

  /**
   * The word-numbered fast scroll letter colors follow text order of the words, not their numeric
   * meaning: five 2131099852, four 2131099853, gray 2131099854, one 2131099855, seven 2131099856,
   * six 2131099857, three 2131099858, two 2131099859. So "one" and "two" are four apart, and a
   * lookup from a count to an id must map each word by name.
   */
  public static final int mc_fast_scroll_letter_color_five = 2131099852;

  public static final int mc_fast_scroll_letter_color_four = 2131099853;

  public static final int mc_fast_scroll_letter_color_gray = 2131099854;

  /**
   * Although named "one", this id sits fourth in its group at 2131099855, after five, four and
   * gray.
   */
  public static final int mc_fast_scroll_letter_color_one = 2131099855;

  public static final int mc_fast_scroll_letter_color_seven = 2131099856;

  public static final int mc_fast_scroll_letter_color_six = 2131099857;

  public static final int mc_fast_scroll_letter_color_three = 2131099858;

  public static final int mc_fast_scroll_letter_color_two = 2131099859;

  /**
   * A separate group from the mc_fast_scroll_letter_color_ fields just above: "fastscroll" sorts
   * after "fast_scroll", so these six fields take 2131099860 to 2131099865.
   */
  public static final int mc_fastscroll_letter_active_text_color = 2131099860;

  public static final int mc_fastscroll_letter_background_color = 2131099861;

  public static final int mc_fastscroll_letter_overlay_text_color = 2131099862;

  public static final int mc_fastscroll_letter_text_color = 2131099863;

  public static final int mc_fastscroll_navigation_letter_active_background_color = 2131099864;

  public static final int mc_fastscroll_navigation_letter_normal_background_color = 2131099865;

  public static final int mc_galleryflow_album_foreground = 2131099866;

  public static final int mc_galleryflow_album_title_color = 2131099867;

  public static final int mc_galleryflow_album_title_shadow_color = 2131099868;

  public static final int mc_image_view_shadow = 2131099869;

  public static final int mc_label_text_view_default_background_color = 2131099870;

  public static final int mc_label_text_view_default_text_color = 2131099871;

  public static final int mc_loading_alert_bg_color = 2131099872;

  public static final int mc_loading_view_background_dark = 2131099873;

  public static final int mc_loading_view_background_light = 2131099874;

  public static final int mc_loading_view_text_dark = 2131099875;

  public static final int mc_loading_view_text_light = 2131099876;

  public static final int mc_native_date_picker_day_after_color = 2131099877;

  public static final int mc_native_date_picker_month_day_color = 2131099878;

  public static final int mc_native_date_picker_select_date_color = 2131099879;

  public static final int mc_native_date_picker_show_lunar_color = 2131099880;

  public static final int mc_pager_indicator_fill_color = 2131099881;

  public static final int mc_pager_indicator_highlight_color = 2131099882;

  /**
   * A distinct id from mz_picker_selected_color (2131100018); the same is true of the text and
   * unselected picker colors in the two families.
   */
  public static final int mc_picker_selected_color = 2131099883;

  public static final int mc_picker_text_color = 2131099884;

  public static final int mc_picker_unselected_color = 2131099885;

  public static final int mc_picker_unselected_color_one = 2131099886;

  public static final int mc_picker_unselected_color_two = 2131099887;

  public static final int mc_round_colorfulbg_color = 2131099888;

  public static final int mc_search_button_color = 2131099889;

  public static final int mc_search_edit_hint_textcolor = 2131099890;

  public static final int mc_search_edit_textcolor = 2131099891;

  public static final int mc_selection_button_text_color = 2131099892;

  public static final int mc_slide_notice_failure_begin_color = 2131099893;

  public static final int mc_slide_notice_failure_end_color = 2131099894;

  public static final int mc_slide_notice_success_begin_color = 2131099895;

  public static final int mc_slide_notice_success_end_color = 2131099896;

  public static final int mc_smartbar_background = 2131099897;

  public static final int mc_smartbar_divider = 2131099898;

  public static final int mc_text_color_black_alpha_40 = 2131099899;

  public static final int mc_tip_color = 2131099900;

  public static final int mc_titlebar_background = 2131099901;

  /**
   * The mz_ fields start here at 2131099902 and run past the mzuc_ fields' start at 2131100144.
   */
  public static final int mz_action_bar_drop_down_view_background = 2131099902;

  public static final int mz_action_bar_right_text_color = 2131099903;

  public static final int mz_action_bar_scrollview_divider_default_color = 2131099904;

  public static final int mz_action_bar_search_text_color_hint = 2131099905;

  public static final int mz_action_bar_search_text_color_hint_white = 2131099906;

  public static final int mz_action_bar_search_text_color_white = 2131099907;

  public static final int mz_action_bar_subtitle_color = 2131099908;

  public static final int mz_action_bar_tab_indicator_default_color = 2131099909;

  public static final int mz_action_bar_title_color = 2131099910;

  /**
   * The mz_action_menu_textcolor_ fields run from 2131099911 to 2131099917; after split_firebrick,
   * two values (2131099918 and 2131099919) are unnamed before mz_action_menu_with_icon_text at
   * 2131099920.
   */
  public static final int mz_action_menu_textcolor = 2131099911;

  public static final int mz_action_menu_textcolor_blue = 2131099912;

  public static final int mz_action_menu_textcolor_disabled = 2131099913;

  public static final int mz_action_menu_textcolor_firebrick = 2131099914;

  public static final int mz_action_menu_textcolor_normal = 2131099915;

  public static final int mz_action_menu_textcolor_split_blue = 2131099916;

  public static final int mz_action_menu_textcolor_split_firebrick = 2131099917;

  public static final int mz_action_menu_with_icon_text = 2131099920;

  public static final int mz_actionbar_primary_text = 2131099921;

  public static final int mz_actionbar_progress_primary = 2131099922;

  public static final int mz_actionbar_text_primary_normal = 2131099923;

  public static final int mz_actionbar_text_primary_pressed = 2131099924;

  public static final int mz_ad_offline_dialog_button_text_color = 2131099925;

  public static final int mz_alert_dialog_delete_button_color = 2131099926;

  public static final int mz_alert_dialog_edittext_highlighted_color = 2131099927;

  public static final int mz_alert_dialog_edittext_text_color = 2131099928;

  public static final int mz_alert_dialog_title_color_dark = 2131099929;

  public static final int mz_alert_showat_bottom_blue = 2131099930;

  public static final int mz_alert_showat_bottom_red = 2131099931;

  /**
   * The mz_appcompat_ fields fill 2131099932 to 2131099945 without a hole, in text order of their
   * suffixes.
   */
  public static final int mz_appcompat_action_menu_textcolor = 2131099932;

  public static final int mz_appcompat_action_menu_textcolor_disabled = 2131099933;

  public static final int mz_appcompat_action_menu_textcolor_normal = 2131099934;

  public static final int mz_appcompat_alert_without_title_message_textcolor = 2131099935;

  public static final int mz_appcompat_split_action_menu_textcolor = 2131099936;

  public static final int mz_appcompat_split_action_menu_textcolor_disabled = 2131099937;

  public static final int mz_appcompat_split_action_menu_textcolor_normal = 2131099938;

  public static final int mz_appcompat_split_action_menu_with_icon_textcolor = 2131099939;

  public static final int mz_appcompat_split_action_menu_with_icon_textcolor_disabled = 2131099940;

  public static final int mz_appcompat_split_action_menu_with_icon_textcolor_normal = 2131099941;

  public static final int mz_appcompat_split_action_menu_with_icon_textcolor_pressed = 2131099942;

  public static final int mz_appcompat_split_dark_action_menu_textcolor = 2131099943;

  public static final int mz_appcompat_split_dark_action_menu_textcolor_disabled = 2131099944;

  public static final int mz_appcompat_split_dark_action_menu_textcolor_normal = 2131099945;

  /**
   * The same name is declared in DrawableIds with value 2131230990, and mz_background_light
   * likewise (2131099947 here and 2131230991 there). Only the enclosing nested class tells them
   * apart.
   */
  public static final int mz_background_dark = 2131099946;

  public static final int mz_background_light = 2131099947;

  /**
   * One value, 2131099948, is skipped between mz_background_light and this field.
   */
  public static final int mz_bright_foreground_disabled_light = 2131099949;

  public static final int mz_bright_foreground_light = 2131099950;

  public static final int mz_btn_dialog_alert_long_pressed = 2131099951;

  public static final int mz_btn_dialog_alert_pressed = 2131099952;

  /**
   * Here a _blue and _firebrick pair is often followed by one unnamed value. Worked example:
   * mz_button_corner_color_blue is 2131099953, _firebrick is 2131099954, and the next field is at
   * 2131099956, so 2131099955 is skipped. The stroke text trio that follows ends at 2131099958,
   * and 2131099959 is skipped before mz_button_corner_text_color_default.
   */
  public static final int mz_button_corner_color_blue = 2131099953;

  public static final int mz_button_corner_color_firebrick = 2131099954;

  public static final int mz_button_corner_stroke_text_color_blue = 2131099956;

  public static final int mz_button_corner_stroke_text_color_default = 2131099957;

  public static final int mz_button_corner_stroke_text_color_firebrick = 2131099958;

  public static final int mz_button_corner_text_color_default = 2131099960;

  public static final int mz_button_corner_text_color_light = 2131099961;

  public static final int mz_button_disable_color = 2131099962;

  public static final int mz_button_positive_text_default = 2131099963;

  public static final int mz_button_positive_text_default_dark = 2131099964;

  /**
   * The blue, default and firebrick button text colors take 2131099965 to 2131099967, and
   * 2131099968 is skipped before mz_buttonbar_color.
   */
  public static final int mz_button_text_color_blue = 2131099965;

  public static final int mz_button_text_color_default = 2131099966;

  public static final int mz_button_text_color_firebrick = 2131099967;

  public static final int mz_buttonbar_color = 2131099969;

  public static final int mz_cir_btn_color_disable = 2131099970;

  public static final int mz_circle_progressbar_color_blue = 2131099971;

  public static final int mz_circle_progressbar_color_white = 2131099972;

  public static final int mz_circle_progressbar_rim_color_blue = 2131099973;

  public static final int mz_circle_progressbar_rim_color_white = 2131099974;

  public static final int mz_complete_toast_bg = 2131099975;

  public static final int mz_dark_action_bar_tab_select_textcolor = 2131099976;

  public static final int mz_dark_action_bar_textcolor = 2131099977;

  public static final int mz_dark_action_bar_textcolor_disabled = 2131099978;

  public static final int mz_dark_action_bar_textcolor_normal = 2131099979;

  public static final int mz_dark_action_bar_title_textcolor = 2131099980;

  public static final int mz_dark_background_color_dark = 2131099981;

  public static final int mz_dark_background_divide_color = 2131099982;

  public static final int mz_dialog_alert_listitem_checked = 2131099983;

  public static final int mz_dialog_alert_listitem_pressed = 2131099984;

  public static final int mz_dialog_checked_text = 2131099985;

  public static final int mz_dim_foreground_disabled_light = 2131099986;

  public static final int mz_dim_foreground_light = 2131099987;

  public static final int mz_divider_line_block = 2131099988;

  public static final int mz_edge_effect_color = 2131099989;

  public static final int mz_edittext_preference_hint_text_color = 2131099990;

  public static final int mz_enhance_seekbar_spot_color = 2131099991;

  public static final int mz_enhance_seekbar_spot_color_disable = 2131099992;

  public static final int mz_enhance_seekbar_spot_color_normal = 2131099993;

  public static final int mz_enhance_seekbar_text_color = 2131099994;

  public static final int mz_foreground_hight_light = 2131099995;

  public static final int mz_highlight_text_background_color = 2131099996;

  public static final int mz_highlighted_text_dark = 2131099997;

  public static final int mz_highlighted_text_light = 2131099998;

  /**
   * The blue and firebrick highlight pair (2131099999 and 2131100000) is followed by one skipped
   * value, 2131100001, before mz_hint_foreground_light at 2131100002.
   */
  public static final int mz_highlighted_text_light_color_blue = 2131099999;

  public static final int mz_highlighted_text_light_color_firebrick = 2131100000;

  public static final int mz_hint_foreground_light = 2131100002;

  public static final int mz_hint_text_color_light = 2131100003;

  public static final int mz_list_comment_right_text_color_grey = 2131100004;

  public static final int mz_list_comment_right_text_color_red = 2131100005;

  public static final int mz_list_item_background_dark_color = 2131100006;

  public static final int mz_list_link_text_color = 2131100007;

  public static final int mz_list_link_text_color_disabled = 2131100008;

  public static final int mz_list_link_text_color_normal = 2131100009;

  public static final int mz_list_text_color = 2131100010;

  public static final int mz_list_text_color_alpha_4 = 2131100011;

  public static final int mz_list_text_color_alpha_50 = 2131100012;

  public static final int mz_list_text_color_dark_alpha_20 = 2131100013;

  public static final int mz_list_text_color_dark_alpha_60 = 2131100014;

  public static final int mz_lite_popup_window_dim = 2131100015;

  public static final int mz_permission_dialog_item_summary_dark = 2131100016;

  public static final int mz_permission_dialog_item_title_dark = 2131100017;

  public static final int mz_picker_selected_color = 2131100018;

  public static final int mz_picker_text_color = 2131100019;

  public static final int mz_picker_unselected_color = 2131100020;

  /**
   * The mz_popup_checked_text_color_ fields fill 2131100021 to 2131100025; two values (2131100026
   * and 2131100027) are then skipped before mz_popup_item_normal at 2131100028.
   */
  public static final int mz_popup_checked_text_color = 2131100021;

  public static final int mz_popup_checked_text_color_blue = 2131100022;

  public static final int mz_popup_checked_text_color_blue_dark = 2131100023;

  public static final int mz_popup_checked_text_color_firebrick = 2131100024;

  public static final int mz_popup_checked_text_color_firebrick_dark = 2131100025;

  public static final int mz_popup_item_normal = 2131100028;

  public static final int mz_popup_item_selected = 2131100029;

  public static final int mz_popup_text_light = 2131100030;

  public static final int mz_popup_text_light_dark = 2131100031;

  public static final int mz_popup_text_light_disabled = 2131100032;

  public static final int mz_popup_text_light_disabled_dark = 2131100033;

  public static final int mz_preference_category_text_color = 2131100034;

  public static final int mz_primary_text_light = 2131100035;

  public static final int mz_primary_text_light_no_pressed = 2131100036;

  /**
   * After the blue and firebrick scrubber track pair (2131100037 and 2131100038), 2131100039 is
   * skipped before mz_search_button_boder_color at 2131100040.
   */
  public static final int mz_scrubber_track_color_blue = 2131100037;

  public static final int mz_scrubber_track_color_firebrick = 2131100038;

  public static final int mz_search_button_boder_color = 2131100040;

  /**
   * The search button colors take 2131100041 to 2131100043; 2131100044 is skipped before
   * mz_search_button_pressed_color at 2131100045.
   */
  public static final int mz_search_button_color = 2131100041;

  public static final int mz_search_button_color_blue = 2131100042;

  public static final int mz_search_button_color_firebrick = 2131100043;

  public static final int mz_search_button_pressed_color = 2131100045;

  public static final int mz_search_button_text_color = 2131100046;

  public static final int mz_search_edit_text_light = 2131100047;

  public static final int mz_secondary_text_color_light = 2131100048;

  public static final int mz_secondary_text_light = 2131100049;

  public static final int mz_seekbar_background_color = 2131100050;

  public static final int mz_seekbar_background_color_disable = 2131100051;

  public static final int mz_seekbar_background_color_normal = 2131100052;

  public static final int mz_seekbar_thumb_color = 2131100053;

  public static final int mz_selection_button_text_color = 2131100054;

  public static final int mz_slidingmenu_background_light = 2131100055;

  public static final int mz_slidingmenu_item_activated = 2131100056;

  public static final int mz_snackbar_toast_action_bg = 2131100057;

  public static final int mz_staic_hint_text_color_light = 2131100058;

  public static final int mz_stretch_search_textview_textcolor = 2131100059;

  /**
   * The mz_switch_thumb_ dark fields leave single holes after each firebrick entry. Worked
   * example: dark_on_disabled_color_firebrick is 2131100065 and dark_on_enable_color is
   * 2131100067, so 2131100066 is skipped, and after dark_on_enable_color_firebrick (2131100068)
   * the value 2131100069 is skipped before mz_switch_thumb_off_color.
   */
  public static final int mz_switch_thumb_dark_off_color = 2131100060;

  public static final int mz_switch_thumb_dark_off_disable_color = 2131100061;

  public static final int mz_switch_thumb_dark_off_enable_color = 2131100062;

  public static final int mz_switch_thumb_dark_on_color = 2131100063;

  public static final int mz_switch_thumb_dark_on_disable_color = 2131100064;

  public static final int mz_switch_thumb_dark_on_disabled_color_firebrick = 2131100065;

  public static final int mz_switch_thumb_dark_on_enable_color = 2131100067;

  public static final int mz_switch_thumb_dark_on_enable_color_firebrick = 2131100068;

  public static final int mz_switch_thumb_off_color = 2131100070;

  public static final int mz_switch_thumb_on_color = 2131100071;

  /**
   * The mz_switch_track_ fields have the same single-value holes as the thumb fields: 2131100078
   * is skipped after dark_on_disabled_color_firebrick and 2131100081 after
   * dark_on_enabled_color_firebrick, so the run from 2131100072 to 2131100087 is not contiguous.
   */
  public static final int mz_switch_track_dark_off_color = 2131100072;

  public static final int mz_switch_track_dark_off_disabled_color = 2131100073;

  public static final int mz_switch_track_dark_off_enabled_color = 2131100074;

  public static final int mz_switch_track_dark_on_color = 2131100075;

  public static final int mz_switch_track_dark_on_disabled_color = 2131100076;

  public static final int mz_switch_track_dark_on_disabled_color_firebrick = 2131100077;

  public static final int mz_switch_track_dark_on_enabled_color = 2131100079;

  public static final int mz_switch_track_dark_on_enabled_color_firebrick = 2131100080;

  public static final int mz_switch_track_off_color = 2131100082;

  public static final int mz_switch_track_off_disabled_color = 2131100083;

  public static final int mz_switch_track_off_enabled_color = 2131100084;

  public static final int mz_switch_track_on_color = 2131100085;

  public static final int mz_switch_track_on_disabled_color = 2131100086;

  public static final int mz_switch_track_on_enabled_color = 2131100087;

  public static final int mz_system_function = 2131100088;

  public static final int mz_system_function_pressed = 2131100089;

  public static final int mz_system_waring = 2131100090;

  public static final int mz_system_waring_pressed = 2131100091;

  public static final int mz_system_waring_pressed_color = 2131100092;

  public static final int mz_tab_view_dot_color = 2131100093;

  /**
   * Two values, 2131100096 and 2131100097, are skipped after mz_text_disable (2131100095) before
   * mz_text_primary at 2131100098.
   */
  public static final int mz_text_card_small_title = 2131100094;

  public static final int mz_text_disable = 2131100095;

  public static final int mz_text_primary = 2131100098;

  public static final int mz_text_primary_bold = 2131100099;

  public static final int mz_text_primary_pressed = 2131100100;

  public static final int mz_text_secondary = 2131100101;

  public static final int mz_text_summary_title = 2131100102;

  public static final int mz_text_tips_desc = 2131100103;

  public static final int mz_text_view_color_black = 2131100104;

  public static final int mz_text_view_color_black_alpha_40 = 2131100105;

  /**
   * The blue and firebrick theme color sets have the same eight suffixes in the same order, so
   * each firebrick id is the blue id with the same suffix plus 8. Worked example:
   * mz_theme_color_blue_pressed 2131100112 matches mz_theme_color_firebrick_pressed 2131100120.
   * This follows only from the current declarations, and callers that need a firebrick id should
   * name the field rather than add 8.
   */
  public static final int mz_theme_color_blue = 2131100106;

  public static final int mz_theme_color_blue_button_pressed = 2131100107;

  public static final int mz_theme_color_blue_dark = 2131100108;

  public static final int mz_theme_color_blue_disabled = 2131100109;

  public static final int mz_theme_color_blue_more = 2131100110;

  public static final int mz_theme_color_blue_more_pressed = 2131100111;

  public static final int mz_theme_color_blue_pressed = 2131100112;

  public static final int mz_theme_color_blue_text_pressed = 2131100113;

  /**
   * First of the eight firebrick theme colors, at 2131100114, directly after
   * mz_theme_color_blue_text_pressed at 2131100113.
   */
  public static final int mz_theme_color_firebrick = 2131100114;

  public static final int mz_theme_color_firebrick_button_pressed = 2131100115;

  public static final int mz_theme_color_firebrick_dark = 2131100116;

  public static final int mz_theme_color_firebrick_disabled = 2131100117;

  public static final int mz_theme_color_firebrick_more = 2131100118;

  public static final int mz_theme_color_firebrick_more_pressed = 2131100119;

  public static final int mz_theme_color_firebrick_pressed = 2131100120;

  public static final int mz_theme_color_firebrick_text_pressed = 2131100121;

  /**
   * Nine values are skipped after mz_theme_color_firebrick_text_pressed (2131100121) before this
   * field at 2131100131. The three title bar tab text colors (blue, dark, firebrick) take
   * 2131100131 to 2131100133, and 2131100134 is skipped before
   * mz_titlebar_background_divide_color.
   */
  public static final int mz_title_bar_tab_text_color_blue = 2131100131;

  public static final int mz_title_bar_tab_text_color_dark = 2131100132;

  public static final int mz_title_bar_tab_text_color_firebrick = 2131100133;

  public static final int mz_titlebar_background_divide_color = 2131100135;

  public static final int mz_titlebar_background_white = 2131100136;

  public static final int mz_titlebar_tab_divide_color = 2131100137;

  public static final int mz_toast_action_text_color = 2131100138;

  public static final int mz_translucent = 2131100139;

  /**
   * mz_transparent (2131100140) and transparent (2131100225) are separate ids even though their
   * names share a suffix.
   */
  public static final int mz_transparent = 2131100140;

  public static final int mz_white_action_bar_textcolor = 2131100141;

  public static final int mz_white_action_bar_textcolor_disabled = 2131100142;

  public static final int mz_white_action_bar_textcolor_normal = 2131100143;

  /**
   * The three mzuc_ color fields take 2131100144 to 2131100146, right after the last
   * mz_white_action_bar field.
   */
  public static final int mzuc_dialog_msg_text_color = 2131100144;

  public static final int mzuc_dialog_sub_title_text_color = 2131100145;

  public static final int mzuc_progress_bar_color = 2131100146;

  public static final int notification_action_color_filter = 2131100147;

  public static final int notification_icon_bg_color = 2131100148;

  public static final int notification_material_background_media_default_color = 2131100149;

  /**
   * Thirteen values are skipped after notification_material_background_media_default_color
   * (2131100149) before this field at 2131100163.
   */
  public static final int primary_dark_material_dark = 2131100163;

  public static final int primary_dark_material_light = 2131100164;

  public static final int primary_material_dark = 2131100165;

  public static final int primary_material_light = 2131100166;

  public static final int primary_text_default_material_dark = 2131100167;

  public static final int primary_text_default_material_light = 2131100168;

  public static final int primary_text_disabled_material_dark = 2131100169;

  public static final int primary_text_disabled_material_light = 2131100170;

  public static final int progress_color = 2131100171;

  public static final int progress_color_black = 2131100172;

  public static final int progress_normal_color = 2131100173;

  public static final int progress_solid_color = 2131100174;

  /**
   * The ptr_ color fields take 2131100175 to 2131100177; six values follow unnamed before
   * ripple_material_dark at 2131100184.
   */
  public static final int ptr_down_load_dot = 2131100175;

  public static final int ptr_down_load_text_color = 2131100176;

  public static final int ptr_ring_color = 2131100177;

  public static final int ripple_material_dark = 2131100184;

  public static final int ripple_material_light = 2131100185;

  public static final int secondary_text_default_material_dark = 2131100186;

  public static final int secondary_text_default_material_light = 2131100187;

  public static final int secondary_text_disabled_material_dark = 2131100188;

  public static final int secondary_text_disabled_material_light = 2131100189;

  /**
   * One value is skipped before this field and eleven after it:
   * secondary_text_disabled_material_light is 2131100189, this is 2131100191, and
   * switch_thumb_disabled_material_dark is 2131100203.
   */
  public static final int subText_color = 2131100191;

  public static final int switch_thumb_disabled_material_dark = 2131100203;

  public static final int switch_thumb_disabled_material_light = 2131100204;

  public static final int switch_thumb_material_dark = 2131100205;

  public static final int switch_thumb_material_light = 2131100206;

  public static final int switch_thumb_normal_material_dark = 2131100207;

  public static final int switch_thumb_normal_material_light = 2131100208;

  public static final int tab_text_color = 2131100209;

  public static final int tab_text_color_highlight = 2131100210;

  /**
   * Twelve values are skipped after tab_text_color_highlight (2131100210) before this field at
   * 2131100223.
   */
  public static final int tooltip_background_dark = 2131100223;

  public static final int tooltip_background_light = 2131100224;

  /**
   * Separate from mz_transparent (2131100140); the two cannot stand in for each other in id
   * checks.
   */
  public static final int transparent = 2131100225;

  /**
   * Last and largest id in ColorIds, at 2131100226; its name does not link it to color_white
   * (2131099730).
   */
  public static final int white = 2131100226;

  }
  /**
   * Every value in this class lies between 2131230726 and 2131231880, above every ColorIds value
   * and below every StringIds value, so the three ranges never overlap. As in ColorIds,
   * declarations follow the character order of the names, values rise with each one and holes
   * appear between groups, so ids must be looked up by name, never computed. Several names also
   * appear in the other classes with other values, among them mz_background_dark,
   * mz_complete_toast_bg, network_execption and network_fail.
   */
  public static final class DrawableIds {
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

  public static final int abc_action_bar_item_background_material = 2131230727;

  public static final int abc_btn_borderless_material = 2131230728;

  public static final int abc_btn_check_material = 2131230729;

  /**
   * The abc_btn_check_to_on_mtrl_000 and _015 pair, like the radio and switch pairs below, is
   * ordered by the digits in the suffix read as text. Here that matches numeric order because the
   * suffixes have equal length: 000 is 2131230730 and 015 is 2131230731.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

  public static final int abc_btn_colored_material = 2131230732;

  public static final int abc_btn_default_mtrl_shape = 2131230733;

  public static final int abc_btn_radio_material = 2131230734;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

  /**
   * The switch pair uses five-digit suffixes, 00001 at 2131230737 and 00012 at 2131230738, so text
   * order and numeric order agree here as well.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

  public static final int abc_cab_background_internal_bg = 2131230739;

  public static final int abc_cab_background_top_material = 2131230740;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

  public static final int abc_control_background_material = 2131230742;

  public static final int abc_dialog_material_background = 2131230743;

  public static final int abc_edit_text_material = 2131230744;

  public static final int abc_ic_ab_back_material = 2131230745;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

  public static final int abc_ic_clear_material = 2131230747;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

  public static final int abc_ic_go_search_api_material = 2131230749;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

  public static final int abc_ic_menu_overflow_material = 2131230752;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

  public static final int abc_ic_search_api_material = 2131230756;

  /**
   * The star icons come in size triples, 16dp, 36dp and 48dp, at 2131230757 to 2131230759 for full
   * stars and 2131230760 to 2131230762 for half stars. Text order and size order agree because
   * each size has two digits.
   */
  public static final int abc_ic_star_black_16dp = 2131230757;

  public static final int abc_ic_star_black_36dp = 2131230758;

  public static final int abc_ic_star_black_48dp = 2131230759;

  public static final int abc_ic_star_half_black_16dp = 2131230760;

  public static final int abc_ic_star_half_black_36dp = 2131230761;

  public static final int abc_ic_star_half_black_48dp = 2131230762;

  public static final int abc_ic_voice_search_api_material = 2131230763;

  public static final int abc_item_background_holo_dark = 2131230764;

  public static final int abc_item_background_holo_light = 2131230765;

  public static final int abc_list_divider_mtrl_alpha = 2131230766;

  public static final int abc_list_focused_holo = 2131230767;

  public static final int abc_list_longpressed_holo = 2131230768;

  public static final int abc_list_pressed_holo_dark = 2131230769;

  public static final int abc_list_pressed_holo_light = 2131230770;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230771;

  public static final int abc_list_selector_background_transition_holo_light = 2131230772;

  public static final int abc_list_selector_disabled_holo_dark = 2131230773;

  public static final int abc_list_selector_disabled_holo_light = 2131230774;

  public static final int abc_list_selector_holo_dark = 2131230775;

  public static final int abc_list_selector_holo_light = 2131230776;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;

  public static final int abc_popup_background_mtrl_mult = 2131230778;

  public static final int abc_ratingbar_indicator_material = 2131230779;

  public static final int abc_ratingbar_material = 2131230780;

  public static final int abc_ratingbar_small_material = 2131230781;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230786;

  public static final int abc_seekbar_thumb_material = 2131230787;

  public static final int abc_seekbar_tick_mark_material = 2131230788;

  public static final int abc_seekbar_track_material = 2131230789;

  public static final int abc_spinner_mtrl_am_alpha = 2131230790;

  public static final int abc_spinner_textfield_background_material = 2131230791;

  public static final int abc_switch_thumb_material = 2131230792;

  public static final int abc_switch_track_mtrl_alpha = 2131230793;

  public static final int abc_tab_indicator_material = 2131230794;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

  public static final int abc_text_cursor_material = 2131230796;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230798;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230802;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230803;

  public static final int abc_textfield_default_mtrl_alpha = 2131230804;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;

  public static final int abc_textfield_search_material = 2131230807;

  /**
   * One value, 2131230809, is skipped after this field before avd_hide_password at 2131230810.
   */
  public static final int abc_vector_test = 2131230808;

  public static final int avd_hide_password = 2131230810;

  public static final int avd_show_password = 2131230811;

  /**
   * back (2131230812), ic_back (2131230856) and the mz_ back icons are all separate ids; nothing
   * in this class links them.
   */
  public static final int back = 2131230812;

  public static final int back_home_off = 2131230813;

  public static final int back_home_on = 2131230814;

  /**
   * Seventeen values are skipped after back_home_on (2131230814) before this field at 2131230832.
   */
  public static final int design_bottom_navigation_item_background = 2131230832;

  public static final int design_fab_background = 2131230833;

  public static final int design_ic_visibility = 2131230834;

  public static final int design_ic_visibility_off = 2131230835;

  public static final int design_password_eye = 2131230836;

  public static final int design_snackbar_background = 2131230837;

  public static final int fastscroller_letterbar_dark_press = 2131230838;

  public static final int fastscroller_letterbar_dark_unpress = 2131230839;

  public static final int fastscroller_letterbar_lightblack = 2131230840;

  public static final int fastscroller_letterbar_lightwhite = 2131230841;

  public static final int fastscroller_letterbar_white = 2131230842;

  public static final int fastscrollletter_listview_scrollbar_style = 2131230843;

  /**
   * Twelve values are skipped before this field (fastscrollletter_listview_scrollbar_style is
   * 2131230843) and eighteen after it, before line at 2131230875.
   */
  public static final int ic_back = 2131230856;

  public static final int line = 2131230875;

  public static final int line_drawable = 2131230876;

  /**
   * The mc_ drawables run from here at 2131230877 through mc_viewpager_cover at 2131230963 with no
   * hole, one per name in text order.
   */
  public static final int mc_action_menu_borderless_background = 2131230877;

  public static final int mc_action_menu_view_background = 2131230878;

  public static final int mc_action_menu_view_background_normal = 2131230879;

  public static final int mc_action_menu_view_background_pressed = 2131230880;

  public static final int mc_badge_view = 2131230881;

  public static final int mc_bg_week_switch_off = 2131230882;

  public static final int mc_bg_week_switch_off_disable = 2131230883;

  public static final int mc_bg_week_switch_on = 2131230884;

  public static final int mc_bg_week_switch_on_disable = 2131230885;

  public static final int mc_btn_corner_disable_pressed = 2131230886;

  public static final int mc_btn_list_default_alpha_normal = 2131230887;

  public static final int mc_btn_list_default_alpha_pressed = 2131230888;

  public static final int mc_btn_list_default_normal = 2131230889;

  public static final int mc_btn_list_default_pressed = 2131230890;

  public static final int mc_button_normal = 2131230891;

  public static final int mc_cir_pro_btn_background = 2131230892;

  public static final int mc_collectingview_red_heart = 2131230893;

  public static final int mc_collectingview_white_heart = 2131230894;

  public static final int mc_common_thumb_praise = 2131230895;

  public static final int mc_common_thumb_unpraise = 2131230896;

  public static final int mc_contact_list_call = 2131230897;

  public static final int mc_contact_list_picture = 2131230898;

  public static final int mc_contact_list_picture_box = 2131230899;

  public static final int mc_contact_list_picture_call_pressed = 2131230900;

  public static final int mc_contact_list_picture_cover = 2131230901;

  public static final int mc_contact_list_picture_default = 2131230902;

  public static final int mc_contact_list_picture_pressed = 2131230903;

  public static final int mc_contact_list_picture_shadow = 2131230904;

  public static final int mc_contact_small_picture = 2131230905;

  public static final int mc_content_toast_bg_error = 2131230906;

  public static final int mc_content_toast_bg_normal = 2131230907;

  public static final int mc_custom_date_picker_dialog_divider = 2131230908;

  public static final int mc_custombutton_corner_pressed_color_background = 2131230909;

  public static final int mc_default_word_point = 2131230910;

  public static final int mc_expandable_preference_rotate_icon = 2131230911;

  public static final int mc_gesture_slider = 2131230912;

  public static final int mc_gradient_layout_circle_shadow = 2131230913;

  public static final int mc_gradient_layout_shadow = 2131230914;

  public static final int mc_header_icon_input_clear = 2131230915;

  public static final int mc_ic_in_call_touch_answer = 2131230916;

  public static final int mc_ic_in_call_touch_decline = 2131230917;

  public static final int mc_ic_letter_search_bg = 2131230918;

  public static final int mc_ic_letter_search_point = 2131230919;

  public static final int mc_ic_password_invisible = 2131230920;

  public static final int mc_ic_password_invisible_dark = 2131230921;

  public static final int mc_ic_password_visible = 2131230922;

  public static final int mc_ic_password_visible_dark = 2131230923;

  public static final int mc_install_progress_bg_normal = 2131230924;

  public static final int mc_list_category_contact_partition_header_background = 2131230925;

  public static final int mc_loading_alert = 2131230926;

  public static final int mc_password_visible_selector = 2131230927;

  public static final int mc_pinned_header_background = 2131230928;

  public static final int mc_praiseview_thumb_praise = 2131230929;

  public static final int mc_praiseview_thumb_unpraise = 2131230930;

  public static final int mc_ratingbar_big_full_light = 2131230931;

  public static final int mc_ratingbar_small_full_light = 2131230932;

  public static final int mc_rect_button_normal = 2131230933;

  public static final int mc_round_button_normal = 2131230934;

  public static final int mc_scrubber_track_shadow_vertical = 2131230935;

  public static final int mc_scrubber_track_vertical = 2131230936;

  public static final int mc_slide_shadow_r = 2131230937;

  public static final int mc_slidingmenu_shadow = 2131230938;

  public static final int mc_spinner_normal_light = 2131230939;

  public static final int mc_spinner_normal_light_pressed = 2131230940;

  public static final int mc_switch_anim_track = 2131230941;

  public static final int mc_switch_anim_track_dark = 2131230942;

  public static final int mc_switch_anim_track_sys_nightmode = 2131230943;

  public static final int mc_switch_track_dark_disable = 2131230944;

  public static final int mc_switch_track_dark_normal = 2131230945;

  public static final int mc_switch_track_disable = 2131230946;

  public static final int mc_switch_track_enable = 2131230947;

  public static final int mc_switch_track_normal = 2131230948;

  public static final int mc_switch_track_sys_nightmode_disable = 2131230949;

  public static final int mc_switch_track_sys_nightmode_normal = 2131230950;

  /**
   * The mc_sym_call_list_ icons fill 2131230951 to 2131230959 in text order of their suffixes
   * (incoming, missed, outgoing, record, record_fail, reject, ringing, stranger, voicemail), not
   * in any order of call state.
   */
  public static final int mc_sym_call_list_incoming = 2131230951;

  public static final int mc_sym_call_list_missed = 2131230952;

  public static final int mc_sym_call_list_outgoing = 2131230953;

  public static final int mc_sym_call_list_record = 2131230954;

  public static final int mc_sym_call_list_record_fail = 2131230955;

  public static final int mc_sym_call_list_reject = 2131230956;

  public static final int mc_sym_call_list_ringing = 2131230957;

  public static final int mc_sym_call_list_stranger = 2131230958;

  public static final int mc_sym_call_list_voicemail = 2131230959;

  public static final int mc_tip_ic_close = 2131230960;

  public static final int mc_toast_bg = 2131230961;

  public static final int mc_toast_complete = 2131230962;

  public static final int mc_viewpager_cover = 2131230963;

  /**
   * The mz_ drawables start here at 2131230964. From this point many names come as _blue and
   * _firebrick pairs followed by one unnamed value; for example,
   * mz_action_bar_tab_indicator_color_blue 2131230965 and _firebrick 2131230966 are followed by
   * the skipped 2131230967.
   */
  public static final int mz_abc_zoom_background = 2131230964;

  public static final int mz_action_bar_tab_indicator_color_blue = 2131230965;

  public static final int mz_action_bar_tab_indicator_color_firebrick = 2131230966;

  public static final int mz_actionbar_progress_horizontal = 2131230968;

  public static final int mz_actionbar_progress_horizontal_color_blue = 2131230969;

  public static final int mz_actionbar_progress_horizontal_color_firebrick = 2131230970;

  /**
   * One value, 2131230971, is skipped after mz_actionbar_progress_horizontal_color_firebrick
   * before this field at 2131230972.
   */
  public static final int mz_activated_background = 2131230972;

  public static final int mz_ad_app_center_download_error = 2131230973;

  public static final int mz_ad_app_center_download_success = 2131230974;

  public static final int mz_ad_game_center_download_error = 2131230975;

  public static final int mz_ad_game_center_download_success = 2131230976;

  public static final int mz_ad_offline_dialog_bg_color = 2131230977;

  public static final int mz_alert_dialog_button_bg_radius = 2131230978;

  public static final int mz_alert_dialog_button_bg_radius_blue = 2131230979;

  public static final int mz_alert_dialog_button_bg_radius_red = 2131230980;

  public static final int mz_alert_dialog_button_bg_rectange = 2131230981;

  public static final int mz_alert_dialog_listview_item_bg_radius = 2131230982;

  public static final int mz_alertdialog_buttonbar_background = 2131230983;

  public static final int mz_anim_seekbar_hover_spot = 2131230984;

  public static final int mz_arrow_next_right = 2131230985;

  public static final int mz_arrow_next_right_disable = 2131230986;

  public static final int mz_arrow_next_right_normal = 2131230987;

  public static final int mz_arrow_next_right_normal_light = 2131230988;

  public static final int mz_arrow_next_right_warning = 2131230989;

  /**
   * Same name as in ColorIds, where it is 2131099946; this drawable id is 2131230990, so the two
   * are never equal.
   */
  public static final int mz_background_dark = 2131230990;

  public static final int mz_background_light = 2131230991;

  public static final int mz_btn_background_transition_light = 2131230992;

  public static final int mz_btn_big_star = 2131230993;

  public static final int mz_btn_big_star_on = 2131230994;

  public static final int mz_btn_big_star_secondary = 2131230995;

  public static final int mz_btn_borderless_background = 2131230996;

  public static final int mz_btn_check_button_circle_off_disable = 2131230997;

  public static final int mz_btn_check_button_circle_off_normal = 2131230998;

  public static final int mz_btn_check_button_off_disable_arrow = 2131230999;

  public static final int mz_btn_check_button_off_disable_arrow_circle = 2131231000;

  public static final int mz_btn_check_button_off_disable_arrow_dark = 2131231001;

  public static final int mz_btn_check_button_off_normal_arrow = 2131231002;

  public static final int mz_btn_check_button_off_normal_arrow_circle = 2131231003;

  public static final int mz_btn_check_button_off_normal_arrow_dark = 2131231004;

  public static final int mz_btn_check_button_square_off = 2131231005;

  public static final int mz_btn_check_button_square_off_dark = 2131231006;

  public static final int mz_btn_check_button_square_off_disable = 2131231007;

  public static final int mz_btn_check_button_square_off_disable_dark = 2131231008;

  /**
   * Worked example of the pair-then-hole pattern: square_on_color_blue 2131231009 and _firebrick
   * 2131231010, then 2131231011 skipped; square_on_disable_color_blue 2131231012 and _firebrick
   * 2131231013, then 2131231014 skipped. The pattern continues through the buttonless and single
   * check drawables below, so the run is not contiguous.
   */
  public static final int mz_btn_check_button_square_on_color_blue = 2131231009;

  public static final int mz_btn_check_button_square_on_color_firebrick = 2131231010;

  public static final int mz_btn_check_button_square_on_disable_color_blue = 2131231012;

  public static final int mz_btn_check_button_square_on_disable_color_firebrick = 2131231013;

  public static final int mz_btn_check_buttonless_multiple_arrow_circle_color_blue = 2131231015;

  public static final int mz_btn_check_buttonless_multiple_arrow_circle_color_firebrick = 2131231016;

  /**
   * Here a blue and firebrick group has four members (blue, blue_dark, firebrick, firebrick_dark
   * at 2131231018 to 2131231021), followed by two skipped values (2131231022 and 2131231023)
   * before mz_btn_check_buttonless_multiple_color_blue at 2131231024.
   */
  public static final int mz_btn_check_buttonless_multiple_arrow_color_blue = 2131231018;

  public static final int mz_btn_check_buttonless_multiple_arrow_color_blue_dark = 2131231019;

  public static final int mz_btn_check_buttonless_multiple_arrow_color_firebrick = 2131231020;

  public static final int mz_btn_check_buttonless_multiple_arrow_color_firebrick_dark = 2131231021;

  public static final int mz_btn_check_buttonless_multiple_color_blue = 2131231024;

  public static final int mz_btn_check_buttonless_multiple_color_firebrick = 2131231025;

  public static final int mz_btn_check_buttonless_off_single = 2131231027;

  public static final int mz_btn_check_buttonless_on_disable_color_blue = 2131231028;

  public static final int mz_btn_check_buttonless_on_disable_color_firebrick = 2131231029;

  public static final int mz_btn_check_buttonless_on_normal_color_blue = 2131231031;

  public static final int mz_btn_check_buttonless_on_normal_color_firebrick = 2131231032;

  public static final int mz_btn_check_multiple_color_blue = 2131231034;

  public static final int mz_btn_check_multiple_color_firebrick = 2131231035;

  public static final int mz_btn_check_single_color_blue = 2131231037;

  public static final int mz_btn_check_single_color_firebrick = 2131231038;

  /**
   * The mz_btn_copy_ drawables fill 2131231040 to 2131231051 in text order: divider, then left
   * with normal and pressed, middle with its two, next_page, prev_page, and right with its two.
   */
  public static final int mz_btn_copy_divider = 2131231040;

  public static final int mz_btn_copy_left = 2131231041;

  public static final int mz_btn_copy_left_normal = 2131231042;

  public static final int mz_btn_copy_left_pressed = 2131231043;

  public static final int mz_btn_copy_middle = 2131231044;

  public static final int mz_btn_copy_middle_normal = 2131231045;

  public static final int mz_btn_copy_middle_pressed = 2131231046;

  public static final int mz_btn_copy_next_page = 2131231047;

  public static final int mz_btn_copy_prev_page = 2131231048;

  public static final int mz_btn_copy_right = 2131231049;

  public static final int mz_btn_copy_right_normal = 2131231050;

  public static final int mz_btn_copy_right_pressed = 2131231051;

  /**
   * The corner button drawables mix two-member blue and firebrick pairs with stand-alone names;
   * each pair is followed by one skipped value, for example 2131231054 after
   * default_color_firebrick and 2131231057 after default_stroke_color_firebrick.
   */
  public static final int mz_btn_corner_default_color_blue = 2131231052;

  public static final int mz_btn_corner_default_color_firebrick = 2131231053;

  public static final int mz_btn_corner_default_stroke_color_blue = 2131231055;

  public static final int mz_btn_corner_default_stroke_color_firebrick = 2131231056;

  public static final int mz_btn_corner_disable = 2131231058;

  public static final int mz_btn_corner_disable_stroke = 2131231059;

  public static final int mz_btn_corner_light_bg = 2131231060;

  public static final int mz_btn_corner_light_normal_color = 2131231061;

  public static final int mz_btn_corner_light_pressed_color = 2131231062;

  public static final int mz_btn_corner_normal_color = 2131231063;

  public static final int mz_btn_corner_normal_color_blue = 2131231064;

  public static final int mz_btn_corner_normal_color_firebrick = 2131231065;

  public static final int mz_btn_corner_normal_stroke_color_blue = 2131231067;

  public static final int mz_btn_corner_normal_stroke_color_firebrick = 2131231068;

  public static final int mz_btn_corner_pressed_color = 2131231070;

  public static final int mz_btn_corner_pressed_color_blue = 2131231071;

  public static final int mz_btn_corner_pressed_color_firebrick = 2131231072;

  public static final int mz_btn_corner_pressed_stroke_color_blue = 2131231074;

  public static final int mz_btn_corner_pressed_stroke_color_firebrick = 2131231075;

  /**
   * The mz_btn_list_ drawables come in triples of a base name plus _normal and _pressed (add at
   * 2131231077 to 2131231079, attachment_delete at 2131231080 to 2131231082), while
   * mz_btn_list_default has four, adding _disabled.
   */
  public static final int mz_btn_list_add = 2131231077;

  public static final int mz_btn_list_add_normal = 2131231078;

  public static final int mz_btn_list_add_pressed = 2131231079;

  public static final int mz_btn_list_attachment_delete = 2131231080;

  public static final int mz_btn_list_attachment_delete_normal = 2131231081;

  public static final int mz_btn_list_attachment_delete_pressed = 2131231082;

  public static final int mz_btn_list_default = 2131231083;

  public static final int mz_btn_list_default_disabled = 2131231084;

  public static final int mz_btn_list_default_normal = 2131231085;

  public static final int mz_btn_list_default_pressed = 2131231086;

  public static final int mz_btn_play_dark = 2131231087;

  public static final int mz_btn_play_light = 2131231088;

  public static final int mz_btn_small_star = 2131231089;

  public static final int mz_btn_small_star_on = 2131231090;

  public static final int mz_btn_small_star_secondary = 2131231091;

  public static final int mz_btn_textfield_delete = 2131231092;

  public static final int mz_btn_textfield_delete_dark = 2131231093;

  public static final int mz_btn_textfield_delete_normal = 2131231094;

  public static final int mz_btn_textfield_delete_normal_dark = 2131231095;

  public static final int mz_btn_textfield_delete_pressed = 2131231096;

  public static final int mz_button_bar_style_divider = 2131231097;

  public static final int mz_card_bg_light = 2131231098;

  public static final int mz_card_bg_light_activated = 2131231099;

  public static final int mz_card_bg_light_normal = 2131231100;

  public static final int mz_card_bg_light_pressed = 2131231101;

  public static final int mz_card_bottom_shade_light = 2131231102;

  public static final int mz_card_full_shade_light = 2131231103;

  public static final int mz_card_list_divider_light = 2131231104;

  public static final int mz_card_list_divider_shade_light = 2131231105;

  public static final int mz_card_middle_shade_light = 2131231106;

  public static final int mz_card_new_bg_light_activated = 2131231107;

  public static final int mz_card_new_bg_light_pressed = 2131231108;

  public static final int mz_card_new_list_divider = 2131231109;

  public static final int mz_card_new_list_selector_background = 2131231110;

  public static final int mz_card_new_list_selector_background_transition = 2131231111;

  public static final int mz_card_top_shade_light = 2131231112;

  public static final int mz_checkbox_counter_color_blue = 2131231113;

  public static final int mz_checkbox_counter_color_firebrick = 2131231114;

  public static final int mz_checkbox_counter_disable_color_blue = 2131231116;

  public static final int mz_checkbox_counter_disable_color_firebrick = 2131231117;

  public static final int mz_checkbox_counter_pressed_color_blue = 2131231119;

  public static final int mz_checkbox_counter_pressed_color_firebrick = 2131231120;

  /**
   * The paired collect and praise drawables here (mz_collect_red 2131231122, mz_collect_white
   * 2131231123) are separate from mc_collectingview_red_heart and the mz_tab_ icons with similar
   * names.
   */
  public static final int mz_collect_red = 2131231122;

  public static final int mz_collect_white = 2131231123;

  /**
   * Same name as in ColorIds (2131099975); this drawable id is 2131231124.
   */
  public static final int mz_complete_toast_bg = 2131231124;

  public static final int mz_contact_list_pic_big = 2131231125;

  public static final int mz_contact_list_pic_small = 2131231126;

  public static final int mz_contact_list_picture = 2131231127;

  public static final int mz_contact_list_picture_box = 2131231128;

  public static final int mz_contact_list_picture_pressed = 2131231129;

  public static final int mz_contact_list_picture_small = 2131231130;

  public static final int mz_content_btn_close_normal = 2131231131;

  public static final int mz_content_btn_spend_normal = 2131231132;

  public static final int mz_content_toast_aciton_text_bg = 2131231133;

  public static final int mz_content_toast_bg_normal_dark = 2131231134;

  public static final int mz_content_toast_bg_normal_light = 2131231135;

  public static final int mz_dialog_alert_anim_enter = 2131231136;

  public static final int mz_dialog_alert_anim_exit = 2131231137;

  public static final int mz_dialog_background_material = 2131231138;

  public static final int mz_dialog_background_material_bottom = 2131231139;

  public static final int mz_dialog_background_material_dark = 2131231140;

  public static final int mz_dialog_background_material_top = 2131231141;

  public static final int mz_dialog_background_show_at_bottom = 2131231142;

  public static final int mz_dialog_background_transparent = 2131231143;

  public static final int mz_dialog_button_panel_background_corner = 2131231144;

  public static final int mz_dialog_card_bg_light = 2131231145;

  public static final int mz_dialog_full_light_bg = 2131231146;

  public static final int mz_download = 2131231147;

  public static final int mz_download_pause = 2131231148;

  public static final int mz_download_pause_white = 2131231149;

  public static final int mz_download_white = 2131231150;

  public static final int mz_drawer_list_divider_light = 2131231151;

  public static final int mz_drawer_shadow_light = 2131231152;

  public static final int mz_edit_text_background_color_blue = 2131231153;

  public static final int mz_edit_text_background_color_firebrick = 2131231154;

  public static final int mz_edit_text_background_dialog_blue = 2131231156;

  public static final int mz_edit_text_background_dialog_firebrick = 2131231157;

  public static final int mz_edittext_new_error = 2131231159;

  public static final int mz_edittext_new_normal = 2131231160;

  public static final int mz_edittext_new_selected_blue = 2131231161;

  public static final int mz_edittext_new_selected_firebrick = 2131231162;

  public static final int mz_enhance_seekbar_ic_decrease = 2131231164;

  public static final int mz_enhance_seekbar_ic_decrease_disable = 2131231165;

  public static final int mz_enhance_seekbar_ic_decrease_normal = 2131231166;

  public static final int mz_enhance_seekbar_ic_increase = 2131231167;

  public static final int mz_enhance_seekbar_ic_increase_disable = 2131231168;

  public static final int mz_enhance_seekbar_ic_increase_normal = 2131231169;

  public static final int mz_fastscroll_thumb = 2131231170;

  public static final int mz_fastscroll_thumb_default = 2131231171;

  public static final int mz_fastscroll_thumb_pressed = 2131231172;

  public static final int mz_fastscroll_track_default = 2131231173;

  public static final int mz_fastscroller_color_blue = 2131231174;

  public static final int mz_fastscroller_color_firebrick = 2131231175;

  public static final int mz_fastscroller_letter = 2131231177;

  /**
   * The guide drawables repeat the pair-then-hole pattern four times, for left, middle_down,
   * middle_up and right: blue 2131231179, firebrick 2131231180, then 2131231181 skipped, and so on
   * up to right_color_firebrick at 2131231189 with 2131231190 skipped.
   */
  public static final int mz_guide_left_color_blue = 2131231179;

  public static final int mz_guide_left_color_firebrick = 2131231180;

  public static final int mz_guide_middle_down_color_blue = 2131231182;

  public static final int mz_guide_middle_down_color_firebrick = 2131231183;

  public static final int mz_guide_middle_up_color_blue = 2131231185;

  public static final int mz_guide_middle_up_color_firebrick = 2131231186;

  public static final int mz_guide_right_color_blue = 2131231188;

  public static final int mz_guide_right_color_firebrick = 2131231189;

  public static final int mz_ic_ab_back_dark = 2131231191;

  public static final int mz_ic_ab_back_indicator_close = 2131231192;

  public static final int mz_ic_ab_back_indicator_normal = 2131231193;

  public static final int mz_ic_ab_back_indicator_pressed = 2131231194;

  public static final int mz_ic_ab_back_light = 2131231195;

  public static final int mz_ic_ab_back_menu_dark = 2131231196;

  public static final int mz_ic_ab_back_menu_light = 2131231197;

  public static final int mz_ic_ab_back_top = 2131231198;

  public static final int mz_ic_ab_back_transparent = 2131231199;

  public static final int mz_ic_actionbar_highlight = 2131231200;

  public static final int mz_ic_content_toast_success = 2131231201;

  public static final int mz_ic_content_toast_warning = 2131231202;

  public static final int mz_ic_document_view = 2131231203;

  public static final int mz_ic_document_zip_small = 2131231204;

  public static final int mz_ic_empty_view_network_faild = 2131231205;

  public static final int mz_ic_empty_view_network_faild_dark = 2131231206;

  public static final int mz_ic_empty_view_no_login = 2131231207;

  public static final int mz_ic_empty_view_no_network = 2131231208;

  public static final int mz_ic_empty_view_no_network_dark = 2131231209;

  public static final int mz_ic_empty_view_refresh = 2131231210;

  public static final int mz_ic_empty_view_refresh_dark = 2131231211;

  /**
   * Many file-type icons come as _big and _small pairs in text order, big first (for example
   * app_big 2131231212, app_small 2131231213). Some types have only a _small entry, such as bin,
   * nas, usb and vcf, so the ids do not alternate big and small throughout.
   */
  public static final int mz_ic_list_app_big = 2131231212;

  public static final int mz_ic_list_app_small = 2131231213;

  public static final int mz_ic_list_bin_small = 2131231214;

  public static final int mz_ic_list_doc_big = 2131231215;

  public static final int mz_ic_list_doc_small = 2131231216;

  public static final int mz_ic_list_html_big = 2131231217;

  public static final int mz_ic_list_html_small = 2131231218;

  public static final int mz_ic_list_more = 2131231219;

  public static final int mz_ic_list_more_borderless = 2131231220;

  public static final int mz_ic_list_more_borderless_normal = 2131231221;

  public static final int mz_ic_list_more_borderless_pressed = 2131231222;

  public static final int mz_ic_list_more_down = 2131231223;

  public static final int mz_ic_list_more_normal = 2131231224;

  public static final int mz_ic_list_movie_big = 2131231225;

  public static final int mz_ic_list_movie_small = 2131231226;

  public static final int mz_ic_list_music_big = 2131231227;

  public static final int mz_ic_list_music_small = 2131231228;

  public static final int mz_ic_list_nas_small = 2131231229;

  public static final int mz_ic_list_pdf_big = 2131231230;

  public static final int mz_ic_list_pdf_small = 2131231231;

  public static final int mz_ic_list_photo_big = 2131231232;

  public static final int mz_ic_list_photo_small = 2131231233;

  public static final int mz_ic_list_ppt_big = 2131231234;

  public static final int mz_ic_list_ppt_small = 2131231235;

  public static final int mz_ic_list_preference_disable = 2131231236;

  public static final int mz_ic_list_preference_normal = 2131231237;

  public static final int mz_ic_list_preference_pressed = 2131231238;

  public static final int mz_ic_list_txt_big = 2131231239;

  public static final int mz_ic_list_txt_small = 2131231240;

  public static final int mz_ic_list_unknow_big = 2131231241;

  public static final int mz_ic_list_unknow_small = 2131231242;

  public static final int mz_ic_list_usb_small = 2131231243;

  public static final int mz_ic_list_vcf_small = 2131231244;

  public static final int mz_ic_list_xls_big = 2131231245;

  public static final int mz_ic_list_xls_small = 2131231246;

  public static final int mz_ic_list_zip_big = 2131231247;

  public static final int mz_ic_list_zip_small = 2131231248;

  public static final int mz_ic_popup_about = 2131231249;

  public static final int mz_ic_popup_app = 2131231250;

  public static final int mz_ic_popup_caution = 2131231251;

  public static final int mz_ic_popup_delete = 2131231252;

  public static final int mz_ic_popup_done = 2131231253;

  public static final int mz_ic_popup_lyric = 2131231254;

  public static final int mz_ic_popup_music = 2131231255;

  public static final int mz_ic_popup_refresh = 2131231256;

  public static final int mz_ic_popup_zip = 2131231257;

  public static final int mz_ic_sb_back = 2131231258;

  public static final int mz_ic_sb_more = 2131231259;

  public static final int mz_ic_sb_more_light = 2131231260;

  public static final int mz_ic_sb_more_light_normal = 2131231261;

  public static final int mz_ic_sb_more_normal = 2131231262;

  public static final int mz_ic_search_empty = 2131231263;

  public static final int mz_ic_tab_pressed = 2131231264;

  public static final int mz_input_select_handle_color_blue = 2131231265;

  public static final int mz_input_select_handle_color_default = 2131231266;

  public static final int mz_input_select_handle_color_firebrick = 2131231267;

  public static final int mz_item_background = 2131231269;

  public static final int mz_item_background_borderless = 2131231270;

  public static final int mz_item_background_borderless_dark = 2131231271;

  public static final int mz_item_background_dark = 2131231272;

  public static final int mz_item_image_background = 2131231273;

  public static final int mz_list_activated = 2131231274;

  public static final int mz_list_backtop = 2131231275;

  public static final int mz_list_backtop_bg = 2131231276;

  public static final int mz_list_backtop_default_bg = 2131231277;

  public static final int mz_list_category_1_right_triangle = 2131231278;

  public static final int mz_list_comment_right_pic_like_normal = 2131231279;

  public static final int mz_list_comment_right_pic_like_selected = 2131231280;

  public static final int mz_list_divider_dark = 2131231281;

  public static final int mz_list_divider_light = 2131231282;

  public static final int mz_list_group_divider_light = 2131231283;

  public static final int mz_list_header_title_indicator = 2131231284;

  public static final int mz_list_history_background = 2131231285;

  public static final int mz_list_history_background_noshadow = 2131231286;

  public static final int mz_list_item_bg_light = 2131231287;

  public static final int mz_list_item_bg_light_activated = 2131231288;

  public static final int mz_list_new_item_bg_light_activated = 2131231289;

  public static final int mz_list_selector_background = 2131231290;

  public static final int mz_list_selector_background_dark = 2131231291;

  public static final int mz_list_selector_background_delete = 2131231292;

  public static final int mz_list_selector_background_filter = 2131231293;

  public static final int mz_list_selector_background_long_pressed = 2131231294;

  public static final int mz_list_selector_background_pressed = 2131231295;

  public static final int mz_list_selector_background_transition = 2131231296;

  public static final int mz_list_selector_disabled_holo_light = 2131231297;

  public static final int mz_lite_popup_title_bar_bg = 2131231298;

  public static final int mz_loading_textview_icon_next_arrow = 2131231299;

  public static final int mz_loading_textview_icon_refresh = 2131231300;

  public static final int mz_menuitem_background = 2131231301;

  public static final int mz_nested_scroll_action_bar_bg = 2131231302;

  public static final int mz_new_list_line = 2131231303;

  public static final int mz_option_menu_background = 2131231304;

  /**
   * The mz_permission_ icons fill 2131231305 to 2131231319 in text order of their suffixes, with
   * the three check_ icons placed between camera and contacts.
   */
  public static final int mz_permission_calendar = 2131231305;

  public static final int mz_permission_calllog = 2131231306;

  public static final int mz_permission_camera = 2131231307;

  public static final int mz_permission_check_multiple = 2131231308;

  public static final int mz_permission_check_off = 2131231309;

  public static final int mz_permission_check_on = 2131231310;

  public static final int mz_permission_contacts = 2131231311;

  public static final int mz_permission_location = 2131231312;

  public static final int mz_permission_microphone = 2131231313;

  public static final int mz_permission_net = 2131231314;

  public static final int mz_permission_other = 2131231315;

  public static final int mz_permission_phone = 2131231316;

  public static final int mz_permission_sensors = 2131231317;

  public static final int mz_permission_sms = 2131231318;

  public static final int mz_permission_storage = 2131231319;

  public static final int mz_picker_box_selected = 2131231320;

  public static final int mz_popup_bg_light = 2131231321;

  public static final int mz_popup_divider_line = 2131231322;

  public static final int mz_popup_item_selector_all = 2131231323;

  public static final int mz_popup_item_selector_bottom = 2131231324;

  public static final int mz_popup_item_selector_center = 2131231325;

  public static final int mz_popup_item_selector_top = 2131231326;

  public static final int mz_popup_list_divider = 2131231327;

  public static final int mz_popup_list_divider_dark = 2131231328;

  public static final int mz_praise_red = 2131231329;

  public static final int mz_praise_white = 2131231330;

  public static final int mz_progress_bg = 2131231331;

  public static final int mz_progress_bg_notification = 2131231332;

  public static final int mz_progress_error = 2131231333;

  public static final int mz_progress_error_notification = 2131231334;

  public static final int mz_progress_horizontal_color_blue = 2131231335;

  public static final int mz_progress_horizontal_color_firebrick = 2131231336;

  public static final int mz_progress_horizontal_error = 2131231338;

  public static final int mz_progress_horizontal_error_notification = 2131231339;

  public static final int mz_progress_horizontal_notification = 2131231340;

  public static final int mz_progress_horizontal_stop = 2131231341;

  public static final int mz_progress_horizontal_stop_notification = 2131231342;

  public static final int mz_progress_indeterminate_horizontal = 2131231343;

  public static final int mz_progress_large = 2131231344;

  public static final int mz_progress_medium = 2131231345;

  public static final int mz_progress_primary_color_blue = 2131231346;

  public static final int mz_progress_primary_color_firebrick = 2131231347;

  public static final int mz_progress_primary_notification = 2131231349;

  public static final int mz_progress_small = 2131231350;

  public static final int mz_progress_stop = 2131231351;

  public static final int mz_progress_stop_notification = 2131231352;

  /**
   * The fifteen indeterminate frames are declared in text order, so frame numbers do not map to
   * consecutive ids: indeterminate1 is 2131231353, indeterminate10 to 15 take 2131231354 to
   * 2131231359, and indeterminate2 to 9 take 2131231360 to 2131231367. Walking ids upward from
   * indeterminate1 visits frames 1, 10, 11, 12, 13, 14, 15, 2, 3 and so on, so a frame array built
   * by adding to the first id would play out of order.
   */
  public static final int mz_progressbar_indeterminate1 = 2131231353;

  /**
   * Frame 10 sits second, at indeterminate1 plus 1, because "10" sorts before "2" as text.
   */
  public static final int mz_progressbar_indeterminate10 = 2131231354;

  public static final int mz_progressbar_indeterminate11 = 2131231355;

  public static final int mz_progressbar_indeterminate12 = 2131231356;

  public static final int mz_progressbar_indeterminate13 = 2131231357;

  public static final int mz_progressbar_indeterminate14 = 2131231358;

  public static final int mz_progressbar_indeterminate15 = 2131231359;

  /**
   * Frame 2 is 2131231360, indeterminate1 plus 7, since frames 10 through 15 sit between them.
   */
  public static final int mz_progressbar_indeterminate2 = 2131231360;

  public static final int mz_progressbar_indeterminate3 = 2131231361;

  public static final int mz_progressbar_indeterminate4 = 2131231362;

  public static final int mz_progressbar_indeterminate5 = 2131231363;

  public static final int mz_progressbar_indeterminate6 = 2131231364;

  public static final int mz_progressbar_indeterminate7 = 2131231365;

  public static final int mz_progressbar_indeterminate8 = 2131231366;

  public static final int mz_progressbar_indeterminate9 = 2131231367;

  public static final int mz_progressloading_success_color_blue = 2131231368;

  public static final int mz_progressloading_success_color_firebrick = 2131231369;

  public static final int mz_recipient_divider_email_2px = 2131231371;

  public static final int mz_recyclerview_item_activated = 2131231372;

  public static final int mz_recyclerview_item_divider = 2131231373;

  public static final int mz_recyclerview_pull_hold_icon = 2131231374;

  public static final int mz_recyclerview_selector = 2131231375;

  public static final int mz_recyclerview_selector_activated = 2131231376;

  public static final int mz_recyclerview_selector_dark = 2131231377;

  public static final int mz_recyclerview_selector_pressed = 2131231378;

  public static final int mz_round_btn_bg = 2131231379;

  public static final int mz_scrollbar_handle_horizontal = 2131231380;

  public static final int mz_scrollbar_handle_vertical = 2131231381;

  public static final int mz_scrubber_control_aura_bg_color_blue = 2131231382;

  public static final int mz_scrubber_control_disable = 2131231383;

  public static final int mz_scrubber_control_disable_color_blue = 2131231384;

  public static final int mz_scrubber_control_disable_dark = 2131231385;

  public static final int mz_scrubber_control_normal = 2131231386;

  public static final int mz_scrubber_control_normal_color_blue = 2131231387;

  public static final int mz_scrubber_control_pressed = 2131231388;

  public static final int mz_scrubber_control_selector_dark = 2131231389;

  public static final int mz_scrubber_control_selector_white = 2131231390;

  public static final int mz_scrubber_control_white_disable = 2131231391;

  public static final int mz_scrubber_control_white_normal = 2131231392;

  public static final int mz_scrubber_control_white_pressed = 2131231393;

  public static final int mz_scrubber_primary_disable = 2131231394;

  public static final int mz_scrubber_primary_disable_color_blue = 2131231395;

  public static final int mz_scrubber_primary_disable_dark = 2131231396;

  public static final int mz_scrubber_primary_normal = 2131231397;

  public static final int mz_scrubber_primary_normal_color_blue = 2131231398;

  public static final int mz_scrubber_primary_vertical_color_blue = 2131231399;

  public static final int mz_scrubber_primary_vertical_color_firebrick = 2131231400;

  public static final int mz_scrubber_primary_vertical_disable_color_blue = 2131231402;

  public static final int mz_scrubber_primary_vertical_disable_color_firebrick = 2131231403;

  public static final int mz_scrubber_primary_vertical_normal_color_blue = 2131231405;

  public static final int mz_scrubber_primary_vertical_normal_color_firebrick = 2131231406;

  public static final int mz_scrubber_primary_white_disable = 2131231408;

  public static final int mz_scrubber_primary_white_normal = 2131231409;

  public static final int mz_scrubber_progress_vertical_light_color_blue = 2131231410;

  public static final int mz_scrubber_progress_vertical_light_color_firebrick = 2131231411;

  public static final int mz_scrubber_track = 2131231413;

  public static final int mz_scrubber_track_disable = 2131231414;

  public static final int mz_scrubber_track_normal = 2131231415;

  public static final int mz_search_edittext_handle_left_color_blue = 2131231416;

  public static final int mz_search_edittext_handle_left_color_firebrick = 2131231417;

  public static final int mz_search_edittext_handle_right_color_blue = 2131231419;

  public static final int mz_search_edittext_handle_right_color_firebrick = 2131231420;

  public static final int mz_search_list_cancel_icon = 2131231422;

  public static final int mz_search_list_search_icon = 2131231423;

  public static final int mz_search_text_cursor_white = 2131231424;

  public static final int mz_search_view_edittext_bg_normal = 2131231425;

  public static final int mz_search_view_edittext_bg_press = 2131231426;

  public static final int mz_search_view_textfield_hover_default = 2131231427;

  public static final int mz_seekbar_progress = 2131231428;

  public static final int mz_seekbar_progress_spot_drawable = 2131231429;

  public static final int mz_seekbar_rectangle_progress = 2131231430;

  public static final int mz_seekbar_thumb = 2131231431;

  public static final int mz_seekbar_thumb_aura_bg = 2131231432;

  public static final int mz_seekbar_thumb_color_blue = 2131231433;

  public static final int mz_seekbar_thumb_color_firebrick = 2131231434;

  public static final int mz_selection_button_background_color_blue = 2131231436;

  public static final int mz_selection_button_background_color_firebrick = 2131231437;

  public static final int mz_sidebar_pic_user = 2131231439;

  public static final int mz_slide_divider_8px = 2131231440;

  public static final int mz_slider_btn_hover_color_blue = 2131231441;

  public static final int mz_slider_btn_hover_color_firebrick = 2131231442;

  public static final int mz_slidingmenu_item_activated_bg = 2131231444;

  public static final int mz_smartbar_background = 2131231445;

  public static final int mz_smartbar_background_dark = 2131231446;

  public static final int mz_smartbar_background_grey = 2131231447;

  public static final int mz_spinner_background_light = 2131231448;

  public static final int mz_spinner_large = 2131231449;

  public static final int mz_spinner_medium = 2131231450;

  public static final int mz_spinner_normal_light = 2131231451;

  public static final int mz_spinner_pressed_light = 2131231452;

  public static final int mz_spinner_small = 2131231453;

  public static final int mz_stat_notify_sync = 2131231454;

  public static final int mz_stat_notify_sync_error = 2131231455;

  public static final int mz_stat_sys_360cloud_backup = 2131231456;

  public static final int mz_stat_sys_360cloud_restore = 2131231457;

  public static final int mz_stat_sys_360cloud_succeed = 2131231458;

  public static final int mz_stat_sys_desktop_backup = 2131231459;

  public static final int mz_stat_sys_desktop_restore = 2131231460;

  /**
   * The forty download animation frames are in text order and fill 2131231461 to 2131231500
   * without a hole. Worked example: anim0 is 2131231461, anim1 2131231462, anim10 to anim19 take
   * 2131231463 to 2131231472, and anim2 is 2131231473, which is anim0 plus 12. Frame n is
   * therefore not anim0 plus n for any n from 2 to 39, and frames must be referenced by name.
   */
  public static final int mz_stat_sys_download_anim0 = 2131231461;

  public static final int mz_stat_sys_download_anim1 = 2131231462;

  public static final int mz_stat_sys_download_anim10 = 2131231463;

  public static final int mz_stat_sys_download_anim11 = 2131231464;

  public static final int mz_stat_sys_download_anim12 = 2131231465;

  public static final int mz_stat_sys_download_anim13 = 2131231466;

  public static final int mz_stat_sys_download_anim14 = 2131231467;

  public static final int mz_stat_sys_download_anim15 = 2131231468;

  public static final int mz_stat_sys_download_anim16 = 2131231469;

  public static final int mz_stat_sys_download_anim17 = 2131231470;

  public static final int mz_stat_sys_download_anim18 = 2131231471;

  public static final int mz_stat_sys_download_anim19 = 2131231472;

  /**
   * Frame 2 is 2131231473, after anim10 to anim19, so it is twelve above anim0, not two.
   */
  public static final int mz_stat_sys_download_anim2 = 2131231473;

  public static final int mz_stat_sys_download_anim20 = 2131231474;

  public static final int mz_stat_sys_download_anim21 = 2131231475;

  public static final int mz_stat_sys_download_anim22 = 2131231476;

  public static final int mz_stat_sys_download_anim23 = 2131231477;

  public static final int mz_stat_sys_download_anim24 = 2131231478;

  public static final int mz_stat_sys_download_anim25 = 2131231479;

  public static final int mz_stat_sys_download_anim26 = 2131231480;

  public static final int mz_stat_sys_download_anim27 = 2131231481;

  public static final int mz_stat_sys_download_anim28 = 2131231482;

  public static final int mz_stat_sys_download_anim29 = 2131231483;

  public static final int mz_stat_sys_download_anim3 = 2131231484;

  public static final int mz_stat_sys_download_anim30 = 2131231485;

  public static final int mz_stat_sys_download_anim31 = 2131231486;

  public static final int mz_stat_sys_download_anim32 = 2131231487;

  public static final int mz_stat_sys_download_anim33 = 2131231488;

  public static final int mz_stat_sys_download_anim34 = 2131231489;

  public static final int mz_stat_sys_download_anim35 = 2131231490;

  public static final int mz_stat_sys_download_anim36 = 2131231491;

  public static final int mz_stat_sys_download_anim37 = 2131231492;

  public static final int mz_stat_sys_download_anim38 = 2131231493;

  public static final int mz_stat_sys_download_anim39 = 2131231494;

  /**
   * anim4 at 2131231495 comes after anim30 to anim39 (2131231485 to 2131231494); anim4 to anim9
   * then close the run at 2131231500.
   */
  public static final int mz_stat_sys_download_anim4 = 2131231495;

  public static final int mz_stat_sys_download_anim5 = 2131231496;

  public static final int mz_stat_sys_download_anim6 = 2131231497;

  public static final int mz_stat_sys_download_anim7 = 2131231498;

  public static final int mz_stat_sys_download_anim8 = 2131231499;

  public static final int mz_stat_sys_download_anim9 = 2131231500;

  public static final int mz_stat_sys_download_arrow = 2131231501;

  public static final int mz_stat_sys_download_error = 2131231502;

  public static final int mz_stat_sys_download_upload_circle = 2131231503;

  public static final int mz_stat_sys_downloaded = 2131231504;

  public static final int mz_stat_sys_downloading = 2131231505;

  public static final int mz_stat_sys_downloading_pause = 2131231506;

  public static final int mz_stat_sys_installed = 2131231507;

  /**
   * Unlike the download frames, the ten upload frames have only single-digit suffixes, so text
   * order matches numeric order. They fill 2131231508 to 2131231517, and anim n equals anim0 plus
   * n for n from 0 to 9. Adding an anim10 would sort between anim1 and anim2 and break that
   * relation.
   */
  public static final int mz_stat_sys_upload_anim0 = 2131231508;

  public static final int mz_stat_sys_upload_anim1 = 2131231509;

  public static final int mz_stat_sys_upload_anim2 = 2131231510;

  public static final int mz_stat_sys_upload_anim3 = 2131231511;

  public static final int mz_stat_sys_upload_anim4 = 2131231512;

  public static final int mz_stat_sys_upload_anim5 = 2131231513;

  public static final int mz_stat_sys_upload_anim6 = 2131231514;

  public static final int mz_stat_sys_upload_anim7 = 2131231515;

  public static final int mz_stat_sys_upload_anim8 = 2131231516;

  public static final int mz_stat_sys_upload_anim9 = 2131231517;

  public static final int mz_stat_sys_upload_arrow = 2131231518;

  public static final int mz_stat_sys_uploaded = 2131231519;

  public static final int mz_stat_sys_uploading = 2131231520;

  public static final int mz_stat_sys_warning = 2131231521;

  public static final int mz_status_ic_data_usb = 2131231522;

  public static final int mz_status_ic_notify_sms_failed = 2131231523;

  public static final int mz_status_ic_notify_sync = 2131231524;

  public static final int mz_status_ic_notify_sync_error = 2131231525;

  public static final int mz_status_ic_warnning = 2131231526;

  public static final int mz_tab_background = 2131231527;

  public static final int mz_tab_ic_back_dark = 2131231528;

  public static final int mz_tab_ic_back_light = 2131231529;

  public static final int mz_tab_ic_collect_red = 2131231530;

  public static final int mz_tab_ic_praise_red = 2131231531;

  public static final int mz_tab_ic_refresh_stop_dark = 2131231532;

  /**
   * mz_tab_indicator (2131231533) and traffic_tab_indicator (2131231880) are separate ids.
   */
  public static final int mz_tab_indicator = 2131231533;

  public static final int mz_tab_selected = 2131231534;

  public static final int mz_tab_selected_color_blue = 2131231535;

  public static final int mz_tab_selected_color_firebrick = 2131231536;

  /**
   * The text cursor drawables leave holes around the colored pair: 2131231537 before
   * mz_text_cursor_dark, 2131231539 between it and the blue cursor, and 2131231542 to 2131231544
   * after the firebrick cursor.
   */
  public static final int mz_text_cursor_dark = 2131231538;

  public static final int mz_text_cursor_light_color_blue = 2131231540;

  public static final int mz_text_cursor_light_color_firebrick = 2131231541;

  /**
   * Each text select handle comes as a base name followed by a blue and firebrick pair, then one
   * skipped value: left 2131231545, left_color_blue 2131231546, left_color_firebrick 2131231547,
   * then 2131231548 skipped before the right handle.
   */
  public static final int mz_text_select_handle_left = 2131231545;

  public static final int mz_text_select_handle_left_color_blue = 2131231546;

  public static final int mz_text_select_handle_left_color_firebrick = 2131231547;

  public static final int mz_text_select_handle_right = 2131231549;

  public static final int mz_text_select_handle_right_color_blue = 2131231550;

  public static final int mz_text_select_handle_right_color_firebrick = 2131231551;

  public static final int mz_textfield_default = 2131231553;

  public static final int mz_textfield_default_color_blue = 2131231554;

  public static final int mz_textfield_default_color_firebrick = 2131231555;

  public static final int mz_textfield_nocursor = 2131231557;

  /**
   * The title bar background fields leave holes too: 2131231560 after bottom_color_firebrick,
   * 2131231564 after bottom_divide_color_firebrick, and single gaps before divide_white
   * (2131231567) and bottom_white (2131231569), so the run is not contiguous.
   */
  public static final int mz_titlebar_background_bottom_color_blue = 2131231558;

  public static final int mz_titlebar_background_bottom_color_firebrick = 2131231559;

  public static final int mz_titlebar_background_bottom_dark = 2131231561;

  public static final int mz_titlebar_background_bottom_divide_color_blue = 2131231562;

  public static final int mz_titlebar_background_bottom_divide_color_firebrick = 2131231563;

  public static final int mz_titlebar_background_bottom_divide_dark = 2131231565;

  public static final int mz_titlebar_background_bottom_divide_white = 2131231567;

  public static final int mz_titlebar_background_bottom_white = 2131231569;

  /**
   * Most title bar icons come as a base name followed at +1 by the same name with _dark, for
   * example account 2131231570 and account_dark 2131231571. Where one base name is a prefix of
   * another, text order breaks this: see the play, reply, share and shopping icons below.
   */
  public static final int mz_titlebar_ic_account = 2131231570;

  public static final int mz_titlebar_ic_account_dark = 2131231571;

  public static final int mz_titlebar_ic_add = 2131231572;

  public static final int mz_titlebar_ic_add_dark = 2131231573;

  public static final int mz_titlebar_ic_alarm_clock = 2131231574;

  public static final int mz_titlebar_ic_alarm_clock_dark = 2131231575;

  public static final int mz_titlebar_ic_amplification = 2131231576;

  public static final int mz_titlebar_ic_amplification_dark = 2131231577;

  public static final int mz_titlebar_ic_annex = 2131231578;

  public static final int mz_titlebar_ic_annex_dark = 2131231579;

  /**
   * There is no plain mz_titlebar_ic_back; the back icons are back_dark 2131231580,
   * back_dark_normal 2131231581 and back_light 2131231582, so the dark-at-+1 pairing does not
   * apply to them.
   */
  public static final int mz_titlebar_ic_back_dark = 2131231580;

  public static final int mz_titlebar_ic_back_dark_normal = 2131231581;

  public static final int mz_titlebar_ic_back_light = 2131231582;

  public static final int mz_titlebar_ic_birthday = 2131231583;

  public static final int mz_titlebar_ic_birthday_dark = 2131231584;

  public static final int mz_titlebar_ic_blacklist = 2131231585;

  public static final int mz_titlebar_ic_blacklist_dark = 2131231586;

  public static final int mz_titlebar_ic_bluetooth = 2131231587;

  public static final int mz_titlebar_ic_bluetooth_dark = 2131231588;

  public static final int mz_titlebar_ic_body_sensor = 2131231589;

  public static final int mz_titlebar_ic_body_sensor_dark = 2131231590;

  public static final int mz_titlebar_ic_bookmarks = 2131231591;

  public static final int mz_titlebar_ic_bookmarks_dark = 2131231592;

  public static final int mz_titlebar_ic_brightness = 2131231593;

  public static final int mz_titlebar_ic_brightness_dark = 2131231594;

  public static final int mz_titlebar_ic_cache_list = 2131231595;

  public static final int mz_titlebar_ic_cache_list_dark = 2131231596;

  public static final int mz_titlebar_ic_calculator = 2131231597;

  public static final int mz_titlebar_ic_calculator_dark = 2131231598;

  public static final int mz_titlebar_ic_calendar = 2131231599;

  public static final int mz_titlebar_ic_calendar_dark = 2131231600;

  public static final int mz_titlebar_ic_camera = 2131231601;

  public static final int mz_titlebar_ic_camera_dark = 2131231602;

  public static final int mz_titlebar_ic_cancel = 2131231603;

  public static final int mz_titlebar_ic_cancel_dark = 2131231604;

  public static final int mz_titlebar_ic_category = 2131231605;

  public static final int mz_titlebar_ic_category_dark = 2131231606;

  public static final int mz_titlebar_ic_clock = 2131231607;

  public static final int mz_titlebar_ic_clock_dark = 2131231608;

  public static final int mz_titlebar_ic_cloud = 2131231609;

  public static final int mz_titlebar_ic_cloud_dark = 2131231610;

  public static final int mz_titlebar_ic_coin = 2131231611;

  public static final int mz_titlebar_ic_coin_dark = 2131231612;

  public static final int mz_titlebar_ic_collect = 2131231613;

  public static final int mz_titlebar_ic_collect_dark = 2131231614;

  public static final int mz_titlebar_ic_comments = 2131231615;

  public static final int mz_titlebar_ic_comments_dark = 2131231616;

  public static final int mz_titlebar_ic_computer = 2131231617;

  public static final int mz_titlebar_ic_computer_dark = 2131231618;

  public static final int mz_titlebar_ic_copy = 2131231619;

  public static final int mz_titlebar_ic_copy_dark = 2131231620;

  public static final int mz_titlebar_ic_countdown = 2131231621;

  public static final int mz_titlebar_ic_countdown_dark = 2131231622;

  /**
   * Here the base name itself is "dark", so its variant is mz_titlebar_ic_dark_dark at 2131231624,
   * following the usual +1 pairing.
   */
  public static final int mz_titlebar_ic_dark = 2131231623;

  public static final int mz_titlebar_ic_dark_dark = 2131231624;

  public static final int mz_titlebar_ic_delete = 2131231625;

  public static final int mz_titlebar_ic_delete_dark = 2131231626;

  public static final int mz_titlebar_ic_done = 2131231627;

  public static final int mz_titlebar_ic_done_dark = 2131231628;

  public static final int mz_titlebar_ic_download = 2131231629;

  public static final int mz_titlebar_ic_download_dark = 2131231630;

  public static final int mz_titlebar_ic_edit = 2131231631;

  public static final int mz_titlebar_ic_edit_dark = 2131231632;

  public static final int mz_titlebar_ic_exit = 2131231633;

  public static final int mz_titlebar_ic_exit_dark = 2131231634;

  public static final int mz_titlebar_ic_expression = 2131231635;

  public static final int mz_titlebar_ic_expression_dark = 2131231636;

  public static final int mz_titlebar_ic_favorite = 2131231637;

  public static final int mz_titlebar_ic_favorite_dark = 2131231638;

  public static final int mz_titlebar_ic_features = 2131231639;

  public static final int mz_titlebar_ic_features_dark = 2131231640;

  public static final int mz_titlebar_ic_features_fold = 2131231641;

  public static final int mz_titlebar_ic_features_fold_dark = 2131231642;

  public static final int mz_titlebar_ic_filter = 2131231643;

  public static final int mz_titlebar_ic_filter_dark = 2131231644;

  public static final int mz_titlebar_ic_floating_window = 2131231645;

  public static final int mz_titlebar_ic_floating_window_dark = 2131231646;

  public static final int mz_titlebar_ic_folder = 2131231647;

  public static final int mz_titlebar_ic_folder_dark = 2131231648;

  public static final int mz_titlebar_ic_forwarding = 2131231649;

  public static final int mz_titlebar_ic_forwarding_dark = 2131231650;

  public static final int mz_titlebar_ic_found = 2131231651;

  public static final int mz_titlebar_ic_found_dark = 2131231652;

  public static final int mz_titlebar_ic_full_screen = 2131231653;

  public static final int mz_titlebar_ic_full_screen_dark = 2131231654;

  public static final int mz_titlebar_ic_game_1 = 2131231655;

  public static final int mz_titlebar_ic_game_1_dark = 2131231656;

  public static final int mz_titlebar_ic_game_2 = 2131231657;

  public static final int mz_titlebar_ic_game_2_dark = 2131231658;

  public static final int mz_titlebar_ic_game_3 = 2131231659;

  public static final int mz_titlebar_ic_game_3_dark = 2131231660;

  public static final int mz_titlebar_ic_game_4 = 2131231661;

  public static final int mz_titlebar_ic_game_4_dark = 2131231662;

  public static final int mz_titlebar_ic_grid = 2131231663;

  public static final int mz_titlebar_ic_grid_dark = 2131231664;

  public static final int mz_titlebar_ic_hidden_window = 2131231665;

  public static final int mz_titlebar_ic_hidden_window_dark = 2131231666;

  public static final int mz_titlebar_ic_historical = 2131231667;

  public static final int mz_titlebar_ic_historical_dark = 2131231668;

  public static final int mz_titlebar_ic_home = 2131231669;

  public static final int mz_titlebar_ic_home_dark = 2131231670;

  public static final int mz_titlebar_ic_information = 2131231671;

  public static final int mz_titlebar_ic_information_dark = 2131231672;

  public static final int mz_titlebar_ic_instructions = 2131231673;

  public static final int mz_titlebar_ic_instructions_dark = 2131231674;

  public static final int mz_titlebar_ic_keyboard = 2131231675;

  public static final int mz_titlebar_ic_keyboard_dark = 2131231676;

  public static final int mz_titlebar_ic_link = 2131231677;

  public static final int mz_titlebar_ic_link_dark = 2131231678;

  public static final int mz_titlebar_ic_list = 2131231679;

  public static final int mz_titlebar_ic_list_dark = 2131231680;

  public static final int mz_titlebar_ic_loan = 2131231681;

  public static final int mz_titlebar_ic_loan_dark = 2131231682;

  public static final int mz_titlebar_ic_local_video = 2131231683;

  public static final int mz_titlebar_ic_local_video_dark = 2131231684;

  public static final int mz_titlebar_ic_location_map = 2131231685;

  public static final int mz_titlebar_ic_location_map_dark = 2131231686;

  public static final int mz_titlebar_ic_lock = 2131231687;

  public static final int mz_titlebar_ic_lock_dark = 2131231688;

  public static final int mz_titlebar_ic_mail = 2131231689;

  public static final int mz_titlebar_ic_mail_dark = 2131231690;

  public static final int mz_titlebar_ic_manuscripts = 2131231691;

  public static final int mz_titlebar_ic_manuscripts_dark = 2131231692;

  public static final int mz_titlebar_ic_members = 2131231693;

  public static final int mz_titlebar_ic_members_dark = 2131231694;

  /**
   * The more icons follow the same shape as the back icons, with no plain base name: more_dark
   * 2131231695, more_dark_normal 2131231696, more_light 2131231697.
   */
  public static final int mz_titlebar_ic_more_dark = 2131231695;

  public static final int mz_titlebar_ic_more_dark_normal = 2131231696;

  public static final int mz_titlebar_ic_more_light = 2131231697;

  public static final int mz_titlebar_ic_move = 2131231698;

  public static final int mz_titlebar_ic_move_dark = 2131231699;

  public static final int mz_titlebar_ic_movie = 2131231700;

  public static final int mz_titlebar_ic_movie_dark = 2131231701;

  public static final int mz_titlebar_ic_mute = 2131231702;

  public static final int mz_titlebar_ic_mute_dark = 2131231703;

  public static final int mz_titlebar_ic_narrow = 2131231704;

  public static final int mz_titlebar_ic_narrow_dark = 2131231705;

  public static final int mz_titlebar_ic_next = 2131231706;

  public static final int mz_titlebar_ic_next_dark = 2131231707;

  public static final int mz_titlebar_ic_no_pic = 2131231708;

  public static final int mz_titlebar_ic_no_pic_dark = 2131231709;

  public static final int mz_titlebar_ic_off = 2131231710;

  public static final int mz_titlebar_ic_off_dark = 2131231711;

  public static final int mz_titlebar_ic_options = 2131231712;

  public static final int mz_titlebar_ic_options_dark = 2131231713;

  public static final int mz_titlebar_ic_phone = 2131231714;

  public static final int mz_titlebar_ic_phone_dark = 2131231715;

  public static final int mz_titlebar_ic_photo = 2131231716;

  public static final int mz_titlebar_ic_photo_dark = 2131231717;

  public static final int mz_titlebar_ic_placed_top = 2131231718;

  public static final int mz_titlebar_ic_placed_top_dark = 2131231719;

  /**
   * Text order splits this pair: play is 2131231720, then play_2 2131231721 and play_2_dark
   * 2131231722, and play_dark comes last at 2131231723, three above play rather than one.
   */
  public static final int mz_titlebar_ic_play = 2131231720;

  public static final int mz_titlebar_ic_play_2 = 2131231721;

  public static final int mz_titlebar_ic_play_2_dark = 2131231722;

  /**
   * The dark variant of mz_titlebar_ic_play, at play plus 3, because the play_2 pair sorts between
   * them.
   */
  public static final int mz_titlebar_ic_play_dark = 2131231723;

  public static final int mz_titlebar_ic_positioning = 2131231724;

  public static final int mz_titlebar_ic_positioning_dark = 2131231725;

  public static final int mz_titlebar_ic_praise = 2131231726;

  public static final int mz_titlebar_ic_praise_dark = 2131231727;

  public static final int mz_titlebar_ic_previous = 2131231728;

  public static final int mz_titlebar_ic_previous_dark = 2131231729;

  public static final int mz_titlebar_ic_projection = 2131231730;

  public static final int mz_titlebar_ic_projection_dark = 2131231731;

  public static final int mz_titlebar_ic_protect = 2131231732;

  public static final int mz_titlebar_ic_protect_dark = 2131231733;

  public static final int mz_titlebar_ic_qr_code = 2131231734;

  public static final int mz_titlebar_ic_qr_code_dark = 2131231735;

  public static final int mz_titlebar_ic_ranking = 2131231736;

  public static final int mz_titlebar_ic_ranking_dark = 2131231737;

  public static final int mz_titlebar_ic_read_mail = 2131231738;

  public static final int mz_titlebar_ic_read_mail_dark = 2131231739;

  public static final int mz_titlebar_ic_redo = 2131231740;

  public static final int mz_titlebar_ic_redo_dark = 2131231741;

  public static final int mz_titlebar_ic_refresh = 2131231742;

  public static final int mz_titlebar_ic_refresh_dark = 2131231743;

  public static final int mz_titlebar_ic_remind = 2131231744;

  public static final int mz_titlebar_ic_remind_dark = 2131231745;

  /**
   * Same split as the play icons: reply 2131231746, reply_all 2131231747, reply_all_dark
   * 2131231748, reply_dark 2131231749.
   */
  public static final int mz_titlebar_ic_reply = 2131231746;

  public static final int mz_titlebar_ic_reply_all = 2131231747;

  public static final int mz_titlebar_ic_reply_all_dark = 2131231748;

  public static final int mz_titlebar_ic_reply_dark = 2131231749;

  public static final int mz_titlebar_ic_return = 2131231750;

  public static final int mz_titlebar_ic_return_dark = 2131231751;

  public static final int mz_titlebar_ic_save_web = 2131231752;

  public static final int mz_titlebar_ic_save_web_dark = 2131231753;

  public static final int mz_titlebar_ic_saved_web = 2131231754;

  public static final int mz_titlebar_ic_saved_web_dark = 2131231755;

  public static final int mz_titlebar_ic_scanning = 2131231756;

  public static final int mz_titlebar_ic_scanning_dark = 2131231757;

  public static final int mz_titlebar_ic_screen_rotation = 2131231758;

  public static final int mz_titlebar_ic_screen_rotation_dark = 2131231759;

  public static final int mz_titlebar_ic_search = 2131231760;

  public static final int mz_titlebar_ic_search_dark = 2131231761;

  public static final int mz_titlebar_ic_send = 2131231762;

  public static final int mz_titlebar_ic_send_dark = 2131231763;

  public static final int mz_titlebar_ic_setting = 2131231764;

  public static final int mz_titlebar_ic_setting_dark = 2131231765;

  /**
   * Same split again: share 2131231766, share_2 2131231767, share_2_dark 2131231768, share_dark
   * 2131231769.
   */
  public static final int mz_titlebar_ic_share = 2131231766;

  public static final int mz_titlebar_ic_share_2 = 2131231767;

  public static final int mz_titlebar_ic_share_2_dark = 2131231768;

  public static final int mz_titlebar_ic_share_dark = 2131231769;

  /**
   * The shopping icons are interleaved with the shopping_cart icons: shopping 2131231770,
   * shopping_cart 2131231771, shopping_cart_dark 2131231772, shopping_dark 2131231773.
   */
  public static final int mz_titlebar_ic_shopping = 2131231770;

  public static final int mz_titlebar_ic_shopping_cart = 2131231771;

  public static final int mz_titlebar_ic_shopping_cart_dark = 2131231772;

  public static final int mz_titlebar_ic_shopping_dark = 2131231773;

  public static final int mz_titlebar_ic_sorting = 2131231774;

  public static final int mz_titlebar_ic_sorting_dark = 2131231775;

  public static final int mz_titlebar_ic_stopwatch = 2131231776;

  public static final int mz_titlebar_ic_stopwatch_dark = 2131231777;

  public static final int mz_titlebar_ic_storage = 2131231778;

  public static final int mz_titlebar_ic_storage_dark = 2131231779;

  public static final int mz_titlebar_ic_subscribe = 2131231780;

  public static final int mz_titlebar_ic_subscribe_dark = 2131231781;

  public static final int mz_titlebar_ic_suspend = 2131231782;

  public static final int mz_titlebar_ic_suspend_dark = 2131231783;

  public static final int mz_titlebar_ic_tab_unfold_dark = 2131231784;

  public static final int mz_titlebar_ic_tab_unfold_light = 2131231785;

  public static final int mz_titlebar_ic_tailoring = 2131231786;

  public static final int mz_titlebar_ic_tailoring_dark = 2131231787;

  public static final int mz_titlebar_ic_text = 2131231788;

  public static final int mz_titlebar_ic_text_dark = 2131231789;

  public static final int mz_titlebar_ic_theme = 2131231790;

  public static final int mz_titlebar_ic_theme_dark = 2131231791;

  public static final int mz_titlebar_ic_tool = 2131231792;

  public static final int mz_titlebar_ic_tool_dark = 2131231793;

  public static final int mz_titlebar_ic_toolkit = 2131231794;

  public static final int mz_titlebar_ic_toolkit_dark = 2131231795;

  public static final int mz_titlebar_ic_unlock = 2131231796;

  public static final int mz_titlebar_ic_unlock_dark = 2131231797;

  public static final int mz_titlebar_ic_upload = 2131231798;

  public static final int mz_titlebar_ic_upload_dark = 2131231799;

  public static final int mz_titlebar_ic_video = 2131231800;

  public static final int mz_titlebar_ic_video_dark = 2131231801;

  public static final int mz_titlebar_ic_voice = 2131231802;

  public static final int mz_titlebar_ic_voice_dark = 2131231803;

  public static final int mz_titlebar_ic_volume = 2131231804;

  public static final int mz_titlebar_ic_volume_dark = 2131231805;

  public static final int mz_titlebar_ic_vpn = 2131231806;

  public static final int mz_titlebar_ic_vpn_dark = 2131231807;

  public static final int mz_titlebar_ic_welfare = 2131231808;

  public static final int mz_titlebar_ic_welfare_dark = 2131231809;

  public static final int mz_titlebar_ic_wifi = 2131231810;

  public static final int mz_titlebar_ic_wifi_dark = 2131231811;

  public static final int mz_titlebar_ic_window = 2131231812;

  public static final int mz_titlebar_ic_window_dark = 2131231813;

  public static final int mz_titlebar_ic_world = 2131231814;

  public static final int mz_titlebar_ic_world_dark = 2131231815;

  public static final int mz_titlebar_pic_user = 2131231816;

  /**
   * The search layout icons come in fours per kind (delete, search, voice): dark, dark_normal,
   * light, light_normal. The twelve fill 2131231817 to 2131231828 without a hole.
   */
  public static final int mz_titlebar_search_layout_ic_delete_dark = 2131231817;

  public static final int mz_titlebar_search_layout_ic_delete_dark_normal = 2131231818;

  public static final int mz_titlebar_search_layout_ic_delete_light = 2131231819;

  public static final int mz_titlebar_search_layout_ic_delete_light_normal = 2131231820;

  public static final int mz_titlebar_search_layout_ic_search_dark = 2131231821;

  public static final int mz_titlebar_search_layout_ic_search_dark_normal = 2131231822;

  public static final int mz_titlebar_search_layout_ic_search_light = 2131231823;

  public static final int mz_titlebar_search_layout_ic_search_light_normal = 2131231824;

  public static final int mz_titlebar_search_layout_ic_voice_dark = 2131231825;

  public static final int mz_titlebar_search_layout_ic_voice_dark_normal = 2131231826;

  public static final int mz_titlebar_search_layout_ic_voice_light = 2131231827;

  public static final int mz_titlebar_search_layout_ic_voice_light_normal = 2131231828;

  public static final int mz_titlebar_search_view_edittext_bg = 2131231829;

  public static final int mz_toast_frame = 2131231830;

  public static final int mz_topbar_background = 2131231831;

  public static final int mz_topbar_dropdown_ic_arrow = 2131231832;

  public static final int mz_topbar_shadow_light = 2131231833;

  /**
   * The vector check button drawables repeat the pair-then-hole pattern five times, from
   * false_normal (2131231834 and 2131231835, then 2131231836 skipped) to true_to_false (2131231846
   * and 2131231847, then 2131231848 skipped).
   */
  public static final int mz_vec_btn_checked_false_normal_color_blue = 2131231834;

  public static final int mz_vec_btn_checked_false_normal_color_firebrick = 2131231835;

  public static final int mz_vec_btn_checked_false_to_true_color_blue = 2131231837;

  public static final int mz_vec_btn_checked_false_to_true_color_firebrick = 2131231838;

  public static final int mz_vec_btn_checked_true_normal_color_blue = 2131231840;

  public static final int mz_vec_btn_checked_true_normal_color_firebrick = 2131231841;

  public static final int mz_vec_btn_checked_true_normal_disabled_color_blue = 2131231843;

  public static final int mz_vec_btn_checked_true_normal_disabled_color_firebrick = 2131231844;

  public static final int mz_vec_btn_checked_true_to_false_color_blue = 2131231846;

  public static final int mz_vec_btn_checked_true_to_false_color_firebrick = 2131231847;

  public static final int mz_white_action_bar_background = 2131231849;

  public static final int mzuc_stat_sys_update = 2131231850;

  public static final int navigation_empty_icon = 2131231851;

  /**
   * The same name is in StringIds with 2131755390, and network_fail likewise (2131231853 here,
   * 2131755391 there); code has to name the nested class to get the intended id.
   */
  public static final int network_execption = 2131231852;

  public static final int network_fail = 2131231853;

  /**
   * The notification_ drawables fill 2131231854 to 2131231864, and
   * notify_panel_notification_icon_bg follows at 2131231865.
   */
  public static final int notification_action_background = 2131231854;

  public static final int notification_bg = 2131231855;

  public static final int notification_bg_low = 2131231856;

  public static final int notification_bg_low_normal = 2131231857;

  public static final int notification_bg_low_pressed = 2131231858;

  public static final int notification_bg_normal = 2131231859;

  public static final int notification_bg_normal_pressed = 2131231860;

  public static final int notification_icon_background = 2131231861;

  public static final int notification_template_icon_bg = 2131231862;

  public static final int notification_template_icon_low_bg = 2131231863;

  public static final int notification_tile_bg = 2131231864;

  public static final int notify_panel_notification_icon_bg = 2131231865;

  /**
   * Two values are skipped before this field and two after it: notify_panel_notification_icon_bg
   * is 2131231865, this is 2131231868, and reflesh_off is 2131231871.
   */
  public static final int progress_horizontal = 2131231868;

  public static final int reflesh_off = 2131231871;

  public static final int reflesh_on = 2131231872;

  public static final int s_thumb = 2131231874;

  public static final int start_window_backgound = 2131231875;

  public static final int thumb = 2131231876;

  public static final int thumb_drawable = 2131231877;

  public static final int tooltip_frame_dark = 2131231878;

  public static final int tooltip_frame_light = 2131231879;

  /**
   * Last and largest id in DrawableIds, at 2131231880.
   */
  public static final int traffic_tab_indicator = 2131231880;

  }
  /**
   * Every value in this class lies between 2131755008 and 2131755495, above every DrawableIds
   * value. Unlike the other two classes, this one declares two blank finals, msg_empty_contact and
   * title_phone_recharge, which are set by the static block at its end. Every other field here is
   * a constant variable and may appear in a switch case label. Those two may not, and reading
   * either one triggers initialization of StringIds, which runs that block first.
   */
  public static final class StringIds {
  /**
   * The abc_ strings fill 2131755008 to 2131755036 without a hole, in text order of their names.
   */
  public static final int abc_action_bar_home_description = 2131755008;

  public static final int abc_action_bar_up_description = 2131755009;

  public static final int abc_action_menu_overflow_description = 2131755010;

  public static final int abc_action_mode_done = 2131755011;

  public static final int abc_activity_chooser_view_see_all = 2131755012;

  public static final int abc_activitychooserview_choose_application = 2131755013;

  public static final int abc_capital_off = 2131755014;

  public static final int abc_capital_on = 2131755015;

  /**
   * The thirteen abc_font_family_ strings fill 2131755016 to 2131755028's predecessor, 2131755027,
   * in text order of their suffixes (body_1, body_2, button, caption, display_1 to display_4,
   * headline, menu, subhead, title).
   */
  public static final int abc_font_family_body_1_material = 2131755016;

  public static final int abc_font_family_body_2_material = 2131755017;

  public static final int abc_font_family_button_material = 2131755018;

  public static final int abc_font_family_caption_material = 2131755019;

  public static final int abc_font_family_display_1_material = 2131755020;

  public static final int abc_font_family_display_2_material = 2131755021;

  public static final int abc_font_family_display_3_material = 2131755022;

  public static final int abc_font_family_display_4_material = 2131755023;

  public static final int abc_font_family_headline_material = 2131755024;

  public static final int abc_font_family_menu_material = 2131755025;

  public static final int abc_font_family_subhead_material = 2131755026;

  public static final int abc_font_family_title_material = 2131755027;

  public static final int abc_search_hint = 2131755028;

  public static final int abc_searchview_description_clear = 2131755029;

  public static final int abc_searchview_description_query = 2131755030;

  public static final int abc_searchview_description_search = 2131755031;

  public static final int abc_searchview_description_submit = 2131755032;

  public static final int abc_searchview_description_voice = 2131755033;

  public static final int abc_shareactionprovider_share_with = 2131755034;

  public static final int abc_shareactionprovider_share_with_application = 2131755035;

  public static final int abc_toolbar_collapse_description = 2131755036;

  /**
   * Twelve values are skipped after abc_toolbar_collapse_description (2131755036) before this
   * field at 2131755049, and one more (2131755050) before app_name.
   */
  public static final int alwaysUse = 2131755049;

  /**
   * app_name (2131755051) and mc_app_name (2131755144) are separate ids.
   */
  public static final int app_name = 2131755051;

  public static final int appbar_scrolling_view_behavior = 2131755052;

  public static final int bottom_sheet_behavior = 2131755057;

  public static final int character_counter_pattern = 2131755062;

  public static final int date_time_set = 2131755069;

  public static final int default_sans_serif = 2131755070;

  public static final int flyme_sans_serif_normal = 2131755085;

  /**
   * The hybrid_ strings fill 2131755129 to 2131755134 in text order: cancel, msg_loading,
   * network_error_to_refresh, no_network_to_setting, ok, setting_network.
   */
  public static final int hybrid_cancel = 2131755129;

  public static final int hybrid_msg_loading = 2131755130;

  public static final int hybrid_network_error_to_refresh = 2131755131;

  public static final int hybrid_no_network_to_setting = 2131755132;

  public static final int hybrid_ok = 2131755133;

  public static final int hybrid_setting_network = 2131755134;

  public static final int item_is_selected = 2131755136;

  public static final int mc_action_settings = 2131755141;

  /**
   * mc_allow (2131755142) and mc_alway_allow (2131755143) each have an mz_ counterpart at
   * 2131755277 and 2131755278; the four ids are all different.
   */
  public static final int mc_allow = 2131755142;

  public static final int mc_alway_allow = 2131755143;

  public static final int mc_app_name = 2131755144;

  public static final int mc_cancel = 2131755145;

  public static final int mc_cancel_button_text = 2131755146;

  public static final int mc_cancel_collected_message = 2131755147;

  public static final int mc_cancel_praised_message = 2131755148;

  public static final int mc_change_num = 2131755149;

  public static final int mc_collected_message = 2131755150;

  public static final int mc_custom_date_time_days_after = 2131755151;

  public static final int mc_custom_date_time_days_before = 2131755152;

  public static final int mc_custom_date_time_gregorian = 2131755153;

  public static final int mc_custom_date_time_hide_lunar = 2131755154;

  public static final int mc_custom_date_time_lunar = 2131755155;

  public static final int mc_custom_date_time_one_day_after = 2131755156;

  public static final int mc_custom_date_time_one_day_before = 2131755157;

  public static final int mc_custom_date_time_show_gregorian = 2131755158;

  public static final int mc_custom_date_time_show_lunar = 2131755159;

  public static final int mc_custom_date_time_today = 2131755160;

  /**
   * The mc_date_time_ strings (day 2131755161 to year 2131755167) include set, which the
   * mz_date_time_ strings lack. So a constant offset does not map one family onto the other: mc
   * day to mz day is +119, but mc year to mz year is +118.
   */
  public static final int mc_date_time_day = 2131755161;

  public static final int mc_date_time_hour = 2131755162;

  public static final int mc_date_time_min = 2131755163;

  public static final int mc_date_time_month = 2131755164;

  public static final int mc_date_time_sec = 2131755165;

  public static final int mc_date_time_set = 2131755166;

  public static final int mc_date_time_year = 2131755167;

  public static final int mc_description_target_answer = 2131755168;

  public static final int mc_description_target_decline = 2131755169;

  public static final int mc_disable = 2131755170;

  public static final int mc_downloading_patch_prefix = 2131755171;

  public static final int mc_downloading_prefix = 2131755172;

  public static final int mc_enhanceseekbar = 2131755173;

  public static final int mc_every_day = 2131755174;

  /**
   * Weekday names are in text order, not calendar order: friday 2131755175, monday 2131755188,
   * saturday 2131755243, sunday 2131755256, thursday 2131755257, tuesday 2131755260, wednesday
   * 2131755265. A day index cannot be turned into an id by arithmetic; map each day by name.
   */
  public static final int mc_friday = 2131755175;

  /**
   * mc_go_Refreshing (2131755176) and ptr_go_Refreshing (2131755456) are separate ids, as are the
   * matching is_Refreshing, last_refresh and pull_refresh strings in the two families.
   */
  public static final int mc_go_Refreshing = 2131755176;

  public static final int mc_hello_world = 2131755177;

  public static final int mc_hour = 2131755178;

  public static final int mc_is_Refreshing = 2131755179;

  /**
   * The last refresh strings take 2131755180 to 2131755184 in text order: the base string, then
   * hour, just_now, minute and second.
   */
  public static final int mc_last_refresh = 2131755180;

  public static final int mc_last_refresh_hour = 2131755181;

  public static final int mc_last_refresh_just_now = 2131755182;

  public static final int mc_last_refresh_minute = 2131755183;

  public static final int mc_last_refresh_second = 2131755184;

  public static final int mc_loading_animation_alert = 2131755185;

  public static final int mc_loading_view_text = 2131755186;

  public static final int mc_minute = 2131755187;

  public static final int mc_monday = 2131755188;

  public static final int mc_never = 2131755189;

  /**
   * Each mc_pattern_ string with a time has a _12 twin at the next value, for example hour_minute
   * 2131755193 and hour_minute_12 2131755194, and year_month_day_hour_minute 2131755207 and its
   * _12 at 2131755208. The run fills 2131755190 to 2131755209 without a hole.
   */
  public static final int mc_pattern_a_hour_before = 2131755190;

  public static final int mc_pattern_a_minute_before = 2131755191;

  public static final int mc_pattern_hour_before = 2131755192;

  public static final int mc_pattern_hour_minute = 2131755193;

  public static final int mc_pattern_hour_minute_12 = 2131755194;

  public static final int mc_pattern_minute_before = 2131755195;

  public static final int mc_pattern_month_day = 2131755196;

  public static final int mc_pattern_month_day_hour_minute = 2131755197;

  public static final int mc_pattern_month_day_hour_minute_12 = 2131755198;

  public static final int mc_pattern_today = 2131755199;

  public static final int mc_pattern_week = 2131755200;

  public static final int mc_pattern_week_hour_minute = 2131755201;

  public static final int mc_pattern_week_hour_minute_12 = 2131755202;

  public static final int mc_pattern_week_month_day_hour_minute = 2131755203;

  public static final int mc_pattern_week_month_day_hour_minute_12 = 2131755204;

  public static final int mc_pattern_year_month = 2131755205;

  public static final int mc_pattern_year_month_day = 2131755206;

  public static final int mc_pattern_year_month_day_hour_minute = 2131755207;

  public static final int mc_pattern_year_month_day_hour_minute_12 = 2131755208;

  public static final int mc_pattern_yesterday = 2131755209;

  public static final int mc_permission_apply = 2131755210;

  public static final int mc_permission_message_content = 2131755211;

  /**
   * The mc_pm_ strings take 2131755212 to 2131755239 (28 values), and the mz_pm_ strings with the
   * same suffixes take 2131755306 to 2131755333 in the same order. Each mz_pm_ id is therefore its
   * mc_pm_ twin plus 94, for example mc_pm_wlan 2131755239 and mz_pm_wlan 2131755333. This follows
   * from the current declarations and is not something callers should compute.
   */
  public static final int mc_pm_allow_check_app = 2131755212;

  public static final int mc_pm_allow_dialog_push = 2131755213;

  public static final int mc_pm_bluetooth = 2131755214;

  public static final int mc_pm_call = 2131755215;

  public static final int mc_pm_call_log = 2131755216;

  public static final int mc_pm_camera = 2131755217;

  public static final int mc_pm_close = 2131755218;

  public static final int mc_pm_contacts = 2131755219;

  public static final int mc_pm_dialog_push = 2131755220;

  public static final int mc_pm_dlg_cancel = 2131755221;

  public static final int mc_pm_dlg_ok = 2131755222;

  public static final int mc_pm_location = 2131755223;

  public static final int mc_pm_network = 2131755224;

  public static final int mc_pm_nfc = 2131755225;

  public static final int mc_pm_not_allow_check_app = 2131755226;

  public static final int mc_pm_not_allow_dialog_push = 2131755227;

  public static final int mc_pm_online_intenert = 2131755228;

  public static final int mc_pm_open = 2131755229;

  public static final int mc_pm_r_mms = 2131755230;

  public static final int mc_pm_r_sms = 2131755231;

  public static final int mc_pm_recordaudio_local = 2131755232;

  public static final int mc_pm_recordaudio_phone = 2131755233;

  public static final int mc_pm_s_mms = 2131755234;

  public static final int mc_pm_s_sms = 2131755235;

  public static final int mc_pm_set_bluetooth_on = 2131755236;

  public static final int mc_pm_set_gprs_on = 2131755237;

  public static final int mc_pm_set_wifi_on = 2131755238;

  public static final int mc_pm_wlan = 2131755239;

  public static final int mc_praised_message = 2131755240;

  public static final int mc_pull_refresh = 2131755241;

  public static final int mc_reject = 2131755242;

  public static final int mc_saturday = 2131755243;

  public static final int mc_search = 2131755244;

  public static final int mc_search_button_text = 2131755245;

  public static final int mc_search_icon = 2131755246;

  public static final int mc_search_icon_input_clear = 2131755247;

  public static final int mc_search_text = 2131755248;

  public static final int mc_search_view_container_transition_name = 2131755249;

  public static final int mc_search_view_share_element_name = 2131755250;

  public static final int mc_search_view_toolbar_transition_name = 2131755251;

  public static final int mc_second = 2131755252;

  public static final int mc_selectionbutton_all = 2131755253;

  public static final int mc_simple_pattern_month_day = 2131755254;

  public static final int mc_simple_pattern_year_month_day = 2131755255;

  public static final int mc_sunday = 2131755256;

  public static final int mc_thursday = 2131755257;

  public static final int mc_time_picker_dialog_title = 2131755258;

  public static final int mc_time_picker_leap = 2131755259;

  public static final int mc_tuesday = 2131755260;

  public static final int mc_updating_prefix = 2131755261;

  public static final int mc_value_checked = 2131755262;

  public static final int mc_value_not_checked = 2131755263;

  public static final int mc_voice_icon = 2131755264;

  public static final int mc_wednesday = 2131755265;

  public static final int mc_weekend = 2131755266;

  public static final int mc_working_day = 2131755267;

  public static final int mc_yes = 2131755268;

  /**
   * One value, 2131755269, is skipped after mc_yes (2131755268) before this field at 2131755270.
   */
  public static final int more_item_label = 2131755270;

  /**
   * A blank final, not a constant variable: its value, 2131755271, is assigned in the static block
   * below. The compiler does not copy it into callers, so each read goes to this field at run time
   * and triggers initialization of StringIds. It cannot be used as a switch case label. In the
   * rising sequence it sits between more_item_label (2131755270) and
   * mz_action_bar_multi_choice_cancel (2131755273), with 2131755272 unnamed.
   */
  public static final int msg_empty_contact;

  /**
   * The four multi-choice action bar strings fill 2131755273 to 2131755276.
   */
  public static final int mz_action_bar_multi_choice_cancel = 2131755273;

  public static final int mz_action_bar_multi_choice_select_all = 2131755274;

  public static final int mz_action_bar_multi_choice_select_all_cancel = 2131755275;

  public static final int mz_action_bar_multi_choice_title = 2131755276;

  public static final int mz_allow = 2131755277;

  public static final int mz_alway_allow = 2131755278;

  public static final int mz_appbar_scrolling_view_behavior = 2131755279;

  /**
   * The mz_date_time_ strings fill 2131755280 to 2131755285 with no set entry, unlike the
   * mc_date_time_ strings, so their offset from the mc_ family differs from field to field.
   */
  public static final int mz_date_time_day = 2131755280;

  public static final int mz_date_time_hour = 2131755281;

  public static final int mz_date_time_min = 2131755282;

  public static final int mz_date_time_month = 2131755283;

  public static final int mz_date_time_sec = 2131755284;

  public static final int mz_date_time_year = 2131755285;

  public static final int mz_network_unavailable_hint = 2131755286;

  /**
   * The mz_permission_ strings leave holes: 2131755295 between inform and message_content, and
   * 2131755299 between policy_description and title_supplement.
   */
  public static final int mz_permission_agree = 2131755287;

  public static final int mz_permission_allow = 2131755288;

  public static final int mz_permission_almost_deny = 2131755289;

  public static final int mz_permission_always_allow = 2131755290;

  public static final int mz_permission_apply = 2131755291;

  public static final int mz_permission_deny = 2131755292;

  public static final int mz_permission_disagree = 2131755293;

  public static final int mz_permission_inform = 2131755294;

  public static final int mz_permission_message_content = 2131755296;

  public static final int mz_permission_message_supplement = 2131755297;

  public static final int mz_permission_policy_description = 2131755298;

  public static final int mz_permission_title_supplement = 2131755300;

  public static final int mz_permission_title_terms = 2131755301;

  public static final int mz_permissiongroup_name_bluetooth = 2131755302;

  public static final int mz_permissiongroup_name_change_network = 2131755303;

  public static final int mz_permissiongroup_name_net = 2131755304;

  public static final int mz_permissiongroup_name_other = 2131755305;

  /**
   * The twin of mc_pm_allow_check_app (2131755212), at that value plus 94; the same offset holds
   * for each of the 28 mz_pm_ strings in this run.
   */
  public static final int mz_pm_allow_check_app = 2131755306;

  public static final int mz_pm_allow_dialog_push = 2131755307;

  public static final int mz_pm_bluetooth = 2131755308;

  public static final int mz_pm_call = 2131755309;

  public static final int mz_pm_call_log = 2131755310;

  public static final int mz_pm_camera = 2131755311;

  public static final int mz_pm_close = 2131755312;

  public static final int mz_pm_contacts = 2131755313;

  public static final int mz_pm_dialog_push = 2131755314;

  public static final int mz_pm_dlg_cancel = 2131755315;

  public static final int mz_pm_dlg_ok = 2131755316;

  public static final int mz_pm_location = 2131755317;

  public static final int mz_pm_network = 2131755318;

  public static final int mz_pm_nfc = 2131755319;

  public static final int mz_pm_not_allow_check_app = 2131755320;

  public static final int mz_pm_not_allow_dialog_push = 2131755321;

  public static final int mz_pm_online_intenert = 2131755322;

  public static final int mz_pm_open = 2131755323;

  public static final int mz_pm_r_mms = 2131755324;

  public static final int mz_pm_r_sms = 2131755325;

  public static final int mz_pm_recordaudio_local = 2131755326;

  public static final int mz_pm_recordaudio_phone = 2131755327;

  public static final int mz_pm_s_mms = 2131755328;

  public static final int mz_pm_s_sms = 2131755329;

  public static final int mz_pm_set_bluetooth_on = 2131755330;

  public static final int mz_pm_set_gprs_on = 2131755331;

  public static final int mz_pm_set_wifi_on = 2131755332;

  public static final int mz_pm_wlan = 2131755333;

  public static final int mz_privacy_policy = 2131755334;

  public static final int mz_reject = 2131755335;

  public static final int mz_specific_permission_allow = 2131755336;

  public static final int mz_specific_permission_deny = 2131755337;

  public static final int mz_user_agreement = 2131755338;

  public static final int mz_wif_setting_dialog_message = 2131755339;

  public static final int mz_wif_setting_dialog_set = 2131755340;

  /**
   * The mzuc_ strings run from 2131755342 to 2131755387, with two holes: thirteen values after
   * mzuc_installing (2131755358) before mzuc_notification_message_s at 2131755372, and one
   * (2131755381) between update_immediately and update_later.
   */
  public static final int mzuc_cancel = 2131755342;

  public static final int mzuc_cancel_download = 2131755343;

  public static final int mzuc_cancel_install = 2131755344;

  public static final int mzuc_delete = 2131755345;

  public static final int mzuc_download = 2131755346;

  public static final int mzuc_download_fail = 2131755347;

  public static final int mzuc_download_finish_install = 2131755348;

  public static final int mzuc_download_finish_s = 2131755349;

  public static final int mzuc_download_progress_desc_s = 2131755350;

  public static final int mzuc_downloading = 2131755351;

  public static final int mzuc_file_size_s = 2131755352;

  public static final int mzuc_found_update_s = 2131755353;

  public static final int mzuc_install_cancel_tip = 2131755354;

  public static final int mzuc_install_fail = 2131755355;

  public static final int mzuc_install_immediately = 2131755356;

  public static final int mzuc_install_later = 2131755357;

  public static final int mzuc_installing = 2131755358;

  public static final int mzuc_notification_message_s = 2131755372;

  public static final int mzuc_ok = 2131755373;

  public static final int mzuc_reboot_update_now = 2131755374;

  public static final int mzuc_retry = 2131755375;

  public static final int mzuc_skip_version = 2131755376;

  public static final int mzuc_skip_warn_tip = 2131755377;

  public static final int mzuc_update_finish = 2131755378;

  public static final int mzuc_update_finish_format = 2131755379;

  public static final int mzuc_update_immediately = 2131755380;

  public static final int mzuc_update_later = 2131755382;

  public static final int mzuc_update_mobile_network = 2131755383;

  public static final int mzuc_update_msg_title_s = 2131755384;

  public static final int mzuc_update_title_s = 2131755385;

  public static final int mzuc_wait_tip = 2131755386;

  public static final int mzuc_warn_later = 2131755387;

  /**
   * The same name is in DrawableIds with 2131231852; network_fail likewise differs between the two
   * classes.
   */
  public static final int network_execption = 2131755390;

  public static final int network_fail = 2131755391;

  /**
   * Fifty values are skipped after network_fail (2131755391) before this field at 2131755442.
   */
  public static final int password_toggle_content_description = 2131755442;

  public static final int path_password_eye = 2131755443;

  public static final int path_password_eye_mask_strike_through = 2131755444;

  public static final int path_password_eye_mask_visible = 2131755445;

  public static final int path_password_strike_through = 2131755446;

  /**
   * The ptr_ strings fill 2131755456 to 2131755464, separate from the mc_ refresh strings with the
   * same suffixes.
   */
  public static final int ptr_go_Refreshing = 2131755456;

  public static final int ptr_is_Refreshing = 2131755457;

  public static final int ptr_label = 2131755458;

  public static final int ptr_last_refresh = 2131755459;

  public static final int ptr_last_refresh_hour = 2131755460;

  public static final int ptr_last_refresh_just_now = 2131755461;

  public static final int ptr_last_refresh_minute = 2131755462;

  public static final int ptr_last_refresh_second = 2131755463;

  public static final int ptr_pull_refresh = 2131755464;

  /**
   * Seven values are skipped after ptr_pull_refresh (2131755464) before this field at 2131755472.
   */
  public static final int retry = 2131755472;

  public static final int search_menu_title = 2131755475;

  public static final int set_network = 2131755478;

  public static final int status_bar_notification_info_overflow = 2131755479;

  /**
   * The title_ strings fill 2131755492 to 2131755495: buy_data, buy_tel, mz_card, and
   * title_phone_recharge, which gets its value in the static block.
   */
  public static final int title_buy_data = 2131755492;

  public static final int title_buy_tel = 2131755493;

  public static final int title_mz_card = 2131755494;

  /**
   * A blank final like msg_empty_contact. It holds the largest id in this class, 2131755495, one
   * above title_mz_card. It is not a compile-time constant, so it cannot be a switch case label,
   * and reading it first initializes StringIds.
   */
  public static final int title_phone_recharge;

  static {
    // This block runs once, when StringIds is initialized, and completes before any read of the
    // two blank finals returns. It is their only assignment. Java requires a blank static final to
    // be definitely assigned exactly once, so deleting either line, or assigning either field a
    // second time, fails to compile. The two assignments are independent, so their order does not
    // matter.
    msg_empty_contact = 2131755271;
    // Assigns 2131755495, the largest value in StringIds; title_mz_card is 2131755494, so this
    // continues the rising sequence without a hole.
    title_phone_recharge = 2131755495;
  }

}
}
