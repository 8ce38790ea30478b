package com.galrazo.viewlibrary;

public final class R {
    public static final class anim {
        /** Slide in from the bottom of the screen */
        public static final int slide_in_from_bottom=0x7f040005;
        /** Slide in from the top of the screen */
        public static final int slide_in_from_top=0x7f040006;
        /** Slide out to the bottom of the screen */
        public static final int slide_out_to_bottom=0x7f040007;
        /** Slide out to the top of the screen */
        public static final int slide_out_to_top=0x7f040008;
    }
    public static final class attr {
        /**  A drawable to use as the background of the Refreshable View 
         */
        public static final int ptrRefreshableViewBackground=0x7f010000;
        /**  A drawable to use as the background of the Header and Footer Loading Views 
         */
        public static final int ptrHeaderBackground=0x7f010001;
        /**  Text Color of Header/Footer Loading Views 
         */
        public static final int ptrHeaderTextColor=0x7f010002;
        /**  Text Color of the 'Last Updates' view 
         */
        public static final int ptrHeaderSubTextColor=0x7f010003;
        /**  Mode of Pull-to-Refresh that should be used 
         */
        public static final int ptrMode=0x7f010004;
        /**  Whether the Indicator overlay(s) should be used 
         */
        public static final int ptrShowIndicator=0x7f010005;
        /**  Drawable to use as Loading Indicator. Changes both Header and Footer. 
         */
        public static final int ptrDrawable=0x7f010006;
        /**  Drawable to use as Loading Indicator in the Header View. Overrides value set in ptrDrawable. 
         */
        public static final int ptrDrawableStart=0x7f010007;
        /**  Drawable to use as Loading Indicator in the Footer View. Overrides value set in ptrDrawable. 
         */
        public static final int ptrDrawableEnd=0x7f010008;
        /**  Whether Android's built-in Over Scroll should be utilised for Pull-to-Refresh. 
         */
        public static final int ptrOverScroll=0x7f010009;
        /**  Base text color, typeface, size, and style for Header and Footer Loading Views 
         */
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        /**  Base text color, typeface, size, and style for Header and Footer Loading Views' Sub Header 
         */
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
        /**  Base Animation Style to use for showing the Loading Layout. */
        public static final int ptrAnimationStyle=0x7f01000c;
        /** Whether Pull-to-Refresh will be allowed when Refreshing */
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        /** Whether ListView's in-built EmptyView support is enabled. */
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        /** Whether the drawable should be rotated when the View is being Pulled */
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        /** A drawable used as the adapter view's listview background */
        public static final int ptrAdapterViewBackground=0x7f010010;
        /** A drawable to use as the Top Loading Indicator. Changes only Header. */
        public static final int ptrDrawableTop=0x7f010011;
        /** A drawable to use as the Bottom Loading Indicator. Changes only Footer. */
        public static final int ptrDrawableBottom=0x7f010012;
        public static final int headerView=0x7f010028;
        public static final int contentView=0x7f010029;
        public static final int zoomView=0x7f01002a;
        public static final int isHeaderParallax=0x7f01002b;
        public static final int topSpace=0x7f01002c;
        public static final int weight=0x7f01002d;
        public static final int bottomSpace=0x7f01002e;
        public static final int bottomLayoutSpace=0x7f01002f;
        public static final int animationDuration=0x7f010030;
        public static final int content=0x7f010031;
        public static final int inner_img=0x7f010032;
        public static final int inner_img_diameter=0x7f010033;
        public static final int inner_circle_diameter=0x7f010034;
        public static final int moving_ball_diameter=0x7f010035;
        public static final int outer_circle_color=0x7f010036;
        public static final int inner_circle_color=0x7f010037;
        public static final int moving_ball_color=0x7f010038;
        public static final int moving_ball_speed=0x7f010039;
        public static final int animationVelocity=0x7f010021;
        public static final int insetLeft=0x7f010024;
        public static final int insetRight=0x7f010025;
        public static final int insetTop=0x7f010026;
        public static final int insetBottom=0x7f010027;
        public static final int radius=0x7f010022;
        public static final int measureFactor=0x7f010023;
        public static final int thumbPressedColor=0x7f010020;
        public static final int thumbColor=0x7f01001f;
        public static final int offColor=0x7f01001e;
        public static final int onColor=0x7f01001d;
        public static final int thumb_height=0x7f01001c;
        public static final int thumb_width=0x7f01001b;
        public static final int thumb_marginRight=0x7f01001a;
        public static final int thumb_marginLeft=0x7f010019;
        public static final int thumb_marginBottom=0x7f010018;
        public static final int thumb_marginTop=0x7f010017;
        public static final int thumb_margin=0x7f010016;
        public static final int thumbDrawable=0x7f010015;
        public static final int offDrawable=0x7f010014;
        public static final int onDrawable=0x7f010013;
    }
    public static final class color {
        public static final int white_color=0x7f080000;
        public static final int black_color=0x7f080001;
        public static final int blue_color=0x7f080002;
        public static final int gray_color=0x7f080003;
        public static final int green_color=0x7f080004;
        public static final int red_color=0x7f080005;
    }
    public static final class dimen {
        public static final int indicator_right_padding=0x7f090000;
        public static final int indicator_corner_radius=0x7f090001;
        public static final int indicator_internal_padding=0x7f090002;
        public static final int header_footer_left_right_padding=0x7f090003;
        public static final int header_footer_top_bottom_padding=0x7f090004;
    }
    public static final class drawable {
        public static final int default_ptr_flip=0x7f02019b;
        public static final int default_ptr_rotate=0x7f02019c;
        public static final int ic_launcher=0x7f020259;
        public static final int indicator_arrow=0x7f0202c7;
        /** This is the shadow/gradient overlay which displays at the bottom of the loading view */
        public static final int indicator_bg_bottom=0x7f0202c8;
        /** This is the shadow/gradient overlay which displays at the top of the loading view */
        public static final int indicator_bg_top=0x7f0202c9;
        public static final int md_back_off=0x7f02030b;
        public static final int md_back_on=0x7f02030c;
        public static final int md_switch_thumb_disable=0x7f02030d;
        public static final int md_switch_thumb_off_normal=0x7f02030e;
        public static final int md_switch_thumb_off_pressed=0x7f02030f;
        public static final int md_switch_thumb_on_normal=0x7f020310;
        public static final int md_switch_thumb_on_pressed=0x7f020311;
        public static final int md_thumb=0x7f020312;
    }
    public static final class id {
        public static final int disabled=0x7f070000;
        public static final int pullFromStart=0x7f070001;
        public static final int pullFromEnd=0x7f070002;
        public static final int both=0x7f070003;
        public static final int manualOnly=0x7f070004;
        public static final int pullDownFromTop=0x7f070005;
        public static final int pullUpFromBottom=0x7f070006;
        /**  the drawable will always be the correct way up when Pulling Down 
         */
        public static final int rotate=0x7f070007;
        /**  the drawable will be flipped if required 
         */
        public static final int flip=0x7f070008;
        public static final int gridview=0x7f070009;
        public static final int scrollview=0x7f07000b;
        public static final int webview=0x7f07000a;
        public static final int pull_to_refresh_progress=0x7f070198;
        public static final int pull_to_refresh_image=0x7f070199;
        public static final int pull_to_refresh_text=0x7f070196;
        public static final int pull_to_refresh_sub_text=0x7f07019c;
        public static final int text_show_lasttime=0x7f07019d;
        public static final int fl_inner=0x7f07019b;
    }
    public static final class layout {
        public static final int pull_to_refresh_header_horizontal=0x7f03005b;
        public static final int pull_to_refresh_header_vertical=0x7f03005c;
    }
    public static final class string {
        public static final int app_name=0x7f0a0007;
        /**  Text shown that informs the user to pull up to refresh 
         */
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f0a0004;
        /**  Text shown when the pull up refresh is being refreshed
         */
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f0a0006;
        /**  Text shown that informs the user to release to refresh 
         */
        public static final int pull_to_refresh_from_bottom_release_label=0x7f0a0005;
        /**  Text shown that informs the user to pull down to refresh 
         */
        public static final int pull_to_refresh_pull_label=0x7f0a0000;
        /**  Text shown that informs the user that the List is Refreshing. Also used as the Content Description for the Progress View 
         */
        public static final int pull_to_refresh_refreshing_label=0x7f0a0002;
        /**  Text shown that informs the user to release to refresh
         */
        public static final int pull_to_refresh_release_label=0x7f0a0001;
        public static final int show_refresh_last_time=0x7f0a0003;
        public static final int recent_update=0x7f0a000b;
        public static final int day_today=0x7f0a0008;
        public static final int day_yesterday=0x7f0a0009;
        public static final int local_file_not_exist=0x7f0a000a;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f0b0000;
        /** Application theme. */
        public static final int AppTheme=0x7f0b0001;
        public static final int MD=0x7f0b0002;
    }
    public static final class styleable {
        public static final int[] BottomDrawer={
            0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030, 0x7f010031
        };
        public static final int BottomDrawer_animationDuration=4;
        public static final int BottomDrawer_bottomLayoutSpace=3;
        public static final int BottomDrawer_bottomSpace=2;
        public static final int BottomDrawer_content=5;
        public static final int BottomDrawer_topSpace=0;
        public static final int BottomDrawer_weight=1;
        public static final int[] CircleIcon={
            0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
            0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039
        };
        public static final int CircleIcon_inner_circle_color=5;
        public static final int CircleIcon_inner_circle_diameter=2;
        public static final int CircleIcon_inner_img=0;
        public static final int CircleIcon_inner_img_diameter=1;
        public static final int CircleIcon_moving_ball_color=6;
        public static final int CircleIcon_moving_ball_diameter=3;
        public static final int CircleIcon_moving_ball_speed=7;
        public static final int CircleIcon_outer_circle_color=4;
        /** Attrs for pull-to-refresh library */
        public static final int[] PullToRefresh={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        public static final int PullToZoomView_contentView=1;
        /** attributes for PullToZoomView */
        public static final int[] PullToZoomView={
            0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b
        };
        public static final int PullToZoomView_headerView=0;
        public static final int PullToZoomView_isHeaderParallax=3;
        public static final int PullToZoomView_zoomView=2;
        public static final int[] SwitchButton={
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027
        };
        public static final int SwitchButton_animationVelocity=14;
        public static final int SwitchButton_insetBottom=20;
        public static final int SwitchButton_insetLeft=17;
        public static final int SwitchButton_insetRight=18;
        public static final int SwitchButton_insetTop=19;
        public static final int SwitchButton_measureFactor=16;
        public static final int SwitchButton_offColor=11;
        public static final int SwitchButton_offDrawable=1;
        public static final int SwitchButton_onColor=10;
        public static final int SwitchButton_onDrawable=0;
        public static final int SwitchButton_radius=15;
        public static final int SwitchButton_thumbColor=12;
        public static final int SwitchButton_thumbDrawable=2;
        public static final int SwitchButton_thumbPressedColor=13;
        public static final int SwitchButton_thumb_height=9;
        public static final int SwitchButton_thumb_width=8;
        public static final int SwitchButton_thumb_margin=3;
        public static final int SwitchButton_thumb_marginBottom=5;
        public static final int SwitchButton_thumb_marginLeft=6;
        public static final int SwitchButton_thumb_marginRight=7;
        public static final int SwitchButton_thumb_marginTop=4;
    };
}
