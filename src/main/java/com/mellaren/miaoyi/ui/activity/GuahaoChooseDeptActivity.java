/*
 * Lets the user pick a department, either by browsing two linked lists or by searching. The
 * department tree is read as JSON from shared preferences. If that cache is empty, the tree is
 * first fetched from the server and stored, then parsed into listAllDept. The left list shows
 * first-level categories and the right list shows the selected category's second-level
 * departments. Typing in the search box queries the server, and changeUIState swaps the browse
 * panel for a result list or a no-data panel. Choosing a second-level department by either path
 * opens the doctor list with that department's id.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.DeptCategoryAdapter;
import com.mellaren.miaoyi.adapter.DeptSubCategoryAdapter;
import com.mellaren.miaoyi.adapter.SearchDeptAdapter;
import com.mellaren.miaoyi.model.AllDeptType2Entity;
import com.mellaren.miaoyi.model.SearchDeptEntity;
import com.mellaren.miaoyi.service.WebService;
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
 * 选择科室界面
 */
public class GuahaoChooseDeptActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back = null;
    private ListView lv_category = null, lv_subcategory = null;
    private DeptCategoryAdapter categoryAdapter = null;
    private DeptSubCategoryAdapter subCategoryAdapter = null;
    private EditText et_search;
    /**
     * This holds the parsed department tree. The category adapter is built on this list, and that
     * adapter's selected position indexes into it.
     */
    private List<AllDeptType2Entity> listAllDept = new ArrayList<AllDeptType2Entity>();
    /**
     * Shared with searchDeptAdapter, so results are replaced in this same list and the adapter is
     * notified rather than rebuilt.
     */
    private List<SearchDeptEntity> listSearchDept = new ArrayList<SearchDeptEntity>();
    private ListView lv_search;
    private SearchDeptAdapter searchDeptAdapter = null;
    private LinearLayout ll_searchNodata, ll_done;
    private String[] subCategories;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_guahao_choose_dept);
        
        initUI();
        initListeners();
        
        // Loading is posted to run 50 ms later instead of inline, so onCreate finishes and the
        // layout is shown first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 50);
    }
    
    // 设置UI的显示
    private void initUI() {
        // back 按钮
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        
        // 搜索框
        et_search = (EditText) findViewById(R.id.search_edittext);
        
        ll_done = (LinearLayout) findViewById(R.id.dept_ll_done);
        lv_category = (ListView) findViewById(R.id.dept_lv_category);
        lv_subcategory = (ListView) findViewById(R.id.dept_lv_subcategory);
        
        // 搜索结果
        lv_search = (ListView) findViewById(R.id.deptall_lv_search);
        ll_searchNodata = (LinearLayout) findViewById(R.id.deptall_ll_search_nodata);
        
        TextView tv = (TextView) findViewById(R.id.guahao_fast_tv_chooseDept);
        tv.setTextColor(getResources().getColor(R.color.textcolor_normal));
        
        searchDeptAdapter = new SearchDeptAdapter(GuahaoChooseDeptActivity.this, listSearchDept);
        lv_search.setAdapter(searchDeptAdapter);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        }
    }
    
    /**
     * 初始化一些监听事件
     */
    private void initListeners() {
        // Clearing the field returns to the browse panel at once. Any non-blank text starts a new
        // search after each edit, so typing "abc" sends three requests, for "a", "ab" and "abc".
        // Text made only of spaces does neither and leaves the current panel as it was.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    changeUIState(EnumState.LOAD_DONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String searchContent = s.toString().trim();
                if (!TextUtils.isEmpty(searchContent)) {
                    doSearching();
                }
            }
        });
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter remembers the chosen category, and the sub-list click handler reads
                // it back through getSelectPosition, so the two stay linked.
                categoryAdapter.selectPosition(position);
                categoryAdapter.notifyDataSetChanged();

                // One sub-adapter is reused with the new category's list. The list then scrolls to
                // the top so the previous scroll position does not carry over.
                subCategoryAdapter.updateListView(listAllDept.get(position).getLv2());
                lv_subcategory.setSelection(0);
            }
        });
        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开医生列表界面
                List<AllDeptType2Entity.SecondDeptEntity> objList = listAllDept.get(
                    categoryAdapter.getSelectPosition()).getLv2();
                // Both click paths open the doctor list the same way: source tag "fromDept" and
                // the chosen second-level department id under "deptLv2". Here the position indexes
                // the selected category's sub-list.
                Intent intent = new Intent(GuahaoChooseDeptActivity.this, GuahaoChooseDoctorActivity.class);
                intent.putExtra("intentSourceList", "fromDept");
                intent.putExtra("deptLv2", objList.get(position).getId());
                startActivity(intent);
            }
        });
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开医生列表界面
                Intent intent = new Intent(GuahaoChooseDeptActivity.this, GuahaoChooseDoctorActivity.class);
                intent.putExtra("intentSourceList", "fromDept");
                intent.putExtra("deptLv2", listSearchDept.get(position).getId());
                startActivity(intent);
            }
        });
        lv_search.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //触摸时隐藏键盘
                KeyboardUtil.HideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks after the keyboard is hidden.
                return false;
            }
        });
    }
    
    // 加载数据
    private void loadData() {
        // 先获取本地缓存的json字符串
        String alldept = SharedPrefUtil.getJsonData("alldept_new");
        
        // A non-empty cached string is used without any request, so the tree is fetched only when
        // the cached value is empty or missing. dealSucc reads the cache itself instead of taking
        // the data as an argument.
        if (!TextUtils.isEmpty(alldept)) {
            dealSucc();
        } else {
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // 清空掉原来的json数据
                    SharedPrefUtil.clearJsonData("alldept_new");
                    // 获取到新的科室数据后，缓存至本地
                    SharedPrefUtil.saveJsonData("alldept_new", response.toString());
                    
                    // dealSucc must run after the save, because it parses what was just written
                    // under "alldept_new".
                    dealSucc();
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                    LogUtils.e("deptAllFail", statusCode + ", ");
                    ToastUtil.showNormalToast(GuahaoChooseDeptActivity.this, "获取数据失败");
                    // Without the department tree the screen has nothing to browse, so either load
                    // failure closes it after the toast.
                    finish();
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                    LogUtils.e("deptAllFail", statusCode + ", ");
                    ToastUtil.showNormalToast(GuahaoChooseDeptActivity.this, "获取数据失败");
                    finish();
                }
            };
            
            WebService.getInstance().getAllDeptType2(handler);
        }
    }
    
    private void dealSucc() {
        // Clearing first makes a repeated call replace the tree rather than append to it.
        // LOAD_DONE shows the browse panel before its adapters are set.
        listAllDept.clear();
        listAllDept.addAll(JSON.parseArray(SharedPrefUtil.getJsonData("alldept_new"),
            AllDeptType2Entity.class));
        changeUIState(EnumState.LOAD_DONE);
        
        categoryAdapter = new DeptCategoryAdapter(GuahaoChooseDeptActivity.this,listAllDept);
        lv_category.setAdapter(categoryAdapter);

        // The second column starts on the first category's sub-departments, or empty when there
        // is no category.
        subCategoryAdapter = new DeptSubCategoryAdapter(GuahaoChooseDeptActivity.this, listAllDept.isEmpty()
            ? new ArrayList<AllDeptType2Entity.SecondDeptEntity>() : listAllDept.get(0).getLv2());
        lv_subcategory.setAdapter(subCategoryAdapter);
    }
    
    private void doSearching() {
        // The search key is read again from the field and trimmed, not taken from the watcher's
        // Editable. An answer for a key the field no longer holds is dropped.
        final String searchKey = et_search.getText().toString().trim();
        
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtils.logJSONArray(statusCode, response);
                if (!searchKey.equals(et_search.getText().toString().trim())) {
                    return;
                }
                
                // The list is replaced in place because searchDeptAdapter holds this same list.
                // The adapter is notified only when there are results; an empty answer shows the
                // no-data panel instead.
                listSearchDept.clear();
                listSearchDept.addAll(JSON.parseArray(response.toString(), SearchDeptEntity.class));
                
                if (listSearchDept.size() > 0) {
                    changeUIState(EnumState.SEARCH_RESULT);
                    searchDeptAdapter.notifyDataSetChanged();
                } else {
                    changeUIState(EnumState.SEARCH_NODATA);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
                LogUtils.e("searchDeptFail", statusCode + ", ");
                // A failed search for the current key shows the no-data panel rather than an error
                // toast, so it looks the same as a search with no matches.
                if (searchKey.equals(et_search.getText().toString().trim())) {
                    changeUIState(EnumState.SEARCH_NODATA);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
                LogUtils.e("searchDeptFail", statusCode + ", ");
                if (searchKey.equals(et_search.getText().toString().trim())) {
                    changeUIState(EnumState.SEARCH_NODATA);
                }
            }
        };
        
        WebService.getInstance().getSearchDept(searchKey, handler);
    }
    
    // 改变UI的状态
    private void changeUIState(EnumState enumState) {
        // After each call exactly one of the three panels is visible: browse (ll_done), search
        // results or no-data. For example, a key with matches gives SEARCH_RESULT, and clearing
        // the box afterwards gives LOAD_DONE.
        switch (enumState) {
        case LOAD_DONE:
            ll_done.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);
            ll_searchNodata.setVisibility(View.GONE);
            break;
        case SEARCH_RESULT:
            ll_done.setVisibility(View.GONE);
            lv_search.setVisibility(View.VISIBLE);
            ll_searchNodata.setVisibility(View.GONE);
            break;
        case SEARCH_NODATA:
            ll_done.setVisibility(View.GONE);
            lv_search.setVisibility(View.GONE);
            ll_searchNodata.setVisibility(View.VISIBLE);
            break;
        }
    }
    
    // 当前布局的状态
    private enum EnumState {
        /**
         * These are the three mutually exclusive panel states, each mapped to one visibility set
         * in changeUIState.
         */
        LOAD_DONE, SEARCH_RESULT, SEARCH_NODATA
    }
}
