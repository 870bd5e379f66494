package com.facebook.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
        public static final int buttonSize = 2130903117;
        public static final int circleCrop = 2130903125;
        public static final int colorScheme = 2130903142;
        public static final int fastScrollEnabled = 2130903198;
        public static final int fastScrollHorizontalThumbDrawable = 2130903199;
        public static final int fastScrollHorizontalTrackDrawable = 2130903200;
        public static final int fastScrollVerticalThumbDrawable = 2130903201;
        public static final int fastScrollVerticalTrackDrawable = 2130903202;
        public static final int font = 2130903203;
        public static final int fontProviderAuthority = 2130903205;
        public static final int fontProviderCerts = 2130903206;
        public static final int fontProviderFetchStrategy = 2130903207;
        public static final int fontProviderFetchTimeout = 2130903208;
        public static final int fontProviderPackage = 2130903209;
        public static final int fontProviderQuery = 2130903210;
        public static final int fontStyle = 2130903211;
        public static final int fontWeight = 2130903212;
        public static final int imageAspectRatio = 2130903228;
        public static final int imageAspectRatioAdjust = 2130903229;
        public static final int layoutManager = 2130903242;
        public static final int reverseLayout = 2130903351;
        public static final int scopeUris = 2130903353;
        public static final int spanCount = 2130903367;
        public static final int stackFromEnd = 2130903373;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034156;
        public static final int common_google_signin_btn_text_dark_default = 2131034157;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034158;
        public static final int common_google_signin_btn_text_dark_focused = 2131034159;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034160;
        public static final int common_google_signin_btn_text_light = 2131034161;
        public static final int common_google_signin_btn_text_light_default = 2131034162;
        public static final int common_google_signin_btn_text_light_disabled = 2131034163;
        public static final int common_google_signin_btn_text_light_focused = 2131034164;
        public static final int common_google_signin_btn_text_light_pressed = 2131034165;
        public static final int notification_action_color_filter = 2131034203;
        public static final int notification_icon_bg_color = 2131034204;
        public static final int notification_material_background_media_default_color = 2131034205;
        public static final int primary_text_default_material_dark = 2131034210;
        public static final int ripple_material_light = 2131034215;
        public static final int secondary_text_default_material_dark = 2131034218;
        public static final int secondary_text_default_material_light = 2131034219;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099726;
        public static final int compat_button_inset_vertical_material = 2131099727;
        public static final int compat_button_padding_horizontal_material = 2131099728;
        public static final int compat_button_padding_vertical_material = 2131099729;
        public static final int compat_control_corner_material = 2131099730;
        public static final int fastscroll_default_thickness = 2131099772;
        public static final int fastscroll_margin = 2131099773;
        public static final int fastscroll_minimum_range = 2131099774;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099786;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099787;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099788;
        public static final int notification_action_icon_size = 2131099789;
        public static final int notification_action_text_size = 2131099790;
        public static final int notification_big_circle_margin = 2131099791;
        public static final int notification_content_margin_start = 2131099792;
        public static final int notification_large_icon_height = 2131099793;
        public static final int notification_large_icon_width = 2131099794;
        public static final int notification_main_column_padding_top = 2131099795;
        public static final int notification_media_narrow_margin = 2131099796;
        public static final int notification_right_icon_size = 2131099797;
        public static final int notification_right_side_padding_top = 2131099798;
        public static final int notification_small_icon_background_padding = 2131099799;
        public static final int notification_small_icon_size_as_large = 2131099800;
        public static final int notification_subtext_size = 2131099801;
        public static final int notification_top_pad = 2131099802;
        public static final int notification_top_pad_large_text = 2131099803;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165276;
        public static final int common_google_signin_btn_icon_dark = 2131165277;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165278;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165279;
        public static final int common_google_signin_btn_icon_light = 2131165282;
        public static final int common_google_signin_btn_icon_light_focused = 2131165283;
        public static final int common_google_signin_btn_icon_light_normal = 2131165284;
        public static final int common_google_signin_btn_text_dark = 2131165286;
        public static final int common_google_signin_btn_text_dark_focused = 2131165287;
        public static final int common_google_signin_btn_text_dark_normal = 2131165288;
        public static final int common_google_signin_btn_text_light = 2131165291;
        public static final int common_google_signin_btn_text_light_focused = 2131165292;
        public static final int common_google_signin_btn_text_light_normal = 2131165293;
        public static final int notification_action_background = 2131165335;
        public static final int notification_bg = 2131165336;
        public static final int notification_bg_low = 2131165337;
        public static final int notification_bg_low_normal = 2131165338;
        public static final int notification_bg_low_pressed = 2131165339;
        public static final int notification_bg_normal = 2131165340;
        public static final int notification_bg_normal_pressed = 2131165341;
        public static final int notification_icon_background = 2131165342;
        public static final int notification_template_icon_bg = 2131165343;
        public static final int notification_template_icon_low_bg = 2131165344;
        public static final int notification_tile_bg = 2131165345;
        public static final int notify_panel_notification_icon_bg = 2131165346;
    }

    public static final class id {
        public static final int action0 = 2131230746;
        public static final int action_container = 2131230756;
        public static final int action_divider = 2131230758;
        public static final int action_image = 2131230760;
        public static final int action_text = 2131230770;
        public static final int actions = 2131230772;
        public static final int adjust_height = 2131230775;
        public static final int adjust_width = 2131230776;
        public static final int async = 2131230784;
        public static final int auto = 2131230785;
        public static final int blocking = 2131230795;
        public static final int cancel_action = 2131230806;
        public static final int center = 2131230807;
        public static final int chronometer = 2131230817;
        public static final int dark = 2131230847;
        public static final int end_padder = 2131230866;
        public static final int forever = 2131230887;
        public static final int icon = 2131230892;
        public static final int icon_group = 2131230893;
        public static final int icon_only = 2131230894;
        public static final int info = 2131230900;
        public static final int italic = 2131230903;
        public static final int item_touch_helper_previous_elevation = 2131230906;
        public static final int light = 2131230910;
        public static final int line1 = 2131230911;
        public static final int line3 = 2131230912;
        public static final int media_actions = 2131230919;
        public static final int none = 2131230928;
        public static final int normal = 2131230929;
        public static final int notification_background = 2131230931;
        public static final int notification_main_column = 2131230932;
        public static final int notification_main_column_container = 2131230933;
        public static final int radio = 2131230950;
        public static final int right_icon = 2131230959;
        public static final int right_side = 2131230960;
        public static final int standard = 2131231015;
        public static final int status_bar_latest_event_content = 2131231017;
        public static final int text = 2131231025;
        public static final int text2 = 2131231026;
        public static final int time = 2131231040;
        public static final int title = 2131231041;
        public static final int toolbar = 2131231044;
        public static final int wide = 2131231064;
        public static final int wrap_content = 2131231067;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296263;
        public static final int status_bar_notification_info_maxnum = 2131296268;
    }

    public static final class layout {
        public static final int notification_action = 2131361862;
        public static final int notification_action_tombstone = 2131361863;
        public static final int notification_media_action = 2131361864;
        public static final int notification_media_cancel_action = 2131361865;
        public static final int notification_template_big_media = 2131361866;
        public static final int notification_template_big_media_custom = 2131361867;
        public static final int notification_template_big_media_narrow = 2131361868;
        public static final int notification_template_big_media_narrow_custom = 2131361869;
        public static final int notification_template_custom_big = 2131361870;
        public static final int notification_template_icon_group = 2131361871;
        public static final int notification_template_lines_media = 2131361872;
        public static final int notification_template_media = 2131361873;
        public static final int notification_template_media_custom = 2131361874;
        public static final int notification_template_part_chronometer = 2131361875;
        public static final int notification_template_part_time = 2131361876;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131558470;
        public static final int common_google_play_services_enable_text = 2131558471;
        public static final int common_google_play_services_enable_title = 2131558472;
        public static final int common_google_play_services_install_button = 2131558473;
        public static final int common_google_play_services_install_text = 2131558474;
        public static final int common_google_play_services_install_title = 2131558475;
        public static final int common_google_play_services_notification_ticker = 2131558477;
        public static final int common_google_play_services_unknown_issue = 2131558478;
        public static final int common_google_play_services_unsupported_text = 2131558479;
        public static final int common_google_play_services_update_button = 2131558480;
        public static final int common_google_play_services_update_text = 2131558481;
        public static final int common_google_play_services_update_title = 2131558482;
        public static final int common_google_play_services_updating_text = 2131558483;
        public static final int common_google_play_services_wear_update_text = 2131558484;
        public static final int common_open_on_phone = 2131558485;
        public static final int common_signin_button_text = 2131558486;
        public static final int common_signin_button_text_long = 2131558487;
        public static final int status_bar_notification_info_overflow = 2131558645;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624182;
        public static final int TextAppearance_Compat_Notification_Info = 2131624183;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624184;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624185;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624186;
        public static final int TextAppearance_Compat_Notification_Media = 2131624187;
        public static final int TextAppearance_Compat_Notification_Time = 2131624188;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624189;
        public static final int TextAppearance_Compat_Notification_Title = 2131624190;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624191;
        public static final int Theme_IAPTheme = 2131624229;
        public static final int Widget_Compat_NotificationActionContainer = 2131624309;
        public static final int Widget_Compat_NotificationActionText = 2131624310;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130903074, 2130903075, 2130903076};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = new int[]{2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903203, 2130903211, 2130903212};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = new int[]{2130903125, 2130903228, 2130903229};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903242, 2130903351, 2130903367, 2130903373};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] SignInButton = new int[]{2130903117, 2130903142, 2130903353};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
