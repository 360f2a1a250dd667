/*
 * Shows the detail page for one encyclopedia search hit. The hit arrives as a serialized intent
 * extra, and its full detail is either passed alongside it or fetched from the web service by type
 * and id. onCreate binds the views and hides the scroll view behind a loading panel. loadData then
 * supplies the detail entity and calls loadDetail, which maps the hit's type string to an enum and
 * dispatches to one loader per type. Each loader reads the shared detail entity and appends a
 * titled row through addItem for every non-empty field, so rows appear on screen in call order.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.BaikeSearchDetailEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 搜索结果详情页.
 */
public class BaikeSearchDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back = null;
    private TextView tv_title = null;
    /**
     * Container that every loader appends rows to; it is filled once per onCreate, after the
     * detail entity is available.
     */
    private LinearLayout ll_content = null;

    /**
     * Loading panel and scroll view are toggled as a pair: initUI shows the panel and hides the
     * content, and both the prefetched and fetched paths of loadData swap them before rows are
     * added.
     */
    private LinearLayout ll_loading;
    private ScrollView scrollView;

    /**
     * The search hit taken from the intent; its name becomes the page title and its type and id
     * drive both the request and the choice of loader.
     */
    private BaikeSearchResultEntity baikeSearchResultEntity;
    /**
     * Full detail, taken from the intent when present or parsed from the response; every loader
     * reads it, so it must be set before loadDetail runs.
     */
    private BaikeSearchDetailEntity baikeSearchDetailEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_search_detail);

        // initUI must run before loadData, since loadData sets the title and toggles the views
        // that initUI looks up.
        initUI();
        loadData();
    }

    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.baike_search_detail_title);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        scrollView = (ScrollView) findViewById(R.id.baike_search_detail_scrollview);
        // Start in the loading state; loadData reveals the content once the detail entity exists.
        ll_loading.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        ll_content = (LinearLayout) findViewById(R.id.baike_search_detail_ll_content);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled, and it closes the activity; other ids fall through to
        // the empty default.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }
    }
    /**
     * Constant names must match the upper-cased type strings of search hits exactly, because
     * getType relies on valueOf.
     */
    private enum EnumType{
        DOCTOR,HOSPITAL,DRUG,INSPECTION,SURGERY,CONDITION,DISEASE,SYMPTOM;
        public static EnumType getType(String type){
            // valueOf compares the whole name case-sensitively, so the caller upper-cases first;
            // for example "Drug" becomes "DRUG".
            return valueOf(type);
        }
    }

    private void loadData() {
        // The "search" extra is dereferenced without a check on the next lines, so callers must
        // supply it; "searchDetail" is optional and decides whether a request is made.
        baikeSearchResultEntity = (BaikeSearchResultEntity)getIntent().getSerializableExtra("search");
        baikeSearchDetailEntity = (BaikeSearchDetailEntity)getIntent().getSerializableExtra("searchDetail");
        tv_title.setText(baikeSearchResultEntity.getName());
        // No prefetched detail, so request it by the hit's type and id and render from the
        // response callback.
        if(baikeSearchDetailEntity ==null){
            WebService.getInstance().getBaikeSearchDetail(baikeSearchResultEntity.getType(),baikeSearchResultEntity.getId(), new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LogUtils.d("searchDetailSucc",statusCode + ", " + response.toString());
                    // Hide the loading panel and show the scroll view, then parse the whole
                    // response into the detail entity with fastjson before rendering rows.
                    ll_loading.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    baikeSearchDetailEntity = JSON.parseObject(response.toString(),BaikeSearchDetailEntity.class);
                    loadDetail();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The loading panel stays in place and no request is retried; only a log line
                    // and a toast report the failure.
                    LogUtils.e("searchDetailFail",statusCode + ", ");
                    ToastUtil.showNormalToast(BaikeSearchDetailActivity.this,"加载失败，请稍后重试");
                }
            });
        }else {
            // Detail came with the intent, so the page renders immediately without a network
            // request.
            ll_loading.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            loadDetail();
        }

    }

    private void loadDetail(){
        // 类型(DOCTOR:医生;HOSPITAL:医院;DRUG:药品;INSPECTION:检查;SURGERY:手术;DISEASE:疾病;SYMPTOM:症状)
        EnumType type = EnumType.getType(baikeSearchResultEntity.getType().toUpperCase(Locale.ROOT));
        // Upper-casing with Locale.ROOT keeps the result independent of the device locale, so a
        // lowercase type such as "surgery" still maps to SURGERY.
        switch (type) {
            case DOCTOR:
                loadDoctor();
                break;
            case HOSPITAL:
                loadHospital();
                break;
            case DRUG:
                loadDrug();
                break;
            case INSPECTION:
                loadInspection();
                break;
            case SURGERY:
                loadSurgery();
                break;
            case CONDITION:
                loadCondition();
                break;
            case DISEASE:
                loadDisease();
                break;
            case SYMPTOM:
                loadSymptom();
                break;
        }

    }
    private void loadDoctor(){
        // The doctor header is added before the text rows, since rows appear in the order they are
        // appended.
        View doctorHeader = LayoutInflater.from(this).inflate(R.layout.include_baike_search_detail_doctor, null);
        TextView tv_doctorName = (TextView)doctorHeader.findViewById(R.id.baike_search_doctor_name);
        TextView tv_doctorRank = (TextView)doctorHeader.findViewById(R.id.baike_search_doctor_rank);
        TextView tv_hospitalDept = (TextView)doctorHeader.findViewById(R.id.baike_search_doctor_hospitalDept);
        tv_doctorName.setText(baikeSearchDetailEntity.getName());
        // An empty medical title hides its view entirely rather than leaving a blank line in the
        // header.
        if(TextUtils.isEmpty(baikeSearchDetailEntity.getMedicalTitle())){
            tv_doctorRank.setVisibility(View.GONE);
        }else{
            tv_doctorRank.setText(baikeSearchDetailEntity.getMedicalTitle());
        }
        // Hospital and department are joined with one space; for example, hospital "A" and
        // department "B" display as "A B".
        tv_hospitalDept.setText(baikeSearchDetailEntity.getHospital() + " " + baikeSearchDetailEntity.getDepartment());
        ll_content.addView(doctorHeader);

        // Introduction and specialty rows follow the header only when their text is non-empty.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
            ll_content.addView(addItem("简介", baikeSearchDetailEntity.getIntroduction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getSpecialty())) {
            ll_content.addView(addItem("擅长", baikeSearchDetailEntity.getSpecialty()));
        }
    }
    private void loadHospital(){
        // Hospital rows read only top-level fields, unlike drug, disease and symptom rows, which
        // mostly read the nested detail object.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
            ll_content.addView(addItem("医院介绍", baikeSearchDetailEntity.getIntroduction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getLevelString())) {
            ll_content.addView(addItem("医院等级", baikeSearchDetailEntity.getLevelString()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getPhone())) {
            ll_content.addView(addItem("医院电话", baikeSearchDetailEntity.getPhone()));
        }
        // The address object is null-checked before its detail address is read, because
        // TextUtils.isEmpty guards only the string itself.
        if (baikeSearchDetailEntity.getAddress() !=null && !TextUtils.isEmpty(baikeSearchDetailEntity.getAddress().getDetailAddress())) {
            ll_content.addView(addItem("医院地址", baikeSearchDetailEntity.getAddress().getDetailAddress()));
        }
    }
    private void loadDrug(){
        // English name and ingredient come from top-level fields. The other seven drug rows call
        // getDetail() without a null check, so drug responses need a detail object.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getEnglishName())) {
            ll_content.addView(addItem("英文名", baikeSearchDetailEntity.getEnglishName()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getIndication())) {
            ll_content.addView(addItem("适应症", baikeSearchDetailEntity.getDetail().getIndication()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIngredient())) {
            ll_content.addView(addItem("有效成分", baikeSearchDetailEntity.getIngredient()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getAdverseReaction())) {
            ll_content.addView(addItem("不良反应", baikeSearchDetailEntity.getDetail().getAdverseReaction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getContraindication())) {
            ll_content.addView(addItem("禁忌", baikeSearchDetailEntity.getDetail().getContraindication()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getPrecaution())) {
            ll_content.addView(addItem("注意事项", baikeSearchDetailEntity.getDetail().getPrecaution()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getMechanism())) {
            ll_content.addView(addItem("作用机制", baikeSearchDetailEntity.getDetail().getMechanism()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getSpecificPopulation())) {
            ll_content.addView(addItem("特殊人群用药", baikeSearchDetailEntity.getDetail().getSpecificPopulation()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getInteraction())) {
            ll_content.addView(addItem("药物相互作用", baikeSearchDetailEntity.getDetail().getInteraction()));
        }
    }
    private void loadInspection(){
        // Inspection rows use only top-level fields, so this page needs no nested detail object.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
            ll_content.addView(addItem("介绍", baikeSearchDetailEntity.getIntroduction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getNormalIndex())) {
            ll_content.addView(addItem("正常指标", baikeSearchDetailEntity.getNormalIndex()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getSignificance())) {
            ll_content.addView(addItem("临床意义", baikeSearchDetailEntity.getSignificance()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getPrecaution())) {
            ll_content.addView(addItem("注意事项", baikeSearchDetailEntity.getPrecaution()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getProcedure())) {
            ll_content.addView(addItem("检查过程", baikeSearchDetailEntity.getProcedure()));
        }
    }
    private void loadSurgery(){
        // Up to ten rows, all from top-level fields. The precaution and procedure getters are the
        // same ones inspection uses, but here they are titled as pre-operative notes and the
        // operation process.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
            ll_content.addView(addItem("概述", baikeSearchDetailEntity.getIntroduction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIndication())) {
            ll_content.addView(addItem("适应症", baikeSearchDetailEntity.getIndication()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getUnsuitablePopulation())) {
            ll_content.addView(addItem("不适应人群", baikeSearchDetailEntity.getUnsuitablePopulation()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDepartment())) {
            ll_content.addView(addItem("科室", baikeSearchDetailEntity.getDepartment()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getSite())) {
            ll_content.addView(addItem("部位", baikeSearchDetailEntity.getSite()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getPrecaution())) {
            ll_content.addView(addItem("术前注意事项", baikeSearchDetailEntity.getPrecaution()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getPreparation())) {
            ll_content.addView(addItem("术前准备", baikeSearchDetailEntity.getPreparation()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getProcedure())) {
            ll_content.addView(addItem("手术过程", baikeSearchDetailEntity.getProcedure()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getNursing())) {
            ll_content.addView(addItem("术后护理", baikeSearchDetailEntity.getNursing()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getComplication())) {
            ll_content.addView(addItem("术后并发症", baikeSearchDetailEntity.getComplication()));
        }
    }
    private void loadCondition(){
        // A condition is a disease or a symptom; the disease rows cover the fields of both.
        loadDisease();
    }
    private void loadDisease(){
        // Up to seventeen rows, each shown only when its field is non-empty. All but the
        // introduction read the nested detail object, which therefore must be present.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
            ll_content.addView(addItem("概述", baikeSearchDetailEntity.getIntroduction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getPathogenesis())) {
            ll_content.addView(addItem("病因", baikeSearchDetailEntity.getDetail().getPathogenesis()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getDiagnosis())) {
            ll_content.addView(addItem("诊断", baikeSearchDetailEntity.getDetail().getDiagnosis()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getSymptom())) {
            ll_content.addView(addItem("症状", baikeSearchDetailEntity.getDetail().getSymptom()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getInspection())) {
            ll_content.addView(addItem("检查", baikeSearchDetailEntity.getDetail().getInspection()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getComplication())) {
            ll_content.addView(addItem("并发症", baikeSearchDetailEntity.getDetail().getComplication()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getTreatmentType())) {
            ll_content.addView(addItem("治疗方式", baikeSearchDetailEntity.getDetail().getTreatmentType()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getTreatmentPlan())) {
            ll_content.addView(addItem("治疗方案", baikeSearchDetailEntity.getDetail().getTreatmentPlan()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getTreatmentCost())) {
            ll_content.addView(addItem("治疗费用", baikeSearchDetailEntity.getDetail().getTreatmentCost()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getTreatmentCycle())) {
            ll_content.addView(addItem("治疗周期", baikeSearchDetailEntity.getDetail().getTreatmentCycle()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getNursing())) {
            ll_content.addView(addItem("护理", baikeSearchDetailEntity.getDetail().getNursing()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getPrevention())) {
            ll_content.addView(addItem("预防", baikeSearchDetailEntity.getDetail().getPrevention()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getMorbidity())) {
            ll_content.addView(addItem("患病率", baikeSearchDetailEntity.getDetail().getMorbidity()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getCureRate())) {
            ll_content.addView(addItem("治愈率", baikeSearchDetailEntity.getDetail().getCureRate()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getSusceptiblePopulation())) {
            ll_content.addView(addItem("易感人群", baikeSearchDetailEntity.getDetail().getSusceptiblePopulation()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getInfectionRoute())) {
            ll_content.addView(addItem("易感途径", baikeSearchDetailEntity.getDetail().getInfectionRoute()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getPrompt())) {
            ll_content.addView(addItem("温馨提示", baikeSearchDetailEntity.getDetail().getPrompt()));
        }
    }
    private void loadSymptom(){
        // Symptom pages reuse the disease getters for pathogenesis, diagnosis and inspection but
        // show them under symptom-oriented titles. They stop after four rows.
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
            ll_content.addView(addItem("概述", baikeSearchDetailEntity.getIntroduction()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getPathogenesis())) {
            ll_content.addView(addItem("病理", baikeSearchDetailEntity.getDetail().getPathogenesis()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getDiagnosis())) {
            ll_content.addView(addItem("鉴别诊断", baikeSearchDetailEntity.getDetail().getDiagnosis()));
        }
        if (!TextUtils.isEmpty(baikeSearchDetailEntity.getDetail().getInspection())) {
            ll_content.addView(addItem("检查", baikeSearchDetailEntity.getDetail().getInspection()));
        }

    }

    private View addItem(String title, String content) {
        // A fresh view is inflated per call with no parent, so it stays unattached until the
        // loader passes it to ll_content.addView.
        View view = LayoutInflater.from(this).inflate(R.layout.include_baike_search_detail, null);
        TextView tv_title = (TextView)view.findViewById(R.id.baike_search_detail_include_title);
        TextView tv_content = (TextView)view.findViewById(R.id.baike_search_detail_include_content);
        tv_title.setText(title);
        tv_content.setText(content);
        return view;
    }

    /**
     * Appends each item followed by the separator, then cuts the final character; with ["a","b"]
     * and "," the loop builds "a,b," and the result is "a,b".
     */
    private String joinStringListItem(List<String> stringList, String spilt) {
        String result = "";
        for (String item : stringList) {
            result += (item + spilt);
        }
        return result.substring(0, result.length() - 1);
    }

}
