package it.zalvora.axemas;

public final class R {

    public static final class attr {
    }
    public static final class color {
        public static final int background_overlay=0x7f060000;
        public static final int black=0x7f060001;
        public static final int com_facebook_blue=0x7f060002;
        public static final int com_facebook_likeboxcountview_border_color=0x7f06000b;
        public static final int com_facebook_likeboxcountview_text_color=0x7f06000c;
        public static final int com_facebook_likeview_text_color=0x7f06000d;
        public static final int transparent=0x7f060019;
        public static final int white=0x7f060027;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int com_facebook_likeboxcountview_border_radius=0x7f080002;
        public static final int com_facebook_likeboxcountview_border_width=0x7f080003;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f080004;
        public static final int com_facebook_likeboxcountview_caret_width=0x7f080005;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f080006;
        public static final int com_facebook_likeboxcountview_text_size=0x7f080007;
        public static final int com_facebook_likeview_edge_padding=0x7f080008;
        public static final int com_facebook_likeview_internal_padding=0x7f080009;
        public static final int com_facebook_likeview_text_size=0x7f08000a;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f08000b;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f08000c;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f08000d;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f080014;
    }
    public static final class drawable {
        public static final int com_facebook_button_like_background=0x7f020004;
        public static final int com_facebook_button_like_icon_selected=0x7f020005;
        public static final int com_facebook_close=0x7f020009;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02000a;
        public static final int com_facebook_profile_picture_blank_square=0x7f02000b;
        public static final int com_facebook_tooltip_black_background=0x7f02000c;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f02000d;
        public static final int com_facebook_tooltip_black_topnub=0x7f02000e;
        public static final int com_facebook_tooltip_black_xout=0x7f02000f;
        public static final int com_facebook_tooltip_blue_background=0x7f020010;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020011;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020012;
        public static final int com_facebook_tooltip_blue_xout=0x7f020013;
    }
    public static final class id {
        public static final int action_bar_button=0x7f070030;
        public static final int action_bar_title=0x7f070031;
        public static final int animation_layout=0x7f07002b;
        public static final int animation_layout_content=0x7f070029;
        public static final int animation_layout_sidebar=0x7f07002a;
        public static final int bottom=0x7f07001e;
        public static final int box_count=0x7f07001d;
        public static final int button=0x7f07001c;
        public static final int center=0x7f070021;
        public static final int com_facebook_body_frame=0x7f070034;
        public static final int com_facebook_button_xout=0x7f070036;
        public static final int com_facebook_login_activity_progress_bar=0x7f070033;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f070038;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f070037;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f070035;
        public static final int currentSection=0x7f07002e;
        public static final int inline=0x7f07001f;
        public static final int large=0x7f070028;
        public static final int left=0x7f070022;
        public static final int normal=0x7f070004;
        public static final int right=0x7f070023;
        public static final int sidebarSection=0x7f07002c;
        public static final int small=0x7f070027;
        public static final int standard=0x7f07001b;
        public static final int tabs=0x7f07002d;
        public static final int top=0x7f070020;
        public static final int transparency_layer=0x7f07002f;
    }
    public static final class layout {
        public static final int activity_with_sidebar_axm=0x7f030000;
        public static final int axemas_action_bar=0x7f030001;
        public static final int com_facebook_tooltip_bubble=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050003;
        public static final int com_facebook_image_download_unknown_error=0x7f050005;
        public static final int com_facebook_internet_permission_error_message=0x7f050006;
        public static final int com_facebook_internet_permission_error_title=0x7f050007;
        public static final int com_facebook_like_button_liked=0x7f050008;
        public static final int com_facebook_like_button_not_liked=0x7f050009;
        public static final int com_facebook_loading=0x7f05000a;
        public static final int com_facebook_loginview_cancel_action=0x7f05000b;
        public static final int com_facebook_loginview_log_in_button=0x7f05000c;
        public static final int com_facebook_loginview_log_out_action=0x7f05000e;
        public static final int com_facebook_loginview_log_out_button=0x7f05000f;
        public static final int com_facebook_loginview_logged_in_as=0x7f050010;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f050011;
        public static final int com_facebook_tooltip_default=0x7f050014;
        public static final int dialog_close_button=0x7f050038;
        public static final int dialog_no_connection_text=0x7f050039;
        public static final int dialog_no_connection_title=0x7f05003a;
        public static final int press_again_to_exit=0x7f050042;
        public static final int title_activity_section=0x7f050045;
    }
    public static final class style {
        public static final int AlertDialogCustom=0x7f0a0000;
        public static final int AlertDialogTheme=0x7f0a0001;
        public static final int AppTheme=0x7f0a0002;
        public static final int CustomAlertDialogStyle=0x7f0a0003;
        public static final int CustomProgressAlertDialogStyle=0x7f0a0004;
        public static final int CustomShareDialogStyle=0x7f0a0005;
        public static final int ProgressDialogTheme=0x7f0a0014;
        public static final int com_facebook_loginview_default_style=0x7f0a001e;
        public static final int com_facebook_loginview_silver_style=0x7f0a001f;
        public static final int tooltip_bubble_text=0x7f0a0020;
    }
    public static final class styleable {
        public static final int[] com_facebook_like_view=new int[] { 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b };
        public static final int[] com_facebook_login_view=new int[] { 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f };
        public static final int[] com_facebook_profile_picture_view=new int[] { 0x7f010030, 0x7f010031 };
    }
}
