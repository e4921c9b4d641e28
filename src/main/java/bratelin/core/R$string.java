package bratelin.core;

/**
 * String resource ids use type byte 0x08. The literal text lives in the resource table and is
 * fetched with Context.getString(id); nothing here holds the text itself, and changing a number
 * does not change a string.
 */
public final class R$string {
    /**
     * The UM-prefixed entries take indices 0x0074 to 0x0081, and the umeng_common_ entries below
     * take 0x0065 to 0x0073. Both sit between the app's own pull_to_refresh_ strings and its url_
     * strings in the index order, even though they appear first here by name.
     */
    public static final int UMAppUpdate=0x7f08007c;
    public static final int UMBreak_Network=0x7f080074;
    public static final int UMDialog_InstallAPK=0x7f080080;
    public static final int UMGprsCondition=0x7f08007a;
    public static final int UMIgnore=0x7f08007e;
    public static final int UMNewVersion=0x7f080076;
    public static final int UMNotNow=0x7f08007d;
    public static final int UMTargetSize=0x7f080079;
    public static final int UMToast_IsUpdating=0x7f08007f;
    public static final int UMUpdateCheck=0x7f080081;
    public static final int UMUpdateContent=0x7f080077;
    public static final int UMUpdateNow=0x7f08007b;
    public static final int UMUpdateSize=0x7f080078;
    public static final int UMUpdateTitle=0x7f080075;
    /**
     * app_name holds entry 0x0000, the lowest string index.
     */
    public static final int app_name=0x7f080000;

    /**
     * Alphabetical order in this file does not match index order. chat_title is 0x0057 while
     * chat_group is 0x0058, so no index can be inferred from a name's position.
     */
    public static final int chat_group=0x7f080058;
    public static final int chat_my_team=0x7f080059;
    public static final int chat_pop_chat=0x7f08005a;
    public static final int chat_pop_refresh=0x7f08005b;
    public static final int chat_pop_set=0x7f08005c;
    public static final int chat_send=0x7f08005d;
    public static final int chat_title=0x7f080057;

