/*
 * Booking screen for one slot. It reads a SourceEntity from the "source" intent extra, fetches the
 * slot's details from WebService, fills the header views, and builds a form from the reserve-form
 * entries: a text input for "txt" and a picker for "option". Each input view is added to listViews
 * in form order, and submit reads the views back by the same index to validate them and store each
 * value on its form entry. After a network check, submit either posts the order directly or opens
 * AppointmentVerifyPhoneActivity, depending on the configured source type. The patient is chosen
 * in a dialog backed by ChoosePatientAdapter, which can also lead to adding or binding a patient.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.ChoosePatientAdapter;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.SourceEntity;
import com.mellaren.miaoyi.model.SourceInfoEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.IDCardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements OnToBindClickListener so ChoosePatientAdapter can report a tap on a patient's bind
 * action through onToBindClicked.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener, ChoosePatientAdapter.OnToBindClickListener {
	private LinearLayout ll_loading;
	private ScrollView scrollView;
	private SourceEntity source;
	private SourceInfoEntity sourceInfoEntity;
	private TextView tv_hospital, tv_dept_doctor, tv_time, tv_cost, tv_tips, tv_choosePatient, appo_submit;
	private LinearLayout ll_tips, ll_choosePatient, ll_include;

	private ImageView iv_back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_appointment);
		// initUI must run before loadData, because loadData immediately writes to tv_choosePatient
		// and its callback fills the other views found here.
		initUI();
		initListener();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		scrollView = (ScrollView) findViewById(R.id.appointment_scrollview);
		tv_hospital = (TextView) findViewById(R.id.appo_new_tv_hospital);
		tv_dept_doctor = (TextView) findViewById(R.id.appo_new_tv_dept_doctor);
		tv_time = (TextView) findViewById(R.id.appo_new_tv_time);
		tv_cost = (TextView) findViewById(R.id.appo_new_tv_cost);
		ll_tips = (LinearLayout) findViewById(R.id.appo_ll_tips);
		tv_tips = (TextView) findViewById(R.id.appo_tv_tips);
		ll_choosePatient = (LinearLayout) findViewById(R.id.appo_ll_choose_patient);
		ll_choosePatient.setOnClickListener(this);
		tv_choosePatient = (TextView) findViewById(R.id.appo_tv_choose_patient);
		ll_include = (LinearLayout) findViewById(R.id.appo_ll_include);
		appo_submit = (TextView) findViewById(R.id.appointment_tv_submit);
		appo_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.appointment_tv_submit:
				submit();
				break;

			case R.id.appo_ll_choose_patient:
				// A new adapter is built each time with the slot's source type, and this activity
				// is passed as its bind listener.
				showChoosePatientDialog(this, "请选择就诊人", new ChoosePatientAdapter(this, source.getSourceType(), this));
				break;

			case R.id.img_back:
				finish();
				break;

			default:
				break;
		}
	}

	private void initListener() {

	}

	private void loadData() {
		// source is set here, synchronously in onCreate, before any click handler that reads
		// source.getSourceType() can run.
		source = (SourceEntity) getIntent().getSerializableExtra("source");
		tv_choosePatient.setText(SharedPrefUtil.getUserInfo().getPatient().getRealName());

		// The request is asynchronous. The loading layout stays visible and the scroll view hidden
		// until onSuccess swaps them.
		WebService.getInstance().getSourceInfo(source.getId(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("sourceInfoSucc", response.toString());
				ll_loading.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				sourceInfoEntity = JSON.parseObject(response.toString(), SourceInfoEntity.class);

				tv_hospital.setText(sourceInfoEntity.getDoctor().getDepartment().getHospital().getName());
				tv_dept_doctor.setText(sourceInfoEntity.getDoctor().getName() + " "
						+ sourceInfoEntity.getDoctor().getDepartment().getRawLv2Name());
				tv_time.setText(sourceInfoEntity.getDateFormat() + " " + sourceInfoEntity.getAMorPM());
				tv_cost.setText("￥" + sourceInfoEntity.getFee());
				// When the slot has no tips, the whole tips row is hidden instead of showing an
				// empty label.
				if (TextUtils.isEmpty(sourceInfoEntity.getTips())) {
					ll_tips.setVisibility(View.GONE);
				} else {
					tv_tips.setText(sourceInfoEntity.getTips());
				}

				// Only "txt" and "option" entries produce a view. Each produced view is appended
				// both to listViews and to ll_include in form order.
				if (sourceInfoEntity.getReserveForm().size() > 0) {
					for (final SourceInfoEntity.ReserveFormEntity reserveFormEntity : sourceInfoEntity.getReserveForm()) {
						if (reserveFormEntity.getType().equals("txt")) {
							View viewEdittext = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.include_appo_edittext, null);
							TextView etTextView = (TextView) viewEdittext.findViewById(R.id.appo_edittext_tv_display);
							final EditText etSubmit = (EditText) viewEdittext.findViewById(R.id.appo_edittext_et_submit);
							etTextView.setText(reserveFormEntity.getCaption() + ":");
							if (reserveFormEntity.isRequired()) {
								etSubmit.setHint("(必填)");
								etSubmit.setHintTextColor(getResources().getColor(R.color.myscore_textcolor_orange));
							} else {
								etSubmit.setHint("(选填)");
							}
							// The EditText is stored as a TextView, so submit can read both kinds
							// of input with getText.
							listViews.add(etSubmit);
							ll_include.addView(viewEdittext);
						} else if (reserveFormEntity.getType().equals("option")) {
							View viewTextView = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.include_appo_textview, null);
							TextView tvTextView = (TextView) viewTextView.findViewById(R.id.appo_textview_tv_display);
							final TextView tvSubmit = (TextView) viewTextView.findViewById(R.id.appo_textview_tv_submit);

							tvTextView.setText(reserveFormEntity.getCaption() + ":");
							if (reserveFormEntity.isRequired()) {
								tvSubmit.setHint("(必填)");
								tvSubmit.setHintTextColor(getResources().getColor(R.color.myscore_textcolor_orange));
							} else {
								tvSubmit.setHint("(选填)");
							}

							listOptions = reserveFormEntity.getOptions();
							// Names are copied in option order, so a dialog choice at index which
							// maps to option which. For example, options [A, B] give {"A", "B"}.
							reimburseTypeArray = new String[listOptions.size()];
							for (int i = 0; i < listOptions.size(); i++) {
								reimburseTypeArray[i] = listOptions.get(i).getName();
							}
							// 每个选项框使用自己的选项列表
							final String[] optionNames = reimburseTypeArray;
							tvSubmit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showChooseDialog(AppointmentActivity.this, "请选择" + reserveFormEntity.getCaption(), optionNames, tvSubmit);
								}
							});
							listViews.add(tvSubmit);
							ll_include.addView(viewTextView);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The screen cannot work without slot details, so both failure overloads show a
				// toast and close the activity.
				LogUtils.e("sourceInfoFailJSONObject", statusCode + ", ");
				ToastUtil.showNormalToast(AppointmentActivity.this, "请求失败，请稍后重试");
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("sourceInfoFailString", statusCode + ", ");
				ToastUtil.showNormalToast(AppointmentActivity.this, "请求失败，请稍后重试");
				finish();
			}
		});
	}

	private String[] reimburseTypeArray = null;
	private List<SourceInfoEntity.ReserveFormEntity.OptionsEntity> listOptions = new ArrayList<SourceInfoEntity.ReserveFormEntity.OptionsEntity>();
	private List<TextView> listViews = new ArrayList<TextView>();
	/**
	 * Initialized when the instance is created, from the stored user's patient. It is replaced
	 * only when a bound patient is picked in the choose-patient dialog, and submit requires it to
	 * be non-null.
	 */
	private PatientEntity orderPatient = SharedPrefUtil.getUserInfo().getPatient();

	/**
	 * Validates every form entry first. A required entry left empty shows a toast and returns
	 * before anything is sent. Non-empty values are stored on their entry with setSubmitString,
	 * and empty optional entries are skipped.
	 */
	private void submit() {
		if (sourceInfoEntity.getReserveForm().size() > 0) {
			for (int i = 0; i < sourceInfoEntity.getReserveForm().size(); i++) {
				SourceInfoEntity.ReserveFormEntity reserveFormEntity = sourceInfoEntity.getReserveForm().get(i);
				if (reserveFormEntity.getType().equals("txt")) {
					// Reads listViews at the same index as the form entry, relying on loadData
					// having added one view per entry in the same order.
					String edittext = listViews.get(i).getText().toString().trim();
					LogUtils.d("appo", edittext);
					if (TextUtils.isEmpty(edittext)) {
						if (reserveFormEntity.isRequired()) {
							ToastUtil.showToastInCenter(AppointmentActivity.this, "请输入" + reserveFormEntity.getCaption());
							return;
						}
					} else {
						if (reserveFormEntity.getName().equals("patientIdCard")) {
							// An entry named "patientIdCard" is first passed through
							// CommonUtil.exChange, and then must pass
							// IDCardUtil.isValidatedAllIdcard, or submission stops.
							edittext = CommonUtil.exChange(edittext);
							if (!IDCardUtil.isValidatedAllIdcard(edittext)) {
								ToastUtil.showToastInCenter(AppointmentActivity.this, "请输入正确的身份证号");
								return;
							}
						}
						reserveFormEntity.setSubmitString(edittext);
					}
				} else if (reserveFormEntity.getType().equals("option")) {
					if (TextUtils.isEmpty(listViews.get(i).getText().toString().trim())) {
						if (reserveFormEntity.isRequired()) {
							ToastUtil.showToastInCenter(AppointmentActivity.this, "请选择" + reserveFormEntity.getCaption());
							return;
						}
					} else {
						LogUtils.d("appo", listViews.get(i).getText().toString().trim());
						reserveFormEntity.setSubmitString(listViews.get(i).getText().toString().trim());
					}
				}
			}
		}
		// The network check comes after form validation, so form errors are shown even when
		// offline.
		if (!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkError(this);
		} else {
			if (orderPatient != null) {
				// If a configured source type has a code matching the slot and
				// getPvc().isReserve() is false, the order is posted directly and the method
				// returns. In every other case, including no matching code, the patient and slot
				// details go to AppointmentVerifyPhoneActivity.
				for (ConfigEntity.SourceTypeEntity sourceTypeEntity : SharedPrefUtil.getConfigInfo().getSourceTypes()) {
					if (sourceTypeEntity.getCode().equals(sourceInfoEntity.getSourceType())
							&& !sourceTypeEntity.getPvc().isReserve()) {
						submitOrder();
						return;
					}
				}
				Intent intent = new Intent(AppointmentActivity.this, AppointmentVerifyPhoneActivity.class);
				intent.putExtra("patient", orderPatient);
				intent.putExtra("sourceInfoEntity", sourceInfoEntity);
				startActivity(intent);
			} else {
				ToastUtil.showNormalToast(AppointmentActivity.this, "请选择就诊人");
			}
		}
	}

	private void submitOrder() {
		// The loading dialog is dismissed in onSuccess and in both failure overloads.
		final Dialog loadDialog = UIUtil.showLoadingDialog(this, "提交中");
		// The order is posted with the slot details, which carry each form entry's submit string,
		// and with the selected patient's id.
		WebService.getInstance().postReserveOrder(this, sourceInfoEntity, orderPatient.getId(), "", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("reserveOrderSucc", statusCode + ", " + response.toString());
				loadDialog.dismiss();
				// On success, the parsed order goes to the success screen, is stored through
				// ClockOrderDao, and is announced on the default EventBus as an "orderSucc"
				// OrderEvent.
				OrderEntity orderEntity = JSON.parseObject(response.toString(), OrderEntity.class);

				Intent intent = new Intent(AppointmentActivity.this, AppointmentSuccActivity.class);
				intent.putExtra("orderEntity", orderEntity);
				startActivity(intent);
				ClockOrderDao.getInstance(AppointmentActivity.this).insertClockOrder(orderEntity);
				EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderSucc"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("reserveOrderFailO", statusCode + ",");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(AppointmentActivity.this, "提交失败，请稍后重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("reserveOrderFailS", statusCode + ", ");
				loadDialog.dismiss();
				ToastUtil.showNormalToast(AppointmentActivity.this, "提交失败，请稍后重试");
			}
		});
	}

	/**
	 * Preselects the item equal to the view's current text, or passes -1 for no preselection. For
	 * example, items {"A", "B"} with text "B" give 1. Tapping an item writes its text into tv_item
	 * and closes the dialog.
	 */
	public void showChooseDialog(Context context, String title, final String[] items, final TextView tv_item) {
		int selectedNum = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(tv_item.getText().toString())) {
				selectedNum = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selectedNum, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_item.setText(items[which]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Kept so that onToBindClicked can dismiss the patient dialog. It is assigned only in
	 * showChoosePatientDialog.
	 */
	private AlertDialog chooseDialog = null;

	public void showChoosePatientDialog(Context context, String title, final ListAdapter adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When fewer patients are stored than getMaxPatient(), the row just after the last
				// patient opens PatientAddActivity. For example, with 2 patients and a maximum of
				// 5, which == 2 opens it.
				if (SharedPrefUtil.getPatients().size() < SharedPrefUtil.getConfigInfo().getMaxPatient() && which == SharedPrefUtil.getPatients().size()) {
					Intent intent = new Intent(AppointmentActivity.this, PatientAddActivity.class);
					intent.putExtra("sourceDate", source);
					startActivity(intent);
					dialog.dismiss();
				} else if (SharedPrefUtil.getPatients().get(which).getBoundSourceTypes().contains(source.getSourceType())) {
					tv_choosePatient.setText(SharedPrefUtil.getPatients().get(which).getRealName());
					orderPatient = SharedPrefUtil.getPatients().get(which);
					dialog.dismiss();
				}
			}
		});
		chooseDialog = builder.create();
		chooseDialog.show();
	}

	@Override
	public void onToBindClicked(View v, int position) {
		chooseDialog.dismiss();
		Intent intent = new Intent(this, BindingChooseActivity.class);
		intent.putExtra("choosePatient", SharedPrefUtil.getPatients().get(position));
		// The "source" extra holds the SourceTypeEntity of this slot's type. If no type code
		// matches, the extra is not added.
		for (ConfigEntity.SourceTypeEntity sourceTypeEntity : SharedPrefUtil.getConfigInfo().getSourceTypes()) {
			if (sourceTypeEntity.getCode().equals(source.getSourceType())) {
				intent.putExtra("source", sourceTypeEntity);
				LogUtils.d("appoToBind", SharedPrefUtil.getPatients().get(position).getRealName() + ", " + sourceTypeEntity.getCode());
				break;
			}
		}
		startActivity(intent);
	}
}
