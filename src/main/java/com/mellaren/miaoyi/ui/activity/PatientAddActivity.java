/*
 * Lets the user add a patient by entering a name, phone number and ID number, then saves it on the
 * server and in local storage. The Save button runs save(), which checks the fields in order and
 * stops at the first one that fails. When all three pass, it shows a confirmation dialog whose
 * Confirm button calls submit(). submit() reads the name, phone and idCard fields that save()
 * stored, so it must only run after save() has filled them. On success, the returned patient is
 * added to the list in SharedPrefUtil, a PatientEvent is posted on EventBus, and the page closes.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ErrorUtil;
import com.mellaren.miaoyi.utils.IDCardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * PackageName com.mellaren.miaoyi.ui.activity
 * Project : MiaoYi
 * ClassName : PatientAddActivity
 * Description : 添加就诊人
 */

public class PatientAddActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back = null;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_idcard;
    private Button btn_save;
    /**
     * Set by save() during validation and read later by submit() when the request is built.
     */
    private String name, phone, idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_add);
        initUI();
    }

    /**
     * Both the back image and the Save button send their clicks to this activity's onClick.
     */
    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.patient_add_et_name);
        et_phone = (EditText) findViewById(R.id.patient_add_et_phone);
        et_idcard = (EditText) findViewById(R.id.patient_add_et_idcard);
        btn_save = (Button) findViewById(R.id.patient_add_btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patient_add_btn_save:
                save();
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void save() {
        // Fields are trimmed, so input made only of spaces counts as empty.
        name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastCloseKeyboard(PatientAddActivity.this, "请输入姓名", et_name, -1);
        } else {
            phone = et_phone.getText().toString().trim();
            // An empty phone short-circuits before isPhoneNumberRight is called. Either failure
            // shows the same toast.
            if (TextUtils.isEmpty(phone) || !CommonUtil.isPhoneNumberRight(phone)) {
                ToastUtil.showToastCloseKeyboard(this, getString(R.string.phonenum_illegal),
                        et_phone, -1);
            } else {
                idCard = et_idcard.getText().toString().trim();
                // The stored idCard is replaced by the result of exChange before it is logged,
                // checked and later sent.
                idCard = CommonUtil.exChange(idCard);
                LogUtils.d("idcardfdfsd", idCard);
                // Anything shorter than 18 characters, such as a 15-digit number, is rejected
                // before IDCardUtil runs. Longer input gets past the length test and is left to
                // isValidatedAllIdcard.
                if (idCard.length() < 18 || !IDCardUtil.isValidatedAllIdcard(idCard)) {
                    ToastUtil.showToastCloseKeyboard(PatientAddActivity.this, "请输入18位正确的身份证号", et_idcard, -1);
                } else {
                    // The dialog warns that the patient cannot be edited once added, so the user
                    // checks all three values before anything is sent.
                    showDialogRemind(PatientAddActivity.this, "请仔细核对就诊人信息，添加成功后将不可修改",
                            "姓名：" + name + "\n电话：" + phone + "\n身份证：" + idCard);
                }
            }
        }
    }

    private void showDialogRemind(Context context, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        // Confirm is the only path to submit(). It uses the values captured by the save() that
        // opened this dialog.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        // Cancel does nothing extra. The dialog closes, the fields keep their text, and Save can
        // be pressed again.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void submit() {
        // The loading dialog is dismissed in each of the three callbacks, so it closes whether the
        // request succeeds or fails.
        final Dialog loadDialog = UIUtil.showLoadingDialog(PatientAddActivity.this, "保存中");
        WebService.getInstance().postCertification(PatientAddActivity.this,
                name, idCard, phone, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LogUtils.d("patientAddSucc", statusCode + ", " + response.toString());
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(PatientAddActivity.this, "添加成功！");
                        // The response body is parsed as a PatientEntity, then appended to the
                        // stored list. The whole list is written back.
                        PatientEntity patientEntity = JSON.parseObject(response.toString(),
                                PatientEntity.class);
                        List<PatientEntity> listPatient = SharedPrefUtil.getPatients();
                        listPatient.add(patientEntity);
                        SharedPrefUtil.savePatients(listPatient);
                        // Lets EventBus subscribers to PatientEvent know that the stored patient
                        // list has changed.
                        EventBus.getDefault().post(new EventBusEntities.PatientEvent("patientUpdate"));
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // This overload handles failures whose body is a plain string rather than
                        // JSON. The user only sees a generic retry message.
                        LogUtils.e("patientAddFailS", statusCode + ", ");
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(PatientAddActivity.this, "添加失败，请稍后重试");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        LogUtils.e("patientAddFailO", statusCode + ", ");
                        loadDialog.dismiss();
                        // A 400 response with a JSON body is passed to ErrorUtil to show as a
                        // toast at the bottom. Any other status code gets the generic message.
                        if (statusCode == 400) {
                            ErrorUtil.showErrorToast(PatientAddActivity.this, errorResponse, ToastUtil.BOTTOM);
                        } else {
                            ToastUtil.showNormalToast(PatientAddActivity.this, "添加失败，请稍后重试");
                        }
                    }
                });
    }
}
