/*
 * Runs a search screen: once the trimmed text in the box has at least two characters, it is sent
 * to the web service. The answer is shown as one sectioned list of diseases, hospitals and
 * departments, or as a flat list of one category when a radio button is picked. changeUIState
 * alone decides which panel is visible, and it is driven by text edits, search answers and radio
 * choices. Past terms are read from SharedPrefUtil and shown while the box is empty. The current
 * term is saved whenever a result is opened. Opening a result leads either to a department detail
 * screen or, after a department fetch, to a hospital's departments screen, and both first check
 * the network.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.SearchDeptAdapter;
import com.mellaren.miaoyi.adapter.SearchResultHeaderListViewAdapter;
import com.mellaren.miaoyi.adapter.SearchHistoryAdapter;
import com.mellaren.miaoyi.adapter.SearchHospitalAdapter;
import com.mellaren.miaoyi.adapter.SearchSicknessAdapter;
import com.mellaren.miaoyi.model.HospitalDeptsEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.model.SearchDeptEntity;
import com.mellaren.miaoyi.model.SearchEntity;
import com.mellaren.miaoyi.model.SearchHeaderListEntity;
import com.mellaren.miaoyi.model.SearchSicknessEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.PinnedHeaderListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.KeyboardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseActivity implements OnClickListener {

	private ImageView img_icon;
	private ProgressBar progressBar;
	private TextView tv_cancel;
	private EditText et_content;
	private RadioGroup radioGroup;
	private LinearLayout ll_clear;
	private LinearLayout ll_nodata;
	private ListView lv_history;
	private View historyFooter;
	private PinnedHeaderListView pinnedHeaderListView;
	private ListView lv_sickness;
	private ListView lv_hospital;
	private ListView lv_dept;

	/**
	 * Parsed body of the latest answer that matched the box. The radio listener and the three flat
	 * lists read it, and it is null until the first such answer arrives.
	 */
	private SearchEntity searchEntity;
	private SearchSicknessAdapter sicknessAdapter;
	private SearchHospitalAdapter hospitalAdapter;
	private SearchDeptAdapter deptAdapter;
	private SearchHistoryAdapter historyAdapter;
	private SearchResultHeaderListViewAdapter headerListViewAdapter;

	/**
	 * Scratch holder that is reused for each section built in onSuccess; it carries no state
	 * between calls.
	 */
	private SearchHeaderListEntity searchHeaderListEntity;
	/**
	 * The same list instance is handed to headerListViewAdapter in initUI, so onSuccess refills it
	 * in place and only notifies the adapter rather than replacing it.
	 */
	private List<SearchHeaderListEntity> listSearchHeader = new ArrayList<SearchHeaderListEntity>();
	/**
	 * Backs historyAdapter and is indexed directly by the history list's click positions, so it
	 * must stay in step with what that adapter shows.
	 */
	private List<String> listHistory = new ArrayList<String>();

	/**
	 * Names the panel changeUIState makes visible: the history list, the no-data view, the
	 * sectioned list, or one of the three flat category lists.
	 */
	private static enum EnumState {
		HISTORY, NODATA, ALL, SICKNESS, HOSPITAL, DEPT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initUI();
		initListener();
		// Starting in HISTORY hides the radio group, so no radio choice can reach searchEntity
		// before an answer has set it.
		changeUIState(EnumState.HISTORY);
		loadHistory();
	}

	private void initUI() {
		img_icon = (ImageView) findViewById(R.id.search_img_icon);
		progressBar = (ProgressBar) findViewById(R.id.search_progressbar);
		tv_cancel = (TextView) findViewById(R.id.search_tv_cancel);
		tv_cancel.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.search_edittext);
		radioGroup = (RadioGroup) findViewById(R.id.search_radiogroup);
		lv_history = (ListView) findViewById(R.id.search_lv_history);
		historyFooter = LayoutInflater.from(this).inflate(R.layout.footer_search_history, null);
		ll_clear = (LinearLayout) historyFooter.findViewById(R.id.footer_linearlayout);
		ll_nodata = (LinearLayout) findViewById(R.id.search_ll_nodata);
		pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.search_header_listview);
		lv_sickness = (ListView) findViewById(R.id.search_lv_sickness);
		lv_hospital = (ListView) findViewById(R.id.search_lv_hospital);
		lv_dept = (ListView) findViewById(R.id.search_lv_dept);
		// The adapter is created once over listSearchHeader, and later searches only change that
		// list's contents.
		headerListViewAdapter = new SearchResultHeaderListViewAdapter(SearchActivity.this, listSearchHeader);
		pinnedHeaderListView.setAdapter(headerListViewAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_tv_cancel:
			finish();
			break;
		}
	}

	private void initListener() {
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the checked radio button on every edit drops a flat-list choice made
				// for the previous term. The resulting callback with -1 falls to the listener's
				// default branch.
				radioGroup.check(-1);
				if (s.length() <= 0) {
					changeUIState(EnumState.HISTORY);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit fires a request through doSearching, and that method itself skips
				// keys shorter than two characters. So one character leaves the screen as it was,
				// while an emptied box returns to history via onTextChanged.
				doSearching();
			}
		});

		pinnedHeaderListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> listView, View itemView, int sectionIndex, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int sectionIndex, int positionIndex, long id) {
				// sectionIndex counts only the non-empty sections, always in the order diseases,
				// hospitals, departments. For example, with no diseases but some hospitals,
				// section 0 is the hospitals. The item's class therefore picks the target screen,
				// not the index.
				if (listSearchHeader.get(sectionIndex).getListItem().get(positionIndex) instanceof SearchSicknessEntity) {
					SearchSicknessEntity sicknessEntity = (SearchSicknessEntity) listSearchHeader.get(sectionIndex).getListItem().get(positionIndex);
					gotoDeptDetail(sicknessEntity.getLv1DepName(), sicknessEntity.getLv2DepName());
				} else if (listSearchHeader.get(sectionIndex).getListItem().get(positionIndex) instanceof HospitalEntity) {
					gotoHospitalDept((HospitalEntity) listSearchHeader.get(sectionIndex).getListItem().get(positionIndex));
				} else if (listSearchHeader.get(sectionIndex).getListItem().get(positionIndex) instanceof SearchDeptEntity) {
					SearchDeptEntity deptEntity = (SearchDeptEntity) listSearchHeader.get(sectionIndex).getListItem().get(positionIndex);
					gotoDeptDetail(deptEntity.getLv1DepName(), deptEntity.getLv2DepName());
				}
				// Saves the current box text as a history term once a result has been chosen.
				loadHistory();
			}
		});

		pinnedHeaderListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.HideKeyboard(v);
				// Returning false leaves the touch unconsumed, so scrolling and item clicks still
				// work after the keyboard is hidden.
				return false;
			}
		});

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.search_radio_sickness:
					// searchEntity is non-null here because the radio group only becomes visible
					// in states entered after a matching answer. An empty category shows the
					// no-data view instead of an empty list.
					if (searchEntity.getDiseases().size() > 0) {
						changeUIState(EnumState.SICKNESS);
						// A new adapter is built on each choice from the current searchEntity, so
						// the flat list always reflects the latest answer.
						sicknessAdapter = new SearchSicknessAdapter(SearchActivity.this, searchEntity.getDiseases());
						lv_sickness.setAdapter(sicknessAdapter);
					} else {
						changeUIState(EnumState.NODATA);
					}
					break;
				case R.id.search_radio_hospital:
					if (searchEntity.getHospitals().size() > 0) {
						changeUIState(EnumState.HOSPITAL);
						hospitalAdapter = new SearchHospitalAdapter(SearchActivity.this, searchEntity.getHospitals());
						lv_hospital.setAdapter(hospitalAdapter);
					} else {
						changeUIState(EnumState.NODATA);
					}
					break;
				case R.id.search_radio_dept:
					if (searchEntity.getTriage().size() > 0) {
						changeUIState(EnumState.DEPT);
						deptAdapter = new SearchDeptAdapter(SearchActivity.this, searchEntity.getTriage());
						lv_dept.setAdapter(deptAdapter);
					} else {
						changeUIState(EnumState.NODATA);
					}
					break;
				default:
					break;
				}
			}
		});

		lv_sickness.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto searchEntity's disease list, which is the same list
				// this flat view's adapter was built from.
				gotoDeptDetail(searchEntity.getDiseases().get(position).getLv1DepName(), searchEntity.getDiseases().get(position).getLv2DepName());
				loadHistory();
			}
		});

		lv_hospital.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoHospitalDept(searchEntity.getHospitals().get(position));
				loadHistory();
			}
		});

		lv_dept.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoDeptDetail(searchEntity.getTriage().get(position).getLv1DepName(), searchEntity.getTriage().get(position).getLv2DepName());
				loadHistory();
			}
		});

		lv_history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Putting the term in the box also triggers the text watcher, which clears the
				// radio choice and searches as on any edit.
				et_content.setText(listHistory.get(position));
				doSearching();
			}
		});

		ll_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefUtil.clearHistory();
				listHistory.clear();
				// Removing the footer hides the clear action while nothing is stored. loadHistory
				// adds it back only once the stored history is non-empty again.
				lv_history.removeFooterView(historyFooter);
				// historyAdapter is non-null here because the footer holding this button is only
				// attached after loadHistory has created that adapter.
				historyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 装载搜索历史
	 */
	private void loadHistory() {
		List<String> histories = SharedPrefUtil.getSearchHistory();
		String searchKey = et_content.getText().toString().trim();
		// A term is stored only when it is non-empty and not already present, so repeated searches
		// for the same term add just one entry.
		if (!TextUtils.isEmpty(searchKey) && !histories.contains(searchKey)) {
			histories.add(searchKey);
			SharedPrefUtil.saveSearchHistory(histories);
		}
		// When storage holds no terms the on-screen list is left untouched. After a clear, that
		// means the emptied list stays as it is.
		if (SharedPrefUtil.getSearchHistory().size() > 0) {
			listHistory.clear();
			listHistory.addAll(SharedPrefUtil.getSearchHistory());
			historyAdapter = new SearchHistoryAdapter(SearchActivity.this, listHistory);
			lv_history.setAdapter(historyAdapter);
			// The footer check keeps repeated calls from stacking footers, because this method
			// runs after every result click.
			if (lv_history.getFooterViewsCount() < 1) {
				lv_history.addFooterView(historyFooter);
			}
		}
	}

	/**
	 * 搜索反馈
	 */
	private void doSearching() {
		// The trimmed key is captured as final so the callback can compare it with what the box
		// holds when the answer arrives.
		final String searchKey = et_content.getText().toString().trim();
		// With fewer than two characters, nothing is sent and the icon and spinner keep their
		// current state.
		if (searchKey.length() >= 2) {
			img_icon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			WebService.getInstance().getSearchResult(searchKey, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					LogUtils.d("searchSucc", statusCode + ", " + response.toString());
					// The spinner is swapped back for the icon before the staleness check, so it
					// also stops for dropped answers.
					img_icon.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					// An answer for a key the box no longer holds is dropped.
					if (!searchKey.equals(et_content.getText().toString().trim())) {
						return;
					}
					// State ALL is set even when all three categories come back empty. In that
					// case the sectioned list is simply empty and the no-data view stays hidden.
					changeUIState(EnumState.ALL);
					searchEntity = JSON.parseObject(response.toString(), SearchEntity.class);
					// Sections are rebuilt from scratch in a fixed order, and a category is
					// skipped when it is empty. For example, 3 diseases, 0 hospitals and 2
					// departments yield two sections: 疾病 with 3 rows and 科室 with 2.
					listSearchHeader.clear();
					if (searchEntity.getDiseases().size() > 0) {
						searchHeaderListEntity = new SearchHeaderListEntity();
						searchHeaderListEntity.setHeaderName("疾病");
						searchHeaderListEntity.setListItem(searchEntity.getDiseases());
						listSearchHeader.add(searchHeaderListEntity);
					}
					if (searchEntity.getHospitals().size() > 0) {
						searchHeaderListEntity = new SearchHeaderListEntity();
						searchHeaderListEntity.setHeaderName("医院");
						searchHeaderListEntity.setListItem(searchEntity.getHospitals());
						listSearchHeader.add(searchHeaderListEntity);
					}
					if (searchEntity.getTriage().size() > 0) {
						searchHeaderListEntity = new SearchHeaderListEntity();
						searchHeaderListEntity.setHeaderName("科室");
						searchHeaderListEntity.setListItem(searchEntity.getTriage());
						listSearchHeader.add(searchHeaderListEntity);
					}
					headerListViewAdapter.notifyDataSetChanged();
				}

				// The library calls one of these two failure overloads depending on whether the
				// error body parsed as JSON. Both only log the status and restore the icon,
				// leaving the panels unchanged.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("searchFailD", statusCode + ", ");
					img_icon.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.e("searchFail", statusCode + ", ");
					img_icon.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 改变UI控件状态
	 * 
	 * @param state
	 */
	private void changeUIState(EnumState state) {
		// Every state sets all seven views, so the result never depends on the previous state.
		// Exactly one content panel is visible, and the radio group is hidden only in HISTORY.
		switch (state) {
		case HISTORY:
			ll_nodata.setVisibility(View.GONE);
			lv_history.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
			pinnedHeaderListView.setVisibility(View.GONE);
			lv_sickness.setVisibility(View.GONE);
			lv_hospital.setVisibility(View.GONE);
			lv_dept.setVisibility(View.GONE);
			break;
		case NODATA:
			ll_nodata.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.VISIBLE);
			lv_history.setVisibility(View.GONE);
			pinnedHeaderListView.setVisibility(View.GONE);
			lv_sickness.setVisibility(View.GONE);
			lv_hospital.setVisibility(View.GONE);
			lv_dept.setVisibility(View.GONE);
			break;
		case ALL:
			ll_nodata.setVisibility(View.GONE);
			lv_history.setVisibility(View.GONE);
			radioGroup.setVisibility(View.VISIBLE);
			pinnedHeaderListView.setVisibility(View.VISIBLE);
			lv_sickness.setVisibility(View.GONE);
			lv_hospital.setVisibility(View.GONE);
			lv_dept.setVisibility(View.GONE);
			break;
		case SICKNESS:
			ll_nodata.setVisibility(View.GONE);
			lv_history.setVisibility(View.GONE);
			radioGroup.setVisibility(View.VISIBLE);
			pinnedHeaderListView.setVisibility(View.GONE);
			lv_sickness.setVisibility(View.VISIBLE);
			lv_hospital.setVisibility(View.GONE);
			lv_dept.setVisibility(View.GONE);
			break;
		case HOSPITAL:
			ll_nodata.setVisibility(View.GONE);
			lv_history.setVisibility(View.GONE);
			radioGroup.setVisibility(View.VISIBLE);
			pinnedHeaderListView.setVisibility(View.GONE);
			lv_sickness.setVisibility(View.GONE);
			lv_hospital.setVisibility(View.VISIBLE);
			lv_dept.setVisibility(View.GONE);
			break;
		case DEPT:
			ll_nodata.setVisibility(View.GONE);
			lv_history.setVisibility(View.GONE);
			radioGroup.setVisibility(View.VISIBLE);
			pinnedHeaderListView.setVisibility(View.GONE);
			lv_sickness.setVisibility(View.GONE);
			lv_hospital.setVisibility(View.GONE);
			lv_dept.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到科室详情
	 * 
	 * @param deptLv1
	 * @param deptLv2
	 */
	private void gotoDeptDetail(String deptLv1, String deptLv2) {
		// Without a network connection only a toast is shown and no screen opens. The history term
		// has still been saved by the caller.
		if (!CommonUtil.checkNetState(SearchActivity.this)) {
			ToastUtil.showNetworkError(SearchActivity.this);
		} else {
			Intent intent = new Intent(SearchActivity.this, DeptDetailActivity.class);
			intent.putExtra("deptLv1", deptLv1);
			intent.putExtra("deptLv2", deptLv2);
			startActivity(intent);
		}
	}

	/**
	 * 跳转到医院科室
	 * 
	 * @param hospitalEntity
	 */
	private void gotoHospitalDept(final HospitalEntity hospitalEntity) {
		if (!CommonUtil.checkNetState(SearchActivity.this)) {
			ToastUtil.showNetworkError(SearchActivity.this);
		} else {
			// The loading dialog is shown before the request and dismissed in the success callback
			// and in both failure callbacks, so each outcome closes it.
			final Dialog loadingDialog = UIUtil.showLoadingDialog(SearchActivity.this, "加载中");
			WebService.getInstance().getHospitalDepts(hospitalEntity.getId(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					LogUtils.d("hospitalDeptsSucc", response.toString());
					loadingDialog.dismiss();
					HospitalDeptsEntity hospitalDeptsEntity = new HospitalDeptsEntity();
					// The JSON array of departments is parsed into item entities and wrapped in a
					// HospitalDeptsEntity so it can travel as a single extra.
					hospitalDeptsEntity.setDepartments(JSON.parseArray(response.toString(), HospitalDeptsEntity.HospitalDeptItemEntity.class));
					// An empty department list shows a notice instead of opening a screen that
					// would have nothing to list.
					if (hospitalDeptsEntity.getDepartments().size() <= 0) {
						ToastUtil.showNormalToast(SearchActivity.this, "暂无信息");
					} else {
						Intent intent = new Intent(SearchActivity.this, HospitalDeptsActivity.class);
						// The hospital and its department list travel as extras under the keys
						// hospital and hospitalDepts.
						intent.putExtra("hospital", hospitalEntity);
						intent.putExtra("hospitalDepts", hospitalDeptsEntity);
						startActivity(intent);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.e("hospitalDeptsFail", statusCode + ", ");
					loadingDialog.dismiss();
					ToastUtil.showNormalToast(SearchActivity.this, "加载失败，请稍后重试");
				}

				// Whichever failure overload the library picks, the handling is the same: log the
				// status, close the dialog and show a retry notice.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LogUtils.e("hospitalDeptsFail", statusCode + ", ");
					loadingDialog.dismiss();
					ToastUtil.showNormalToast(SearchActivity.this, "加载失败，请稍后重试");
				}
			});
		}
	}

}
