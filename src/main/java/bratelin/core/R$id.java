package bratelin.core;

/**
 * Each constant here is an Android view identifier laid out as 0xPPTTEEEE: package byte 0x7f for
 * the app's own resources, type byte 0x0a shared by every entry in this class, and a 16-bit entry
 * index. For example, bottom=0x7f0a0067 is package 0x7f, type 0x0a, entry 0x0067, which is 103.
 * The values must match the compiled resource table that findViewById searches, so a hand-edited
 * number makes lookups return null or the wrong view rather than failing at compile time.
 */
public final class R$id {
    /**
     * These are compile-time constants, so javac copies the literal into every class that reads
     * them. Changing a value here does not reach classes that were built against the old one until
     * they are recompiled too.
     */
    public static final int bottom=0x7f0a0067;
    /**
     * Entry indices are unique within type 0x0a, and two names never share one. A duplicated value
     * would make two distinct views indistinguishable to lookups and to switch statements over
     * view IDs, and a switch with two case labels of the same value would not compile.
     */
    public static final int button_chat_body=0x7f0a000e;
    public static final int button_chat_detail_clear_record=0x7f0a0029;
    public static final int button_chat_detail_clear_session=0x7f0a002a;
    /**
     * Names are kept exactly as they appear in the layout XML, including their spelling. Renaming
     * a field without renaming the XML id breaks the link between them.
     */
    public static final int button_chat_sbmit=0x7f0a0011;
    public static final int button_contacts_detail_change_submit=0x7f0a0042;
    public static final int button_contacts_detail_submit=0x7f0a0036;
    public static final int button_contacts_to_phone_insert=0x7f0a0046;
    public static final int button_exper_ok=0x7f0a005c;
    public static final int button_exper_submit=0x7f0a0059;
    public static final int button_login_submit=0x7f0a0066;
    public static final int button_set_loginout=0x7f0a0085;
    public static final int center=0x7f0a009f;
    /**
     * Entries 0x0000 to 0x0002 (circle, rectangle, svg) sit at the start of the index range, apart
     * from the screen-specific ids around them. Only the ordering is shown here, so nothing about
     * their use follows from it.
     */
    public static final int circle=0x7f0a0000;
    public static final int editText_chat_search=0x7f0a0088;
    public static final int editText_login_password=0x7f0a0064;
    public static final int editText_login_username=0x7f0a0061;
    public static final int editText_user_contacts_search=0x7f0a006f;
    public static final int edittext_chat_body=0x7f0a000c;
    public static final int edittext_contacts_detail_change_email=0x7f0a0041;
    public static final int edittext_contacts_detail_change_info=0x7f0a0039;
    public static final int edittext_contacts_detail_change_phone=0x7f0a003b;
    public static final int edittext_contacts_detail_change_qq=0x7f0a003f;
    public static final int edittext_contacts_detail_change_short_phone=0x7f0a003d;
    public static final int edittext_contacts_detail_change_user_name=0x7f0a0038;
    public static final int edittext_exper_company=0x7f0a0057;
    public static final int edittext_exper_email=0x7f0a0054;
    public static final int edittext_exper_name=0x7f0a0055;
    public static final int edittext_exper_phone=0x7f0a0056;
    public static final int experience_bottom=0x7f0a0058;
    public static final int experience_head=0x7f0a0052;
    public static final int experience_headtext=0x7f0a0053;
    public static final int fragment_webview_html=0x7f0a0092;
    public static final int gridview_chat_detail_user=0x7f0a0023;
    public static final int header=0x7f0a00ce;
    public static final int image=0x7f0a00b2;
    public static final int imageView1=0x7f0a0003;
    public static final int imageView_l_item_contacts=0x7f0a00c3;
    public static final int imageView_line_contacts_phone=0x7f0a00c6;
    public static final int imagebutton_chat_camera=0x7f0a0017;
    public static final int imagebutton_chat_pic=0x7f0a0015;
    public static final int imagebutton_chat_select_face=0x7f0a000f;
    public static final int imagebutton_chat_select_pic=0x7f0a0010;
    public static final int imagebutton_chat_shooting=0x7f0a001b;
    public static final int imagebutton_chat_video=0x7f0a0019;
    public static final int imagebutton_chat_voice=0x7f0a000b;
    public static final int imagebutton_session_search_list=0x7f0a0073;
    public static final int imageview_chat_delete=0x7f0a0089;
    public static final int imageview_chat_search=0x7f0a008a;
    public static final int imageview_contacts_detail_change_header=0x7f0a0037;
    public static final int imageview_contacts_detail_header=0x7f0a002b;
    public static final int imageview_login_password_cancel=0x7f0a0065;
    public static final int imageview_login_password_img=0x7f0a0063;
    public static final int imageview_login_phone_cancel=0x7f0a0062;
    public static final int imageview_login_phone_img=0x7f0a0060;
    public static final int imageview_session_search_delete=0x7f0a0070;
    public static final int imageview_session_search_search=0x7f0a0071;
    public static final int imageview_user_contacts_search_delete=0x7f0a0091;
    public static final int include_button_cancel=0x7f0a009d;
    public static final int include_button_ok=0x7f0a009e;
    public static final int include_chat_title=0x7f0a0008;
    public static final int include_contacts_to_phone_title=0x7f0a0043;
    public static final int include_imagebutton_title_left=0x7f0a00a7;
    public static final int include_imagebutton_title_right=0x7f0a00a3;
    public static final int include_imageview_chat_audio_volume=0x7f0a0094;
    public static final int include_imageview_loading_img=0x7f0a0099;
    public static final int include_linearlayout_chat_record_popup=0x7f0a0021;
    public static final int include_linearlayout_chat_voice_cancel=0x7f0a0095;
    public static final int include_linearlayout_chat_voice_progressloading=0x7f0a0098;
    public static final int include_linearlayout_chat_voice_recording=0x7f0a0093;
    public static final int include_linearlayout_chat_voice_tooshort=0x7f0a0096;
    public static final int include_session_search_title=0x7f0a006b;
    public static final int include_textview_loading_message=0x7f0a009a;
    public static final int include_textview_net_error_tap=0x7f0a009b;
    public static final int include_textview_tap=0x7f0a009c;
    public static final int include_textview_title_center=0x7f0a00a0;
    public static final int include_textview_title_left=0x7f0a00a5;
    public static final int include_textview_title_left_more=0x7f0a00a6;
    public static final int include_textview_title_right=0x7f0a00a2;

