package com.galrazo.linphonelibrary;

public final class R {
    public static final class array {
        public static final int adaptive_rate_algorithm_entries = 2131558402;
        public static final int limit_bitrate_entry_values = 2131558401;
        public static final int tunnel_mode_entry_values = 2131558400;
    }

    public static final class attr {
        public static final int play_dtmf = 2130772026;
    }

    public static final class bool {
        public static final int allow_cancel_remote_provisioning_login_activity = 2131492881;
        public static final int allow_chat_multiline = 2131492902;
        public static final int allow_edit_in_dialer = 2131492906;
        public static final int allow_ringing_while_early_media = 2131492904;
        public static final int allow_transfers = 2131492905;
        public static final int auto_answer_calls = 2131492912;
        public static final int automatically_start_intercepted_outgoing_gsm_call = 2131492914;
        public static final int call_last_log_if_adress_is_empty = 2131492903;
        public static final int disable_all_patented_codecs_for_markets = 2131492923;
        public static final int disable_all_security_features_for_markets = 2131492922;
        public static final int disable_animations = 2131492889;
        public static final int disable_chat = 2131492908;
        public static final int disable_chat__message_notification = 2131492909;
        public static final int disable_chat_send_file = 2131492910;
        public static final int disable_every_log = 2131492921;
        public static final int disable_options_in_call = 2131492900;
        public static final int display_about_in_settings = 2131492870;
        public static final int display_account_wizard_at_first_start = 2131492883;
        public static final int display_call_stats = 2131492898;
        public static final int display_confirmation_popup_after_first_configuration = 2131492918;
        public static final int display_messages_time_and_status = 2131492895;
        public static final int display_sms_remote_provisioning_activity = 2131492916;
        public static final int display_time_aside = 2131492896;
        public static final int emoticons_in_messages = 2131492892;
        public static final int enable_call_notification = 2131492924;
        public static final int enable_linphone_friends = 2131492897;
        public static final int enable_log_collect = 2131492920;
        public static final int enable_push_id = 2131492865;
        public static final int exit_button_on_dialer = 2131492871;
        public static final int forbid_app_usage_until_remote_provisioning_completed = 2131492917;
        public static final int forbid_empty_new_contact_in_editor = 2131492888;
        public static final int forbid_self_call = 2131492907;
        public static final int hash_images_as_name_before_upload = 2131492919;
        public static final int hide_accounts = 2131492882;
        public static final int hide_camera_settings = 2131492872;
        public static final int hide_generic_accounts_wizard = 2131492879;
        public static final int hide_linphone_accounts_wizard = 2131492878;
        public static final int hide_phone_numbers_in_editor = 2131492886;
        public static final int hide_remote_provisioning_in_wizard = 2131492880;
        public static final int hide_sip_addresses_in_editor = 2131492887;
        public static final int hide_wizard = 2131492874;
        public static final int intercept_outgoing_gsm_calls = 2131492913;
        public static final int isTablet = 2131492925;
        public static final int lock_statusbar = 2131492891;
        public static final int never_display_sip_addresses = 2131492894;
        public static final int only_display_username_if_unknown = 2131492893;
        public static final int override_domain_using_default_one = 2131492866;
        public static final int pre_fill_email_in_wizard = 2131492901;
        public static final int replace_chat_by_about = 2131492869;
        public static final int replace_settings_by_about = 2131492868;
        public static final int replace_wizard_with_old_interface = 2131492873;
        public static final int setup_account_validation_mandatory = 2131492877;
        public static final int setup_cancel_move_to_back = 2131492875;
        public static final int setup_use_linphone_as_first_fragment = 2131492876;
        public static final int show_current_calls_above_video = 2131492899;
        public static final int show_statusbar_only_on_dialer = 2131492890;
        public static final int show_tutorials_instead_of_app = 2131492864;
        public static final int use_android_native_contact_edit_interface = 2131492885;
        public static final int use_linphone_chat_storage = 2131492911;
        public static final int use_linphone_server_ports = 2131492884;
        public static final int use_linphonecore_ringing = 2131492915;
        public static final int use_simple_history = 2131492867;
    }

    public static final class drawable {
        public static final int app_logo = 2130837533;
        public static final int app_logo_180 = 2130837534;
        public static final int app_logo_30 = 2130837535;
        public static final int app_logo_gray30 = 2130837536;
        public static final int conf_status_paused =2130837831;
        public static final int conf_unhook = 2130837832;
        public static final int ficon = 2130838010;
        public static final int status_green = 2130838575;
        public static final int status_level = 2130838576;
        public static final int status_offline = 2130838577;
        public static final int status_orange = 2130838578;
        public static final int status_red = 2130838579;
        public static final int unknown_small = 2130838646;
    }

