/*
 * Settings screen that opens the password, share and about screens and shows the size of the image
 * cache folder. It deletes that folder on a worker thread and reports back through a main-thread
 * Handler, and it saves the reminder switch state as it changes. Logout posts a "logout"
 * LoginEvent over EventBus, which HomeFragment and MeFragment use to reset their views, then
 * clears the stored user info and patients and closes the screen.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.ui.widget.switchbutton.SwitchButton;
import com.mellaren.miaoyi.utils.DataCleanManager;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

// 用户设置
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back = null;
	private RelativeLayout rl_changePwd, rl_clearCache, rl_share, rl_about;
	private SwitchButton sb_remind = null;
	private TextView tv_cacheSize;
	private ProgressBar pb_clean;
	private Button btn_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		// initUI must run first because initListeners reads sb_remind, which initUI assigns; the
		// reverse order would throw a NullPointerException.
		initUI();
		initListeners();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		rl_changePwd = (RelativeLayout) findViewById(R.id.setting_rl_changePwd);
		rl_changePwd.setOnClickListener(this);

		sb_remind = (SwitchButton) findViewById(R.id.setting_sb_remind);

		rl_clearCache = (RelativeLayout) findViewById(R.id.setting_rl_cache);
		rl_clearCache.setOnClickListener(this);
		tv_cacheSize = (TextView) findViewById(R.id.setting_tv_cache_size);
		pb_clean = (ProgressBar) findViewById(R.id.setting_pb_clean);
		// The spinner stays hidden until clearCache shows it, and cleanHander hides it again when
		// the clean finishes.
		pb_clean.setVisibility(View.GONE);

		rl_share = (RelativeLayout) findViewById(R.id.setting_rl_share);
		rl_share.setOnClickListener(this);
		rl_about = (RelativeLayout) findViewById(R.id.setting_rl_about);
		rl_about.setOnClickListener(this);

		btn_logout = (Button) findViewById(R.id.setting_btn_logout);
		btn_logout.setOnClickListener(this);

		// The folder size is measured on the main thread when the screen opens. If measuring
		// throws, the trace is printed and the text view keeps whatever its layout defines.
		try {
			String sizeStr = DataCleanManager.getFormatSize(DataCleanManager
					.getFolderSize(new File(ImageLoaderUtil.CACHEPATH)));
			tv_cacheSize.setText(sizeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.setting_rl_changePwd:
			it = new Intent(this, ChangePasswordActivity.class);
			startActivity(it);
			break;
		case R.id.setting_rl_cache:
			clearCache();
			break;
		case R.id.setting_rl_share: // 分享应用
			it = new Intent(this, ShareActivity.class);
			startActivity(it);
			// This transition applies only to the share screen and has to follow startActivity
			// directly to replace that launch's animation.
			overridePendingTransition(R.anim.push_down_in,
					R.anim.push_do_nothing_y);
			break;
		case R.id.setting_rl_about: // 关于应用
			it = new Intent(this, AboutActivity.class);
			startActivity(it);
			break;
		case R.id.setting_btn_logout:
			logout();
			break;
		case R.id.img_back: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	private void initListeners() {
		// The saved state is applied before the listener is attached, so the initial setChecked
		// does not write the same value back.
		sb_remind.setChecked(SharedPrefUtil.getRemindState());
		sb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPrefUtil.saveRemindState(isChecked);
			}
		});
	}

	private void clearCache() {
		pb_clean.setVisibility(View.VISIBLE);
		// Deletion runs off the main thread, where views cannot be touched. The worker only sends
		// message 0, and cleanHander does the UI update.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataCleanManager.cleanCustomCache(ImageLoaderUtil.CACHEPATH);
				cleanHander.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there. Only what
	 * == 0 is acted on; any other value is ignored.
	 */
	private Handler cleanHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showNormalToast(SettingActivity.this, "清理成功");
				pb_clean.setVisibility(View.GONE);
				// The label is set to a fixed "0KB" rather than measuring the folder again after
				// deletion.
				tv_cacheSize.setText("0KB");
				break;
			}
		}
	};

	private void logout() {
		// 发起EventBus消息通知首页等清空数据
		EventBus.getDefault().post(new EventBusEntities.LoginEvent("logout"));
		// The event is posted before the stored user data is cleared, so subscribers react while
		// that data is still present.
		SharedPrefUtil.clearUserInfo();
		SharedPrefUtil.clearPatients();
		finish();
	}
}
