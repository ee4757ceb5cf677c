/*
 * Holds only compile-time constants: integer codes and string keys, grouped by nested classes so
 * that each sender, screen or list gets its own namespace of codes. Many codes are written with a
 * leading zero, which makes them octal literals in Java. Values 00 to 07 equal their single
 * decimal digits, which is why 8 and higher appear without the zero. A few groups use hexadecimal
 * literals instead. Codes are only meant to be compared within their own group, since the same
 * small numbers repeat across groups.
 */
package com.sb.app.application;

public final class MessageConstants {

    /**
     * Octal literals 00 to 04 equal 0 to 4, so these five codes are simply 0 through 4.
     */
    public static final int SIP_TO_SERVICE = 00;
    public static final int UI_TO_SERVICE = 01;
    public static final int SERVICE_TO_UI = 02;
    public static final int UI_TO_UI = 03;
    public static final int BROADCASTER_TO_SERVICE = 04;

    /**
     * Static nested class, so its members are reached as MessageConstants.ServiceMessage.NAME
     * without an enclosing instance.
     */
    public static final class ServiceMessage {

        public static final class MessageTags {

            public static final String TAG_TYPE = "message_type";
        }

        public static final class MessageTypes {

            /**
             * Hex 0x000 is 0.
             */
            public static final int TYPE_SERVICE_NOT_RUNNING_ALONE = 0x000;
        }

        /**
         * String keys; each holds fixed text, and any code that reads with one of these keys must
         * use the same text that was used when writing.
         */
        public static final String TAG_TRANSFER_STATE = "transfer_state";
        public static final String TAG_PROFILE_ID = "account_id";
        public static final String TAG_CALL_ID = "call_id";
        public static final String TAG_ACTION_TYPE = "action_type";
        public static final String TAG_DTMF_VALUE = "dtmf_value";
        public static final String TAG_CALL_SCREEN_TYPE = "call_screen_type";
        public static final String TAG_FROM = "from_which_ui";
        public static final String TAG_SAS_SIGNAL = "sas_signal";
        public static final String TAG_DIAL_NUMBER = "dial_number";
        public static final String TAG_AUTO_DISCOVERED_EXTENSION = "auto_discovered_extension";
        public static final String TAG_AUTO_DISCOVERED_DISPLAY_NAME = "auto_discovered_display_name";
        public static final String TAG_AUTO_DISCOVERED_CABIN = "auto_discovered_cabin";
        public static final String TAG_AUTO_DISCOVERED_OLD_EXTENSION = "auto_discovered_old_extension";

        /**
         * 00, 01, 02 and 04 are octal literals equal to 0, 1, 2 and 4; the decimal codes 36 to 45
         * start just past SAS_NOT_MATCHED = 35, the highest of the other codes in this class.
         */
        public static final int ANSWER_CALL = 00;
        public static final int END_CALL = 01;
        public static final int MAKE_CALL = 02;
        public static final int BACK_TO_CALL = 04;
        public static final int INITIALIZED_SIP_MANAGER = 36;
        public static final int NETWORK_STATE_CHANGED = 37;
        public static final int REMOVE_AUTO_DISCOVERED_EXTENSION_FROM_KEEPALIVE = 38;
        public static final int ADD_AUTO_DISCOVERED_EXTENSION_TO_KEEPALIVE = 39;
        public static final int UPDATE_AUTO_DISCOVERED_EXTENSION = 40;
        public static final int REDISCOVER_AUTO_DISCOVERED_EXTENSION = 41;
        public static final int START_ROUTER_DISCOVERY_ACTIVITY = 42;
        public static final int REGISTER_XMPP_ACCOUNT = 43;
        public static final int UNREGISTER_XMPP_ACCOUNT = 44;
        public static final int FORCE_HANGUP_CALL = 45;

