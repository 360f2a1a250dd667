/*
 * Holds small event classes. Each one wraps a msg string fixed in its constructor and declares
 * public constants naming the msg values it expects. Nothing ties msg to those constants, since
 * any string is accepted, so senders and receivers stay in step only by both using the constants.
 */
package com.mellaren.miaoyi.model;

public class EventBusEntities {

    public static class RegisterEvent {
        public static final String MSG_REGISTER_SUCC = "registerSucc";

        /**
         * No setter, so msg cannot change after construction.
         */
        private String msg;

        public RegisterEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Four msg constants share this one type, so a handler must branch on getMsg() to tell logout,
     * login, avatar and certification apart.
     */
    public static class LoginEvent {
        public static final String MSG_LOGOUT = "logout";
        public static final String MSG_LOGIN = "loginSucc";
        public static final String MSG_AVATAR = "avatar";
        public static final String MSG_CERTIFICATION = "certification";

        private String msg;

        public LoginEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class PatientEvent {
        public static final String PATIENTS_UPDATE = "patientUpdate";

        private String msg;

        public PatientEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class UploadEvent {
        public static final String RECORDS_UPDATE = "recordsUpdate";

        private String msg;

        public UploadEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Like LoginEvent, one type covers several outcomes that are told apart only by msg.
     */
    public static class OrderEvent {
        public static final String ORDER_SUCC = "orderSucc";
        public static final String ORDER_UPDATE_SUCC = "orderUpdateSucc";
        public static final String ORDER_CANCELED = "orderCanceled";
        public static final String ORDER_COMMENT_SUCC = "orderCommentSucc";

        private String msg;

        public OrderEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class BindingEvent {
        public static final String BINDING_SUCC = "bindingSucc";

        private String msg;

        public BindingEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Follows the same single-constant pattern as RegisterEvent.
     */
    public static class ClockEvent {
        public static final String UPDATE_CLOCK = "updateClock";

        private String msg;

        public ClockEvent(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
