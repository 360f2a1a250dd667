package com.mellaren.miaoyi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 文件名：WXEntryActivity
 */

public class WXEntryActivity extends WXCallbackActivity {

}
