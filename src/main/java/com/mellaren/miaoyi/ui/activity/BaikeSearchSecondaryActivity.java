/*
 * Searches one encyclopedia category with paged results, and the user can narrow the search by
 * typing. The activity takes a section entity and keywords from the intent, clears the entity's
 * preview results and uses that same entity as the adapter's data, so every reply is written into
 * searchEntity.getResult(). doSearching appends the next page at startup, on scroll-load and on
 * error retry, while refreshData runs on every text change, resets to page 0 and replaces the
 * list. Both drop replies whose keywords no longer match the current ones. Tapping a row opens the
 * detail or related screen and records the typed text in history.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.BaikeSearchSecondaryAdapter;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.KeyboardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaikeSearchSecondaryActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_icon;
	private TextView tv_cancel;
	private ProgressBar progressBar;
	private EditText et_content;
	
	private ListView mListView;
	private PullToRefreshListView mPTRListView;
	private PullToRefreshFrameListView mPTRFrameListView;
	private BaikeSearchSecondaryAdapter searchSecondaryAdapter;
	/**
	 * Cleared only by a successful doSearching reply; while true, a failure shows the full-screen
	 * error view instead of a toast.
	 */
	private boolean isFirstLoad = true;
	
	private BaikeSearchEntity searchEntity;
	private String searchKeywords;
	/**
	 * itemPerPage is both the request size and the threshold for deciding whether more pages
	 * exist; page is the next page index to request.
	 */
	private int itemPerPage = 50, page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike_search_secondary);
		
		initUI();
		initListener();
		
		doSearching();
	}
	
	private void initUI(){
		img_icon = (ImageView) findViewById(R.id.search_img_icon);
		progressBar = (ProgressBar) findViewById(R.id.search_progressbar);
		tv_cancel = (TextView) findViewById(R.id.search_cancel);
		tv_cancel.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.search_edittext);
		
		mPTRFrameListView = (PullToRefreshFrameListView) findViewById(R.id.baike_search_frameListView);
		mPTRListView = mPTRFrameListView.getPullToRefreshListView();
		mPTRListView.setPullRefreshEnabled(false);
		mPTRListView.setPullLoadEnabled(false);
		mPTRListView.setScrollLoadEnabled(true);
		mListView = mPTRListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bg)));  
		mListView.setDividerHeight(ValueUtil.dip2px(this, 0.9F));  
		
		// A "search" extra holding a BaikeSearchEntity is required; without it the calls below
		// throw.
		searchEntity = (BaikeSearchEntity) getIntent().getSerializableExtra("search");
		searchKeywords = getIntent().getStringExtra("searchKeywords");
		
		et_content.setHint(searchEntity.getSearchHint());
		// This runs before initListener attaches the text watcher, so filling in the keywords does
		// not trigger refreshData; the first request comes from doSearching in onCreate.
		et_content.setText(searchKeywords);
		
		// The entity can arrive holding up to four preview results from the related screen;
		// clearing them keeps them from mixing with page 0, since the adapter reads this same
		// list.
		searchEntity.getResult().clear();
		
		View header = LayoutInflater.from(this).inflate(R.layout.header_baike_search_secondary, null);
		TextView textView = (TextView) header.findViewById(R.id.baike_search_secondary_header);
		textView.setText("相关" + searchEntity.getIndexChinese());
		mListView.addHeaderView(header);
		searchSecondaryAdapter = new BaikeSearchSecondaryAdapter(this, searchEntity);
		mListView.setAdapter(searchSecondaryAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initListener(){
		et_content.addTextChangedListener(new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
			} 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit sends a fresh page-0 request, and replies to earlier keywords are
				// dropped by the check in the callback.
				refreshData();
			}
		});
		
		mPTRFrameListView.setLoadingErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying re-requests the same page, because page advances only after a
				// successful reply.
				mPTRFrameListView.startLoading();
				doSearching();
			}
		});
		mPTRFrameListView.setDealNoDataClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {} 
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				doSearching();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position != 0) {
					// Doctor and hospital rows open the detail screen directly, and every other
					// kind opens the related screen; position - 1 skips the header row to index
					// the results.
					if (searchEntity.getIndex().equals("doctor")
							|| searchEntity.getIndex().equals("hospital")) {
						Intent intent = new Intent(BaikeSearchSecondaryActivity.this, BaikeSearchDetailActivity.class);
						intent.putExtra("search", searchEntity.getResult().get(position - 1));
						startActivity(intent);
					} else {
						Intent intent = new Intent(BaikeSearchSecondaryActivity.this, BaikeSearchRelatedActivity.class);
						intent.putExtra("search", searchEntity.getResult().get(position - 1));
						startActivity(intent);
					}
					// History stores the text in the box, not the name of the tapped item.
					SharedPrefUtil.addToHistory(et_content.getText().toString().trim());
				}
			}
		});
		
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.HideKeyboard(v);
				return false;
			}
		});
	}
	
	private void doSearching(){
		// An empty or blank box keeps the previous keywords, so clearing the box never searches
		// with empty text.
		if (!TextUtils.isEmpty(et_content.getText().toString().trim()))
			searchKeywords = et_content.getText().toString().trim();
		img_icon.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Captured at send time so the callback can tell whether the keywords changed while the
		// request was in flight.
		final String keywords = searchKeywords;
		
		WebService.getInstance()
		.getBaikeSearchSecondary(searchEntity.getIndex(),
				itemPerPage, page, searchKeywords,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.d("baikeSearchSecondarySucc", statusCode
								+ ", " + response.toString());
						img_icon.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						// A page for a keyword since replaced is dropped.
						if (!keywords.equals(searchKeywords))
							return;
						BaikeSearchEntity searchResult = JSON.parseObject(response.toString(), BaikeSearchEntity.class);
						// Appends to the shared list; page advances even when the reply is empty.
						searchEntity.getResult().addAll(searchResult.getResult());
						page++;
						if (isFirstLoad) {
							isFirstLoad = false;
						}
						setToNormalState(searchResult.getResult().size());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("baikeSearchSecondaryFail", statusCode + ", ");
						img_icon.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						dealLoadDataError();
					}
				});
	}
	
	/**
	 * Decides whether more pages exist. If the total is under itemPerPage, the footer is hidden
	 * and loading stops. Otherwise a short page stops loading but keeps the footer, and a full
	 * page leaves loading on. Example with 50 per page: 50 then 12 gives 62 in total, and the
	 * short page of 12 ends loading with the footer shown, while 30 in total hides the footer.
	 */
	private void setToNormalState(int thisTimeSize) {
		mPTRFrameListView.stopLoading();
		mPTRListView.onPullDownRefreshComplete();
		mPTRListView.onPullUpRefreshComplete();
		searchSecondaryAdapter.notifyDataSetChanged();

		mPTRListView.setLastUpdatedLabel("");
		if (searchEntity.getResult().size() < itemPerPage) {
			mPTRListView.getFooterLoadingLayout().show(false);
			mPTRListView.setHasMoreData(false);
		} else {
			if (thisTimeSize < itemPerPage) {
				mPTRListView.getFooterLoadingLayout().show(true);
				mPTRListView.setHasMoreData(false);
			} else {
				mPTRListView.getFooterLoadingLayout().show(true);
			}
		}
	}
	
	private void refreshData() {
		if (!TextUtils.isEmpty(et_content.getText().toString().trim()))
			searchKeywords = et_content.getText().toString().trim();
		img_icon.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// Reset before the request so that a non-empty reply leaves page at 1 for the next
		// doSearching.
		page = 0;
		final String keywords = searchKeywords;
		WebService.getInstance()
		.getBaikeSearchSecondary(searchEntity.getIndex(),
				itemPerPage, page, searchKeywords,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LogUtils.d("baikeSearchSecondarySucc", statusCode
								+ ", " + response.toString());
						img_icon.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						// A reply for a keyword since replaced is dropped.
						if (!keywords.equals(searchKeywords))
							return;

						BaikeSearchEntity searchUpdate = JSON.parseObject(response.toString(), BaikeSearchEntity.class);
						// Replaces instead of appending. On an empty reply the no-data view is
						// shown and page stays at 0.
						searchEntity.getResult().clear();
						searchEntity.getResult().addAll(searchUpdate.getResult());
						if (searchEntity.getResult().size() <= 0) {
							searchSecondaryAdapter.notifyDataSetChanged();
							mPTRFrameListView.setNoData(false, 0, getString(R.string.search_nodata), false, "");
						} else {
							page++;
							setToNormalState(searchUpdate.getResult().size());
							// Jumps back to the top so the new results start at their first row.
							mListView.setSelection(0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtils.e("baikeSearchSecondaryFail", statusCode + ", ");
						img_icon.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						dealLoadDataError();
					}
				});
	}
	
	/**
	 * Before the first successful page, the whole frame shows the error view, whose click retries
	 * through doSearching. After that, only the refresh indicators stop and a network toast
	 * appears, leaving the loaded rows in place.
	 */
	private void dealLoadDataError() {
		if (isFirstLoad) {
			mPTRFrameListView.setErrorWhenLoading();
		} else {
			mPTRListView.onPullDownRefreshComplete();
			mPTRListView.onPullUpRefreshComplete();
			
			ToastUtil.showNetworkError(this);
		}
	}
}