        /**
         * Octal 05, 06 and 07 are 5, 6 and 7; BASE_ACTIVITY is written as 8 because 08 is not a
         * valid octal literal and would not compile.
         */
        public static final int MAIN_ACTIVITY = 00;
        public static final int CALL_ACTIVITY = 01;
        public static final int RECENT_ACTIVITY = 02;
        public static final int CONTACT_ACTIVITY = 03;
        public static final int PROFILE_SETTING_ACTIVITY = 05;
        public static final int PROFILE_DETAILS_ACTIVITY = 06;
        public static final int PREFERENCE_ACTIVITY = 07;
        public static final int BASE_ACTIVITY = 8;
        public static final int CABIN_EXTENSION_DISCOVERY_ACTIVITY = 11;
        public static final int ABOUT_ACTIVITY = 12;
        /**
         * Declaration order does not matter: 14 is listed before 13, and only the value is
         * compared.
         */
        public static final int LICENSE_AGGREMENT_ACTIVITY = 14;
        public static final int PRIVACY_STATEMENT_ACTIVITY = 13;
        public static final int BUDDY_DEATILS_ACTIVITY = 10;
        public static final int CHATTING_ACTIVITY_MESSAGE = 9;
        public static final int ROUTER_EXTENSION_DISCOVERY_ACTIVITY = 15;
        public static final int AUTO_DISCOVERY_FAILED_ACTIVITY = 16;
        public static final int HIDE_DTMF_SCREEN = 10;
        public static final int SHOW_DTMF_SCREEN = 9;


        /**
         * Same values 0 to 3 as CALL_SCREEN_TYPE further down, written the same way in octal.
         */
        public static final int IN_COMING = 00;
        public static final int OUT_GOING = 01;
        public static final int IN_CALL = 02;
        public static final int DTMF = 03;

        /**
         * Octal 03 to 07 give 3 to 7, and UN_MUTE_CALL continues the run at decimal 8; the
         * numbering therefore runs SPEAKER_OFF 3, SPEAKER_ON 4, HOLD 5, UN_HOLD 6, MUTE 7, UN_MUTE
         * 8.
         */
        public static final int SPEAKER_OFF = 03;
        public static final int SPEAKER_ON = 04;
        public static final int HOLD_CALL = 05;
        public static final int UN_HOLD_CALL = 06;
        public static final int MUTE_CALL = 07;
        public static final int UN_MUTE_CALL = 8;
        public static final int SEND_DTMF = 11;

        /**
         * Call-merging codes 12 to 14, with call transfer at 29.
         */
        public static final int SWAP = 12;
        public static final int MERGE = 13;
        public static final int SPLIT = 14;
        public static final int TRANSFER_CALL = 29;

        public static final int START_CALL_SCREEN = 30;

        /**
         * Per-account codes run from 20 to 28; the bulk online add and remove codes use 32 and 31.
         */
        public static final int ADD_ALL_ONLINE_ACCOUNT = 32;
        public static final int REMOVE_ALL_ONLINE_ACCOUNT = 31;
        public static final int ADD_ACCOUNT = 20;
        public static final int ADD_ALL_ACCOUNT = 21;
        public static final int REMOVE_ACCOUNT = 22;
        public static final int REMOVE_ALL_ACCOUNT = 23;
        public static final int REGISTER_ACCOUNT = 24;
        public static final int REGISTER_ALL_ACCOUNT = 25;
        public static final int UNREGISTER_ACCOUNT = 26;
        public static final int UNREGISTER_ALL_ACCOUNT = 27;
        public static final int UPDATE_ACCOUNT = 28;

        public static final int START_CALL_STATISTICS_ACTIVITY = 19;

        /**
         * BTC codes 15 to 17 lie next to RING_STOP = 18 and START_CALL_STATISTICS_ACTIVITY = 19.
         */
        public static final int BTC_START_CALL_SCREEN = 17;
        public static final int BTC_START_WIDGET = 15;
        public static final int BTC_STOP_WIDGET = 16;

        public static final int RING_STOP = 18;

        /**
         * Codes 33 to 35, directly below the 36 that starts INITIALIZED_SIP_MANAGER.
         */
        public static final int SAS_SHOWING = 33;
        public static final int SAS_MATCHED = 34;
        public static final int SAS_NOT_MATCHED = 35;
    }

    /**
     * Declared as an inner (non-static) class, but its fields are constant variables, which Java
     * allows in inner classes, so they are read as MessageConstants.SIP.CALL without any instance.
     */
    public final class SIP {

        public static final String TAG_TYPE = "sip";
        /**
         * Codes 0 to 3, paired with the key "sip" in TAG_TYPE.
         */
        public static final int CALL = 0;
        public static final int REG = 1;
        public static final int FOREGROUND_NOTIFICATION = 2;
        public static final int AUTO_DISCOVERY_LIST = 3;


        /**
         * Octal literals 00 to 07 are 0 to 7, continued by decimal 8 and 9.
         */
        public final class CALLBACK_TYPE {

