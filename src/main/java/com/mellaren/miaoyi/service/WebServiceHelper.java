/*
 * Keeps locally cached server data in step with the server through asynchronous WebService calls
 * whose callbacks write to SharedPrefUtil. updateVersionInfo compares the server's version record
 * with the cached "version" JSON. For each of config, hospitals and departments whose number has
 * grown, it calls the matching update method, which replaces its cached copy on success. Each of
 * those three downloads deletes the cached version when it fails, so the next version check treats
 * everything as stale and repeats them. updatePatients stands apart: it refreshes the cached
 * patient list and announces the change on the default EventBus.
 */
package com.mellaren.miaoyi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.DistrictEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.HospitalCategoryEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.VersionEntity;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceHelper {
    /**
     * Fetches the server version record and compares it with the cached "version" JSON. When
     * nothing is cached, a default VersionEntity stands in (server -1, stamps 0). The first run
     * therefore reloads config when the server number is 0 or more, and reloads each table whose
     * stamp is above 0.
     */
    public static void updateVersionInfo() {
        WebService.getInstance().getVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                VersionEntity version = JSON.parseObject(response.toString(), VersionEntity.class);
                VersionEntity versionSp;
                if (TextUtils.isEmpty(SharedPrefUtil.getJsonData("version"))) {
                    versionSp = new VersionEntity();
                } else {
                    versionSp = JSON.parseObject(SharedPrefUtil.getJsonData("version"), VersionEntity.class);
                }
                // Each part is reloaded only when the server's number is strictly greater: a
                // cached hospital stamp of 100 against a server value of 120 starts
                // updateHospitals, while equal stamps skip it.
                if (version.getServer() > versionSp.getServer()) {
                    updateConfigInfo();
                }
                if (version.getDbUpdateTime().getHospital() > versionSp.getDbUpdateTime().getHospital()) {
                    updateHospitals();
                }
                if (version.getDbUpdateTime().getDepartment() > versionSp.getDbUpdateTime().getDepartment()) {
                    updateDepts();
                }
                // The new version is stored right away, without waiting for the downloads started
                // above. A download that fails clears it, so the next check starts them again.
                SharedPrefUtil.clearJsonData("version");
                SharedPrefUtil.saveJsonData("version", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e("versionFail", statusCode + ", ");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("versionFail", statusCode + ", ");
            }
        });
    }

    /**
     * Downloads the config, keeps the raw hospitalLevel and hospitalLevelColor objects as JSON
     * strings on the parsed ConfigEntity, then replaces the cached config.
     */
    public static void updateConfigInfo() {
        WebService.getInstance().getConfig(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                ConfigEntity config = JSON.parseObject(responseObject.toString(), ConfigEntity.class);
                // optJSONObject returns null for a missing or non-object key, and toString is
                // called on both results below, so the response must contain both objects.
                JSONObject jbHospitalLevel = responseObject.optJSONObject("hospitalLevel");
                JSONObject jbHospitalLevelColor = responseObject.optJSONObject("hospitalLevelColor");
                config.setJbHospitalLevel(jbHospitalLevel.toString());
                config.setJbHospitalLevelColor(jbHospitalLevelColor.toString());
                SharedPrefUtil.clearConfigInfo();
                SharedPrefUtil.saveConfigInfo(config);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Clearing the cached version makes the next updateVersionInfo compare against the
                // defaults and start every download again.
                LogUtils.e("configFail", statusCode + ", ");
                SharedPrefUtil.clearJsonData("version");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("configFail", statusCode + ", ");
                SharedPrefUtil.clearJsonData("version");
            }
        });
    }

    /**
     * Stores the whole hospital array as raw JSON under "allHospital", replacing the previous
     * copy; the array is not parsed here.
     */
    public static void updateHospitals() {
        WebService.getInstance().getHospitalAll(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseArray) {
                SharedPrefUtil.clearJsonData("allHospital");
                SharedPrefUtil.saveJsonData("allHospital", responseArray.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures log the body and drop the cached version, as in updateConfigInfo, so
                // the hospital download is retried on the next check.
                LogUtils.logJSONString(statusCode,responseString);
                SharedPrefUtil.clearJsonData("version");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.logJSONObject(statusCode,errorResponse);
                SharedPrefUtil.clearJsonData("version");
            }
        });

    }

    public static void saveDeptAndHospitalToDB(List<HospitalCategoryEntity> listAll) {
        List<DistrictEntity> listDistrict = new ArrayList<>();
        List<HospitalEntity> listHospital = new ArrayList<>();
        for (int categoryNum = 0; categoryNum < listAll.size(); categoryNum++) {
            HospitalCategoryEntity category = listAll.get(categoryNum);
            DistrictEntity district = new DistrictEntity();
            district.setId(category.getId());
            district.setName(category.getName());
            listDistrict.add(district);
            listHospital.addAll(category.getHospitals());
        }
    }


    /**
     * Follows the same pattern for departments: the raw array replaces the JSON under
     * "alldept_new", and either failure drops the cached version.
     */
    public static void updateDepts(){
        WebService.getInstance().getAllDeptType2(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseArray) {
                SharedPrefUtil.clearJsonData("alldept_new");
                SharedPrefUtil.saveJsonData("alldept_new", responseArray.toString());
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e("deptAllFail", statusCode + ", ");
                SharedPrefUtil.clearJsonData("version");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("deptAllFail", statusCode + ", ");
                SharedPrefUtil.clearJsonData("version");
            }
        });
    }

    /**
     * Replaces the cached patient list with the server's list and posts
     * PatientEvent("patientUpdate") so open lists reload. On failure the old cache is left untouched.
     */
    public static void updatePatients(){
        WebService.getInstance().getPatients(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseArray) {
                LogUtils.d("updatePatientsSucc", statusCode + ", " + responseArray.toString());
                // The array is parsed into PatientEntity objects before the cached list is
                // cleared, so a parse exception leaves the old list in place.
                List<PatientEntity> listPatients = JSON.parseArray(responseArray.toString(),PatientEntity.class);
                SharedPrefUtil.clearPatients();
                SharedPrefUtil.savePatients(listPatients);
                // This is posted only after the new list is saved, so subscribers that read the
                // cache on this event see the server's list.
                EventBus.getDefault().post(new EventBusEntities.PatientEvent("patientUpdate"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("updatePatientsFail", statusCode + ", ");
            }
        });
    }
}