    public static final int contacts_department=0x7f080046;
    public static final int contacts_detail_change_title=0x7f080043;
    public static final int contacts_detail_title=0x7f080042;
    public static final int contacts_dynamic=0x7f08004a;
    public static final int contacts_email=0x7f080049;
    public static final int contacts_phone=0x7f080045;
    public static final int contacts_pin=0x7f080044;
    public static final int contacts_qq=0x7f080048;
    public static final int contacts_save=0x7f08004c;
    public static final int contacts_send=0x7f08004b;
    public static final int contacts_short_phone=0x7f080047;
    public static final int contacts_title=0x7f080041;
    public static final int contacts_to_phone=0x7f08004d;
    public static final int contacts_to_phone_title=0x7f08004e;
    public static final int exper_company=0x7f08001d;
    public static final int exper_company_hint=0x7f08001e;
    public static final int exper_email=0x7f080017;
    public static final int exper_email_hint=0x7f080018;
    public static final int exper_end_tap=0x7f080016;
    public static final int exper_introduction_1=0x7f080021;
    public static final int exper_introduction_2=0x7f080023;
    public static final int exper_introduction_number=0x7f080024;
    public static final int exper_know=0x7f080020;
    public static final int exper_name=0x7f080019;
    public static final int exper_name_hint=0x7f08001a;
    public static final int exper_phone=0x7f08001b;
    public static final int exper_phone_hint=0x7f08001c;
    public static final int exper_phone_number=0x7f080025;
    public static final int exper_submit=0x7f08001f;
    public static final int exper_tap=0x7f080015;
    public static final int exper_title=0x7f080014;
    public static final int exper_web=0x7f080022;
    /**
     * The pull_to_refresh_ labels take the consecutive indices 0x005e to 0x0064, in an order that
     * differs from their order here.
     */
    public static final int pull_to_refresh_footer_no_info_label=0x7f080063;
    public static final int pull_to_refresh_footer_pull_label=0x7f080061;
    public static final int pull_to_refresh_footer_refreshing_label=0x7f080062;
    public static final int pull_to_refresh_pull_label=0x7f08005e;
    public static final int pull_to_refresh_refreshing_label=0x7f080060;
    public static final int pull_to_refresh_release_label=0x7f08005f;
    public static final int pull_to_refresh_tap_label=0x7f080064;
    public static final int setting_about=0x7f080050;
    public static final int setting_clear=0x7f080051;
    public static final int setting_exit=0x7f080054;
    public static final int setting_name=0x7f080055;
    public static final int setting_no_set=0x7f080056;
    public static final int setting_short_cut=0x7f080053;
    public static final int setting_title=0x7f08004f;
    public static final int setting_update=0x7f080052;
    public static final int str_add_user=0x7f080012;
    public static final int str_cancel=0x7f08000b;
    public static final int str_clearlocalchatrecord=0x7f08000f;
    public static final int str_clearlocalsession=0x7f080010;
    public static final int str_copyright=0x7f080002;
    public static final int str_create_discussion=0x7f080011;
    public static final int str_experience=0x7f080013;
    public static final int str_ip_tap=0x7f08000e;
    public static final int str_login=0x7f080007;
    public static final int str_login_config=0x7f080009;
    public static final int str_login_experience=0x7f080008;
    public static final int str_password=0x7f080006;
    public static final int str_resend=0x7f08000c;
    public static final int str_reserve=0x7f080003;
    public static final int str_search=0x7f08000a;
    public static final int str_slogan=0x7f080004;
    public static final int str_sure=0x7f08000d;
    public static final int str_username=0x7f080005;
    public static final int str_version=0x7f080001;
    public static final int tap_audio_error=0x7f08003f;
    public static final int tap_clear_record=0x7f080037;
    public static final int tap_clear_record_success=0x7f080036;
    public static final int tap_create_discussion=0x7f080039;
    public static final int tap_error_conn=0x7f08002b;
    public static final int tap_error_picture=0x7f08002d;
    public static final int tap_is_loading=0x7f080032;
    public static final int tap_least_one=0x7f08003d;
    public static final int tap_loading=0x7f080031;
    public static final int tap_message_server_error=0x7f08003c;
    public static final int tap_net_error=0x7f080028;
    public static final int tap_not_null=0x7f080035;
    public static final int tap_notexist_picture=0x7f08002c;
    public static final int tap_null_data=0x7f08002e;
    public static final int tap_null_email=0x7f080027;
    public static final int tap_null_search=0x7f080030;
    public static final int tap_null_search_key=0x7f08002f;
    public static final int tap_password_error=0x7f08002a;
    /**
     * tap_reocrd_down and tap_reocrd_up are referenced by this exact spelling. Correcting the
     * field name alone would break every caller, and correcting it in the XML alone would break
     * the generated link.
     */
    public static final int tap_reocrd_down=0x7f080033;
    public static final int tap_reocrd_up=0x7f080034;
    public static final int tap_resend_message=0x7f080026;
    public static final int tap_team_change=0x7f08003e;
    public static final int tap_tiyan_user_edit=0x7f080038;
    public static final int tap_to_phone_error=0x7f08003b;
    public static final int tap_to_phone_success=0x7f08003a;
    public static final int tap_url_error=0x7f080040;
    public static final int tap_username_error=0x7f080029;
    public static final int umeng_common_action_cancel=0x7f080069;
    public static final int umeng_common_action_continue=0x7f080068;
    public static final int umeng_common_action_info_exist=0x7f080065;
    public static final int umeng_common_action_pause=0x7f080067;
    public static final int umeng_common_download_failed=0x7f08006f;
    public static final int umeng_common_download_finish=0x7f080070;
    public static final int umeng_common_download_notification_prefix=0x7f08006a;
    public static final int umeng_common_icon=0x7f080073;
    public static final int umeng_common_info_interrupt=0x7f080066;
    public static final int umeng_common_network_break_alert=0x7f08006e;
    public static final int umeng_common_patch_finish=0x7f080071;
    public static final int umeng_common_pause_notification_prefix=0x7f08006b;
    public static final int umeng_common_silent_download_finish=0x7f080072;
    public static final int umeng_common_start_download_notification=0x7f08006c;
    public static final int umeng_common_start_patch_notification=0x7f08006d;
    /**
     * The url_ entries run from 0x0082 (url_apply) to 0x00a3 (url_get_realtime), the top of the
     * string range. They are ordinary string resources, so each address is resolved at run time
     * through getString and can be varied by resource qualifiers without changing this class.
     */
    public static final int url_apply=0x7f080082;
    public static final int url_auto_login=0x7f080087;
    public static final int url_create_discussion=0x7f08009c;
    public static final int url_delete_session=0x7f08008d;
    public static final int url_delete_sessions=0x7f08008e;
    public static final int url_demo_siteUrl=0x7f080084;
    public static final int url_get=0x7f08008a;
    public static final int url_get_demo_users=0x7f080086;
    public static final int url_get_discussion=0x7f08009b;
    public static final int url_get_discussionmembers=0x7f0800a0;
    public static final int url_get_last_modified=0x7f0800a2;
    public static final int url_get_modules=0x7f080089;
    public static final int url_get_organization=0x7f08009a;
    public static final int url_get_realtime=0x7f0800a3;
    public static final int url_get_server_address=0x7f080097;
    public static final int url_get_session=0x7f08008c;
    public static final int url_get_sessions=0x7f08008b;
    public static final int url_get_token=0x7f080098;
    public static final int url_get_unread_information=0x7f0800a1;
    public static final int url_get_unread_messages=0x7f080092;
    public static final int url_get_user=0x7f080099;
    public static final int url_get_user_teams=0x7f080096;
    public static final int url_join_discussion=0x7f08009e;
    public static final int url_login=0x7f080085;
    public static final int url_quit_discussion=0x7f08009f;
    public static final int url_read_session=0x7f08008f;
    public static final int url_rename_discussion=0x7f08009d;
    public static final int url_search=0x7f080093;
    public static final int url_send_attachment_message=0x7f080091;
    public static final int url_send_session=0x7f080090;
    public static final int url_set_avatar=0x7f080094;
    /**
     * url_siteUrl (0x0083) and url_demo_siteUrl (0x0084) are two separate resources. Code that
     * chooses between them picks one id or the other; neither value is derived from the other.
     */
    public static final int url_siteUrl=0x7f080083;
    public static final int url_update=0x7f080095;
    public static final int url_user_gets=0x7f080088;
}
