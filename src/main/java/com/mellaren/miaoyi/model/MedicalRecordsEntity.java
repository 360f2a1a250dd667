/*
 * Represents one uploaded medical record: its owner, category and tags, picture keys and URLs,
 * recognition task state and the recognized content in the nested RecordInfoEntity. Helper getters
 * turn taskState into a progress number from 0 to 2 and a status text. getUserName looks up the
 * patient's name in the list held by SharedPrefUtil. Two more helpers build readable text for
 * abnormal items and drugs. The nested classes are inner rather than static, so each instance is
 * tied to an enclosing instance.
 */
package com.mellaren.miaoyi.model;

import android.text.TextUtils;

import com.mellaren.miaoyi.utils.SharedPrefUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedicalRecordsEntity implements Serializable {
    /**
     * A boxed Integer, so a missing profile stays null; getUserName then returns an empty name.
     */
    private Integer profileId; //就诊人ID
    private int userId; //用户ID
    /**
     * isIdentified depends on this field: a null or empty category counts as not yet recognized.
     */
    private String category; //病历分类
    private String categoryLv2;
    private String recordTime; //就诊时间
    private List<String> tags = new ArrayList<>();
    private String taskState; //识别状态
    /**
     * picKeys and picUrls are separate lists; nothing here keeps them the same length or aligned
     * index by index.
     */
    private ArrayList<String> picKeys = new ArrayList<>();
    private ArrayList<String> picUrls = new ArrayList<>();
    private RecordInfoEntity recordInfo; //识别内容
    private String hospital; //医院
    private String summary;
    private String createdAt;
    private String updatedAt;
    private String deletedAt;
    private int version;
    private int id;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getCategoryLv2() {
        return categoryLv2;
    }

    public void setCategoryLv2(String categoryLv2) {
        this.categoryLv2 = categoryLv2;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }

    public ArrayList<String> getPicKeys() {
        return picKeys;
    }

    public void setPicKeys(ArrayList<String> picKeys) {
        this.picKeys = picKeys;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public RecordInfoEntity getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(RecordInfoEntity recordInfo) {
        this.recordInfo = recordInfo;
    }

    /**
     * Makes a three-way mapping: "initState" gives 0, "finishAllTask" gives 2 and any other state
     * gives 1, so unknown states count as in progress. taskState must be non-null, since equals is
     * called on it.
     */
    public int getTaskStatusNum() {
        return taskState.equals("initState") ? 0 : taskState.equals("finishAllTask") ? 2 : 1;
    }

    /**
     * Uses the same three branches as getTaskStatusNum, so the two stay consistent only if both
     * are edited together.
     */
    public String getTaskStatusString() {
        return taskState.equals("initState") ? "上传完毕，等待识别" :
                taskState.equals("finishAllTask") ? "识别完成，点击查看详情" :
                        "上传完毕，识别中...";
    }

    /**
     * Searches the stored patient list linearly for an entry whose id equals profileId and returns
     * the first match's real name. A null profileId or no match yields "". getPatients() is called
     * again for each size check and each element access.
     */
    public String getUserName() {
        String username = "";
        if (profileId != null) {
            for (int i = 0; i < SharedPrefUtil.getPatients().size(); i++) {
                if (profileId == SharedPrefUtil.getPatients().get(i).getId()) {
                    username = SharedPrefUtil.getPatients().get(i).getRealName();
                    break;
                }
            }
        }
        return username;
    }

    public boolean isIdentified() {
        // TextUtils.isEmpty treats both null and "" as empty.
        return !TextUtils.isEmpty(category);
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing record, and
     * Java serialization writes that record along with it.
     */
    public class RecordInfoEntity implements Serializable {
        private ArrayList<DiagnosesEntity> diagnoses = new ArrayList<>();
        private ArrayList<DrugEntity> drugs = new ArrayList<>();
        private ArrayList<AbnormalEntity> abnormalItems = new ArrayList<>();
        /**
         * total and own are kept as strings as received; no arithmetic is done on them here.
         */
        private String total;
        private String own;

        public ArrayList<DiagnosesEntity> getDiagnoses() {
            return diagnoses;
        }

        public void setDiagnoses(ArrayList<DiagnosesEntity> diagnoses) {
            this.diagnoses = diagnoses;
        }

        public ArrayList<DrugEntity> getDrugs() {
            return drugs;
        }

        public void setDrugs(ArrayList<DrugEntity> drugs) {
            this.drugs = drugs;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getOwn() {
            return own;
        }

        public void setOwn(String own) {
            this.own = own;
        }

        public ArrayList<AbnormalEntity> getAbnormalItems() {
            return abnormalItems;
        }

        public void setAbnormalItems(ArrayList<AbnormalEntity> abnormalItems) {
            this.abnormalItems = abnormalItems;
        }

        public class DiagnosesEntity implements Serializable {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public class AbnormalEntity implements Serializable {
            private String name; //体检项目
            private String value; //指标
            private String abnormal; //阳性

            public String getAbnormal() {
                return abnormal;
            }

            public void setAbnormal(String abnormal) {
                this.abnormal = abnormal;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Joins name and abnormal with a space, then a space and the value in parentheses when
             * value is non-empty. For example, name "ALT", abnormal "偏高" and value "60" give "ALT
             * 偏高 (60)". A null name or abnormal is appended as "null".
             */
            public String getAbnormalDesc() {
                return new StringBuilder().append(name).append(" ").append(abnormal).
                        append(" ").append(TextUtils.isEmpty(value) ? "" : "(" + value + ")").toString();
            }
        }

        public class DrugEntity implements Serializable {
            private String name; //药物名称
            private String dose; //剂量
            private String additional; //附加
            private String days; //天数
            private String timesPerDay;

            public String getTimesPerDay() {
                return timesPerDay;
            }

            public void setTimesPerDay(String timesPerDay) {
                this.timesPerDay = timesPerDay;
            }

            public String getDays() {
                return days;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public String getAdditional() {
                return additional;
            }

            public void setAdditional(String additional) {
                this.additional = additional;
            }

            public String getDose() {
                return dose;
            }

            public void setDose(String dose) {
                this.dose = dose;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Builds the name on one line and a dosage sentence from days, timesPerDay and dose on
             * the next. When additional is non-empty, that sentence ends with a newline followed
             * by "其他：" and the additional text. Example: name A, days 3, timesPerDay 2, dose 1片
             * give "A\n吃3日，一日2次，一次1片。".
             */
            public String getDrugDesc() {
                return TextUtils.isEmpty(additional) ? new StringBuilder().append(name).append("\n").append("吃").append(days).append("日，" + "一日").append(timesPerDay).append("次，一次").append(dose).append("。").toString() :
                        new StringBuilder().append(name).append("\n").append("吃").append(days).append("日，" + "一日").append(timesPerDay).append("次，一次").append(dose).append("。\n").append("其他：").append(additional).toString();
            }
        }
    }
}
