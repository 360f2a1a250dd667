/*
 * Carries one entry's detail as a mutable bean in which every member is read and written through a
 * plain getter and setter pair. The text fields start null and the four related-name lists start
 * as empty ArrayLists; address and detail are nested static classes that also implement
 * Serializable, so the whole entity can be serialized as long as its lists are serializable ones.
 * Getters hand out the stored references rather than copies, and setters keep whatever reference
 * they receive, including null.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail page of an encyclopedia entry. Which texts are filled depends on the entry's type
 * (doctor, hospital, drug, inspection, surgery, disease, symptom); an empty text is not shown.
 * address is given for hospitals and may be null; detail holds the drug, disease and symptom
 * texts. The related lists name related entries ("A|B" may hold two names) and start empty.
 */
public class BaikeSearchDetailEntity implements Serializable {
    /**
     * Every String field here stays null until its setter runs, so a missing text reads as null,
     * not as an empty string.
     */
    private String name;
    private String medicalTitle;
    private String hospital;
    private String department;
    private String introduction;
    private String specialty;
    private String levelString;
    private String phone;
    private String englishName;
    private String ingredient;
    private String normalIndex;
    private String significance;
    /**
     * precaution, indication, nursing and complication also exist in DetailEntity; the two copies
     * are separate fields, and setting one leaves the other unchanged.
     */
    private String precaution;
    private String procedure;
    private String indication;
    private String unsuitablePopulation;
    private String site;
    private String preparation;
    private String nursing;
    private String complication;
    /**
     * Null until setAddress is called, so getAddress() needs a null check before getDetailAddress
     * is read.
     */
    private AddressEntity address;
    /**
     * Also null until setDetail runs; its texts are read as getDetail() followed by the nested
     * getter, so the null check on detail comes first.
     */
    private DetailEntity detail;
    /**
     * The related lists start empty, so an entry with no related names reads as an empty list
     * unless a setter stores null. A name such as "A|B" is kept as one element; nothing here
     * splits on the bar.
     */
    private List<String> relatedDrugs = new ArrayList<>();
    private List<String> relatedDiseases = new ArrayList<>();
    private List<String> relatedSymptoms = new ArrayList<>();
    private List<String> relatedInspections = new ArrayList<>();

    /**
     * The accessors store and return values as given, with no trimming, copying or null handling,
     * so hiding empty texts rests with the code that displays them.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedicalTitle() {
        return medicalTitle;
    }

    public void setMedicalTitle(String medicalTitle) {
        this.medicalTitle = medicalTitle;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getLevelString() {
        return levelString;
    }

    public void setLevelString(String levelString) {
        this.levelString = levelString;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public String getNormalIndex() {
        return normalIndex;
    }

    public void setNormalIndex(String normalIndex) {
        this.normalIndex = normalIndex;
    }

    public String getSignificance() {
        return significance;
    }

    public void setSignificance(String significance) {
        this.significance = significance;
    }

    public String getPrecaution() {
        return precaution;
    }

    public void setPrecaution(String precaution) {
        this.precaution = precaution;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getIndication() {
        return indication;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public String getUnsuitablePopulation() {
        return unsuitablePopulation;
    }

    public void setUnsuitablePopulation(String unsuitablePopulation) {
        this.unsuitablePopulation = unsuitablePopulation;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getPreparation() {
        return preparation;
    }

    public void setPreparation(String preparation) {
        this.preparation = preparation;
    }

    public String getNursing() {
        return nursing;
    }

    public void setNursing(String nursing) {
        this.nursing = nursing;
    }

    public String getComplication() {
        return complication;
    }

    public void setComplication(String complication) {
        this.complication = complication;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public DetailEntity getDetail() {
        return detail;
    }

    public void setDetail(DetailEntity detail) {
        this.detail = detail;
    }

    /**
     * Returns the stored list itself; adding to or clearing the result changes this entity.
     */
    public List<String> getRelatedDrugs() {
        return relatedDrugs;
    }

    /**
     * Keeps the given reference without a copy; passing null makes getRelatedDrugs return null
     * from then on.
     */
    public void setRelatedDrugs(List<String> relatedDrugs) {
        this.relatedDrugs = relatedDrugs;
    }

    /**
     * Same sharing as getRelatedDrugs: the live list is returned.
     */
    public List<String> getRelatedDiseases() {
        return relatedDiseases;
    }

