/*
 * Shows a two-column department picker: level-1 departments on the left and the selected
 * department's level-2 entries on the right. The data is a JSON string cached in SharedPrefUtil
 * under ALLDEPT_NEW. loadData either uses the cache or downloads the data and saves it first, and
 * dealSucc always parses from the cache, so both paths share one parsing step. Tapping a level-1
 * row changes the selection and swaps the right list; tapping a level-2 row opens
 * DeptDetailActivity with both level names. The listeners are registered before dealSucc creates
 * the adapters they read.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.DeptCategoryAdapter;
import com.mellaren.miaoyi.adapter.DeptSubCategoryAdapter;
import com.mellaren.miaoyi.model.AllDeptType2Entity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.utils.CommonUtil;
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
 * 选择科室页面
 */

public class DeptAllActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back = null;
    private LinearLayout ll_loading, ll_done; // 加载提示界面和内容界面
    private ListView lv_category = null, lv_subcategory = null;
    private DeptCategoryAdapter categoryAdapter = null;
    private DeptSubCategoryAdapter subCategoryAdapter = null;
    /**
     * Replaced by the parsed list in dealSucc; the click handlers index into it with adapter
     * positions, so its order must match categoryAdapter's.
     */
    private List<AllDeptType2Entity> listAllDept = new ArrayList<AllDeptType2Entity>();
    /**
     * The level-2 list shown first, taken from the first category, or empty when there are no
     * categories.
     */
    private List<AllDeptType2Entity.SecondDeptEntity> subCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_all);
        initUI();
        initListeners();
        loadData();
    }

    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_done = (LinearLayout) findViewById(R.id.dept_ll_done);
        lv_category = (ListView) findViewById(R.id.dept_lv_category);
        lv_subcategory = (ListView) findViewById(R.id.dept_lv_subcategory);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 监听listview点击事件
     */
    private void initListeners() {
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored selection is read back by the level-2 listener; notifyDataSetChanged
                // redraws the highlight.
                categoryAdapter.selectPosition(position);
                categoryAdapter.notifyDataSetChanged();
                // Swaps the right column to the tapped category's level-2 list, then scrolls it to
                // its first row so the new list starts at the top.
                subCategoryAdapter.updateListView(listAllDept.get(position).getLv2());
                lv_subcategory.smoothScrollToPosition(0);
            }
        });

        lv_subcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtil.checkNetState(DeptAllActivity.this)) {
                    ToastUtil.showNetworkError(DeptAllActivity.this);
                } else {
                    // The category comes from the adapter's stored selection, not the tapped view;
                    // position then indexes the same level-2 list that updateListView put on
                    // screen.
                    List<AllDeptType2Entity.SecondDeptEntity> lv2s = listAllDept.get(categoryAdapter.getSelectPosition()).getLv2();
                    Intent intent = new Intent(DeptAllActivity.this, DeptDetailActivity.class); // 进入科室详情页面
                    // DeptDetailActivity receives the level-1 name as "deptLv1" and the chosen
                    // level-2 name as "deptLv2".
                    intent.putExtra("deptLv1", listAllDept.get(categoryAdapter.getSelectPosition()).getLv1());
                    intent.putExtra("deptLv2", lv2s.get(position).getLv2());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A cached list (ALLDEPT_NEW, shared with GuahaoChooseDeptActivity) is shown without any
     * request. Fresh data is fetched only when nothing is cached.
     */
    private void loadData() {
        /** 已有保存的科室数据时直接显示，不必重新发送请求 */
        if (!TextUtils.isEmpty(SharedPrefUtil.getJsonData(SharedPrefUtil.ALLDEPT_NEW))) {
            // The cached string is used as is; this path sends no request.
            dealSucc();
        } else {
            /** 获取医院科室信息请求 */
            WebService.getInstance().getAllDeptType2(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    LogUtils.d("deptAllSucc", response.toString());
                    /** 先清空之前保留的历史数据，然后再保存最新的数据 */
                    SharedPrefUtil.clearJsonData(SharedPrefUtil.ALLDEPT_NEW);
                    // dealSucc then reads back the string just saved, so the download and cache
                    // paths parse the same data.
                    SharedPrefUtil.saveJsonData(SharedPrefUtil.ALLDEPT_NEW, response.toString());

                    dealSucc();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtils.e("deptAllFail", statusCode + ", ");
                    ToastUtil.showNormalToast(DeptAllActivity.this, "获取数据失败");
                    // On failure the picker closes, since it has nothing to display.
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    LogUtils.e("deptAllFail", statusCode + ", ");
                    ToastUtil.showNormalToast(DeptAllActivity.this, "获取数据失败");
                    finish();
                }
            });
        }
    }

    private void dealSucc() {
        // Parses the cached string into one entity per level-1 department, each carrying its
        // level-2 list.
        listAllDept = JSON.parseArray(SharedPrefUtil.getJsonData(SharedPrefUtil.ALLDEPT_NEW), AllDeptType2Entity.class);

        // The content panel replaces the loading panel only after the data is parsed.
        ll_loading.setVisibility(View.GONE);
        ll_done.setVisibility(View.VISIBLE);

        categoryAdapter = new DeptCategoryAdapter(DeptAllActivity.this, listAllDept);
        lv_category.setAdapter(categoryAdapter);

        // 一级科室名默认选中第一个，显示二级科室名; an empty list leaves the second column empty
        subCategories = listAllDept.isEmpty() ? new ArrayList<AllDeptType2Entity.SecondDeptEntity>() : listAllDept.get(0).getLv2();

        // Built on subCategories, so the right column shows the first category's entries until
        // another row is tapped.
        subCategoryAdapter = new DeptSubCategoryAdapter(DeptAllActivity.this, subCategories);
        lv_subcategory.setAdapter(subCategoryAdapter);
    }

}
