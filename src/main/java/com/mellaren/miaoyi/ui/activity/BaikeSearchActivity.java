/*
 * Runs a search screen: typed text is sent to the web service, and the JSON array reply is parsed
 * into grouped results shown in a sectioned list, while stored search history is listed when the
 * box is empty. changeUIState shows one of three panels at a time: the history list, a no-data
 * panel or the results list. Each text edit calls doSearching, tapping a result opens a detail or
 * related screen by the result's index type and records the box text in history, and a section's
 * more header opens a secondary screen. History is reloaded in onResume and after each result tap.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.SearchHeaderListViewAdapter;
import com.mellaren.miaoyi.adapter.SearchHistoryAdapter;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.PinnedHeaderListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.KeyboardUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百科搜索页<br>
 */
public class BaikeSearchActivity extends BaseActivity implements View.OnClickListener, SearchHeaderListViewAdapter.OnBaikeSearchHeaderMoreClickListener {

    private EditText et_content;
    private TextView tv_cancel;
    private ImageView img_icon;
    private ProgressBar progressBar;
    private ListView lv_history;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Footer holding the clear-history control; loadHistory adds it only when stored history is
     * non-empty, and the clear handler removes it again.
     */
    private View historyFooter;
    private LinearLayout ll_clear;
    private LinearLayout ll_nodata;
    private PinnedHeaderListView pinnedHeaderListView;
    private SearchHeaderListViewAdapter headerListViewAdapter;
    /**
     * Shared by reference with headerListViewAdapter, so it is cleared and refilled in place and
     * then notifyDataSetChanged is called; each entry is one section whose result list supplies
     * that section's rows.
     */
    private List<BaikeSearchEntity> listSearch = new ArrayList<>();

