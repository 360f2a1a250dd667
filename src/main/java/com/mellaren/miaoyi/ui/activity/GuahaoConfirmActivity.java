/*
 * Shows the booking confirmation screen for one appointment slot, which arrives as the "source"
 * extra. It fetches that slot's details, fills the summary views and builds one input row for each
 * field the server's reserve form describes. Then it checks what the user entered and either posts
 * the order here or passes everything to GuahaoFinishActivity. The order of calls matters:
 * onCreate runs initUI, which keeps the scroll area hidden, and then loadData, whose success
 * callback fills the views, builds the rows and reveals the scroll area. Patient choice goes
 * through PatientActivity and comes back in onActivityResult, while the next button runs gotoNext.
 * The methods share sourceInfoEntity, orderPatient and listViews, and gotoNext matches listViews
 * to the form list by index.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.model.SourceInfoEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.IDCardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 预约-确认
 */

public class GuahaoConfirmActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for starting PatientActivity; onActivityResult reads a result only when it
     * carries this same code.
     */
    private final int REQUESTCODE = 0x9883;
    private ImageView iv_back = null;
    /**
     * Set from the "intentSourceList" extra. "fromDept" and "fromHospital" each pick a title and a
     * top menu. The value is passed on unchanged to GuahaoFinishActivity and OrderDetailActivity.
     */
    private String flag;// 快速guahao，医院guahao的区分
    private TextView tv_title;
    private LinearLayout topmenuFast, topmenuHospital;
    private LinearLayout ll_loading;
    private ScrollView scrollView;
    private TextView tv_hospitalDept, tv_doctorInfo, tv_timePrice,
            tv_sourceType, tv_specialTip, tv_cancelTime;
    private LinearLayout ll_specialTip, ll_cancelTime;
    private LinearLayout ll_choosePatient;// 选择就诊人
    private TextView tv_choosePatient;// 就诊人
    private LinearLayout ll_include;
    private Button btn_next;// 下一步
    /**
     * Rebuilt for every "option" field while the form is built, so each field ends up with the
     * array of the last option field. Each click listener therefore keeps its own reference
     * through optionArray.
     */
    private String[] reimburseTypeArray = null;
    /**
     * Reassigned to the options of the latest "option" field. It is read only while that field's
     * name array is being filled.
     */
    private List<SourceInfoEntity.ReserveFormEntity.OptionsEntity> listOptions = new ArrayList<SourceInfoEntity.ReserveFormEntity.OptionsEntity>();
    /**
     * Holds one entry per form field, added in the order of getReserveForm(): the input view of a
     * "txt" or "option" field, null for any other type. gotoNext reads it with the same index as
     * the form list, so the two must stay in step.
     */
    private List<TextView> listViews = new ArrayList<TextView>();

    /**
     * Stays null until PatientActivity returns a patient. gotoNext stops with a toast while it is
     * still null.
     */
    private PatientEntity orderPatient = null;
    /**
     * Read from the "source" extra. Its id keys the details request, and the whole object goes to
     * PatientActivity under "choosePatient".
     */
    private SourceEntity source;
    /**
     * Set only when the details request succeeds. gotoNext writes the user's answers into its
     * reserve-form entries, and submit or GuahaoFinishActivity sends it on.
     */
    private SourceInfoEntity sourceInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guahao_confirm);
        // initUI has to run first, because loadData and its callback write into the views found
        // there.
        initUI();
        loadData();

    }

    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);

        // 快速约的顶部按钮
        topmenuFast = (LinearLayout) findViewById(R.id.guahao_topmenu_fast);
        // 医院约的顶部按钮
        topmenuHospital = (LinearLayout) findViewById(R.id.guahao_topmenu_hospital);
        // Both top menus start hidden. loadData shows one of them when flag is "fromDept" or
        // "fromHospital"; any other value leaves both hidden.
        topmenuFast.setVisibility(View.GONE);
        topmenuHospital.setVisibility(View.GONE);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        scrollView = (ScrollView) findViewById(R.id.guahao_confirm_scroll);
        // 需要加载完才能显示
        scrollView.setVisibility(View.GONE);

        tv_hospitalDept = (TextView) findViewById(R.id.confirm_tv_hospitalDept);
        tv_doctorInfo = (TextView) findViewById(R.id.confirm_tv_doctorinfo);
        tv_timePrice = (TextView) findViewById(R.id.confirm_tv_time_price);
        tv_sourceType = (TextView) findViewById(R.id.guahao_confirm_tv_sourceType);

        ll_specialTip = (LinearLayout) findViewById(R.id.guahao_confirm_ll_specialTip);
        tv_specialTip = (TextView) findViewById(R.id.guahao_confirm_tv_specialTip);

        ll_cancelTime = (LinearLayout) findViewById(R.id.guahao_confirm_ll_cancelTime);
        tv_cancelTime = (TextView) findViewById(R.id.guahao_confirm_tv_cancelTime);

        ll_choosePatient = (LinearLayout) findViewById(R.id.guahao_confirm_ll_choose_patient);
        // The patient row sends the user to login, to real-name certification, or to patient
        // selection, depending on the stored user state.
        ll_choosePatient.setOnClickListener(this);
        tv_choosePatient = (TextView) findViewById(R.id.appo_tv_choose_patient);
        ll_include = (LinearLayout) findViewById(R.id.guahao_confirm_ll_include);

        btn_next = (Button) findViewById(R.id.guahao_confirm_btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        case R.id.guahao_confirm_ll_choose_patient:// 就诊人
            // With no stored token the user is sent to login and no patient is picked.
            if(SharedPrefUtil.isTokenEmpty()){
                UIUtil.goToLoginActivity(this);
            }else{
                //进入就诊人，没有实名认证，跳转实名认证
                if(SharedPrefUtil.getUserInfo().getPatient()==null){
                    ToastUtil.showNormalToast(this, "请先进行实名认证");
                    startActivity(new Intent(this, CertificationActivity.class));
                } else {
                    Intent intent = new Intent(this, PatientActivity.class);
                    // The slot is sent under "choosePatient", the same key onActivityResult reads
                    // the chosen patient back from.
                    intent.putExtra("choosePatient", source);
                    startActivityForResult(intent, REQUESTCODE);
                }
            }
            break;
        case R.id.guahao_confirm_btn_next:// 下一步
            // 提交，没有PVC，直接提交
            gotoNext();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or non-OK result leaves any earlier patient choice and its displayed name as
        // they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE) {
                orderPatient = (PatientEntity) data
                        .getSerializableExtra("choosePatient");
                // Showing the real name gives the user visible confirmation. gotoNext only checks
                // that orderPatient is not null.
                tv_choosePatient.setText(orderPatient.getRealName());
            }
        }
    }

 
    /**
     * Reads the entry flag and the slot from the Intent, then requests the slot details. All view
     * filling happens later in the asynchronous callbacks, never in this method.
     */
    private void loadData() {
        Intent intent = this.getIntent();
        //来源于科室约，和医院约
        flag = intent.getStringExtra("intentSourceList");
        if (flag.equals("fromDept")) {
            tv_title.setText(getString(R.string.fragment_speed_guahao_title));
            topmenuFast.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.guahao_fast_tv_confirm);
            // Gives the "confirm" step of the top menu the normal text colour, which marks it as
            // the current step.
            tv.setTextColor(getResources().getColor(R.color.textcolor_normal));
        } else if (flag.equals("fromHospital")) {
            tv_title.setText(getString(R.string.guahao_hospital));
            topmenuHospital.setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.guahao_hospital_tv_confirm);
            tv.setTextColor(getResources().getColor(R.color.textcolor_normal));
        }
        source = (SourceEntity) intent.getSerializableExtra("source");
        // 加载数据source信息
        WebService.getInstance().getSourceInfo(source.getId(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        LogUtils.d("sourceInfoSucc", response.toString());
                        // fastjson maps the response body onto SourceInfoEntity. Every later read
                        // in this callback goes through that parsed object.
                        sourceInfoEntity = JSON.parseObject(response.toString(),
                                SourceInfoEntity.class);

                        ll_choosePatient.setVisibility(View.VISIBLE);
                        btn_next.setVisibility(View.VISIBLE);
                        // The label changes to "提交" only when no verification code is needed. This
                        // matches gotoNext, which submits directly in that same case.
                        if (!sourceInfoEntity.isNeedPVC(sourceInfoEntity.getSourceType())) {
                            btn_next.setText("提交");
                        }

                        tv_hospitalDept.setText(sourceInfoEntity.getDoctor()
                                .getDepartment().getHospital().getName()
                                        + "  "
                                        + sourceInfoEntity.getDoctor().getDepartment().getRawLv2Name());
                        tv_doctorInfo.setText(sourceInfoEntity.getDoctor()
                                .getDoctorInfo());
                        // Date, half-day and fee are joined with spaces. For example, a fee of 15
                        // ends the line with " ￥15".
                        tv_timePrice.setText(sourceInfoEntity.getDateFormat()
                                + " " + sourceInfoEntity.getAMorPM() + " ￥"
                                + sourceInfoEntity.getFee());
                        tv_sourceType.setText(sourceInfoEntity
                                .getSourceCaption());
                        // 重要提示
                        if (TextUtils.isEmpty(sourceInfoEntity.getTips()) || sourceInfoEntity.getTips().equals("无")) {
                            ll_specialTip.setVisibility(View.GONE);
                        } else {
                            tv_specialTip
                                    .setText(sourceInfoEntity.getTips());
                        }
                        // 订单取消时间
                        if (sourceInfoEntity.getReserveTime() == null) {
                            ll_cancelTime.setVisibility(View.GONE);
                        } else {
                            tv_cancelTime.setText(sourceInfoEntity
                                    .getReserveTime().getCancel());
                        }

                        // 加载视图和数据
                        if (sourceInfoEntity.getReserveForm().size() > 0) {
                            for (final SourceInfoEntity.ReserveFormEntity reserveFormEntity : sourceInfoEntity
                                    .getReserveForm()) {
                                if (reserveFormEntity.getType().equals("txt")) {
                                    // Inflated with a null parent, so the row only joins the
                                    // layout when it is added to ll_include below.
                                    View viewEdittext = LayoutInflater.from(
                                            GuahaoConfirmActivity.this).inflate(
                                            R.layout.include_appo_edittext,
                                            null);
                                    final TextView etTextView = (TextView) viewEdittext
                                            .findViewById(R.id.appo_edittext_tv_display);// 显示
                                    final EditText etSubmit = (EditText) viewEdittext
                                            .findViewById(R.id.appo_edittext_et_submit);// 提交
                                    // 显示名称
                                    etTextView.setText(reserveFormEntity
                                            .getCaption());
                                    // 设置hint字样
                                    if (reserveFormEntity.isRequired()) {
                                        etSubmit.setHint("必填");
                                        etSubmit.setHintTextColor(getResources()
                                                .getColor(
                                                        R.color.myscore_textcolor_orange));
                                    } else {
                                        etSubmit.setHint("可不填");
                                    }
                                    // On gaining focus the hint is saved in the view's tag and
                                    // then cleared. On losing focus it is put back from that tag.
                                    // Losing focus always comes after a gain, so the tag has been
                                    // set by then.
                                    etSubmit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v,
                                                boolean hasFocus) {
                                            if (hasFocus) {
                                                String hint = etSubmit.getHint()
                                                        .toString();
                                                etSubmit.setTag(hint);
                                                etSubmit.setHint("");
                                            } else {
                                                String hint = etSubmit.getTag()
                                                        .toString();
                                                etSubmit.setHint(hint);
                                            }
                                        }
                                    });
                                    // The EditText itself is stored, because gotoNext reads the
                                    // typed text from this entry.
                                    listViews.add(etSubmit);
                                    ll_include.addView(viewEdittext);
                                } else if (reserveFormEntity.getType().equals(
                                        "option")) {
                                    // 加载Option视图
                                    View viewTextView = LayoutInflater.from(
                                            GuahaoConfirmActivity.this).inflate(
                                            R.layout.include_appo_textview,
                                            null);
                                    final TextView tvTextView = (TextView) viewTextView
                                            .findViewById(R.id.appo_textview_tv_display);// 显示
                                    final TextView tvSubmit = (TextView) viewTextView
                                            .findViewById(R.id.appo_textview_tv_submit);// 提交
                                    // 显示名称
                                    tvTextView.setText(reserveFormEntity
                                            .getCaption());
                                    // 设置hint字样
                                    if (reserveFormEntity.isRequired()) {
                                        tvSubmit.setHint("必选");
                                        tvSubmit.setHintTextColor(getResources()
                                                .getColor(
                                                        R.color.myscore_textcolor_orange));
                                    } else {
                                        tvSubmit.setHint("可不选");
                                    }

                                    // 加载选项数据
                                    listOptions = reserveFormEntity
                                            .getOptions();
                                    // One display name per option, in the server's order. The
                                    // dialog's "which" index therefore matches this array.
                                    reimburseTypeArray = new String[listOptions
                                            .size()];
                                    for (int j = 0; j < listOptions.size(); j++) {
                                        reimburseTypeArray[j] = listOptions
                                                .get(j).getName();
                                    }
                                    // 每个选项框使用自己的选项列表
                                    final String[] optionArray = reimburseTypeArray;
                                    // The whole row opens the dialog, not just the value text. The
                                    // chosen name is written into tvSubmit.
                                    viewTextView
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showChooseDialog(
                                                            GuahaoConfirmActivity.this,
                                                            "请选择"
                                                                    + reserveFormEntity
                                                                            .getCaption(),
                                                            optionArray,
                                                            tvSubmit);
                                                }
                                            });

                                    // tvSubmit holds the chosen option name, and gotoNext submits
                                    // that text.
                                    listViews.add(tvSubmit);
                                    ll_include.addView(viewTextView);
                                } else {
                                    // No view, but the place keeps the later fields' indexes.
                                    listViews.add(null);
                                }
                            }
                        }

                        // The content is revealed only after every row has been built, so the user
                        // never sees a half-built form.
                        ll_loading.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        // Both failure variants log, show a toast and close the screen, so the
                        // form is never shown without slot data.
                        LogUtils.e("sourceInfoFailString", statusCode + ", ");
                        ToastUtil.showNormalToast(GuahaoConfirmActivity.this,
                                "请求失败，请稍后重试");
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        LogUtils.e("sourceInfoFailJSONObject", statusCode + ", ");
                        ToastUtil.showNormalToast(GuahaoConfirmActivity.this,
                                "请求失败，请稍后重试");
                        finish();
                    }
                });
    }

    /**
     * Checks run in this order: patient chosen, then every form field, then the network. The first
     * failing check shows a toast and returns, and nothing is sent.
     */
    private void gotoNext() {
        // 提交时候，判断就诊人不为空
        if (orderPatient == null) {
            ToastUtil.showNormalToast(this, "请选择就诊人");
            return;
        }
        // 加载formEntity，判断数据完整性
        if (sourceInfoEntity.getReserveForm().size() > 0) {
            // 循环判断数据
            for (int i = 0; i < sourceInfoEntity.getReserveForm().size(); i++) {
                SourceInfoEntity.ReserveFormEntity reserveFormEntity = sourceInfoEntity
                        .getReserveForm().get(i);
                if (reserveFormEntity.getType().equals("txt")) {
                    // The text is trimmed, so input made only of spaces counts as empty.
                    String edittext = listViews.get(i).getText().toString()
                            .trim();
                    LogUtils.d("appo", edittext);
                    // 非空则设置提交内容，否则必填项提示输入
                    if (TextUtils.isEmpty(edittext)) {
                        // An empty optional field is skipped without setting a submit string.
                        if (reserveFormEntity.isRequired()) {
                            ToastUtil.showToastCloseKeyboard(this, "请输入"
                                    + reserveFormEntity.getCaption(),
                                    listViews.get(i), -1);
                            return;
                        }
                    } else {
                        // 身份证号校验
                        if (reserveFormEntity.getName().equals("patientIdCard")) {
                            // 转换格式后再校验
                            edittext = CommonUtil.exChange(edittext);
                            if (!IDCardUtil.isValidatedAllIdcard(edittext)) {
                                ToastUtil.showToastCloseKeyboard(this,
                                        "请输入正确的身份证号", listViews.get(i), -1);
                                return;
                            }
                        }
                        // The answer is stored on the form entry, so sourceInfoEntity itself
                        // carries the answers to postReserveOrder or to GuahaoFinishActivity.
                        reserveFormEntity.setSubmitString(edittext);
                    }
                } else if (reserveFormEntity.getType().equals("option")) {
                    // 设置选项的值
                    if (TextUtils.isEmpty(listViews.get(i).getText().toString()
                            .trim())) {
                        if (reserveFormEntity.isRequired()) {
                            ToastUtil.showToastCloseKeyboard(this, "请选择"
                                    + reserveFormEntity.getCaption(),
                                    listViews.get(i), -1);
                            return;
                        }
                    } else {
                        LogUtils.d("appo", listViews.get(i).getText()
                                .toString().trim());
                        reserveFormEntity.setSubmitString(listViews.get(i)
                                .getText().toString().trim());
                    }
                }
            }
        }
        // The network is checked only after all local validation has passed, so input errors are
        // reported even when offline.
        if (!CommonUtil.checkNetState(this)) {
            ToastUtil.showNetworkError(this);
            return;
        }

        // The same isNeedPVC test that set the button label decides here between posting now and
        // moving to the verification-code step.
        if (!sourceInfoEntity.isNeedPVC(sourceInfoEntity.getSourceType())) {//不需要验证码，直接提交
            submit();
        }else{ // 需要验证码，进入GuahaoFinishActivity页面进行提交订单操作
            // The next screen gets the flag, the patient and the filled-in sourceInfoEntity, which
            // is everything it needs to submit.
            Intent intent = new Intent(this, GuahaoFinishActivity.class);
            intent.putExtra("intentSourceList", flag);
            intent.putExtra("patient", orderPatient);
            intent.putExtra("sourceInfoEntity",sourceInfoEntity);
            startActivity(intent);
        }
        
    }

    /**
     * Posts the order for the chosen patient while a loading dialog is shown. The empty string is
     * passed in the slot used when no verification code is required.
     */
    private void submit() {
        final Dialog loadDialog = UIUtil.showLoadingDialog(this, "提交中");
        WebService.getInstance().postReserveOrder(this, sourceInfoEntity,
                orderPatient.getId(), "",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        LogUtils.d("reserveOrderSucc", statusCode + ", "
                                + response.toString());
                        // The dialog is closed first in every callback, so it never stays open
                        // after a reply.
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(GuahaoConfirmActivity.this,
                                "预约成功！");
                        // The reply is parsed into an OrderEntity. Its id is used for the
                        // statistics call, and the whole object goes to OrderDetailActivity.
                        OrderEntity orderEntity = JSON.parseObject(
                                response.toString(),
                                OrderEntity.class);
                        // 统计预约成功
                        UmengUtil.orderSuccAnalysis(GuahaoConfirmActivity.this,
                                orderEntity.getId(), orderPatient);
                        Intent intent = new Intent(GuahaoConfirmActivity.this,
                                OrderDetailActivity.class);
                        // The order detail screen gets the same entry flag this screen received.
                        intent.putExtra("intentSourceList", flag);
                        intent.putExtra("orderData", orderEntity);
                        startActivity(intent);
                        //清除历史记录
                        MyApplication.getInstance().backToMain();
                        
                        //添加闹铃提醒
                        ClockOrderDao.getInstance(GuahaoConfirmActivity.this).insertClockOrder(orderEntity);
                        //发送预约成功事件
                        EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderSucc"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        LogUtils.e("reserveOrderFailS", statusCode + ", ");
                        // On failure the screen stays open with all input kept, so the user can
                        // tap next again.
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(GuahaoConfirmActivity.this,
                                "提交失败，请稍后重试");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        LogUtils.e("reserveOrderFailO", statusCode + ", ");
                        loadDialog.dismiss();
                        ToastUtil.showNormalToast(GuahaoConfirmActivity.this,
                                "提交失败，请稍后重试");
                    }
                });
    }

    /**
     * Opens a single-choice dialog with the row's current value already selected. For example,
     * with items {"A","B"} and the text "B", selectedNum is 1. When the text is empty or not in
     * the list, it stays -1 and no item is checked.
     */
    public void showChooseDialog(Context context, String title,
            final String[] items, final TextView tv_item) {
        int selectedNum = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(tv_item.getText().toString())) {
                selectedNum = i;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, selectedNum,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the chosen name into tv_item, which is the text gotoNext later
                        // reads and submits.
                        tv_item.setText(items[which]);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
