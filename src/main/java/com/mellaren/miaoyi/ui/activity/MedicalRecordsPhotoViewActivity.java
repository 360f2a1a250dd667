/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent, opens it at a chosen
 * index, shows a "current/total" page counter and saves the current page's image on request.
 * SamplePagerAdapter inflates one zoomable page per URL and hands the URL to ImageLoaderUtil for
 * loading with progress. The page-change listener keeps currPosition in step with the visible
 * page, and downloadImage uses that index to pick both the bitmap from ImageViewpageUtil and the
 * matching URL. ImageViewpageUtil.pageBitmaps is static, so the screen clears it when it is
 * destroyed.
 */
package com.mellaren.miaoyi.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.ui.widget.SystemBarTintManager;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;
import com.mellaren.miaoyi.utils.ImageViewpageUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.sample.HackyViewPager;

public class MedicalRecordsPhotoViewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back = null;
	private HackyViewPager mViewPager = null;
	private ImageView iv_download;
	private List<String> urls;
	private TextView tv_selectPos = null;
	/**
	 * Index of the visible page: seeded from the intent, updated by onPageSelected, and read by
	 * downloadImage, so bitmap and URL always refer to the same page.
	 */
	private int currPosition = 0;//listview传递过来的选中的下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		
		initUI();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		mViewPager = (HackyViewPager) findViewById(R.id.photoview_viewpager);
		iv_download = (ImageView) findViewById(R.id.photoview_iv_download);
		iv_download.setOnClickListener(this);
		tv_selectPos = (TextView) findViewById(R.id.photo_tv_pageindex);
		
		//获取传递来的参数
		urls = getIntent().getStringArrayListExtra("medicalRecordsDetail");
		// With no extra the gallery opens on the first image.
		currPosition = getIntent().getIntExtra("currPosition", 0);
		
		// The adapter is set before setCurrentItem below so the pager knows the page count when
		// asked to jump to the initial index.
		mViewPager.setAdapter(new SamplePagerAdapter(MedicalRecordsPhotoViewActivity.this, urls));
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currPosition = position;
				// The counter is 1-based: selecting position 2 of 5 URLs shows "3/5".
				tv_selectPos.setText((currPosition + 1) + "/" + urls.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Set explicitly because no page-change event may fire for the initial page (for example
		// when starting at 0), which would leave the counter blank.
		tv_selectPos.setText((currPosition + 1) + "/" + urls.size());
		mViewPager.setCurrentItem(currPosition);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoview_iv_download:
			downloadImage();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 图片保存
	 */
	private void downloadImage() {
		// When no bitmap is returned for this position, for example because the image has not
		// finished loading, the tap does nothing.
		Bitmap bitmap = ImageViewpageUtil.getBitmap(currPosition);
		if (bitmap != null) {
			ImageViewpageUtil.saveImageToGallery(this, bitmap, urls.get(currPosition));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static ImageViewpageUtil.pageBitmaps so it does not keep this screen's entries
		// after it closes.
		ImageViewpageUtil.pageBitmaps.clear();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void changeStatusBarColor() {
		// Below API 19 the translucent flag and tint are skipped and the default status bar stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 设置状态栏颜色
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * One page per URL; it reads the same list object as the activity, so getCount matches the
	 * counter's total.
	 */
	public class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<String> strUrls = null;

		public SamplePagerAdapter(Context context, List<String> urls) {
			mContext = context;
			strUrls = urls;
		}

		@Override
		public int getCount() {
			return strUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent; the page is attached to the container with MATCH_PARENT
			// size below.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_photoview_image, null);
			PhotoView photoView = (PhotoView) itemView.findViewById(R.id.pv_item_activity_image);
			LinearLayout lin_content = (LinearLayout) itemView.findViewById(R.id.ll_item_activity_image);

			// The plain tag carries the page's LinearLayout and the tag keyed by
			// R.id.down_load_image carries the position, so code that receives only the PhotoView
			// can reach both.
			photoView.setTag(lin_content);
			photoView.setTag(R.id.down_load_image, position);
			ImageLoaderUtil.getInstance(mContext).loadImageWithProgress(strUrls.get(position), photoView, ImageLoaderUtil.optionsBlank);

			container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// A failed removal is only printed, so paging continues.
				container.removeView((View) object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

	}
}