            public static final int CALL_STATE = 00;
            public static final int CALL_UPDATE = 01;
            public static final int CALL_INCOMING = 02;
            public static final int CALL_DURATION_UPDATE = 03;
            public static final int CALL_MEDIA_STATE = 04;
            public static final int CALL_TRANSFER_STATE = 05;
            public static final int CALL_SWITCHED = 05;
            public static final int CALL_MERGED = 06;
            public static final int CALL_SECURE_STATE = 06;
            public static final int CALL_SPLITTED = 07;
            public static final int SHOW_SECURE_ON = 8;
            public static final int SHOW_SAS_DIALOG = 9;

            /**
             * Key texts for the callback code and its sub-kinds.
             */
            public static final String TAG_TYPE = "callback_type";
            public static final String TAG_CALL_UPDATE_TYPE = "call_update_type";
            public static final String TAG_CALL_SECURE_ACTION_TYPE = "call_secure_action_type";

        }
    }

    public final class BROADCAST {

        /**
         * Single code 0, keyed by the shared text "action_type".
         */
        public static final int RINGER_MODE_CHANGE = 0;

        public static final String TAG_ACTION_TYPE = "action_type";

    }

    /**
     * Static nested class holding codes for the message history list.
     */
    public static final class MESSAGE_HISTORY_LIST {

        /**
         * Fixed step of 1 and a notify code of 100.
         */
        public static final int increament_val = 1;
        public static final int OFFLINE_PROFILE_CHANGE_NOTIFY = 100;

        public static final class ACTIONS {

            /**
             * Octal 00 to 03 equal 0 to 3.
             */
            public static final int UPDATE_HISTORY_LIST = 00;
            public static final int ONLINE_PROFILE_UPDATE = 02;
            public static final int OFFLINE_PROFILE_UPDATE = 02;

            public static final int RESET_CALL_BUTTON = 01;
            public static final int RESET_SEARCH_SELECTION = 03;
        }

        public static final class TAGS {

            public static final String ACTION_TYPE = "action_type";
            /**
             * Key text for the list entry.
             */
            public static final String MESSAGE_HISTORY_ARRAY_LIST = "message_history_array_list";
        }

    }

    public final class PREFERANCE_ACTIVITY_ARGS {

        /**
         * Codes 0 to 2.
         */
        public static final int UPDATE_CODEC = 0;
        public static final int AERO_SPHERE_AP_SERVICE = 1;
        public static final int CONTACT_SYNC_SERVICE = 2;
    }

    public final class AP_API_URL {

        public static final String TAG_ACTION_TYPE = "action_type";
        /**
         * Four-digit literals with a leading zero are still octal: 0001 is 1 and 0002 is 2.
         */
        public static final int WIFI_CONNECTED = 0001;
        public static final int WIFI_DISCONNECTED = 0002;
    }

    public final class DEVICE_OVERVIEW {

        public static final String TAG_ACTION_TYPE = "action_type";
        /**
         * Octal 0001 to 0004 equal 1 to 4; the WIFI codes match AP_API_URL's values.
         */
        public static final int WIFI_CONNECTED = 0001;
        public static final int WIFI_DISCONNECTED = 0002;
        public static final int GSM_CONNECTED = 0003;
        public static final int GSM_DISCONNECTED = 0004;
    }

    public final class CALL_STATISTICS_ACTIVITY_ARGS {

        /**
         * Octal 00 to 02 are 0 to 2.
         */
        public static final int FINISH_CALL_STATISTICS = 00;
        public static final int UPDATE_CALL_STATISTICS = 01;
        public static final int REINITIALIZE_CALL_STATISTICS_ARRAY = 02;

        public static final String TAG_ACTION_TYPE = "action_type";
        /**
         * Key text for the call models.
         */
        public static final String TAG_CALL_MODELS = "call_models";
    }

    public final class BUDDY_DETAILS {

        /**
         * Octal 01 is 1.
         */
        public static final int RESET_CALL_ICON = 01;

        public static final String TAG_ACTION_TYPE = "action_type";
    }

    public final class RECENT_LIST_DETAILS {

        /**
         * Octal 01 is 1, the same value as in BUDDY_DETAILS and CONTACT_LIST_DETAILS.
         */
        public static final int RESET_CALL_ICON = 01;

        public static final String TAG_ACTION_TYPE = "action_type";
    }

    public final class RECENT_LIST {

        /**
         * Octal 01 and 02 are 1 and 2.
         */
        public static final int RESET_CALL_ICON = 01;
        public static final int RESET_ITEM_SELECTION = 02;

        public static final String TAG_ACTION_TYPE = "action_type";
    }

    public final class DIAL_PAD {

        /**
         * Octal 06 and 07 are 6 and 7, leaving 2 to 5 unused in this group.
         */
        public static final int RESET_CALL_BUTTON = 01;
        public static final int CONTACT_LIST_UPDATE = 06;
        public static final int MENU_ITEM_UPDATE = 07;

