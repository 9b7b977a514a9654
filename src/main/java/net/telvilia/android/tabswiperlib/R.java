package net.telvilia.android.tabswiperlib;

public final class R {
    public static final class animator {
        public static final int anim_simple_scale_ball=0x7f050000;
    }
    public static final class drawable {
        public static final int ball_counter=0x7f020072;
        public static final int ball_counter_container=0x7f020073;
        public static final int ic_launcher=0x7f020087;
    }
    public static final class id {
        public static final int ts_count_pages=0x7f08008d;
        public static final int ts_pager=0x7f08008c;
    }
    public static final class layout {
        public static final int ts_single_pager_ball=0x7f030031;
        public static final int ts_view_base=0x7f030032;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int BallCounter=0x7f070003;
        public static final int BallCounter_Container=0x7f070002;
    }
}
