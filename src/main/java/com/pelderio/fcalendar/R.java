package com.pelderio.fcalendar;

public final class R {
    public static final class attr {
        public static final int buttonLeft_drawable=0x7f01016e;
        public static final int buttonRight_drawable=0x7f01016f;
        public static final int defaultSelectedItem=0x7f010170;
        public static final int firstDayOfWeek=0x7f010166;
        public static final int primaryColor=0x7f010169;
        public static final int selectedItem_background=0x7f01016d;
        public static final int selectedItem_textColor=0x7f01016c;
        public static final int showWeek=0x7f010165;
        public static final int state=0x7f010167;
        public static final int style=0x7f010164;
        public static final int textColor=0x7f010168;
        public static final int todayItem_background=0x7f01016b;
        public static final int todayItem_textColor=0x7f01016a;
    }
    public static final class color {
        public static final int primary_color=0x7f0c007a;
        public static final int select_day=0x7f0c008c;
        public static final int select_day_background=0x7f0c008d;
        public static final int training_day=0x7f0c0097;
    }
    public static final class dimen {
        public static final int day_circle_height=0x7f080077;
        public static final int day_circle_radius=0x7f080078;
        public static final int day_circle_stroke_width=0x7f080079;
        public static final int day_circle_width=0x7f08007a;
        public static final int title_bar_button_height=0x7f0800c2;
        public static final int title_bar_button_width=0x7f0800c3;
    }
    public static final class drawable {
        public static final int circle_black_solid_background=0x7f020093;
        public static final int circle_black_stroke_background=0x7f020094;
        public static final int circle_white_solid_background=0x7f0200a2;
        public static final int circle_white_stroke_background=0x7f0200a3;
        public static final int collapse_calendar=0x7f0200ae;
        public static final int collapse_calendar_white=0x7f0200af;
        public static final int collapse_image_button_background=0x7f0200b0;
        public static final int ic_navigate_before_black=0x7f02011b;
        public static final int ic_navigate_next_black=0x7f02011c;
        public static final int icon_flash_white=0x7f02013c;
        public static final int ponto=0x7f0201bb;
        public static final int ponto_cancel=0x7f0201bc;
        public static final int ponto_confirm=0x7f0201bd;
        public static final int ponto_waiting=0x7f0201be;
        public static final int selected_day_background=0x7f0201d2;
        public static final int trainning_day_background=0x7f020208;
    }
    public static final class id {
        public static final int blue=0x7f0e005a;
        public static final int btn_collapse=0x7f0e0403;
        public static final int btn_collapseWeek=0x7f0e0407;
        public static final int btn_next_month=0x7f0e0402;
        public static final int btn_next_week=0x7f0e0406;
        public static final int btn_prev_month=0x7f0e0401;
        public static final int btn_prev_week=0x7f0e0405;
        public static final int collapsed=0x7f0e0066;
        public static final int expanded=0x7f0e0067;
        public static final int friday=0x7f0e005f;
        public static final int green=0x7f0e005b;
        public static final int img_event_tag=0x7f0e02b8;
        public static final int img_event_tag_cancel=0x7f0e02ba;
        public static final int img_event_tag_confirm=0x7f0e02b9;
        public static final int img_event_tag_waiting=0x7f0e02bb;
        public static final int layout_btn_group_month=0x7f0e0400;
        public static final int layout_btn_group_week=0x7f0e0404;
        public static final int layout_root=0x7f0e01c4;
        public static final int light=0x7f0e005c;
        public static final int monday=0x7f0e0060;
        public static final int orange=0x7f0e005d;
        public static final int pink=0x7f0e005e;
        public static final int saturday=0x7f0e0061;
        public static final int scroll_view_body=0x7f0e040a;
        public static final int sunday=0x7f0e0062;
        public static final int table_body=0x7f0e040b;
        public static final int table_head=0x7f0e0409;
        public static final int thursday=0x7f0e0063;
        public static final int tuesday=0x7f0e0064;
        public static final int txt_day=0x7f0e02b7;
        public static final int txt_day_of_week=0x7f0e02bc;
        public static final int txt_title=0x7f0e0408;
        public static final int wednesday=0x7f0e0065;
    }
    public static final class layout {
        public static final int layout_day=0x7f03007d;
        public static final int layout_day_of_week=0x7f03007e;
        public static final int widget_flexible_calendar=0x7f0300cf;
    }
    public static final class string {
        public static final int app_name=0x7f070055;
        public static final int date_format=0x7f0700c5;
        public static final int friday=0x7f07017c;
        public static final int monday=0x7f070302;
        public static final int saturday=0x7f07040b;
        public static final int sunday=0x7f070453;
        public static final int thursday=0x7f070468;
        public static final int tuesday=0x7f0704b7;
        public static final int wednesday=0x7f0704c9;
    }
    public static final class style {
        public static final int TitleBarButton=0x7f090142;
    }
    public static final class styleable {
        public static final int[] UICalendar={
            0x7f010164, 0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a,
            0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e, 0x7f01016f, 0x7f010170
        };
        public static final int UICalendar_buttonLeft_drawable=10;
        public static final int UICalendar_buttonRight_drawable=11;
        public static final int UICalendar_defaultSelectedItem=12;
        public static final int UICalendar_firstDayOfWeek=2;
        public static final int UICalendar_primaryColor=5;
        public static final int UICalendar_selectedItem_background=9;
        public static final int UICalendar_selectedItem_textColor=8;
        public static final int UICalendar_showWeek=1;
        public static final int UICalendar_state=3;
        public static final int UICalendar_style=0;
        public static final int UICalendar_textColor=4;
        public static final int UICalendar_todayItem_background=7;
        public static final int UICalendar_todayItem_textColor=6;
    }
}