    public static final class id {
   		public static final int dont = 2131165196;
		public static final int play = 2131165197;
    }

    public static final class raw {
        public static final int incoming_chat = 2131099651;
        public static final int linphonerc_default=  2131099652;
        public static final int linphonerc_factory=  2131099653;
        public static final int lpconfig=2131099654;
        public static final int oldphone_mono =  2131099656;
        public static final int ringback = 2131099659;
        public static final int rootca = 2131099660;
        public static final int toy_mono =  2131099661;
    }

    public static final class string {
        public static final int accept_3G_connect = 2131361948;
        public static final int app_name=2131361799;
        public static final int default_domain=2131361805;
        public static final int default_stun = 2131361806;
        public static final int first_launch_suceeded_once_key = 2131361849;
        public static final int forbid_2G_connect = 2131361947;
        public static final int incall_notif_active=2131361941;
        public static final int incall_notif_paused=2131361942;
        public static final int media_encryption_srtp=2131361936;
        public static final int media_encryption_zrtp=2131361937;
        public static final int menu_about_key=2131361826;
        public static final int notification_register_failure=2131361939;
        public static final int notification_registered=2131361938;
        public static final int notification_started=2131361943;
        public static final int pref_activated_key = 2131361847;
        public static final int pref_adaptive_rate_algorithm_key=2131361892;
        public static final int pref_adaptive_rate_algorithm_simple_key=2131361893;
        public static final int pref_adaptive_rate_algorithm_stateful_key=2131361894;
        public static final int pref_adaptive_rate_control_key=2131361891;
        public static final int pref_add_account_key=2131361829;
        public static final int pref_advanced_key=2131361915;
        public static final int pref_animation_enable_key=2131361860;
        public static final int pref_audio_hacks_use_galaxys_hack_key=2131361821;
        public static final int pref_audio_hacks_use_routing_api_key=2131361822;
        public static final int pref_audio_port_key=2131361902;
        public static final int pref_audio_ringtone=2131361824;
        public static final int pref_audio_soft_volume_key=2131361823;
        public static final int pref_audio_use_specific_mode_key=2131361820;
        public static final int pref_auth_userid_key = 2131361845;
        public static final int pref_auto_accept_friends_key=2131361898;
        public static final int pref_autostart_key=2131361863;
        public static final int pref_avpf_key=2131361907;
        public static final int pref_avpf_rr_interval_key=2131361908;
        public static final int pref_background_mode_key=2131361889;
        public static final int pref_codec_amr=2131361924;
        public static final int pref_codec_amr_key=2131361870;
        public static final int pref_codec_amrwb=2131361925;
        public static final int pref_codec_amrwb_key=2131361871;
        public static final int pref_codec_bitrate_limit_key=2131361890;
        public static final int pref_codec_g722=2131361923;
        public static final int pref_codec_g722_key=2131361868;
        public static final int pref_codec_g729=2131361934;
        public static final int pref_codec_g729_key=2131361869;
        public static final int pref_codec_gsm=2131361922;
        public static final int pref_codec_gsm_key=2131361867;
        public static final int pref_codec_ilbc=2131361926;
        public static final int pref_codec_ilbc_key=2131361872;
        public static final int pref_codec_opus=2131361929;
        public static final int pref_codec_opus_key=2131361880;
        public static final int pref_codec_pcma=2131361920;
        public static final int pref_codec_pcma_key=2131361865;
        public static final int pref_codec_pcmu=2131361921;
        public static final int pref_codec_pcmu_key=2131361866;
        public static final int pref_codec_silk12=2131361931;
        public static final int pref_codec_silk12_key=2131361877;
        public static final int pref_codec_silk16=2131361932;
        public static final int pref_codec_silk16_key=2131361878;
        public static final int pref_codec_silk24=2131361933;
        public static final int pref_codec_silk24_key=2131361879;
        public static final int pref_codec_silk8=2131361930;
        public static final int pref_codec_silk8_key=2131361876;
        public static final int pref_codec_speex16=2131361928;
        public static final int pref_codec_speex16_key=2131361874;
        public static final int pref_codec_speex32_key=2131361875;
        public static final int pref_codec_speex8=2131361927;
        public static final int pref_codec_speex8_key=2131361873;
        public static final int pref_codecs_key=2131361881;