    private List<String> listHistory = new ArrayList<>();
    /**
     * Trimmed text of the latest non-blank search, set before the network check, so it changes
     * even when no request is sent; the more-header handler passes it on.
     */
    private String searchKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_search);
        initUI();
        initListener();
        // Starts on the history panel; the history entries themselves are filled by loadHistory
        // when onResume runs after onCreate.
        changeUIState(EnumState.HISTORY);
    }

    private void initUI() {
        img_icon = (ImageView) findViewById(R.id.search_img_icon);
        progressBar = (ProgressBar) findViewById(R.id.search_progressbar);
        tv_cancel = (TextView) findViewById(R.id.search_cancel);
        tv_cancel.setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.search_edittext);
        et_content.setHint(getString(R.string.search_hint));
        lv_history = (ListView) findViewById(R.id.baike_search_lv_history);
        historyFooter = LayoutInflater.from(this).inflate(R.layout.footer_search_history, null);
        ll_clear = (LinearLayout) historyFooter.findViewById(R.id.footer_linearlayout);
        ll_nodata = (LinearLayout) findViewById(R.id.baike_search_ll_nodata);
        ll_nodata.setOnClickListener(this);
        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.baike_search_header_listview);
        pinnedHeaderListView.setPinHeaders(false);
        // Passing this as the third argument routes the adapter's more-header clicks to
        // onBaikeSearchHeaderMoreClicked.
        headerListViewAdapter = new SearchHeaderListViewAdapter(this, listSearch, this);
        pinnedHeaderListView.setAdapter(headerListViewAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                finish();
                break;
            case R.id.baike_search_ll_nodata:
                changeUIState(EnumState.HISTORY);
            default:
                break;
        }
    }

    private void initListener() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box returns to history at once; afterTextChanged still calls
                // doSearching, which does nothing for blank text, so no request goes out.
                if (s.length() <= 0) {
                    changeUIState(EnumState.HISTORY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit with non-blank text sends a request; nothing here cancels an earlier
                // one, and only the reply for the text still in the box overwrites listSearch.
                doSearching();
            }
        });
        pinnedHeaderListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                gotoSearchDetail(section, position);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }
        });
        pinnedHeaderListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.HideKeyboard(v);// 隐藏键盘
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks after the keyboard is hidden.
                return false;
            }
        });

        lv_history.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.HideKeyboard(v);// 隐藏键盘
                return false;
            }
        });

        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the text watcher, so picking a history entry starts a
                // search for it.
                et_content.setText(listHistory.get(position));
            }
        });

        ll_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored history and the in-memory copy are both emptied, and the footer is
                // dropped so an empty list shows no clear control.
                SharedPrefUtil.clearHistory();
                listHistory.clear();
                lv_history.removeFooterView(historyFooter);
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Saves the current trimmed box text to stored history, then, only if stored history is
     * non-empty, rebuilds listHistory and installs a fresh adapter; it runs from onResume and
     * after each result tap, so it records whatever is in the box at that moment.
     */
    private void loadHistory() {
        //搜索历史
        SharedPrefUtil.addToHistory(et_content.getText().toString().trim());
        if(SharedPrefUtil.getSearchHistory().size()>0){
            listHistory.clear();
            List<String> list=SharedPrefUtil.getSearchHistory();
            // The stored order is reversed before display, so the last stored entry appears at the
            // top.
            Collections.reverse(list);
            listHistory.addAll(list);
            if (lv_history.getFooterViewsCount() < 1) {
                lv_history.addFooterView(historyFooter);
            }
            // historyAdapter is first assigned here together with adding the footer, so the clear
            // handler that uses it can only be reached once this has run.
            historyAdapter = new SearchHistoryAdapter(this, listHistory);
            lv_history.setAdapter(historyAdapter);
        }
    }

    /**
     * Blank text does nothing. With no network it shows the error toast and keeps the search icon;
     * otherwise the icon is swapped for the progress bar until a reply or failure arrives.
     */
    private void doSearching() {
        if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
            searchKey = et_content.getText().toString().trim();

            if (!CommonUtil.checkNetState(this)) {// 网络判断
                ToastUtil.showNetworkError(this);
                img_icon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return;
            }
            img_icon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // key fixes this request's text for the callback to compare with the box later, since
            // searchKey may have moved on by the time the reply arrives.
            final String key = searchKey;
            WebService.getInstance().getBaikeSearch(searchKey, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    LogUtils.d("baikeSearchSucc", statusCode + ", " + response.toString());

                    // The loading state ends before the staleness check, so even a dropped reply
                    // restores the icon.
                    img_icon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // A reply for text no longer in the box is dropped.
                    if (!key.equals(et_content.getText().toString().trim())) {
                        return;
                    }
                    // Each array element is mapped to a BaikeSearchEntity, the old results are
                    // replaced rather than appended, and the list scrolls back to its top.
                    List<BaikeSearchEntity> listThisTime = JSON.parseArray(response.toString(), BaikeSearchEntity.class);
                    listSearch.clear();
                    listSearch.addAll(listThisTime);
                    headerListViewAdapter.notifyDataSetChanged();
                    pinnedHeaderListView.setSelection(0);

                    // An empty array switches to the no-data panel; tapping that panel goes back
                    // to history.
                    if (listSearch.size() > 0) {
                        changeUIState(EnumState.NORMAL);
                    } else {
                        changeUIState(EnumState.NODATA);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LogUtils.logJSONObject(statusCode, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    LogUtils.e("baikeSearchFail", statusCode + ", ");
                    img_icon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    LogUtils.logJSONObject(statusCode, errorResponse);
                    img_icon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private enum EnumState {
        HISTORY,
        NODATA,
        NORMAL
    }

    /**
     * Each state makes one panel visible and hides the other two; for example NODATA after an
     * empty reply hides both lists and shows ll_nodata.
     */
    private void changeUIState(EnumState enumState) {
        switch (enumState) {
            case HISTORY:
                ll_nodata.setVisibility(View.GONE);
                lv_history.setVisibility(View.VISIBLE);
                pinnedHeaderListView.setVisibility(View.GONE);
                break;
            case NODATA:
                ll_nodata.setVisibility(View.VISIBLE);
                lv_history.setVisibility(View.GONE);
                pinnedHeaderListView.setVisibility(View.GONE);
                break;
            case NORMAL:
                ll_nodata.setVisibility(View.GONE);
                lv_history.setVisibility(View.GONE);
                pinnedHeaderListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void gotoSearchDetail(int section, int position) {
        // section indexes listSearch and position indexes that entry's result list.
        BaikeSearchResultEntity resultEntity = listSearch.get(section).getResult().get(position);
        // Results indexed doctor or hospital open the detail screen and every other index opens
        // the related screen, both getting the entity as the search extra.
        if (resultEntity.getIndex().equals("doctor") || resultEntity.getIndex().equals("hospital")) {
            Intent intent = new Intent(BaikeSearchActivity.this, BaikeSearchDetailActivity.class);
            intent.putExtra("search", resultEntity);
            startActivity(intent);
        } else {
            Intent intent = new Intent(BaikeSearchActivity.this, BaikeSearchRelatedActivity.class);
            intent.putExtra("search", resultEntity);
            startActivity(intent);
        }
        // History is saved after the next screen is started, recording the box text as it was when
        // the result was tapped.
        loadHistory();
    }

    @Override
    public void onBaikeSearchHeaderMoreClicked(View v, int position) {
        Intent intent = new Intent(BaikeSearchActivity.this, BaikeSearchSecondaryActivity.class);
        intent.putExtra("search", listSearch.get(position));
        intent.putExtra("searchKeywords", searchKey);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHistory();
    }
}
