/*
 * Loads the page named by the intent's "URL" extra in a WebView with JavaScript on, keeps link
 * navigation inside the view, and puts each finished page's title in the title bar. Pages call
 * back through an object exposed as "miaoyi". Its event method parses a JSON string, reads "type",
 * and opens sharing, one hospital's departments or a hospital list. Any other type shows an update
 * toast. The back key walks WebView history before closing the screen, while the title-bar back
 * button closes it at once.
 */
package com.mellaren.miaoyi.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 网页展示Activity
 * 
 */
public class WebActivity extends BaseActivity implements OnClickListener
{
	private ImageView iv_back = null;//标题栏返回按钮
	private TextView tv_title;//标题栏标题TextView
	private WebView webView;//WebView
	private String webUrl;//需要加载的URL
	
	/**
	 * Each constant's getValue returns its own name, and event compares that against the page's
	 * "type" ignoring case.
	 */
	private enum EnumWebView{
		SHARE{
			@Override
			public String getValue() {
				return "SHARE";
			}
		},
		SHOW_HOSPITAL{
			@Override
			public String getValue() {
				return "SHOW_HOSPITAL";
			}
		},
		SHOW_HOSPITALS{
			@Override
			public String getValue() {
				return "SHOW_HOSPITALS";
			}
		};
		
		public abstract String getValue();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		initUI();
	}

	/**
	 * 初始化UI，包括标题栏，WebView
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initUI()
	{
		// 标题栏
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		webView = (WebView) findViewById(R.id.webview);
		webUrl = getIntent().getStringExtra("URL");
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Pages reach this as window.miaoyi, and only methods marked @JavascriptInterface are
		// callable from them.
		webView.addJavascriptInterface(new JsInteration(), "miaoyi");
		webView.loadUrl(webUrl);
		
		// 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

	   // 设置setWebViewClient对象
      webView.setWebViewClient(new WebViewClient() {
    	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation in the
                // app instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }

			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title runs on every finished page, so it follows links and redirects.
                tv_title.setText(view.getTitle());
            }

        });
	}

	/**
	 * 侦听返回按钮，关闭页面
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_back:
				finish();
				break;
			default:
				break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, after following two links, two back presses return through history, and a
        // third falls through to super and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
	
	public class JsInteration{
		@JavascriptInterface
		public void event(String params) {
			LogUtils.e("banner", params);
			// params must be a JSON object with "type". For example,
			// {"type":"show_hospital","hospitalId":12} matches SHOW_HOSPITAL and opens the
			// department screen for hospital 12.
			JSONObject jsonObject = JSONObject.parseObject(params);
			String type = jsonObject.getString("type");
			if (type.equalsIgnoreCase(EnumWebView.SHARE.getValue())) {
				ShareActivity.goToShareActivity(WebActivity.this, jsonObject.getString("title"), jsonObject.getString("description"), jsonObject.getString("url"));
			} else if (type.equalsIgnoreCase(EnumWebView.SHOW_HOSPITAL.getValue())) {
				// fastjson's getIntValue yields 0 when the key is absent.
				int hospitalId = jsonObject.getIntValue("hospitalId");
				Intent intent = new Intent(WebActivity.this,GuahaoChooseHospitalDeptActivity.class);
				intent.putExtra("hospital",hospitalId);
				startActivity(intent);
			} else if (type.equalsIgnoreCase(EnumWebView.SHOW_HOSPITALS.getValue())) {
				JSONArray jsonArray = jsonObject.getJSONArray("hospitalIds");
				// The array is re-parsed through its string form into Integer elements, so [3,5]
				// becomes a list of 3 and 5 sent as "intentHospitals".
				ArrayList<Integer> listHospital = (ArrayList<Integer>) JSON.parseArray(jsonArray.toString(), Integer.class);
				Intent intent = new Intent(WebActivity.this,GuahaoChooseHospitalActivity.class);
				intent.putExtra("hospital",1);
				intent.putExtra("intentHospitals", listHospital);
				startActivity(intent);
			} else {
				// event() runs on the WebView's JavaBridge thread; a toast needs the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showNormalToast(WebActivity.this, "当前版本无法打开，请更新妙医版本");
					}
				});
			}
		}
	}
}
