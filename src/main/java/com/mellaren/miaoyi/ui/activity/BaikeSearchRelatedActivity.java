/*
 * Shows one encyclopedia search result: it reads the result passed in the intent, fetches that
 * result's detail from the web service, then builds a summary header and a sectioned list of
 * related drugs, conditions and inspections. onCreate runs initUI, initListener and loadData in
 * that order. loadDetail runs only from the success callback, because it reads
 * baikeSearchDetailEntity, which is set there. addRelatedItem caps each section at four names. The
 * header's more link opens BaikeSearchDetailActivity with both entities, and a section's more
 * button opens BaikeSearchSecondaryActivity scoped to that section.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.BaikeSearchRelatedAdapter;
import com.mellaren.miaoyi.model.BaikeSearchDetailEntity;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.PinnedHeaderListView;
import com.mellaren.miaoyi.utils.KeyboardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaikeSearchRelatedActivity extends BaseActivity implements
		View.OnClickListener, BaikeSearchRelatedAdapter.OnBaikeSearchRelatedMoreClickListener {

	private ImageView iv_back = null;
	private TextView tv_title;
	private PinnedHeaderListView pinnedHeaderListView;
	private BaikeSearchRelatedAdapter headerListViewAdapter;
	private LinearLayout ll_loading;

	private BaikeSearchDetailEntity baikeSearchDetailEntity;
	private BaikeSearchResultEntity baikeSearchResultEntity;
	/**
	 * Sections in the order they are shown; onBaikeSearchRelatedMoreClicked indexes this list with
	 * the adapter's position, so the two must stay in step.
	 */
	private List<BaikeSearchEntity> listSearch = new ArrayList<BaikeSearchEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike_search_related);
		initUI();
		initListener();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.baike_search_related_title);

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

		pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.baike_search_related_header_listview);
		pinnedHeaderListView.setPinHeaders(false);

		// The loading view stays up until the detail request succeeds; on failure nothing is
		// swapped back and only a toast appears.
		ll_loading.setVisibility(View.VISIBLE);
		pinnedHeaderListView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// This link lives in the header that loadDetail builds after a successful request, so
		// baikeSearchDetailEntity is already set whenever it is clicked.
		case R.id.baike_search_detail_include_more:
			Intent intent = new Intent(this, BaikeSearchDetailActivity.class);
			intent.putExtra("search", baikeSearchResultEntity);
			intent.putExtra("searchDetail", baikeSearchDetailEntity);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initListener() {
		pinnedHeaderListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {

			}

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {

			}

		});

		// Returning false hides the keyboard without consuming the event, so the list still
		// scrolls and handles clicks.
		pinnedHeaderListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.HideKeyboard(v);
				return false;
			}
		});
	}

	private void loadData() {
		// A "search" extra is required; without it the getName call below throws.
		baikeSearchResultEntity = (BaikeSearchResultEntity) getIntent()
				.getSerializableExtra("search");
		tv_title.setText(baikeSearchResultEntity.getName());
		
		WebService.getInstance().getBaikeSearchDetail(
				baikeSearchResultEntity.getType(), baikeSearchResultEntity.getId(), 
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.d("searchDetailSucc", statusCode + ", "
								+ response.toString());
						ll_loading.setVisibility(View.GONE);
						pinnedHeaderListView.setVisibility(View.VISIBLE);
						baikeSearchDetailEntity = JSON.parseObject(
								response.toString(),
								BaikeSearchDetailEntity.class);
						loadDetail();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("searchDetailFail", statusCode + ", ");
						ToastUtil.showNormalToast(BaikeSearchRelatedActivity.this, "加载失败，请检查网络");
					}
				});
	}

	private void loadDetail() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_baike_search_related, null);
		TextView tv_title = (TextView) headerView
				.findViewById(R.id.baike_search_detail_include_title);
		TextView tv_content = (TextView) headerView
				.findViewById(R.id.baike_search_detail_include_content);
		TextView tv_more = (TextView) headerView
				.findViewById(R.id.baike_search_detail_include_more);
		tv_more.setOnClickListener(this);
		// The result's index picks the header title and link text, and any unknown index gets the
		// generic wording; a null index would throw here.
		if (baikeSearchResultEntity.getIndex().equals("condition")) {
			tv_title.setText("病症概述");
			tv_more.setText("查看更多病症信息>>");
		} else if (baikeSearchResultEntity.getIndex().equals("drug")) {
			tv_title.setText("适应症");
			tv_more.setText("查看更多药品信息>>");
		} else if (baikeSearchResultEntity.getIndex().equals("inspection")) {
			tv_title.setText("检查概述");
			tv_more.setText("查看更多检查信息>>");
		} else if (baikeSearchResultEntity.getIndex().equals("surgery")) {
			tv_title.setText("手术概述");
			tv_more.setText("查看更多手术信息>>");
		} else {
			tv_title.setText("概述");
			tv_more.setText("查看更多信息>>");
		}

		// Drugs show their indication and every other kind shows its introduction; either one
		// falls back to the detail's name when empty.
		if (baikeSearchResultEntity.getIndex().equals("drug")) {
			if (TextUtils.isEmpty(baikeSearchDetailEntity.getDetail()
					.getIndication())) {
				tv_content.setText(baikeSearchDetailEntity.getName());
			} else {
				tv_content.setText(baikeSearchDetailEntity.getDetail()
						.getIndication());
			}
		} else {
			if (TextUtils.isEmpty(baikeSearchDetailEntity.getIntroduction())) {
				tv_content.setText(baikeSearchDetailEntity.getName());
			} else {
				tv_content.setText(baikeSearchDetailEntity.getIntroduction());
			}
		}
		pinnedHeaderListView.addHeaderView(headerView);

		// A section is added only when it has data, so positions shift; with no related drugs, the
		// condition section becomes position 0.
		if (baikeSearchDetailEntity.getRelatedDrugs().size() > 0) {
			BaikeSearchEntity drugSearchEntity = new BaikeSearchEntity();
			listSearch.add(addRelatedItem("drug", "drug",
					baikeSearchDetailEntity.getRelatedDrugs(), drugSearchEntity));
		}

		// Diseases and symptoms share one "condition" section. Symptoms only fill the slots that
		// diseases leave under four; for example, 3 diseases leave room for 1 symptom.
		if (baikeSearchDetailEntity.getRelatedDiseases().size() > 0
				|| baikeSearchDetailEntity.getRelatedSymptoms().size() > 0) {
			BaikeSearchEntity diseaseSearchEntity = new BaikeSearchEntity();
			diseaseSearchEntity = addRelatedItem("condition", "disease",
					baikeSearchDetailEntity.getRelatedDiseases(),
					diseaseSearchEntity);
			if (diseaseSearchEntity.getResult().size() < 4) {
				diseaseSearchEntity = addRelatedItem("condition", "symptom",
						baikeSearchDetailEntity.getRelatedSymptoms(),
						diseaseSearchEntity);
			}
			listSearch.add(diseaseSearchEntity);
		}

		if (baikeSearchDetailEntity.getRelatedInspections().size() > 0) {
			BaikeSearchEntity inspecitonSearchEntity = new BaikeSearchEntity();
			listSearch.add(addRelatedItem("inspection", "inspection",
					baikeSearchDetailEntity.getRelatedInspections(),
					inspecitonSearchEntity));
		}

		headerListViewAdapter = new BaikeSearchRelatedAdapter(this, listSearch,
				this);
		pinnedHeaderListView.setAdapter(headerListViewAdapter);
	}

	/**
	 * Tags the section and each new result with index and type, appending onto whatever the
	 * section already holds and returning the same entity. Names containing "|" have every space
	 * removed, including spaces inside names, and are then split. The method returns as soon as
	 * the section reaches four results; e.g. ["a | b", "c", "d", "e"] on an empty section gives a,
	 * b, c, d, and e is dropped.
	 */
	private BaikeSearchEntity addRelatedItem(String index, String type,
			List<String> data, BaikeSearchEntity baikeSearchEntity) {
		baikeSearchEntity.setIndex(index);
		BaikeSearchResultEntity baikeSearchResultEntity;
		for (int i = 0; i < data.size(); i++) {
			String itemName = data.get(i);
			if (itemName.contains("|")) {
				String[] items = itemName.replaceAll(" ", "").split("\\|");
				for (int j = 0; j < items.length; j++) {
					baikeSearchResultEntity = new BaikeSearchResultEntity();
					baikeSearchResultEntity.setIndex(index);
					baikeSearchResultEntity.setType(type);
					baikeSearchResultEntity.setName(items[j]);
					baikeSearchEntity.getResult().add(baikeSearchResultEntity);

					if (baikeSearchEntity.getResult().size() == 4) {
						return baikeSearchEntity;
					}
				}
			} else {
				baikeSearchResultEntity = new BaikeSearchResultEntity();
				baikeSearchResultEntity.setIndex(index);
				baikeSearchResultEntity.setType(type);
				baikeSearchResultEntity.setName(itemName);
				baikeSearchEntity.getResult().add(baikeSearchResultEntity);

				if (baikeSearchEntity.getResult().size() == 4) {
					return baikeSearchEntity;
				}
			}
		}
		return baikeSearchEntity;
	}

	/**
	 * The tapped section's entity becomes the secondary search's scope, and this result's name
	 * becomes its starting keywords.
	 */
	@Override
	public void onBaikeSearchRelatedMoreClicked(View v, int position) {
		Intent intent = new Intent(this,
				BaikeSearchSecondaryActivity.class);
		intent.putExtra("search", listSearch.get(position));
		intent.putExtra("searchKeywords", baikeSearchResultEntity.getName());
		startActivity(intent);
	}
}
