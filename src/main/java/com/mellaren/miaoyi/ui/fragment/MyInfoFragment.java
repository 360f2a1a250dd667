/*
 * Shows an account page that switches between a logged-out panel with login and register links and
 * a logged-in panel with the user's name, phone, bound platform count and family count, all read
 * from SharedPrefUtil. onCreateView inflates the layout, and initUI binds the views and wires each
 * clickable row to onClick. initUI fills the logged-in panel only when a token is stored. onClick
 * opens some rows at once, while the other rows first need a network connection and a token. The
 * fragment is registered with EventBus from onCreate to onDestroy, and its onEventMainThread
 * handlers refresh the panel after login, certification, family list or binding changes.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.ui.activity.AboutActivity;
import com.mellaren.miaoyi.ui.activity.CertificationActivity;
import com.mellaren.miaoyi.ui.activity.FamilyMembersActivity;
import com.mellaren.miaoyi.ui.activity.FeedbackActivity;
import com.mellaren.miaoyi.ui.activity.MyAttentionActivity;
import com.mellaren.miaoyi.ui.activity.OrderActivity;
import com.mellaren.miaoyi.ui.activity.RegisterFirstStepActivity;
import com.mellaren.miaoyi.ui.activity.ShareActivity;
import com.mellaren.miaoyi.ui.activity.UserinfoActivity;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 我的信息;
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * logout scrolls this back to the top so the restored logged-out panel is in view.
	 */
	private ScrollView scrollView;

	/**
	 * ll_unlogin and rl_loggedIn are shown one at a time: loadLoggedInData shows rl_loggedIn and
	 * hides ll_unlogin, and logout does the reverse.
	 */
	private LinearLayout ll_unlogin;
	private TextView tv_login;
	private TextView tv_register;

	private RelativeLayout rl_loggedIn;
	private TextView tv_user;
	private TextView tv_bindInfo;
	private RelativeLayout rl_mypatients;
	private RelativeLayout rl_myorder;
	/**
	 * Family count label, hidden by initUI and logout and made visible only by loadLoggedInData.
	 */
	private TextView tv_mypatient_number;
	private RelativeLayout rl_service;
	private RelativeLayout rl_mymail;
	private RelativeLayout rl_myattention;
	private TextView tv_service;
	private RelativeLayout rl_share;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_about;
	private Button btn_logout;

	// TEST layout;
	private LinearLayout ll_test;
	private EditText etTest;
	private RadioGroup groupTest;
	private Button btnTest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_my_info, container, false);
        initUI(v);
		return v;
	}

	private void initUI(View v) {
		scrollView = (ScrollView) v.findViewById(R.id.my_info_scroll);

		ll_unlogin = (LinearLayout) v.findViewById(R.id.myinfo_ll_unlogin);
		tv_login = (TextView) v.findViewById(R.id.myinfo_tv_login);
		tv_login.setOnClickListener(this);
		tv_register = (TextView) v.findViewById(R.id.myinfo_tv_register);
		tv_register.setOnClickListener(this);

		rl_loggedIn = (RelativeLayout) v.findViewById(R.id.myinfo_rl_loggedIn);
		rl_loggedIn.setOnClickListener(this);
		tv_user = (TextView) v.findViewById(R.id.myinfo_tv_user);
		tv_bindInfo = (TextView) v.findViewById(R.id.myinfo_tv_binding_info);
		rl_mypatients = (RelativeLayout) v.findViewById(R.id.myinfo_rl_mypatients);
		rl_mypatients.setOnClickListener(this);
		tv_mypatient_number = (TextView) v.findViewById(R.id.myinfo_tv_mypatients_number);
		tv_mypatient_number.setVisibility(View.GONE);

		rl_myorder = (RelativeLayout) v.findViewById(R.id.myinfo_rl_myorder);
		rl_myorder.setOnClickListener(this);

		rl_service = (RelativeLayout) v.findViewById(R.id.myinfo_rl_service);
		rl_service.setOnClickListener(this);
		tv_service = (TextView) v.findViewById(R.id.myinfo_tv_service_phonenums);
		rl_mymail = (RelativeLayout) v.findViewById(R.id.myinfo_rl_mymail);
		rl_mymail.setOnClickListener(this);
		rl_myattention = (RelativeLayout) v.findViewById(R.id.myinfo_rl_myattention);
		rl_myattention.setOnClickListener(this);
		rl_share = (RelativeLayout) v.findViewById(R.id.myinfo_rl_share);
		rl_share.setOnClickListener(this);
		rl_feedback = (RelativeLayout) v.findViewById(R.id.myinfo_rl_feedback);
		rl_feedback.setOnClickListener(this);
		rl_about = (RelativeLayout) v.findViewById(R.id.myinfo_rl_about);
		rl_about.setOnClickListener(this);

		btn_logout = (Button) v.findViewById(R.id.my_info_btn_logout);
		btn_logout.setOnClickListener(this);

		// The logout button also starts hidden and appears only once logged-in data is loaded.
		btn_logout.setVisibility(View.GONE);

		// show logged-in data when a token is present
		if (!SharedPrefUtil.isTokenEmpty()) {
			loadLoggedInData();
		}
		// The service phone comes from the stored config when both the config and its phone are
		// present, otherwise a fixed number is shown; onClick later dials whatever text this view
		// holds.
		if (SharedPrefUtil.getConfigInfo() != null && !TextUtils.isEmpty(SharedPrefUtil.getConfigInfo().getServicePhone())) {
			tv_service.setText(SharedPrefUtil.getConfigInfo().getServicePhone());
		} else {
			tv_service.setText("010-00000000");
		}

	}

	/**
	 * Checks view ids in a fixed order: login, register, share, service, feedback, about and
	 * logout act at once with no checks. Every other id first needs a network connection and then
	 * a stored token, and an empty token sends the user to the login screen.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myinfo_tv_login) {
			UIUtil.goToLoginActivity(getActivity());
		} else if (v.getId() == R.id.myinfo_tv_register) {
			startActivity(new Intent(getActivity(), RegisterFirstStepActivity.class));
		} else if (v.getId() == R.id.myinfo_rl_share) {
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			startActivity(intent);
			// Uses the push_down_in animation for the entering screen and push_do_nothing_y for
			// this one, in place of the default transition.
			getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_do_nothing_y);
		} else if (v.getId() == R.id.myinfo_rl_service) {
			// Passes the trimmed text of tv_service, so the number offered is the one initUI
			// displayed.
			UIUtil.showDialogCall(getActivity(), null, tv_service.getText().toString().trim());
		} else if (v.getId() == R.id.myinfo_rl_feedback) {
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
		} else if (v.getId() == R.id.myinfo_rl_about) {
			startActivity(new Intent(getActivity(), AboutActivity.class));
		} else if(v.getId() == R.id.my_info_btn_logout) {
			logout();
		} else if (!CommonUtil.checkNetState(getActivity())) {
			ToastUtil.showNetworkError(getActivity());
		} else if (SharedPrefUtil.isTokenEmpty()) {//未登录时跳转到登录界面;
			UIUtil.goToLoginActivity(getActivity());
		} else {
			// Ids with no case here, such as mail, do nothing once the network and token checks pass.
			switch (v.getId()) {
				case R.id.myinfo_rl_loggedIn:
					// The profile row and the family row both need a certified patient; without
					// one the user gets a toast and is sent to CertificationActivity instead.
					if (SharedPrefUtil.getUserInfo().getPatient() ==null) {
						ToastUtil.showNormalToast(getActivity(), "请先进行实名认证");
						startActivity(new Intent(getActivity(), CertificationActivity.class));
					} else {
						Intent intentUser = new Intent(getActivity(), UserinfoActivity.class);
						// The stored patient is passed as the choosePatient extra for
						// UserinfoActivity.
						intentUser.putExtra("choosePatient", SharedPrefUtil.getUserInfo().getPatient());
						startActivity(intentUser);
					}
					break;
				case R.id.myinfo_rl_mypatients:
					if (SharedPrefUtil.getUserInfo().getPatient() ==null) {
						ToastUtil.showNormalToast(getActivity(), "请先进行实名认证");
						startActivity(new Intent(getActivity(), CertificationActivity.class));
					} else {
						startActivity(new Intent(getActivity(), FamilyMembersActivity.class));
					}
					break;
				case R.id.myinfo_rl_myorder:
					startActivity(new Intent(getActivity(), OrderActivity.class));
					break;
				case R.id.myinfo_rl_myattention:
					startActivity(new Intent(getActivity(), MyAttentionActivity.class));
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call is paired with unregister in onDestroy; EventBus finds the onEventMainThread
		// methods by name and delivers each event by its parameter type on the main thread.
		EventBus.getDefault().register(this);
	}

	/**
	 * Switches to the logged-in panel and fills it from stored user data. With a patient, it shows
	 * the real name and phone, the bound platform count and the family count. Without one, it
	 * shows only the phone and the unbound hints.
	 */
	private void loadLoggedInData() {
		ll_unlogin.setVisibility(View.GONE);
		rl_loggedIn.setVisibility(View.VISIBLE);
		tv_mypatient_number.setVisibility(View.VISIBLE);
		btn_logout.setVisibility(View.VISIBLE);

		if (SharedPrefUtil.getUserInfo().getPatient()!=null) {
			tv_user.setText(SharedPrefUtil.getUserInfo().getPatient().getRealName() + " "
					+ SharedPrefUtil.getUserInfo().getPhone());
			tv_bindInfo.setText("已绑定" + SharedPrefUtil.getUserInfo().getPatient().getBoundSourceTypes().size() + "个挂号平台");
			// The family count is the stored patient list size minus one: with 3 patients it shows
			// 2, and with 1 or 0 it falls back to the unbound string.
			if (SharedPrefUtil.getPatients().size() > 1) {
				tv_mypatient_number.setText((SharedPrefUtil.getPatients().size() - 1) + "个家人");
			} else {
				tv_mypatient_number.setText(getString(R.string.my_info_mypatient_unbind));
			}
		} else {
			tv_user.setText("用户 " + SharedPrefUtil.getUserInfo().getPhone());
			tv_bindInfo.setText(getString(R.string.myinfo_unbind_texthint));
			tv_mypatient_number.setText(getString(R.string.my_info_mypatient_unbind));
		}
	}

	//LoginEvent时更新用户信息;
	public void onEventMainThread(EventBusEntities.LoginEvent event) {
		// loginSucc and certification both reload the whole logged-in panel; any other message,
		// including the logout event this fragment posts itself, is ignored here.
		if (event.getMsg().equals("loginSucc")) {
			loadLoggedInData();
		} else if (event.getMsg().equals("certification")) {
			loadLoggedInData();
		}
	}
	//家人列表更新时更新家人数目;
	public void onEventMainThread(EventBusEntities.PatientEvent event) {
		// Only patientUpdate is handled, and only the family count is recomputed, using the same
		// size-minus-one rule as loadLoggedInData.
		if (event.getMsg().equals("patientUpdate")) {
			if (SharedPrefUtil.getPatients().size() > 1) {
				tv_mypatient_number.setText((SharedPrefUtil.getPatients().size() - 1) + "个家人");
			} else {
				tv_mypatient_number.setText(getString(R.string.my_info_mypatient_unbind));
			}
		}
	}

	//更新绑定信息;
	public void onEventMainThread(EventBusEntities.BindingEvent bindingEvent) {
		// Recounts the bound source types of the stored patient on every binding event, whatever
		// the event holds.
		tv_bindInfo.setText("已绑定" + SharedPrefUtil.getUserInfo().getPatient().getBoundSourceTypes().size() + "个挂号平台");
	}

	//登出
	private void logout(){
		// The logout event is posted while the stored user and patient data still exist, before
		// the calls below clear them.
		EventBus.getDefault().post(new EventBusEntities.LoginEvent("logout"));
		// 取消该用户所有就诊提醒
		ClockOrderDao.getInstance(getActivity()).cancelAllClock();
		// Stored user info and the patient list are both cleared before the panel is switched back
		// to its logged-out state.
		SharedPrefUtil.clearUserInfo();
		SharedPrefUtil.clearPatients();
		ll_unlogin.setVisibility(View.VISIBLE);
		rl_loggedIn.setVisibility(View.GONE);
		tv_mypatient_number.setVisibility(View.GONE);
		btn_logout.setVisibility(View.GONE);
		scrollView.smoothScrollTo(0,0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here ends event delivery when the fragment is destroyed, matching the
		// register call in onCreate.
		EventBus.getDefault().unregister(this);
	}


}
