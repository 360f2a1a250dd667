/*
 * Shows one booked registration order passed in the launching Intent and lets the user cancel it
 * or go on to rate it. onCreate wires the views, then loadData fills them from the serialized
 * order and turns its status text into flagStatus and the bottom button's label and visibility. A
 * cancel goes through a confirm dialog, a lookup of the order's source type in the stored config,
 * an optional SMS code dialog, and then the cancel request; success posts an order event and
 * closes the screen. The activity is registered on EventBus from onCreate to onDestroy and closes
 * itself when a comment-success event arrives.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MyCountDownTimer;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.OrderUtil;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_status, tv_patient, tv_phone, tv_time, tv_hospitalDept,
			tv_doctor, tv_hospitalPhone, tv_address, tv_route,
			tv_cancelTime, tv_guahaoCode, tv_specialTip;
	private LinearLayout ll_hospitalPhone, ll_hosptialAddress, ll_route,
			ll_cancelTime;
	private Button btn_bottom;
	private OrderEntity orderEntity;
	/**
	 * Codes for flagStatus, set in loadData from the status text; only STATUS_WAITGOING and
	 * STATUS_WAITCOMMENT lead to an action in onBottomButtonClicked.
	 */
	private final int STATUS_CANCELED=0;
	private final int STATUS_COMPLETEED=1;
	private final int STATUS_WAITGOING=2;
	private final int STATUS_WAITCOMMENT=3;
	/**
	 * Stays -1 when the status text matches none of the four cases, and then the bottom button
	 * does nothing beyond the network check.
	 */
	private int flagStatus=-1;
	private ImageView iv_back=null;
	/**
	 * Holds the latest verification-code countdown so a resend or onDestroy can cancel it; null
	 * until the first code is sent.
	 */
	private MyCountDownTimer myCountTimer = null;
	/**
	 * Step-indicator headers, both hidden in initUI; loadData shows one of them again according to
	 * the intentSourceList extra.
	 */
	private LinearLayout topmenuFast,topmenuHospital;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		EventBus.getDefault().register(this);
		initUI();
		// loadData runs on the main thread 50 ms after onCreate, so orderEntity is null until
		// then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadData();
			}
		}, 50);
	}

	private void initUI() {
		iv_back=(ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		topmenuFast=(LinearLayout) findViewById(R.id.guahao_topmenu_fast);
		topmenuHospital=(LinearLayout) findViewById(R.id.guahao_topmenu_hospital);
		topmenuFast.setVisibility(View.GONE);
		topmenuHospital.setVisibility(View.GONE);
		tv_status = (TextView) findViewById(R.id.order_detail_tv_status);
		tv_patient = (TextView) findViewById(R.id.order_detail_tv_patient);
		tv_phone = (TextView) findViewById(R.id.order_detail_tv_phone);
		tv_time = (TextView) findViewById(R.id.order_detail_tv_date);
		tv_hospitalDept = (TextView) findViewById(R.id.order_detail_tv_hospitalDept);
		tv_doctor = (TextView) findViewById(R.id.order_detail_tv_doctor);
		ll_hospitalPhone = (LinearLayout) findViewById(R.id.order_detail_ll_hospitalPhone);
		ll_hospitalPhone.setOnClickListener(this);
		tv_hospitalPhone = (TextView) findViewById(R.id.order_detail_tv_hospitalPhone);
		ll_hosptialAddress = (LinearLayout) findViewById(R.id.order_detail_ll_hospitalAddress);
		ll_hosptialAddress.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.order_detail_tv_address);
		ll_route = (LinearLayout) findViewById(R.id.order_detail_ll_route);
		tv_route = (TextView) findViewById(R.id.order_detail_tv_route);
		ll_cancelTime = (LinearLayout) findViewById(R.id.order_detail_ll_cancelTime);
		tv_cancelTime = (TextView) findViewById(R.id.order_detail_tv_cancelTime);
		tv_guahaoCode = (TextView) findViewById(R.id.order_detail_tv_guahaoCode);
		tv_specialTip = (TextView) findViewById(R.id.order_detail_tv_specialTip);
		btn_bottom = (Button) findViewById(R.id.order_detail_btn_bottom);
		btn_bottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_detail_ll_hospitalPhone:
			// Both hospital rows read the doctor from orderEntity, which loadData sets.
			UIUtil.callHospital(this, orderEntity.getSourceSnapshot().getDoctor());
			break;
		case R.id.order_detail_ll_hospitalAddress:
			UIUtil.openHospitalMap(this, orderEntity.getSourceSnapshot().getDoctor());
			break;
		case R.id.order_detail_btn_bottom:
			onBottomButtonClicked();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Order of steps: header from the launch extra, then every field from the order, then status
	 * handling, and last the launch-source check that can hide the button again.
	 */
	private void loadData() {
		Intent intent=getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("intentSourceList"))){
			 String flag=intent.getStringExtra("intentSourceList");
			 // "fromDept" shows the fast header and "fromHospital" the hospital header, each
			 // recoloring its finish label to textcolor_normal; any other value shows neither.
			 if(flag.equals("fromDept")){
				 topmenuFast.setVisibility(View.VISIBLE);
				 TextView fast=(TextView) findViewById(R.id.guahao_fast_tv_finish);
				 fast.setTextColor(getResources().getColor(R.color.textcolor_normal));
			 }else if(flag.equals("fromHospital")){
				 topmenuHospital.setVisibility(View.VISIBLE);
				 TextView hospital=(TextView) findViewById(R.id.guahao_hospital_tv_finish);
				 hospital.setTextColor(getResources().getColor(R.color.textcolor_normal));
			 }
		}
		// The order comes serialized under "orderData"; the patient is read from its profile
		// snapshot, and doctor, department and hospital from its source snapshot.
		orderEntity = (OrderEntity) (intent
				.getSerializableExtra("orderData"));
		tv_patient.setText(orderEntity.getProfileSnapshot().getPatient()
				.getRealName()
				+ " "
				+ orderEntity.getProfileSnapshot().getPatient().getIdCard());
		tv_phone.setText(orderEntity.getProfileSnapshot().getPatient().getPhone());
		tv_time.setText(orderEntity.getSourceSnapshot().getDateFormat() + " "
				+ orderEntity.getSourceSnapshot().getAMorPM());
		tv_hospitalDept.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment()
				.getHospital().getName()
				+ "  "
				+ orderEntity.getSourceSnapshot().getDoctor().getDepartment().getRawLv2Name());
		tv_doctor.setText(orderEntity.getSourceSnapshot().getDoctor().getName());
		tv_hospitalPhone.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital()
				.getPhone());
		tv_address.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment()
				.getHospital().getAddress());
		// The route row hides when the hospital has no traffic text; likewise the cancel-time row
		// hides when there is no reserve time and otherwise shows the reserve time's end.
		if (TextUtils.isEmpty(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital()
				.getTraffic()))
			ll_route.setVisibility(View.GONE);
		else
			tv_route.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital()
					.getTraffic());
		if (orderEntity.getSourceSnapshot().getReserveTime() == null)
			ll_cancelTime.setVisibility(View.GONE);
		else{
			tv_cancelTime
			.setText(orderEntity.getSourceSnapshot().getReserveTime().getEnd());
		}
		tv_guahaoCode.setText(orderEntity.getResult().getReservationId());
		tv_specialTip.setText(orderEntity.getResult().getMessage());

		// Status is matched by its exact text: canceled and completed hide the button, awaiting
		// visit labels it to cancel the registration, awaiting comment labels it to go and
		// comment.
		String status = OrderUtil.getOrderStatus(orderEntity);
		tv_status.setText(status);
		if (status.equals("已取消")) {
			btn_bottom.setVisibility(View.GONE);
			flagStatus=STATUS_CANCELED;
		} else if (status.equals("已完成")) {
			btn_bottom.setVisibility(View.GONE);
			flagStatus=STATUS_COMPLETEED;
		} else if (status.equals("待就诊")) {
			btn_bottom.setVisibility(View.VISIBLE);
			btn_bottom.setText("取消挂号");
			flagStatus=STATUS_WAITGOING;
			// An awaiting-visit order whose source date OrderUtil reports as no longer cancelable
			// keeps STATUS_WAITGOING but loses the button.
			if(!OrderUtil.isCancelable(orderEntity.getSourceSnapshot().getSourceDate())){
				btn_bottom.setVisibility(View.GONE);
			}
		} else if (status.equals("待评价")) {
			btn_bottom.setVisibility(View.VISIBLE);
			btn_bottom.setText("去评价");
			flagStatus=STATUS_WAITCOMMENT;
		}
		// This check runs after the status branch, so it overrides the visibility set there for
		// every status.
		if(!TextUtils.isEmpty(intent.getStringExtra("intentSourceList"))){//诊所详情、科室详情跳进来的，不能取消挂单
			btn_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Without network only a toast shows; otherwise the action follows flagStatus: the cancel
	 * confirmation for awaiting visit, the comment screen with the order for awaiting comment, and
	 * nothing for other values.
	 */
	private void onBottomButtonClicked(){
		if(!CommonUtil.checkNetState(this))
			ToastUtil.showNetworkError(OrderDetailActivity.this);
		else if(flagStatus==STATUS_WAITGOING)
			showCancelDialog(this, "确定要取消挂号？", "挂号资源宝贵，一个用户每个季度最多只能取消三次挂号");
		else if(flagStatus==STATUS_WAITCOMMENT){
			Intent intent=new Intent(this, OrderCommentActivity.class);//去评论
			intent.putExtra("orderEntity", orderEntity);
			startActivity(intent);
		}
	}
	
	/**
	 * The positive button, labeled to reconsider, only closes the dialog; the negative button,
	 * labeled to cancel the registration, starts cancelOrderVerify. A null title leaves the dialog
	 * untitled.
	 */
	private void showCancelDialog(Context context, final String title,
			final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("再考虑考虑",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setNegativeButton("取消挂号",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelOrderVerify();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Finds the config source type whose code equals the order's source type; if its pvc requires
	 * a code for cancelling, the code dialog opens, otherwise the cancel is sent with an empty
	 * code. With no match the loop ends and nothing is sent.
	 */
	private void cancelOrderVerify() {
		for(ConfigEntity.SourceTypeEntity sourceTypeEntity:SharedPrefUtil.getConfigInfo().getSourceTypes()){
			LogUtils.d("sourceCancel", orderEntity.getSourceType()+", "+sourceTypeEntity.getCode());
			if(orderEntity.getSourceType().equals(sourceTypeEntity.getCode())){
				if(sourceTypeEntity.getPvc().isCancel())//需要短信验证
					showCancelDialog(this, "取消挂号");
				else
					cancelOrder("");
				// Only the first matching source type is used.
				break;
			}
		}
	}
	
	
	/**
	 * Sends the cancel for this order id with the given code while a loading dialog shows; each
	 * callback dismisses that dialog.
	 */
	private void cancelOrder(String pvc){
		final Dialog dialog=UIUtil.showLoadingDialog(OrderDetailActivity.this, "取消中");
		WebService.getInstance().postOrderCancel(this, orderEntity.getId(), pvc, new JsonHttpResponseHandler() {
			// On success, in order: toast, analytics record with the patient, removal of the
			// stored reminder for this order, an "orderCanceled" event for other screens, then
			// finish.
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				LogUtils.d("orderCancelSucc", statusCode + ", ");
				dialog.dismiss();
				ToastUtil.showNormalToast(OrderDetailActivity.this, "已取消挂号");
				OrderEntity.ProfileSnapshotEntity.OrderPatientEntity patientEntity = orderEntity.getProfileSnapshot().getPatient();
				UmengUtil.orderCancelAnalysis(OrderDetailActivity.this, orderEntity.getId(), patientEntity);
				ClockOrderDao.getInstance(OrderDetailActivity.this).deleteClockOrder(orderEntity);//删除闹钟提示
				EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderCanceled"));
				finish();
			};
			// Both failure forms, plain text and JSON, behave alike: log the status, dismiss, and
			// show a retry toast; the screen stays open.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtils.e("orderCancelFail", statusCode + ", ");
				dialog.dismiss();
				ToastUtil.showNormalToast(OrderDetailActivity.this, "取消失败，请稍后重试");
			};
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("orderCancelFail", statusCode + ", ");
					dialog.dismiss();
					ToastUtil.showNormalToast(OrderDetailActivity.this, "取消失败，请稍后重试");
					
				};
		});
	}
	
	
	/**
	 * Overload with a code field: opening it sends a code at once and starts the countdown, and
	 * each tap on the send label sends another.
	 */
	private  void showCancelDialog(Context context, final String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		View view = LayoutInflater.from(context).inflate(R.layout.include_verifycode, null);
		builder.setView(view);

		final EditText et_verifyCode = (EditText) view.findViewById(R.id.et_verifyCode);
		final TextView tv_getVerifyCode = (TextView) view.findViewById(R.id.tv_sendVerifyCode);
		sendVerifyCode(tv_getVerifyCode);
		tv_getVerifyCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendVerifyCode(tv_getVerifyCode);
			}
		});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank code makes the confirm button close the dialog without sending
						// anything; the code is trimmed before use.
						if(!TextUtils.isEmpty(et_verifyCode.getText().toString().trim()))
							cancelOrder(et_verifyCode.getText().toString().trim());
					}
				});
		AlertDialog dialog = builder.create();
		// Outside taps don't dismiss this dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	/**
	 * Each send cancels the running timer, then starts a new 60000 ms timer with 1000 ms ticks, 60
	 * ticks in all, and stores it in myCountTimer.
	 */
	private void sendVerifyCode(final TextView textView){
		if(myCountTimer!=null)
			myCountTimer.cancel();
		final MyCountDownTimer timer = myCountTimer = new MyCountDownTimer(60000, 1000, textView);
		timer.start();
		// The code request for this order id is sent right after the countdown starts; success is
		// only logged.
		WebService.getInstance().postOrderCancelPVC(this,orderEntity.getId(), new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtils.d("orderCancelPVCSucc", statusCode + ", "+ responseString);
			};
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtils.e("orderCancelPVCFail", statusCode + ", ");
				// The failure callbacks act on the timer started with this request.
				timer.sendVerifyCodeFailString(timer,OrderDetailActivity.this, textView, responseString);
			};
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.e("orderCancelPVCFail", statusCode + ", ");
				timer.sendVerifyCodeFailJsonObject(timer,OrderDetailActivity.this, textView, errorResponse);
			};
		});
	
	}
	
	/**
	 * Closes this detail screen when the comment screen reports success.
	 */
	public void onEventMainThread(EventBusEntities.OrderEvent event) {
			if(event.getMsg().equals("orderCommentSucc")){
				finish();
			}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running countdown, then unregisters from EventBus, matching the register in
		// onCreate.
		if(myCountTimer!=null)
			myCountTimer.cancel();
		EventBus.getDefault().unregister(this);
	}
	
}
