package com.mellaren.miaoyi.model;

import com.mellaren.miaoyi.utils.SharedPrefUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full detail of one source (slot): the SourceEntity fields plus the doctor (with department and
 * hospital), the tips, the reserve/cancel deadlines and the form the platform asks for when
 * booking. Also the shape of an order's source snapshot.
 */
public class SourceInfoEntity extends SourceEntity {
    private DoctorEntity doctor;
    private String tips;
    private ReserveTimeEntity reserveTime;
    private List<ReserveFormEntity> reserveForm = new ArrayList<>();

    public DoctorEntity getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorEntity doctor) {
        this.doctor = doctor;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public ReserveTimeEntity getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(ReserveTimeEntity reserveTime) {
        this.reserveTime = reserveTime;
    }

    public List<ReserveFormEntity> getReserveForm() {
        return reserveForm;
    }

    public void setReserveForm(List<ReserveFormEntity> reserveForm) {
        this.reserveForm = reserveForm;
    }

    /**
     * Whether booking a source of this type needs an SMS code: false only when the cached config
     * has a source type with this code whose pvc.reserve is false; a code the config does not
     * know needs one. The config must already be saved.
     */
    public boolean isNeedPVC(String sourceType) {
        for (ConfigEntity.SourceTypeEntity sourceTypeEntity : SharedPrefUtil.getConfigInfo().getSourceTypes()) {
            if (sourceTypeEntity.getCode().equals(sourceType) && !sourceTypeEntity.getPvc().isReserve()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deadlines shown to the user as text: end (last time to book/cancel) and cancel (the cancel
     * rule).
     */
    public static class ReserveTimeEntity implements Serializable {
        private String end;
        private String cancel;

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getCancel() {
            return cancel;
        }

        public void setCancel(String cancel) {
            this.cancel = cancel;
        }
    }

    /**
     * One field of the booking form: type "txt" (typed text) or "option" (one of options).
     * submitString is not from the server: it holds what the user entered (for an option, the
     * chosen option's name) until the order is posted.
     */
    public static class ReserveFormEntity implements Serializable {
        private String name;
        private String caption;
        private String type;
        private boolean required;
        private List<OptionsEntity> options = new ArrayList<>();
        private String submitString;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public List<OptionsEntity> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsEntity> options) {
            this.options = options;
        }

        public String getSubmitString() {
            return submitString;
        }

        public void setSubmitString(String submitString) {
            this.submitString = submitString;
        }

        /**
         * An option: the name shown and the value posted.
         */
        public static class OptionsEntity implements Serializable {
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
}
