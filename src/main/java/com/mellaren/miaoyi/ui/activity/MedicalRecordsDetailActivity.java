/*
 * Shows one medical record: thumbnail URLs come from the launching intent, and the full record is
 * fetched by id and laid out as fixed fields plus a list of cost, drug, diagnosis and
 * abnormal-item rows. The parsed record is kept in medicalRecordsEntity, which the picture viewer,
 * the owner change and the delete request read later. Tapping a row runs a Baike search and opens
 * a detail or related screen. The owner can be reassigned through a choice dialog, after which an
 * EventBus event is posted. Deleting the record asks for confirmation, then returns RESULT_OK and
 * closes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MedicalRecordsEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MedicalRecordsDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_back = null;
	private TextView tv_title = null;
	private LinearLayout ll_loading;
	private ScrollView scrollView;
	private LinearLayout ll_name,ll_time,ll_hospital,ll_type,ll_pics,ll_picSmall,ll_other;
	private TextView  tv_name, tv_time, tv_hospital, tv_type, tv_pics;
	private Button btn_delete;
	
	/**
	 * Set only in the getMedicalDetail success callback; the picture viewer, changeName and
	 * deleteRecord all read its id or picture URLs.
	 */
	private MedicalRecordsEntity medicalRecordsEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_records_detail);
		// initUI must run first because loadData writes into ll_picSmall, ll_other and the loading
		// and scroll views it looks up.
		initUI();
		loadData();
	}

	private void initUI(){
		iv_back = (ImageView) this.findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.medical_detail_tv_title);
		ll_loading = (LinearLayout) this.findViewById(R.id.ll_loading);
		scrollView = (ScrollView) this.findViewById(R.id.medical_detail_scroll);
		// The spinner stays up and the content stays hidden until the detail request succeeds,
		// when onSuccess swaps them.
		ll_loading.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		ll_name = (LinearLayout) this.findViewById(R.id.medical_detail_ll_name);
		// The listener is always attached, but onSuccess decides through setClickable whether taps
		// on the owner row are delivered.
		ll_name.setOnClickListener(this);
		tv_name = (TextView) this.findViewById(R.id.medical_detail_tv_name);
		iv_name = (ImageView) this.findViewById(R.id.medical_detail_iv_name);
		ll_time = (LinearLayout) this.findViewById(R.id.medical_detail_ll_time);
		tv_time = (TextView) this.findViewById(R.id.medical_detail_tv_time);
		ll_hospital = (LinearLayout) this.findViewById(R.id.medical_detail_ll_hospital);
		tv_hospital = (TextView) this.findViewById(R.id.medical_detail_tv_hospital);
		ll_type = (LinearLayout) this.findViewById(R.id.medical_detail_ll_type);
		tv_type = (TextView) this.findViewById(R.id.medical_detail_tv_type);
		ll_pics = (LinearLayout) this.findViewById(R.id.medical_detail_ll_pics);
		ll_pics.setOnClickListener(this);
		ll_picSmall = (LinearLayout) this.findViewById(R.id.medical_detail_ll_pics_small);
		ll_other = (LinearLayout) this.findViewById(R.id.medical_detail_ll_others);
		btn_delete = (Button) this.findViewById(R.id.medical_detail_btn_delete);
		btn_delete.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.medical_detail_ll_name:
			// The choice is offered only when at least one patient is saved. Items are the saved
			// real names in stored order with "其他" last, so two patients give three choices.
			if(SharedPrefUtil.getPatients().size() > 0){
				List<String> nameList = new ArrayList<String>();
				for(int i = 0;i < SharedPrefUtil.getPatients().size();i ++){
					nameList.add(SharedPrefUtil.getPatients().get(i).getRealName());
				}
				// changeName finds no patient with this name, so choosing it sends profileId -1.
				nameList.add("其他");
				showChooseDialog(this, "选择档案归属人", nameList.toArray(new String[nameList.size()]), tv_name);
			}
			break;
		case R.id.medical_detail_ll_pics:
			// The photo viewer is not opened without a network connection.
			if(!CommonUtil.checkNetState(this)){
				ToastUtil.showNetworkError(this);
				return;
			}
			Intent intent = new Intent(MedicalRecordsDetailActivity.this, MedicalRecordsPhotoViewActivity.class);
			// The viewer gets every picture URL of the loaded record and starts at index 0, not
			// only the three thumbnails. The extra key matches the one that carries the record id
			// into this screen.
			intent.putExtra("medicalRecordsDetail", medicalRecordsEntity.getPicUrls());
			intent.putExtra("currPosition", 0);
			this.startActivity(intent);
			break;
		case R.id.medical_detail_btn_delete:
			showDeleteDialog(this, "确定要删除该档案吗？", "删除后不可恢复");
			break;
		case R.id.img_back:
			finish();
			break;	
		}
	}
	
	/**
	 * Arrow hint on the owner row, shown only when the owner can be changed.
	 */
	private ImageView iv_name;
	
	private void loadData(){
		// Each URL becomes a 54x42 dp center-cropped view with a 10 dp right margin. With five
		// URLs, the break after index 2 leaves indices 0, 1 and 2 shown.
		ArrayList<String> pics = this.getIntent().getStringArrayListExtra("medicalRecordsPics");
		for(int i = 0; i < pics.size(); i++){
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ValueUtil.dip2px(this, 54), ValueUtil.dip2px(this, 42));
			params.setMargins(0, 0, ValueUtil.dip2px(this, 10), 0);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaderUtil.getInstance(this).loadImage(pics.get(i), iv, ImageLoaderUtil.optionsBlank);
			ll_picSmall.addView(iv);
			// show at most three thumbnails
			if(i == 2){
				break;
			}
		}
		
		// The record id defaults to -1 when the extra is absent. isIdentified defaults to false,
		// which keeps the owner row read-only.
		int id =this.getIntent().getIntExtra("medicalRecordsDetail", -1);
		final boolean isIdentified =this.getIntent().getBooleanExtra("isIdentified",false);
		WebService.getInstance().getMedicalDetail(id, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				ll_loading.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				medicalRecordsEntity = JSON.parseObject(response.toString(), MedicalRecordsEntity.class);
				// An empty category falls back to "档案解读". An empty user name falls back to "其他",
				// which equals the chooser's last item, so that item is preselected when the
				// dialog opens.
				tv_title.setText(
						TextUtils.isEmpty(medicalRecordsEntity.getCategory()) ? "档案解读" : medicalRecordsEntity.getCategory());
				tv_name.setText(TextUtils.isEmpty(medicalRecordsEntity.getUserName()) ? "其他" : medicalRecordsEntity.getUserName());
				// Editing needs both the isIdentified extra and at least one saved patient;
				// otherwise taps on the row are ignored and the arrow is removed from layout.
				if(isIdentified && SharedPrefUtil.getPatients().size() > 0){
					ll_name.setClickable(true);
					iv_name.setVisibility(View.VISIBLE);
				} else {
					ll_name.setClickable(false);
					iv_name.setVisibility(View.GONE);
				}
				// The time label is left untouched when the record has no time; otherwise it is
				// formatted with CommonUtil.dateForYMD.
				if(!TextUtils.isEmpty(medicalRecordsEntity.getRecordTime()))
					tv_time.setText(CommonUtil.formatMsgTime(medicalRecordsEntity.getRecordTime(), CommonUtil.dateForYMD));
				tv_hospital.setText(medicalRecordsEntity.getHospital());
				tv_type.setText(medicalRecordsEntity.getCategoryLv2());
				final MedicalRecordsEntity.RecordInfoEntity recordInfoEntity = medicalRecordsEntity.getRecordInfo();
				// Rows go into ll_other in this order: costs, then drugs, then diagnoses, then
				// abnormal items.
				if(recordInfoEntity != null){
					// The two cost rows are added together and only when a total is present; the
					// self-paid row is added even if its value is empty.
					if(!TextUtils.isEmpty(recordInfoEntity.getTotal())){
						addItem("总价", recordInfoEntity.getTotal(), false);
						addItem("自费", recordInfoEntity.getOwn(), false);
					}
					if(recordInfoEntity.getDrugs().size() > 0){
						for(int i = 0; i < recordInfoEntity.getDrugs().size(); i++){
							// The entity is captured in a final local so each row's listener
							// searches by that drug's name, while the row itself shows the drug
							// description.
							final MedicalRecordsEntity.RecordInfoEntity.DrugEntity drugEntity = recordInfoEntity.getDrugs().get(i);
							View view = addItem("药品", recordInfoEntity.getDrugs().get(i).getDrugDesc(), true);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gotoSearchDetail(drugEntity.getName(), "drug");
								}
							});
						}
					}
					if(recordInfoEntity.getDiagnoses().size() > 0){
						for(int i = 0; i < recordInfoEntity.getDiagnoses().size(); i++){
							// Diagnosis rows show and search the same name, under the "condition"
							// index.
							final String name = recordInfoEntity.getDiagnoses().get(i).getName();
							View view = addItem("诊断", name, true);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gotoSearchDetail(name, "condition");
								}
							});
						}
					}
					if(recordInfoEntity.getAbnormalItems().size() > 0){
						for(int i = 0; i < recordInfoEntity.getAbnormalItems().size(); i++){
							// Abnormal rows show the description but search by the item name,
							// under the "inspection" index.
							final MedicalRecordsEntity.RecordInfoEntity.AbnormalEntity abnormalEntity = recordInfoEntity.getAbnormalItems().get(i);
							View view = addItem("异常指标", recordInfoEntity.getAbnormalItems().get(i).getAbnormalDesc(), true);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gotoSearchDetail(abnormalEntity.getName(), "inspection");
								}
							});
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads only log the status and toast. The library calls the
				// String variant when the error body is not parsed as JSON.
				LogUtils.e("medicalDetailFail", statusCode+", ");
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "请求失败，请稍后再试");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("medicalDetailFailS", statusCode+", ");
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "请求失败，请稍后再试");
			}
		});
	}
	

	/**
	 * Inflates one label/content row, appends it to ll_other and returns it so the caller can
	 * attach a click listener. With isShowArrow false, the arrow keeps whatever visibility the row
	 * layout gives it.
	 */
	private View addItem(String title, String content, boolean isShowArrow){
		View view = LayoutInflater.from(this).inflate(R.layout.include_medical_records_detail, null);
		TextView tv_lable = (TextView) view.findViewById(R.id.medical_detail_tv_lable);
		TextView tv_content = (TextView) view.findViewById(R.id.medical_detail_tv_content);
		ImageView iv_arrow = (ImageView) view.findViewById(R.id.medical_detail_iv_arrow);
		tv_lable.setText(title);
		tv_content.setText(content);
		if(isShowArrow)
			iv_arrow.setVisibility(View.VISIBLE);
		ll_other.addView(view);
		return view;
	}
	
	/**
	 * Preselects the item whose text equals the current label. If none matches, selectedNum stays
	 * -1 and nothing is checked. Any pick, even the current one, closes the dialog and calls
	 * changeName.
	 */
	public void showChooseDialog(Context context, String title, final String[] items, final TextView tv_item){
		int selectedNum = -1;
		for(int i = 0; i < items.length; i++){
			if(items[i].equals(tv_item.getText().toString())){
				selectedNum = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selectedNum, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				changeName(items[which]);
			}
		});
		builder.create().show();
	}
	
	/**
	 * The first saved patient whose real name equals the chosen name supplies profileId, so
	 * duplicate names resolve to the earliest in the list. The loading dialog is dismissed in
	 * every callback.
	 */
	private void changeName(final String name){
		final Dialog loadDialog = UIUtil.showLoadingDialog(this, "修改中");
		int profileId = -1;
		for(int i = 0; i < SharedPrefUtil.getPatients().size(); i++){
			if(name.equals(SharedPrefUtil.getPatients().get(i).getRealName())){
				profileId = SharedPrefUtil.getPatients().get(i).getId();
				break;
			}
		}
		// On success the label is updated locally rather than by reloading, and the
		// "recordsUpdate" UploadEvent lets other EventBus subscribers refresh.
		WebService.getInstance().putMedicalRecord(this, medicalRecordsEntity.getId(), profileId, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("changeNameSucc", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "修改成功");
				tv_name.setText(name);
				EventBus.getDefault().post(new EventBusEntities.UploadEvent("recordsUpdate"));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("changeNameFailJ", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "修改失败");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("changeNameFailS", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "修改失败");
			}
		});
	}
	
	/**
	 * index chooses the search category ("drug", "condition" or "inspection" from the rows above).
	 * The loading dialog blocks the screen until any callback dismisses it.
	 */
	private void gotoSearchDetail(String name, final String index){
		final Dialog loadDialog = UIUtil.showLoadingDialog(this, null);
		WebService.getInstance().getBaikeSearchSecondary(index, 1, 0, name, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("baikeSearchSecondarySucc", statusCode+", "+response.toString());
				loadDialog.dismiss();
				BaikeSearchEntity searchResult = JSON.parseObject(response.toString(), BaikeSearchEntity.class);
				// Only the first result is used. An index of "doctor" or "hospital" opens
				// BaikeSearchDetailActivity, and any other index opens BaikeSearchRelatedActivity.
				// Both get the result entity as the "search" extra.
				if(searchResult.getResult().size() <= 0)
					ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "没有相关信息");
				else {
					BaikeSearchResultEntity resultEntity = searchResult.getResult().get(0);
					if(resultEntity.getIndex().equals("doctor")||resultEntity.getIndex().equals("hospital")){
						Intent intent = new Intent(MedicalRecordsDetailActivity.this, BaikeSearchDetailActivity.class);
						intent.putExtra("search", resultEntity);
						MedicalRecordsDetailActivity.this.startActivity(intent);
					}
					else {
						Intent intent = new Intent(MedicalRecordsDetailActivity.this, BaikeSearchRelatedActivity.class);
						intent.putExtra("search", resultEntity);
						MedicalRecordsDetailActivity.this.startActivity(intent);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("baikeSearchSecondaryFail", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "请求失败，请稍后再试");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("baikeSearchSecondaryFailS", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "请求失败，请稍后再试");
			}
		});
	}
	
	/**
	 * The title is optional. Only the positive button starts deleteRecord; the negative button
	 * just lets AlertDialog close itself.
	 */
	private void showDeleteDialog(Context context, String title, String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(title != null)
			builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteRecord();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}
	
	/**
	 * On success, RESULT_OK with an empty intent tells a caller that started this screen for a
	 * result that the record is gone, then the screen closes. On failure it stays open.
	 */
	private void deleteRecord(){
		final Dialog loadDialog = UIUtil.showLoadingDialog(this, "删除中");
		WebService.getInstance().deleteMedicalRecord(medicalRecordsEntity.getId(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("deleteRecordSucc", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "删除成功");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("deleteRecordFail", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "删除失败，请稍后再试");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("deleteRecordFailS", statusCode+", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(MedicalRecordsDetailActivity.this, "删除失败，请稍后再试");
			}
		});
	}
}