    public static final int item_contacts_main=0x7f0a00bd;
    public static final int item_contacts_phone_check=0x7f0a00c5;
    public static final int item_gridview_face=0x7f0a00c8;
    public static final int item_image_point=0x7f0a00cf;
    public static final int item_imageview_chat_body=0x7f0a00b8;
    public static final int item_imageview_chat_body_point=0x7f0a00b9;
    public static final int item_imageview_chat_body_point_left=0x7f0a00ac;
    public static final int item_imageview_chat_body_point_right=0x7f0a00ae;
    public static final int item_imageview_chat_header=0x7f0a00b6;
    public static final int item_imageview_chat_header_left=0x7f0a00aa;
    public static final int item_imageview_chat_header_right=0x7f0a00b0;
    public static final int item_imageview_chat_user=0x7f0a00b3;
    public static final int item_imageview_chat_user_delete=0x7f0a00b5;
    public static final int item_imageview_chat_voice=0x7f0a00bb;
    public static final int item_imageview_face=0x7f0a00c9;
    public static final int item_imageview_header=0x7f0a00c0;
    public static final int item_imageview_home_icon=0x7f0a00ca;
    public static final int item_imageview_home_message_point=0x7f0a00cc;
    public static final int item_layout_chat_attachment=0x7f0a00b1;
    public static final int item_layout_chat_image=0x7f0a00b7;
    public static final int item_layout_chat_left=0x7f0a00a9;
    public static final int item_layout_chat_right=0x7f0a00ad;
    public static final int item_layout_chat_voice=0x7f0a00ba;
    public static final int item_layout_word=0x7f0a00be;
    public static final int item_textview_chat_body_left=0x7f0a00ab;
    public static final int item_textview_chat_body_right=0x7f0a00af;
    public static final int item_textview_chat_date=0x7f0a00a8;
    public static final int item_textview_chat_user=0x7f0a00b4;
    public static final int item_textview_chat_voice=0x7f0a00bc;
    public static final int item_textview_contact_word=0x7f0a00c7;
    public static final int item_textview_home_point=0x7f0a00cd;
    public static final int item_textview_home_text=0x7f0a00cb;
    public static final int item_textview_word=0x7f0a00bf;
    public static final int iv_chat_detail_line1=0x7f0a0025;
    public static final int iv_setting_receivermessage=0x7f0a007e;
    public static final int iv_setting_shake=0x7f0a0081;
    public static final int iv_setting_voice=0x7f0a0084;
    public static final int layout_chat_bottom=0x7f0a0009;
    public static final int layout_chat_choose=0x7f0a0012;
    public static final int layout_chat_detail_name=0x7f0a0024;
    public static final int layout_chat_detail_user=0x7f0a0022;
    public static final int layout_chat_face=0x7f0a001c;
    public static final int layout_chat_list=0x7f0a001f;
    public static final int layout_chat_pic=0x7f0a0013;
    public static final int layout_chat_search=0x7f0a008f;
    public static final int layout_chat_size=0x7f0a001e;
    public static final int layout_chat_title=0x7f0a0007;
    public static final int layout_chat_voice=0x7f0a000d;
    public static final int layout_contact_word=0x7f0a0050;
    public static final int layout_contacts_detail_change_email=0x7f0a0040;
    public static final int layout_contacts_detail_change_phone=0x7f0a003a;
    public static final int layout_contacts_detail_change_qq=0x7f0a003e;
    public static final int layout_contacts_detail_change_short_phone=0x7f0a003c;
    public static final int layout_contacts_detail_email=0x7f0a0032;
    public static final int layout_contacts_detail_phone=0x7f0a002e;
    public static final int layout_contacts_detail_qq=0x7f0a0034;
    public static final int layout_contacts_detail_short_phone=0x7f0a0030;
    public static final int layout_contacts_to_phone_bottom=0x7f0a0045;
    public static final int layout_create_discussion_icon=0x7f0a0048;
    public static final int layout_create_discussion_word=0x7f0a004c;
    public static final int layout_home_buttom=0x7f0a005e;
    public static final int layout_home_fragment=0x7f0a005d;
    public static final int layout_login_experience=0x7f0a0069;
    public static final int layout_login_ipconfig=0x7f0a0068;
    public static final int layout_right=0x7f0a006d;
    public static final int layout_setting_about=0x7f0a0074;
    public static final int layout_setting_clear=0x7f0a0076;
    public static final int layout_setting_short_cut=0x7f0a007a;
    public static final int layout_setting_update=0x7f0a0078;
    public static final int layout_word=0x7f0a004b;
    /**
     * left and right have different indices from layout_right and include_textview_title_right.
     * Each name is its own resource id, even where the words overlap.
     */
    public static final int left=0x7f0a00a4;
    public static final int line=0x7f0a008c;
    public static final int line_imageView_contacts=0x7f0a00c4;
    public static final int linearLayout_chat_bottom=0x7f0a000a;
    public static final int list=0x7f0a0049;
    /**
     * listView_chat_list (0x7f0a008d) and listview_chat_list (0x7f0a0020) differ only in letter
     * case. Java treats them as separate fields with separate views, so choosing the wrong one
     * compiles but resolves a different widget.
     */
    public static final int listView_chat_list=0x7f0a008d;
    public static final int listView_user_contacts_list=0x7f0a004e;
    public static final int listview_chat_list=0x7f0a0020;
    public static final int listview_chat_search=0x7f0a0090;
    public static final int listview_contacts_to_phone_list=0x7f0a0044;
    public static final int listview_create_discussion_list=0x7f0a004a;
    public static final int listview_experience_list=0x7f0a0051;
    public static final int listview_session_search_list=0x7f0a0072;
    public static final int lv_mygroup=0x7f0a006a;
    public static final int pop_button_chat=0x7f0a00d4;
    public static final int pop_button_refresh=0x7f0a00d5;
    public static final int pop_button_set=0x7f0a00d6;
    public static final int pop_button_to_phone=0x7f0a00d7;
    public static final int popshowdown=0x7f0a004d;
    public static final int rectangle=0x7f0a0001;
    public static final int rel_chat_detail_namecontent=0x7f0a0026;
    public static final int relativelayout_chat_camera=0x7f0a0016;
    public static final int relativelayout_chat_pic=0x7f0a0014;
    public static final int relativelayout_chat_shooting=0x7f0a001a;
    public static final int relativelayout_chat_video=0x7f0a0018;
    public static final int relativelayout_login_popupwindow=0x7f0a005f;
    public static final int right=0x7f0a00a1;
    /**
     * Mixed-case names such as rl_item_session_TelUserName are legal resource names and must be
     * referenced with exactly this casing.
     */
    public static final int rl_item_session_TelUserName=0x7f0a00d0;
    public static final int rl_setting_receivermessage=0x7f0a007c;
    public static final int rl_setting_shake=0x7f0a007f;
    public static final int rl_setting_voice=0x7f0a0082;
    public static final int search=0x7f0a006c;
    public static final int searchLayout_chat_search=0x7f0a0087;
    public static final int searchView_chat_search=0x7f0a008b;
    public static final int svg=0x7f0a0002;
    public static final int textView1=0x7f0a0004;
    public static final int textView_chat_no_data=0x7f0a008e;
    public static final int textView_contacts_detail_info=0x7f0a002d;
    public static final int textView_item_contacts_group=0x7f0a00c2;
    public static final int textView_item_contacts_name=0x7f0a00c1;
    public static final int textView_item_session_TelNO=0x7f0a00d3;
    public static final int textView_item_session_TelUserName=0x7f0a00d1;
    public static final int textView_item_session_date=0x7f0a00d2;
    public static final int textView_reserve=0x7f0a0006;
    public static final int textView_user_contacts_no_data=0x7f0a004f;
    public static final int textView_version_name=0x7f0a0005;
    public static final int text_about=0x7f0a0075;
    public static final int text_clear=0x7f0a0077;
    public static final int text_receivermessage=0x7f0a007d;
    public static final int text_shake=0x7f0a0080;
    public static final int text_short_cut=0x7f0a007b;
    public static final int text_update=0x7f0a0079;
    public static final int text_voice=0x7f0a0083;
    public static final int textview_chat_detail_name=0x7f0a0028;
    public static final int textview_chat_detail_name_text=0x7f0a0027;
    public static final int textview_contacts_detail_email=0x7f0a0033;
    public static final int textview_contacts_detail_phone=0x7f0a002f;
    public static final int textview_contacts_detail_qq=0x7f0a0035;
    public static final int textview_contacts_detail_short_phone=0x7f0a0031;
    public static final int textview_contacts_detail_user_name=0x7f0a002c;
    public static final int textview_exper_phone=0x7f0a005b;
    public static final int textview_exper_web=0x7f0a005a;
    public static final int textview_session_search_cancel=0x7f0a0086;
    public static final int textview_session_search_submit=0x7f0a006e;
    /**
     * From here the assignments are written with spaces around '='. Spacing does not change the
     * value; the numbers continue the same 0x7f0a index space.
     */
    public static final int top = 0x7f0a0047;

