package com.sb.sdk.utilitymanager;

/**
 * <h2>DatabaseFieldConstants</h2>
 * <p>Column names and stored codes of the SDK's tables. The column names are the field names of
 * the data models ({@code RecentDataModel}, {@code UserSettingsDataModel}), which ORMLite uses as
 * column names.</p>
 */
public final class DatabaseFieldConstants {

    private DatabaseFieldConstants() {
    }

    /**
     * The "recent" table: the call (and message) history.
     */
    public static final class RECENT {

        private RECENT() {
        }

        public enum FIELD_NAME {
            ID_INTEGER("id"),
            PHONE_STRING("destination_phone_number"),
            TIME_INTEGER("start_timer"),
            CONTACT_INTEGER("contact_reference"),
            COMMUNICATION_TYPE_CATEGORY_INTEGER("communication_type_category"),
            MESSAGE_STATUS_INTEGER("message_status"),
            GROUP_BY_DATA_STRING("group_by_data");

            private final String value;

            FIELD_NAME(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Stored in message_status of a missed call. A new row reads 0 (the column default),
         * which counts as seen; only missed calls are written UNSEEN.
         */
        public enum CALL_STATUS_CODE {
            SEEN(0),
            UNSEEN(1);

            private final int value;

            CALL_STATUS_CODE(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Stored in communication_type.
         */
        public enum COMMUNICATION_TYPE_CODE {
            CALL(1),
            MESSAGE(2);

            private final int value;

            COMMUNICATION_TYPE_CODE(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Stored in communication_type_category. The call codes are SIPCallType's values
         * (outgoing 1, incoming 2, missed 3), which the service stores as they are; the history
         * list draws messages for 5 (received) and 6 (sent).
         */
        public enum COMMUNICATION_CATEGORY_CODE {
            OUT_GOING_CALL(1),
            IN_COMING_CALL(2),
            MISS_CALL(3),
            IN_MESSAGE(5),
            OUT_MESSAGE(6);

            private final int value;

            COMMUNICATION_CATEGORY_CODE(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * The status line of a history row. The history list compares MISSCALL's text with the
         * literal "Missed Call" by reference, so it must stay that very literal.
         */
        public enum COMM_STATUS_STRING {
            VOID(""),
            OUTCALL("Outgoing Call"),
            INCALL("Incoming Call"),
            MISSCALL("Missed Call"),
            OUTMSG("Sent Message");

            private final String value;

            COMM_STATUS_STRING(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Stored in message_status of a received message; 0, the column default, reads as read.
         */
        public enum MESSAGE_STATUS_CODE {
            UNREAD(1);

            private final int value;

            MESSAGE_STATUS_CODE(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        public enum MESSAGE_STATUS_STRING {
            READ("Read Message"),
            UNREAD("Unread Message");

            private final String value;

            MESSAGE_STATUS_STRING(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }
    }

    /**
     * The "usersettings" table.
     */
    public static final class USER_SETTINGS {

        private USER_SETTINGS() {
        }

        public enum FIELD_NAME {
            CONTACT_INTEGER("contact_reference");

            private final String value;

            FIELD_NAME(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