        public static final int pref_debug_key = 2131361848;
        public static final int pref_default_account_key=2131361811;
        public static final int pref_disable_account_key=2131361809;
        public static final int pref_display_name_key=2131361904;
        public static final int pref_domain_key = 2131361842;
        public static final int pref_echo_cancellation_key=2131361862;
        public static final int pref_echo_canceller_calibration_key=2131361839;
        public static final int pref_enable_outbound_proxy_key=2131361864;
        public static final int pref_escape_plus_key=2131361861;
        public static final int pref_expire_key=2131361906;
        public static final int pref_extra_accounts=2131361810;
        public static final int pref_first_time_linphone_chat_storage=2131361913;
        public static final int pref_ice_enable_key=2131361883;
        public static final int pref_image_sharing_server_key=2131361899;
        public static final int pref_incoming_call_timeout_key=2131361903;
        public static final int pref_ipv6_key=2131361825;
        public static final int pref_linphone_friend_key=2131361832;
        public static final int pref_manage_key=2131361916;
        public static final int pref_media_encryption_key=2131361885;
        public static final int pref_media_encryption_key_none=2131361886;
        public static final int pref_media_encryption_key_srtp=2131361887;
        public static final int pref_media_encryption_key_zrtp=2131361888;
        public static final int pref_passwd_key = 2131361843;
        public static final int pref_preferred_video_size_key=2131361859;
        public static final int pref_prefix_key=2131361840;
        public static final int pref_proxy_key = 2131361841;
        public static final int pref_push_notification_key=2131361897;
        public static final int pref_remote_provisioning_key=2131361900;
        public static final int pref_rfc2833_dtmf_key=2131361909;
        public static final int pref_sip_port_key=2131361838;
        public static final int pref_sipaccount_key=2131361914;
        public static final int pref_sipaccounts_key=2131361827;
        public static final int pref_sipinfo_dtmf_key=2131361910;
        public static final int pref_stun_server_key=2131361882;
        public static final int pref_transport_key=2131361833;
        public static final int pref_transport_tcp=2131361945;
        public static final int pref_transport_tcp_key=2131361835;
        public static final int pref_transport_tls=2131361946;
        public static final int pref_transport_tls_key=2131361836;
        public static final int pref_transport_udp=2131361944;
        public static final int pref_transport_udp_key=2131361834;
        public static final int pref_transport_use_random_ports_key=2131361837;
        public static final int pref_tunnel_host_key=2131361817;
        public static final int pref_tunnel_key=2131361812;
        public static final int pref_tunnel_mode_key=2131361813;
        public static final int pref_tunnel_port_key=2131361818;
        public static final int pref_upnp_enable_key=2131361912;
        public static final int pref_user_name_key=2131361905;
        public static final int pref_username_key = 2131361844;

        public static final int pref_video_automatically_accept_video_key=2131361856;
        public static final int pref_video_automatically_share_my_video_key=2131361855;
        public static final int pref_video_codec_h263_key=2131361852;
        public static final int pref_video_codec_h263_title=2131361917;
        public static final int pref_video_codec_h264_key=2131361854;
        public static final int pref_video_codec_h264_title=2131361919;
        public static final int pref_video_codec_mpeg4_key=2131361853;
        public static final int pref_video_codec_mpeg4_title=2131361918;
        public static final int pref_video_codec_vp8_key=2131361884;
        public static final int pref_video_codec_vp8_title=2131361935;
        public static final int pref_video_codecs_key=2131361831;
        public static final int pref_video_enable_key=2131361858;
        public static final int pref_video_initiate_call_with_video_key=2131361857;
        public static final int pref_video_key=2131361830;
        public static final int pref_video_port_key=2131361901;
        public static final int pref_video_use_front_camera_key=2131361851;
        public static final int pref_voice_mail_key=2131361911;
        public static final int pref_wifi_only_key = 2131361850;
        public static final int pref_wizard_key=2131361846;
        public static final int push_reg_id_key=2131361895;
        public static final int push_sender_id=2131361804;
        public static final int push_sender_id_key=2131361896;
        public static final int setup_forced_proxy=2131361808;
        public static final int setup_key=2131361828;
        public static final int sip_user_agent_name=2131361949;

        public static final int tunnel_mode_entry_value_3G_only=2131361815;
        public static final int tunnel_mode_entry_value_always=2131361816;
        public static final int tunnel_mode_entry_value_auto=2131361819;
        public static final int tunnel_mode_entry_value_disabled=2131361814;
        public static final int unknown_incoming_call_name=2131361940;

        public static final int wizard_url = 2131361807;
    }

    public static final class style {
        public static final int Default = 2131427332;
        public static final int DialerDigit = 2131427331;
        public static final int FullScreen = 2131427334;
        public static final int NoTitle = 2131427333;
        public static final int NoTitleBar = 2131427335;
    }

    public static final class styleable {
        /** Attributes that can be used with a Numpad.
           @see #Numpad_play_dtmf
         */
        public static final int[] Numpad = {
            0x7f01003a
        };
        /**
          Index of the <code>com.galrazo.linphonelibrary:play_dtmf</code>
          attribute's value in the {@link #Numpad} array.
          @see #Numpad
        */
        public static final int Numpad_play_dtmf = 0;
    }
}