        public static final String TAG_ACTION_TYPE = "action_type";
    }

    public final class CONTACT_LIST_DETAILS {

        /**
         * Octal 01 is 1.
         */
        public static final int RESET_CALL_ICON = 01;

        public static final String TAG_ACTION_TYPE = "action_type";
    }

    public final class CONTACT_LIST {

        public static final int PROFILE_CHANGE_NOTIFY = 01;
        public static final int RESET_CALL_ICON = 01;

        /**
         * Hex 0x00008, 0x00002 and 0x00003 are 8, 2 and 3, and the octal codes below are 4 to 6,
         * so the codes in this group take the values 1 to 6 and 8 despite the mixed literal bases.
         */
        public static final int RESET_SEARCH_SELECTION = 0x00008;
        public static final int CONTACT_PERMISSION_NOTIFY = 0x00002;
        public static final int BUDDY_LIST_REFRESH_SETTING_NOTIFY = 0x00003;
        public static final int BUDDY_LIST_UPDATE_NOTIFY = 04;
        public static final int AUTO_DISCOVERY_LIST_UPDATE_NOTIFY = 05;
        public static final int BUDDY_LIST_ADAPTER_UPDATE_NOTIFY = 06;

        public static final String TAG_ACTION_TYPE = "action_type";
        /**
         * Key text for the contact list data.
         */
        public static final String TAG_CONTACT_LIST_DATA = "contact_list_data";

    }

    public final class ACCOUNT_SETTING_ACTIVITY_ARGS {

        /**
         * Single code 0 with its key texts below.
         */
        public static final int REG = 0;

        public static final String TAG_REG_STATUS = "reg_status";
        public static final String TAG_ACTIVE_PROFILE = "active_profile";
        public static final String TAG_ACTION_TYPE = "action_type";
    }

    public final class MAIN_ACTIVITY_INCOMING_ARGS {

        /**
         * Plain decimal codes 0 to 17.
         */
        public static final int REG = 0;
        public static final int DIAL = 1;
        public static final int RECENT_LIST = 2;
        public static final int RECENT_DETAIL = 3;
        public static final int RECENT_NOTIFICATION = 4;
        public static final int CONTACT_DETAIL = 5;
        public static final int CONNECTIVITY_CHANGE = 6;
        public static final int WIFI_CONNECTED = 7;
        public static final int WIFI_DISCONNECTED = 8;
        public static final int GSM_CONNECTED = 9;
        public static final int GSM_DISCONNECTED = 10;
        public static final int PROFILE_LIST_ADAPTER = 11;
        public static final int PREFERENCE_VERIFY_SERVER = 12;
        public static final int TRANSFER = 13;
        public static final int INITIALIZED_SIP_MANAGER = 14;
        public static final int UPDATE_DEFAULT_PROFILE = 15;
        public static final int MIC_PERMISSION = 16;
        public static final int MSG_NOTIFICATION = 17;

        /**
         * Hex continues the decimal run above: 0x000012 is 18, 0x000013 is 19, 0x000014 is 20 and
         * 0x000015 is 21.
         */
        public static final int SWITCH_TO_MSG = 0x000012;
        public static final int FAVORITE_CONTACT = 0x000012;
        public static final int REGISTER_XMPP_ACCOUNT = 0x000013;
        public static final int UNREGISTER_XMPP_ACCOUNT = 0x000014;
        public static final int SWITCH_TO_RECENT = 0x000015;


        /**
         * Key texts; TAG_ACTION_TYPE holds the same "action_type" text used by most other groups
         * here.
         */
        public static final String TAG_TOGGLE_REGISTER = "toggle_register";
        public static final String TAG_CONNECTIVITY_STATUS_TYPE = "connectivity_status_type";
        public static final String TAG_ACTION_TYPE = "action_type";
        public static final String TAG_ACTIVE_PROFILE = "active_profile";
        public static final String TAG_DIAL_NUMBER = "dial_number";
        public static final String TAG_TRANSFER_NUMBER = "transfer_number";
        public static final String TAG_TRANSFER_DESTINATION_NUMBER = "transfer_destination_number";
        public static final String TAG_PROFILE_LIST_ADAPTER_POSITION = "profile_list_adapter_position";
        public static final String TAG_PREFERENCE_VERIFY_SERVER = "preference_verify_server";
    }

    public final class DTMF_SCREEN_ACTIONS {

