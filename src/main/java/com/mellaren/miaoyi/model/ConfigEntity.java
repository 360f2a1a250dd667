package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App configuration from the server: the patient limit, the service phone and the source types
 * (hospital platforms) with their binding forms. jbHospitalLevel and jbHospitalLevelColor are not
 * read from the JSON by this bean: the caller stores the raw "hospitalLevel" and
 * "hospitalLevelColor" objects here as JSON strings (levelNum as key), and HospitalEntity looks
 * its level caption and colour up in them.
 */
public class ConfigEntity implements Serializable {
    private int maxPatient;
    private String servicePhone;
    private List<SourceTypeEntity> sourceTypes = new ArrayList<>();
    private String jbHospitalLevel;
    private String jbHospitalLevelColor;

    public int getMaxPatient() {
        return maxPatient;
    }

    public void setMaxPatient(int maxPatient) {
        this.maxPatient = maxPatient;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public List<SourceTypeEntity> getSourceTypes() {
        return sourceTypes;
    }

    public void setSourceTypes(List<SourceTypeEntity> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public String getJbHospitalLevel() {
        return jbHospitalLevel;
    }

    public void setJbHospitalLevel(String jbHospitalLevel) {
        this.jbHospitalLevel = jbHospitalLevel;
    }

    public String getJbHospitalLevelColor() {
        return jbHospitalLevelColor;
    }

    public void setJbHospitalLevelColor(String jbHospitalLevelColor) {
        this.jbHospitalLevelColor = jbHospitalLevelColor;
    }

    /**
     * A source type (号源 platform): its code, caption and logo, whether a bound account can take
     * family members (addPatient), which steps need an SMS code (pvc), and the fields of its
     * "bind an existing account" form.
     */
    public static class SourceTypeEntity implements Serializable {
        private String code;
        private String caption;
        private String image;
        private boolean addPatient;
        private PvcEntity pvc;
        private List<BindingDataEntity> bindingData = new ArrayList<>();

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public boolean isAddPatient() {
            return addPatient;
        }

        public void setAddPatient(boolean addPatient) {
            this.addPatient = addPatient;
        }

        public PvcEntity getPvc() {
            return pvc;
        }

        public void setPvc(PvcEntity pvc) {
            this.pvc = pvc;
        }

        public List<BindingDataEntity> getBindingData() {
            return bindingData;
        }

        public void setBindingData(List<BindingDataEntity> bindingData) {
            this.bindingData = bindingData;
        }

        /**
         * Whether signing up an account, reserving and cancelling need an SMS code.
         */
        public static class PvcEntity implements Serializable {
            private boolean signup;
            private boolean reserve;
            private boolean cancel;

            public boolean isSignup() {
                return signup;
            }

            public void setSignup(boolean signup) {
                this.signup = signup;
            }

            public boolean isReserve() {
                return reserve;
            }

            public void setReserve(boolean reserve) {
                this.reserve = reserve;
            }

            public boolean isCancel() {
                return cancel;
            }

            public void setCancel(boolean cancel) {
                this.cancel = cancel;
            }
        }

        /**
         * One field of the binding form: type "txt" (typed text) or "option" (one of options).
         * submitString is not from the server: it holds what the user entered (for an option,
         * the chosen option's name) until the form is posted.
         */
        public static class BindingDataEntity implements Serializable {
            private String name;
            private String caption;
            private String type;
            private boolean required;
            private List<BindingOptionsEntity> options = new ArrayList<>();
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

            public List<BindingOptionsEntity> getOptions() {
                return options;
            }

            public void setOptions(List<BindingOptionsEntity> options) {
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
            public static class BindingOptionsEntity implements Serializable {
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
}
