/*
 * Holds one booking as read from the server: its ids and flags plus nested beans for the patient,
 * the form and the platform's result, each filled through its setters. Data only flows in from the
 * JSON; nothing here recomputes, checks or links the parts. ClockOrderEntity wraps an instance
 * beside its own orderId and visit date for a stored visit reminder. A caller reading a nested
 * value must walk the chain itself, and any object field may be null when the JSON leaves it out.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A booking. status 0 is active and -1 cancelled; commentFlag tells whether it has been
 * commented. The snapshots keep the source (with doctor and hospital), the patient and the
 * submitted form as they were when booked; result holds the platform's pickup code and message.
 */
public class OrderEntity implements Serializable {
    /**
     * Server id of the booking; ClockOrderEntity keeps an orderId of its own beside the order, set
     * separately through its constructor.
     */
    private int id;
    /**
     * Id of the owning account; the snapshot patient carries a userId field of its own, which is
     * read separately.
     */
    private int userId;
    /**
     * Only 0 and -1 are given a meaning; as a primitive int it defaults to 0, so a JSON without
     * status reads as active.
     */
    private int status;
    /**
     * As a primitive, a missing key reads as false, that is, not yet commented.
     */
    private boolean commentFlag;
    private String sourceType;
    /**
     * Null when the JSON omits it, so a caller reading the doctor or the hospital through it must
     * check it first.
     */
    private SourceInfoEntity sourceSnapshot;
    private ProfileSnapshotEntity profileSnapshot;
    private FormSnapshotEntity formSnapshot;
    private ResultEntity result;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(boolean commentFlag) {
        this.commentFlag = commentFlag;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public SourceInfoEntity getSourceSnapshot() {
        return sourceSnapshot;
    }

    public void setSourceSnapshot(SourceInfoEntity sourceSnapshot) {
        this.sourceSnapshot = sourceSnapshot;
    }

    public ProfileSnapshotEntity getProfileSnapshot() {
        return profileSnapshot;
    }

    public void setProfileSnapshot(ProfileSnapshotEntity profileSnapshot) {
        this.profileSnapshot = profileSnapshot;
    }

    public FormSnapshotEntity getFormSnapshot() {
        return formSnapshot;
    }

    public void setFormSnapshot(FormSnapshotEntity formSnapshot) {
        this.formSnapshot = formSnapshot;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * Holds only the patient, so the name is reached through
     * getProfileSnapshot().getPatient().getRealName(), and either step may be null.
     */
    public static class ProfileSnapshotEntity implements Serializable {
        private OrderPatientEntity patient;

        public OrderPatientEntity getPatient() {
            return patient;
        }

        public void setPatient(OrderPatientEntity patient) {
            this.patient = patient;
        }

        /**
         * The patient the order was booked for.
         */
        public static class OrderPatientEntity implements Serializable {
            private int id;
            private int userId;
            private String realName;
            private String idCard;
            private String phone;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }
        }
    }

    /**
     * The booking form as submitted: one caption/value pair per field (an option shows the chosen
     * option's name). display starts empty.
     */
    public static class FormSnapshotEntity implements Serializable {
        /**
         * Starts as an empty list, so a snapshot built without setDisplay can be iterated at once;
         * setDisplay(null) still replaces it with null.
         */
        private List<DisplayEntity> display = new ArrayList<>();

        public List<DisplayEntity> getDisplay() {
            return display;
        }

        public void setDisplay(List<DisplayEntity> display) {
            this.display = display;
        }

        /**
         * One row of the form as it is displayed: name is the field's caption and value the text
         * shown for it, both ready to put on screen.
         */
        public static class DisplayEntity implements Serializable {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * The platform's answer: reservationId (取号码) and a message for the patient.
     */
    public static class ResultEntity implements Serializable {
        /**
         * Kept as text and never parsed, so it is shown exactly as the platform returned it.
         */
        private String reservationId;
        private String message;

        public String getReservationId() {
            return reservationId;
        }

        public void setReservationId(String reservationId) {
            this.reservationId = reservationId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