        /**
         * Codes 0 to 3.
         */
        public static final int END_CALL = 0;
        public static final int HIDE_DTMF = 1;
        public static final int SEND_DTMF = 2;
        public static final int SHOW_CALL_STATISTICS = 3;

        public static final String ACTION_TYPE = "action_type";
        public static final String TAG_DTMF_VALUE = "dtmf_value";
        /**
         * Same key texts as ServiceMessage.TAG_DTMF_VALUE and TAG_SAS_SIGNAL.
         */
        public static final String TAG_SAS_SIGNAL = "sas_signal";
    }

    public final class OUTGOING_CALL_SCREEN_ACTIONS {

        /**
         * Codes 0 to 3; the speaker codes here are 2 and 3, unlike the 1 and 2 used on the in-call
         * screen.
         */
        public static final int DECLINE = 0;
        public static final int SWAP = 1;
        public static final int SPEAKER_OFF = 2;
        public static final int SPEAKER_ON = 3;

        public static final String ACTION_TYPE = "action_type";
    }

    public final class IN_CALL_SCREEN_ACTIONS {

        /**
         * Codes 0 to 18; in each hold and mute pair the un- action has the lower value, for
         * example UN_HOLD_CALL 4 and HOLD_CALL 5, and UN_MUTE_ALL_CALL 6 and MUTE_ALL_CALL 7.
         */
        public static final int END_CALL = 0;
        public static final int SPEAKER_OFF = 1;
        public static final int SPEAKER_ON = 2;
        public static final int SWAP = 3;
        public static final int HOLD_CALL = 5;
        public static final int UN_HOLD_CALL = 4;
        public static final int MUTE_ALL_CALL = 7;
        public static final int UN_MUTE_ALL_CALL = 6;
        public static final int MUTE_CALL = 9;
        public static final int UN_MUTE_CALL = 8;
        public static final int ADD_CALL = 10;
        public static final int MERGE = 11;
        public static final int SPLIT = 12;
        public static final int SHOW_DTMF_SCREEN = 13;
        public static final int SHOW_CALL_STATISTICS = 14;
        public static final int TRANSFER = 15;
        /**
         * SAS codes here are 16 to 18, separate from ServiceMessage's 33 to 35, so a value from
         * one group cannot be compared against the other.
         */
        public static final int SAS_SHOWING = 16;
        public static final int SAS_MATCHED = 17;
        public static final int SAS_NOT_MATCHED = 18;

        public static final String ACTION_TYPE = "action_type";
        public static final String TAG_SAS_SIGNAL = "sas_signal";
    }

    public final class INCOMING_CALL_SCREEN_ACTIONS {

        /**
         * Codes 0 and 1.
         */
        public static final int ANSWER = 0;
        public static final int DECLINE = 1;

        public static final String ACTION_TYPE = "action_type";
    }

    public final class CALL_SCREEN_ARGS {

        /**
         * Octal 00 to 05 are 0 to 5.
         */
        public static final int FINISH_SCREEN = 00;
        public static final int CHANGE_SCREEN = 01;
        public static final int UPDATE_SCREEN_COMPONENT = 02;
        public static final int UPDATE_SCREEN_TIMER = 03;
        public static final int UPDATE_SCREEN_SECURE_ON = 04;
        public static final int UPDATE_SCREEN_SHOW_SAS_DIALOG = 05;

        public static final String TAG_ACTION_TYPE = "action_type";
        public static final String TAG_CALL_ID = "call_id";
        public static final String TAG_CALL_MODEL = "call_model";
        /**
         * Key texts for the call id and call models.
         */
        public static final String TAG_SECURE_CALL_MODEL = "secure_call_model";
    }

    public final class CALL_SCREEN_TYPE {

        /**
         * Octal 00 to 03 are 0 to 3, the same values as ServiceMessage.IN_COMING to DTMF.
         */
        public static final int IN_COMING = 00;
        public static final int OUT_GOING = 01;
        public static final int IN_CALL = 02;
        public static final int DTMF = 03;

        /**
         * Same text "call_screen_type" as ServiceMessage.TAG_CALL_SCREEN_TYPE.
         */
        public static final String TAG_TYPE = "call_screen_type";
    }

    public final class BACK_TO_CALL_ARGS {

        /**
         * Octal 00 to 04 are 0 to 4.
         */
        public static final int START_WIDGET = 00;
        public static final int STOP_WIDGET = 01;
        public static final int UPDATE_TIMER = 02;
        public static final int UPDATE_STATE = 03;
        public static final int CHANGE_CALL_MODEL = 04;

    }
}
