/*
 * Runs the first registration step: it validates the phone number, checks the network, and asks
 * the server whether the number is free. A free number is handed to the OnNextStepListener that
 * the host set; a taken number leads to a toast. setOnNextStepListener must be called before a
 * check can succeed.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFragmentOne extends BaseFragment {
	private EditText et_phone = null;
	private Button btn_next = null;

	/**
	 * Holds the last trimmed input; checkIsRegister gets its own final copy for use in the
	 * callbacks.
	 */
	private String phone = "";

	private OnNextStepListener onNextStepListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_one, container, false);

		initUI(view);
		initListener();
		
		return view;
	}

	private void initUI(View view) {
		et_phone = (EditText) view.findViewById(R.id.fragment_register_et_phone);
		btn_next = (Button) view.findViewById(R.id.fragment_register_btn_next);
	}

	private void initListener() {
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString().trim();
				// An empty number, or one that isPhoneNumberRight rejects, marks the field with an
				// error and no request is sent.
				if (TextUtils.isEmpty(phone) || !CommonUtil.isPhoneNumberRight(phone)) {
					et_phone.setError(getString(R.string.phonenum_illegal));
				} else {
					if (!CommonUtil.checkNetState(getActivity())) {
						ToastUtil.showNetworkErrorInCenter(getActivity());
					} else {
						checkIsRegister(phone);
					}
				}
			}
		});
	}

	/**
	 * Every callback dismisses the "验证中" loading dialog before it acts, so the dialog never stays
	 * open after a response.
	 */
	private void checkIsRegister(final String phone) {
		final Dialog loadDialog = UIUtil.showLoadingDialog(getActivity(), "验证中");
		WebService.getInstance().getCheckPhone(phone, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d("checkPhoneSucc", response.toString());
				loadDialog.dismiss();
				// optBoolean returns false when "available" is missing or is not a boolean, so
				// such a response is treated as an already registered number.
				boolean available = response.optBoolean("available");
				if (available) {// 没有注册
					onNextStepListener.onNextStep(phone);
				} else {
					ToastUtil.showNormalToast(getActivity(), "该手机号已注册，可直接登录");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				loadDialog.dismiss();
				ToastUtil.showToastInCenter(getActivity(), "请求失败，请稍后重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadDialog.dismiss();
				ToastUtil.showToastInCenter(getActivity(), "请求失败，请稍后重试");
			}
		});
	}

	/**
	 * The host gets the validated, free phone number through this method and moves on to the next
	 * step.
	 */
	public interface OnNextStepListener {
		public void onNextStep(String phone);
	}
	
	public void setOnNextStepListener(OnNextStepListener onNextStepListener) {
		this.onNextStepListener = onNextStepListener;
	}
}