    /**
     * The umeng_ ids fill the block 0x00d8 to 0x00e6, after the app's own item and popup ids.
     * Layouts that use the umeng_ prefix look up views by these names, so the names have to stay
     * as they are.
     */
    public static final int umeng_common_icon_view = 0x7f0a00d8;
    public static final int umeng_common_notification = 0x7f0a00dc;
    public static final int umeng_common_notification_controller = 0x7f0a00d9;
    public static final int umeng_common_progress_bar = 0x7f0a00df;
    public static final int umeng_common_progress_text = 0x7f0a00de;
    public static final int umeng_common_rich_notification_cancel = 0x7f0a00db;
    public static final int umeng_common_rich_notification_continue = 0x7f0a00da;
    public static final int umeng_common_title = 0x7f0a00dd;
    public static final int umeng_update_content = 0x7f0a00e2;
    public static final int umeng_update_id_cancel = 0x7f0a00e5;
    public static final int umeng_update_id_check = 0x7f0a00e3;
    public static final int umeng_update_id_close = 0x7f0a00e1;
    public static final int umeng_update_id_ignore = 0x7f0a00e6;
    public static final int umeng_update_id_ok = 0x7f0a00e4;
    public static final int umeng_update_wifi_indicator = 0x7f0a00e0;
    public static final int view_short=0x7f0a0097;
    public static final int viewpager_chat_face=0x7f0a001d;

    /**
     * The xlistview_ ids occupy the highest indices, 0x00e7 to 0x00ef. A new id added to the table
     * would normally take the next free index, 0x00f0, and would not overwrite one of these.
     */
    public static final int xlistview_footer_content = 0x7f0a00e7;
    public static final int xlistview_footer_hint_textview = 0x7f0a00e9;
    public static final int xlistview_footer_progressbar = 0x7f0a00e8;
    public static final int xlistview_header_arrow = 0x7f0a00ee;
    public static final int xlistview_header_content = 0x7f0a00ea;
    public static final int xlistview_header_hint_textview = 0x7f0a00ec;
    public static final int xlistview_header_progressbar = 0x7f0a00ef;
    public static final int xlistview_header_text = 0x7f0a00eb;
    public static final int xlistview_header_time = 0x7f0a00ed;
}