    /**
     * Replaces the list reference; null is stored as is.
     */
    public void setRelatedDiseases(List<String> relatedDiseases) {
        this.relatedDiseases = relatedDiseases;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getRelatedSymptoms() {
        return relatedSymptoms;
    }

    /**
     * Replaces the reference; null is stored as is.
     */
    public void setRelatedSymptoms(List<String> relatedSymptoms) {
        this.relatedSymptoms = relatedSymptoms;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getRelatedInspections() {
        return relatedInspections;
    }

    /**
     * Replaces the reference; null is stored as is.
     */
    public void setRelatedInspections(List<String> relatedInspections) {
        this.relatedInspections = relatedInspections;
    }

    /**
     * Wraps the address text in its own object, so a null address and a null detailAddress are two
     * separate cases for readers.
     */
    public static class AddressEntity implements Serializable {
        /**
         * Null until setDetailAddress runs.
         */
        private String detailAddress;

        public String getDetailAddress() {
            return detailAddress;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }
    }

    /**
     * Texts of drug (indication … interaction), disease (pathogenesis … prompt) and symptom
     * (pathogenesis, diagnosis, inspection) entries.
     */
    public static class DetailEntity implements Serializable {
        /**
         * All fields start null and are filled only through their setters.
         */
        private String indication;
        private String adverseReaction;
        private String contraindication;
        private String precaution;
        private String mechanism;
        private String specificPopulation;
        private String interaction;
        private String pathogenesis;
        private String diagnosis;
        private String symptom;
        private String inspection;
        private String complication;
        /**
         * The four treatment texts are separate fields, each null until set on its own.
         */
        private String treatmentType;
        private String treatmentPlan;
        private String treatmentCost;
        private String treatmentCycle;
        private String nursing;
        private String prevention;
        /**
         * morbidity and cureRate are held as strings, so any rate keeps the exact form it was
         * stored in and is never computed on.
         */
        private String morbidity;
        private String cureRate;
        private String susceptiblePopulation;
        private String infectionRoute;
        private String prompt;

        /**
         * Like the outer accessors, these return and store references unchanged.
         */
        public String getIndication() {
            return indication;
        }

        public void setIndication(String indication) {
            this.indication = indication;
        }

        public String getAdverseReaction() {
            return adverseReaction;
        }

        public void setAdverseReaction(String adverseReaction) {
            this.adverseReaction = adverseReaction;
        }

        public String getContraindication() {
            return contraindication;
        }

        public void setContraindication(String contraindication) {
            this.contraindication = contraindication;
        }

        public String getPrecaution() {
            return precaution;
        }

        public void setPrecaution(String precaution) {
            this.precaution = precaution;
        }

        public String getMechanism() {
            return mechanism;
        }

        public void setMechanism(String mechanism) {
            this.mechanism = mechanism;
        }

        public String getSpecificPopulation() {
            return specificPopulation;
        }

        public void setSpecificPopulation(String specificPopulation) {
            this.specificPopulation = specificPopulation;
        }

        public String getInteraction() {
            return interaction;
        }

        public void setInteraction(String interaction) {
            this.interaction = interaction;
        }

        public String getPathogenesis() {
            return pathogenesis;
        }

        public void setPathogenesis(String pathogenesis) {
            this.pathogenesis = pathogenesis;
        }

        public String getDiagnosis() {
            return diagnosis;
        }

        public void setDiagnosis(String diagnosis) {
            this.diagnosis = diagnosis;
        }

        public String getSymptom() {
            return symptom;
        }

        public void setSymptom(String symptom) {
            this.symptom = symptom;
        }

        public String getInspection() {
            return inspection;
        }

        public void setInspection(String inspection) {
            this.inspection = inspection;
        }

        public String getComplication() {
            return complication;
        }

        public void setComplication(String complication) {
            this.complication = complication;
        }

        public String getTreatmentType() {
            return treatmentType;
        }

        public void setTreatmentType(String treatmentType) {
            this.treatmentType = treatmentType;
        }

        public String getTreatmentPlan() {
            return treatmentPlan;
        }

        public void setTreatmentPlan(String treatmentPlan) {
            this.treatmentPlan = treatmentPlan;
        }

        public String getTreatmentCost() {
            return treatmentCost;
        }

        public void setTreatmentCost(String treatmentCost) {
            this.treatmentCost = treatmentCost;
        }

        public String getTreatmentCycle() {
            return treatmentCycle;
        }

        public void setTreatmentCycle(String treatmentCycle) {
            this.treatmentCycle = treatmentCycle;
        }

        public String getNursing() {
            return nursing;
        }

        public void setNursing(String nursing) {
            this.nursing = nursing;
        }

        public String getPrevention() {
            return prevention;
        }

        public void setPrevention(String prevention) {
            this.prevention = prevention;
        }

        public String getMorbidity() {
            return morbidity;
        }

        public void setMorbidity(String morbidity) {
            this.morbidity = morbidity;
        }

        public String getCureRate() {
            return cureRate;
        }

        public void setCureRate(String cureRate) {
            this.cureRate = cureRate;
        }

        public String getSusceptiblePopulation() {
            return susceptiblePopulation;
        }

        public void setSusceptiblePopulation(String susceptiblePopulation) {
            this.susceptiblePopulation = susceptiblePopulation;
        }

        public String getInfectionRoute() {
            return infectionRoute;
        }

        public void setInfectionRoute(String infectionRoute) {
            this.infectionRoute = infectionRoute;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }
}
