package bratelin.core;

/**
 * Layout resource ids all use type byte 0x03, so they share neither a range nor a value with the
 * view ids in R$id. Passing a layout id where a view id is expected compiles but finds nothing.
 */
public final class R$layout {
    /**
     * Entry indices run contiguously from 0x0000 (activity_about) to 0x0032 (xlistview_header),
     * which is 51 layouts, in alphabetical order by name. Inserting a name in the middle of that
     * order shifts the indices of every later entry when the table is regenerated, which is one
     * more reason callers must be recompiled alongside it.
     */
    public static final int activity_about=0x7f030000;
    public static final int activity_chat=0x7f030001;
    public static final int activity_chatdetails=0x7f030002;
    public static final int activity_contacts_detail=0x7f030003;
    public static final int activity_contacts_detail_change=0x7f030004;
    public static final int activity_contacts_to_phone=0x7f030005;
    public static final int activity_create_discussion=0x7f030006;
    public static final int activity_department=0x7f030007;
    public static final int activity_experience=0x7f030008;
    /**
     * The names activity_expertience_info and activity_expertience_introduction match file names
     * under res/layout, so they must be referenced with this exact spelling.
     */
    public static final int activity_expertience_info=0x7f030009;
    public static final int activity_expertience_introduction=0x7f03000a;
    public static final int activity_home=0x7f03000b;
    public static final int activity_login=0x7f03000c;
    public static final int activity_main=0x7f03000d;
    public static final int activity_mygroup=0x7f03000e;
    public static final int activity_session_search=0x7f03000f;
    public static final int activity_setting=0x7f030010;
    public static final int fragment_chat=0x7f030011;
    public static final int fragment_contacts=0x7f030012;
    public static final int fragment_webview=0x7f030013;
    public static final int include_chat_voice_rcd_hint_window=0x7f030014;
    public static final int include_loading=0x7f030015;
    public static final int include_net_error=0x7f030016;
    public static final int include_new_discussion=0x7f030017;
    public static final int include_resend_message_dialog=0x7f030018;
    public static final int include_title=0x7f030019;
    public static final int item_chat=0x7f03001a;
    public static final int item_chat_detail_user=0x7f03001b;
    public static final int item_chat_image_left=0x7f03001c;
    public static final int item_chat_image_right=0x7f03001d;
    public static final int item_chat_video_left=0x7f03001e;
    public static final int item_chat_video_right=0x7f03001f;
    public static final int item_chat_voice_left=0x7f030020;
    public static final int item_chat_voice_right=0x7f030021;
    public static final int item_contact=0x7f030022;
    public static final int item_contact_group=0x7f030023;
    public static final int item_contact_phone=0x7f030024;
    public static final int item_contact_word=0x7f030025;
    public static final int item_face_gridview=0x7f030026;
    public static final int item_face_imageview=0x7f030027;
    public static final int item_face_point=0x7f030028;
    public static final int item_home_bottom_view=0x7f030029;
    public static final int item_session=0x7f03002a;

    /**
     * item_user_header continues directly at 0x002b after item_session at 0x002a. The blank line
     * does not leave a gap in the numbering.
     */
    public static final int item_user_header=0x7f03002b;
    public static final int list_position=0x7f03002c;
    public static final int popupwindow_chat_set=0x7f03002d;
    public static final int popupwindow_contacts_set=0x7f03002e;
    /**
     * The umeng_ layouts are inflated by name from the same package space (0x7f). Removing or
     * renaming their XML files breaks the inflation of those layouts.
     */
    public static final int umeng_common_download_notification=0x7f03002f;
    public static final int umeng_update_dialog=0x7f030030;
    public static final int xlistview_footer=0x7f030031;
    public static final int xlistview_header=0x7f030032;
}
