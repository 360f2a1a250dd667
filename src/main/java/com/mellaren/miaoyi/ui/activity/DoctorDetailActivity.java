/*
 * Shows one doctor's profile and hospital details, starting from the DoctorEntity passed in the
 * intent extra "doctorDetail" and then filling the rest from a detail request. onCreate binds
 * views in initUI and posts loadData to run 50 ms later, so every view is bound before loadData
 * fills it. loadData sets the name, rank and hospital lines straight from the intent entity. The
 * request's success callback then parses the reply into the doctorEntity field and fills the
 * description, specialty and hospital contact rows, hiding each row that has no text. Clicks on
 * the phone, website and address rows hand that field to UIUtil, and the attention label deletes
 * the attention.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.DoctorEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.LoadingUtil;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The tv_spilt views are separators between rows; loadData hides each one together with a
	 * neighbouring row that has no data.
	 */
	private TextView tv_doctorDesc, tv_doctorName, tv_doctorSpecial,
			tv_doctorRank, tv_hospitalDept, tv_hospitalLevel, tv_hospitalPhone,
			tv_spiltNameAndRank, tv_spiltRankAndDesc, tv_spiltDescAndSpecial,
			tv_hospitalAddress, tv_hospitalTraffic, tv_hospitalWebsite;
	/**
	 * Row containers: hiding a row with GONE removes its label and value from the layout, and the
	 * phone, website and address rows also take the clicks.
	 */
	private LinearLayout ll_doctorDesc, ll_doctorName, ll_doctorSpecial,
			ll_doctorRank, ll_hospitalPhone, ll_hospitalAddress,
			ll_hospitalTraffic, ll_hospitalWebsite;
	private ImageView iv_back = null;
	private TextView tv_attention;
	/**
	 * Set only by the detail request's success callback, so it stays null until that reply
	 * arrives; onClick passes it as is to UIUtil.
	 */
	private DoctorEntity doctorEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		initUI();
		// A Handler created on the main thread posts loadData to that same thread's queue, so it
		// runs after onCreate has returned rather than inside it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 50);
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_attention = (TextView) findViewById(R.id.doctor_detail_tv_attention);
		tv_attention.setOnClickListener(this);
		// 从我的关注进来时可以取消关注
		if (getIntent().getBooleanExtra("isFromMyAttention", false)) {
			tv_attention.setVisibility(View.VISIBLE);
		}
		ll_doctorName = (LinearLayout) findViewById(R.id.doctor_detail_ll_doctorName);
		tv_doctorName = (TextView) findViewById(R.id.doctor_detail_tv_doctorName);
		tv_spiltNameAndRank = (TextView) findViewById(R.id.doctor_detail_spilt_doctorNameAndRank);
		ll_doctorRank = (LinearLayout) findViewById(R.id.doctor_detail_ll_doctorRank);
		tv_doctorRank = (TextView) findViewById(R.id.doctor_detail_tv_doctorRank);
		tv_spiltRankAndDesc = (TextView) findViewById(R.id.doctor_detail_spilt_doctorRankAndDesc);
		ll_doctorDesc = (LinearLayout) findViewById(R.id.doctor_detail_ll_doctorDesc);
		tv_doctorDesc = (TextView) findViewById(R.id.doctor_detail_tv_doctorDesc);
		tv_spiltDescAndSpecial = (TextView) findViewById(R.id.doctor_detail_spilt_doctorDescAndSpecial);
		ll_doctorSpecial = (LinearLayout) findViewById(R.id.doctor_detail_ll_doctorSpecial);
		tv_doctorSpecial = (TextView) findViewById(R.id.doctor_detail_tv_doctorSpecial);
		tv_hospitalDept = (TextView) findViewById(R.id.doctor_detail_tv_hospitalDept);
		tv_hospitalLevel = (TextView) findViewById(R.id.doctor_detail_tv_hospitalLevel);
		ll_hospitalPhone = (LinearLayout) findViewById(R.id.doctor_detail_ll_hospitalPhone);
		ll_hospitalPhone.setOnClickListener(this);
		tv_hospitalPhone = (TextView) findViewById(R.id.doctor_detail_tv_hospitalPhone);
		ll_hospitalWebsite = (LinearLayout) findViewById(R.id.doctor_detail_ll_hospitalWebsite);
		ll_hospitalWebsite.setOnClickListener(this);
		tv_hospitalWebsite = (TextView) findViewById(R.id.doctor_detail_tv_hospitalWebsite);
		ll_hospitalAddress = (LinearLayout) findViewById(R.id.doctor_detail_ll_hospitalAddress);
		ll_hospitalAddress.setOnClickListener(this);
		tv_hospitalAddress = (TextView) findViewById(R.id.doctor_detail_tv_hospitalAddress);
		ll_hospitalTraffic = (LinearLayout) findViewById(R.id.doctor_detail_ll_hospitalTraffic);
		tv_hospitalTraffic = (TextView) findViewById(R.id.doctor_detail_tv_hospitalTraffic);
	}

	@Override
	public void onClick(View v) {
		// The three hospital rows delegate to UIUtil with doctorEntity, which holds the server's
		// reply rather than the intent copy.
		switch (v.getId()) {
		case R.id.doctor_detail_ll_hospitalPhone:
			UIUtil.callHospital(this, doctorEntity);
			break;
		case R.id.doctor_detail_ll_hospitalWebsite:
			UIUtil.openHospitalWebsite(this, doctorEntity);
			break;
		case R.id.doctor_detail_ll_hospitalAddress:
			UIUtil.openHospitalMap(this, doctorEntity);
			break;
		case R.id.doctor_detail_tv_attention:
			cancelAttention();
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 取消关注该医生；成功后以结果码120告知我的关注列表去掉这一行
	 */
	private void cancelAttention() {
		// The id comes from the intent entity, not from doctorEntity, so cancelling does not
		// depend on the detail request having answered.
		DoctorEntity doctor = (DoctorEntity) getIntent().getSerializableExtra("doctorDetail");
		WebService.getInstance().deleteDoctorAttention(doctor.getId(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				ToastUtil.showNormalToast(DoctorDetailActivity.this, "已取消关注");
				// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
				// when it disappears.
				tv_attention.setVisibility(View.INVISIBLE);
				setResult(120);
			}

			// JsonHttpResponseHandler calls this overload when the error body parses as JSON and
			// the String overload otherwise, so both show the same message.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtil.showNormalToast(DoctorDetailActivity.this, "取消关注失败，请稍后重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtil.showNormalToast(DoctorDetailActivity.this, "取消关注失败，请稍后重试");
			}
		});
	}

	private void loadData() {
		final DoctorEntity doctorEntityIntent = (DoctorEntity) this
				.getIntent().getSerializableExtra("doctorDetail");
		// Name and rank come from the intent copy, so they show at once without waiting for the
		// request.
		if (TextUtils.isEmpty(doctorEntityIntent.getName())) {
			ll_doctorName.setVisibility(View.GONE);
			tv_spiltNameAndRank.setVisibility(View.GONE);
		} else {
			tv_doctorName.setText(doctorEntityIntent.getName());
		}
		if (TextUtils.isEmpty(doctorEntityIntent.getRank())) {
			tv_spiltNameAndRank.setVisibility(View.GONE);
			ll_doctorRank.setVisibility(View.GONE);
		} else {
			tv_doctorRank.setText(doctorEntityIntent.getRank());
		}
		// When the name equals the rank, the name row and its separator are hidden too, leaving a
		// single row; for example, name and rank both "Chief" show only the rank row.
		if (!TextUtils.isEmpty(doctorEntityIntent.getName())
				&& doctorEntityIntent.getName().equals(
						doctorEntityIntent.getRank())) {
			ll_doctorName.setVisibility(View.GONE);
			tv_spiltNameAndRank.setVisibility(View.GONE);
		}

		// Hospital name and second-level department name, joined by two spaces.
		tv_hospitalDept.setText(doctorEntityIntent.getDepartment()
				.getHospital().getName()
				+ "  "
				+ doctorEntityIntent.getDepartment().getRawLv2Name());
		// The level string is trimmed before the suffix is added, so " A " becomes "A医院".
		tv_hospitalLevel
				.setText(doctorEntityIntent.getDepartment().getHospital()
						.getLevelString().trim()
						+ "医院");

		WebService.getInstance().getDoctorDetail(
				doctorEntityIntent.getId(), new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The handler itself is passed to LoadingUtil along with true; stopLoading
						// in each callback ends the indicator.
						LoadingUtil.startLoading(DoctorDetailActivity.this,
								this, null, true);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.logJSONObject(statusCode, response);
						// fastjson maps the reply's fields onto a new DoctorEntity, replacing any
						// earlier value of the field.
						doctorEntity = JSON.parseObject(response.toString(),
								DoctorEntity.class);
						if (TextUtils.isEmpty(doctorEntity.getDescription())) {
							tv_spiltRankAndDesc.setVisibility(View.GONE);
							ll_doctorDesc.setVisibility(View.GONE);
						} else {
							tv_doctorDesc.setText(doctorEntity.getDescription());
						}
						if (TextUtils.isEmpty(doctorEntity.getSpecialty())) {
							tv_spiltDescAndSpecial.setVisibility(View.GONE);
							ll_doctorSpecial.setVisibility(View.GONE);
						} else {
							tv_doctorSpecial.setText(doctorEntity
									.getSpecialty());
						}
						// Phone and address are set without an emptiness check, so their rows
						// always stay visible; only the website and traffic rows are hidden when
						// empty.
						tv_hospitalPhone.setText(doctorEntity.getDepartment()
								.getHospital().getPhone());
						if (TextUtils.isEmpty(doctorEntity.getDepartment()
								.getHospital().getWebsite())) {
							ll_hospitalWebsite.setVisibility(View.GONE);
						} else {
							tv_hospitalWebsite.setText(doctorEntity
									.getDepartment().getHospital().getWebsite());
						}
						tv_hospitalAddress.setText(doctorEntity
								.getDepartment().getHospital().getAddress());
						if (TextUtils.isEmpty(doctorEntity.getDepartment()
								.getHospital().getTraffic())) {
							ll_hospitalTraffic.setVisibility(View.GONE);
						} else {
							tv_hospitalTraffic.setText(doctorEntity
									.getDepartment().getHospital().getTraffic());
						}
						// Reached only when every step above completes; the loader started in
						// onStart closes here.
						LoadingUtil.stopLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.logJSONObject(statusCode, errorResponse);
						// No message is shown on failure; the screen keeps what the intent entity
						// already filled in.
						LoadingUtil.stopLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtils.logJSONString(statusCode, responseString);
						LoadingUtil.stopLoading();
					}
				});
	}
}
