package com.mellaren.miaoyi.ui.activity;

/**
 * 上传所选图片，生成病历
 */
public class SelectPicActivity extends BaseActivity {
}
