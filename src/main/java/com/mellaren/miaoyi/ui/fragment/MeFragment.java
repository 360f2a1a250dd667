/*
 * "Me" tab that shows a logged-out or logged-in panel depending on whether SharedPrefUtil holds a
 * token. Within the logged-in panel it shows an unauthenticated or an authenticated section
 * depending on whether the stored user has a patient. Taps go through a fixed gate: the login text
 * and avatar are handled first, then every other target needs network access and then a token,
 * otherwise the user is sent to login. LoginEvent messages received over EventBus between onCreate
 * and onDestroy keep these panels in step with login, logout and certification.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.activity.CertificationActivity;
import com.mellaren.miaoyi.ui.activity.FamilyMembersActivity;
import com.mellaren.miaoyi.ui.activity.MyAttentionActivity;
import com.mellaren.miaoyi.ui.activity.MyCommentsActivity;
import com.mellaren.miaoyi.ui.activity.MyScoreActivity;
import com.mellaren.miaoyi.ui.activity.SettingActivity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class MeFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_login, tv_nickname, tv_auth;
	private ImageView iv_avatar;
	private LinearLayout ll_notLogin, ll_loggedin, ll_unauth, ll_authed;
	private RelativeLayout rl_my_binding, rl_my_attention, rl_my_evaluation,
			rl_my_score, rl_setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime; the handler touches views from initUI, so an
		// event is expected only once the view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		initUI(view);
		return view;
	}

	private void initUI(View v) {
		ll_notLogin = (LinearLayout) v.findViewById(R.id.my_ll_unlogin);
		tv_login = (TextView) v.findViewById(R.id.my_tv_login);
		tv_login.setOnClickListener(this);
		ll_loggedin = (LinearLayout) v.findViewById(R.id.my_ll_loggedin);
		iv_avatar = (ImageView) v.findViewById(R.id.my_img_avatar);
		iv_avatar.setOnClickListener(this);
		ll_unauth = (LinearLayout) v.findViewById(R.id.my_ll_unauth);
		ll_authed = (LinearLayout) v.findViewById(R.id.my_ll_authed);
		ll_authed.setOnClickListener(this);
		tv_nickname = (TextView) v.findViewById(R.id.my_tv_name);
		tv_auth = (TextView) v.findViewById(R.id.my_tv_auth);
		tv_auth.setOnClickListener(this);

		rl_my_binding = (RelativeLayout) v
				.findViewById(R.id.fragment_me_patients);
		rl_my_binding.setOnClickListener(this);
		rl_my_attention = (RelativeLayout) v
				.findViewById(R.id.fragment_me_my_attention);
		rl_my_attention.setOnClickListener(this);
		rl_my_score = (RelativeLayout) v.findViewById(R.id.fragment_me_my_score);
		rl_my_score.setOnClickListener(this);
		rl_my_evaluation = (RelativeLayout) v
				.findViewById(R.id.fragment_me_my_evaluation);
		rl_my_evaluation.setOnClickListener(this);
		rl_setting = (RelativeLayout) v.findViewById(R.id.fragment_me_setting);
		rl_setting.setOnClickListener(this);

		// 判断登录状态
		if (!SharedPrefUtil.isTokenEmpty()) {
			ll_notLogin.setVisibility(View.GONE);
			ll_loggedin.setVisibility(View.VISIBLE);
			if (SharedPrefUtil.getUserInfo().getPatient() != null) {
				dealAuthed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// The login text opens login without any network check, and an avatar tap is consumed with
		// no action.
		if (v.getId() == R.id.my_tv_login) {
			UIUtil.goToLoginActivity(getActivity());
			return;
		} else if (v.getId() == R.id.my_img_avatar) {
			return;
		}

		if (!CommonUtil.checkNetState(getActivity())) {
			ToastUtil.showNetworkError(getActivity());
			return;
		}

		// This check comes after the network check, so a logged-out user who is offline sees the
		// network error rather than the login screen.
		if (SharedPrefUtil.isTokenEmpty()) {
			UIUtil.goToLoginActivity(getActivity());
			return;
		}
		switch (v.getId()) {
		case R.id.my_ll_authed:
		// Both the authenticated panel and the auth text open the certification screen.
		case R.id.my_tv_auth:
			it = new Intent(getActivity(), CertificationActivity.class);
			startActivity(it);
			break;
		case R.id.fragment_me_patients:
			// A user with no patient is treated as not yet authenticated, gets a toast, and is
			// sent to certification instead of family members.
			if (SharedPrefUtil.getUserInfo().getPatient() != null) {
				it = new Intent(getActivity(), FamilyMembersActivity.class);
				startActivity(it);
			} else {
				ToastUtil.showNormalToast(getActivity(), "请先进行实名认证");
				it = new Intent(getActivity(), CertificationActivity.class);
				startActivity(it);
			}
			break;
		case R.id.fragment_me_my_attention: // 我的关注
			it = new Intent(getActivity(), MyAttentionActivity.class);
			startActivity(it);
			break;
		case R.id.fragment_me_my_score: // 我的积分
			it = new Intent(getActivity(), MyScoreActivity.class);
			startActivity(it);
			break;
		case R.id.fragment_me_my_evaluation:
			it = new Intent(getActivity(), MyCommentsActivity.class);
			startActivity(it);
			break;
		case R.id.fragment_me_setting:
			it = new Intent(getActivity(), SettingActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Requires getPatient() to be non-null and its sex to be non-null. Sex "m" picks the male
	 * avatar, and any other value, for example "f", picks the female one.
	 */
	private void dealAuthed() {
		ll_unauth.setVisibility(View.GONE);
		ll_authed.setVisibility(View.VISIBLE);
		tv_nickname.setText(SharedPrefUtil.getUserInfo().getPatient()
				.getRealName());
		iv_avatar.setImageResource(SharedPrefUtil.getUserInfo().getPatient()
				.getSex().equals("m") ? R.drawable.avatar_man
				: R.drawable.avatar_woman);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EventBusEntities.LoginEvent loginEvent) {
		if (loginEvent.getMsg().equals("loginSucc")) {
			ll_notLogin.setVisibility(View.GONE);
			ll_loggedin.setVisibility(View.VISIBLE);
			if (SharedPrefUtil.getUserInfo().getPatient() != null) {
				dealAuthed();
			} else {
				ll_unauth.setVisibility(View.VISIBLE);
				ll_authed.setVisibility(View.GONE);
			}
		} else if (loginEvent.getMsg().equals("logout")) {
			ll_notLogin.setVisibility(View.VISIBLE);
			ll_loggedin.setVisibility(View.GONE);
		} else if (loginEvent.getMsg().equals("certification")) {
			// Calls dealAuthed without a null check, so it relies on the patient already being
			// stored when "certification" is posted.
			dealAuthed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so no events reach the destroyed fragment.
		EventBus.getDefault().unregister(this);
	}
}
