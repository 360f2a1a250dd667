/*
 * Shows every hospital grouped by category in an expandable list and opens a hospital's department
 * screen when one is tapped. The category list comes from a copy stored through SharedPrefUtil, or
 * is fetched from WebService, stored, and then read back from that store. Typing in the search box
 * builds listSearch from copies of the categories that keep only matching hospitals, and the
 * adapter is switched between that list and the full one. A non-empty listSearch is what child
 * clicks treat as search mode. Department data for a tapped hospital is reused from the stored
 * copy, or fetched, and it is stored only when the tap came from the full list.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.HospitalExpandListviewAdapter;
import com.mellaren.miaoyi.model.HospitalCategoryEntity;
import com.mellaren.miaoyi.model.HospitalDeptsEntity;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.UIUtil;
import com.mellaren.miaoyi.ui.widget.AnimatedExpandableListView;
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
 * <p> 描述：全部医院列表界面。</p>
 */
public class HospitalAllActivity extends BaseActivity implements View.OnClickListener {

    // UI组件
    private ImageView iv_back               = null; // 返回
    /**
     * Opens the nearby-hospitals screen when tapped.
     */
    private TextView tv_near                = null; // 查附近列表
    /**
     * Tapping this bar hides it and shows ll_hide with the edit box in its place.
     */
    private LinearLayout ll_normal          = null; // 正常状态
    private LinearLayout ll_hide            = null; // 搜索状态（隐藏）
    private LinearLayout ll_loading         = null; // 正在加载页
    private LinearLayout ll_done            = null; // 加载完成页
    private EditText et_search              = null; // 搜索
    /**
     * Group clicks are handled by hand so expanding and collapsing use this widget's animated
     * methods.
     */
    private AnimatedExpandableListView expandListview = null; // 展开列表

    // Model
    private List<HospitalCategoryEntity> listHospitalCategory = new ArrayList<HospitalCategoryEntity>();
    /**
     * Filtered copies of the categories that hold only matching hospitals. While it is non-empty,
     * group and child positions from list clicks index into this list rather than
     * listHospitalCategory.
     */
    private List<HospitalCategoryEntity> listSearch = new ArrayList<HospitalCategoryEntity>();
    // Adapter
    private HospitalExpandListviewAdapter expandListviewAdapter = null;
    // Intent参数
    private HospitalEntity hospitalIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initListener, because the listeners are attached to views that
        // initUI looks up. loadData runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_all);
        initUI();
        initListener();
        loadData();
    }

    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        tv_near = (TextView) findViewById(R.id.hospital_tv_near);
        tv_near.setOnClickListener(this);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_done = (LinearLayout) findViewById(R.id.hospital_ll_done);
        ll_normal = (LinearLayout) findViewById(R.id.search_normal);
        ll_normal.setOnClickListener(this);
        ll_hide = (LinearLayout) findViewById(R.id.search_hide);
        et_search = (EditText) findViewById(R.id.search_edittext);
        // A null indicator removes the default expand arrow from group rows.
        expandListview = (AnimatedExpandableListView) findViewById(R.id.hospital_expandListview);expandListview.setGroupIndicator(null);
    }

    // 控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hospital_tv_near:// 查附近
                Intent intent = new Intent(this, HospitalNearActivity.class);
                startActivity(intent);
                break;
            case R.id.img_back:// 返回
                finish();
                break;
            case R.id.search_normal:// 点击搜索框
                ll_normal.setVisibility(View.GONE);
                ll_hide.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(et_search, InputMethodManager.SHOW_IMPLICIT);
                break;
            default:
                break;
        }
    }

    // 添加监听事件
    private void initListener() {
        // 一级列表监听
        expandListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles the group's state with animation. Returning true consumes the click, so
                // the list does not also run its own expand or collapse.
                if (expandListview.isGroupExpanded(groupPosition))
                    expandListview.collapseGroupWithAnimation(groupPosition);
                else
                    expandListview.expandGroupWithAnimation(groupPosition);
                return true;
            }
        });
        // 二级列表监听
        expandListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                getHospitalDeptInfo(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        // 列表触摸事件
        expandListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏软键盘
                KeyboardUtil.HideKeyboard(v);
                // Returning false hides the keyboard without consuming the touch, so scrolling and
                // clicks still reach the list.
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the box is cleared, the full list is shown again. The doSearch call that
                // follows in afterTextChanged then does nothing, because the query is empty.
                if (s.length() <= 0) {
                    listSearch.clear();
                    // 加载数据
                    expandListviewAdapter.setList(listHospitalCategory);
                    expandListviewAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, so the shown list follows each keystroke.
                doSearch();
            }
        });
    }

    private void loadData() {
        // A non-null stored list counts as a cache hit and skips the network request.
        if (SharedPrefUtil.getAllHospital() != null) {
            dealSucc();
        } else {
            WebService.getInstance().getHospitalAll(new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    LogUtils.d("hospitalAllSucc", response.toString());
                    // The response array is parsed into category entities, and the stored copy is
                    // cleared before the new list is saved.
                    List<HospitalCategoryEntity> listAll = JSON.parseArray(response.toString(), HospitalCategoryEntity.class);
                    SharedPrefUtil.clearAllHospital();
                    SharedPrefUtil.saveAllHospital(listAll);
                    // 处理成功业务
                    dealSucc();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtils.e("hospitalAllFail", statusCode + ", ");
                    ToastUtil.showNormalToast(HospitalAllActivity.this, "获取数据失败");
                    // Both failure overloads close the screen, since there is no list to show
                    // without this data.
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    LogUtils.e("hospitalAllFail", statusCode + ", ");
                    ToastUtil.showNormalToast(HospitalAllActivity.this, "获取数据失败");
                    finish();
                }
            });
        }
    }

    private void dealSucc() {
        // The list is read back from the store on both paths, so the cache-hit and fetch cases
        // display the same source.
        listHospitalCategory = SharedPrefUtil.getAllHospital();
        ll_loading.setVisibility(View.GONE);
        ll_done.setVisibility(View.VISIBLE);
        // 列表适配器
        expandListviewAdapter = new HospitalExpandListviewAdapter(this, listHospitalCategory);
        expandListview.setAdapter(expandListviewAdapter);
    }

    private void doSearch() {
        // The query is trimmed, so a query of only spaces does nothing and the list keeps whatever
        // it was last showing.
        String searchKeyString = et_search.getText().toString().trim();
        if (!TextUtils.isEmpty(searchKeyString)) {
            listSearch.clear();
            for (HospitalCategoryEntity hospitalCategoryEntity : listHospitalCategory) {
                // Each category is copied with an empty hospital list and filled with only its
                // matching hospitals, so listHospitalCategory is not changed. For example, a
                // category holding "X1" and "Y2" searched for "X" yields a copy holding only "X1".
                HospitalCategoryEntity searchEntity = new HospitalCategoryEntity();
                searchEntity.setId(hospitalCategoryEntity.getId());
                searchEntity.setName(hospitalCategoryEntity.getName());
                for (HospitalEntity hospitalEntity : hospitalCategoryEntity.getHospitals()) {
                    // The match is a substring test on each hospital's search text.
                    if (hospitalEntity.getSearchText().contains(searchKeyString)) {
                        searchEntity.getHospitals().add(hospitalEntity);
                    }
                }
                // Categories with no matching hospital are left out, so an unmatched query leaves
                // listSearch empty.
                if (searchEntity.getHospitals().size() > 0) {
                    listSearch.add(searchEntity);
                }
            }
            expandListviewAdapter.setList(listSearch);
            expandListviewAdapter.notifyDataSetChanged();
            // 展开第一组
            if (listSearch.size() > 0) {
                // Only the first group is expanded; any other groups stay collapsed until tapped.
                expandListview.expandGroup(0);
            }
        }
    }

    /**
     * <p> 获取二级列表的数据。</p>
     * @param groupPosition 组位置下标
     * @param childPosition 组内位置下标
     */
    private void getHospitalDeptInfo(final int groupPosition, final int childPosition) {
        // Without a network connection the method stops before the loading dialog is shown.
        if (!CommonUtil.checkNetState(this)) {
            ToastUtil.showNetworkError(this);
            return;
        }
        final Dialog loadingDialog = UIUtil.showLoadingDialog(this, "加载中");

        // 是否在搜索状态
        boolean isSearch = false;
        // In search mode the positions refer to the filtered list the adapter is showing, so the
        // hospital is taken from listSearch.
        if (listSearch.size() > 0) {// 搜索
            hospitalIntent = listSearch.get(groupPosition).getHospitals().get(childPosition);
            isSearch = true;
        } else {// 分组
            hospitalIntent = listHospitalCategory.get(groupPosition).getHospitals().get(childPosition);
            // The check reads the stored list instead of listHospitalCategory, because
            // gotoHospitalDepts saves department data into a freshly read stored list. The
            // in-memory list loaded in dealSucc never gains that data.
            if (SharedPrefUtil.getAllHospital().get(groupPosition).getHospitals().get(childPosition).getHospitalDepts() != null) {
                // 已经保存号源信息
                loadingDialog.dismiss();
                Intent intent = new Intent(this, HospitalDeptsActivity.class);
                intent.putExtra("hospital", hospitalIntent);
                intent.putExtra("hospitalDepts", SharedPrefUtil.getAllHospital().get(groupPosition).getHospitals().get(childPosition).getHospitalDepts());
                startActivity(intent);
                return;
            }
        }
        // Search-mode taps, and full-list taps with nothing stored, both reach this request.
        gotoHospitalDepts(isSearch, loadingDialog, groupPosition, childPosition);
    }

    /**
     * <p> 获取医院当前的号源信息，非搜索状态下保存到本地。</p>
     * @param isSearch 是否在搜索状态
     * @param loadingDialog 加载等待框
     * @param groupPosition 组位置
     * @param childPosition 组内位置
     */
    private void gotoHospitalDepts(final boolean isSearch, final Dialog loadingDialog, final int groupPosition, final int childPosition) {
        // Relies on hospitalIntent having been set by getHospitalDeptInfo just before this call.
        WebService.getInstance().getHospitalDepts(hospitalIntent.getId(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtils.d("hospitalDeptsSucc", response.toString());
                // The dialog is dismissed first on every outcome, whether success or failure.
                loadingDialog.dismiss();
                HospitalDeptsEntity hospitalDeptsEntity = new HospitalDeptsEntity();
                hospitalDeptsEntity.setDepartments(JSON.parseArray(response.toString(), HospitalDeptsEntity.HospitalDeptItemEntity.class));
                // An empty department array only shows a toast. Nothing is stored and no screen
                // opens.
                if (hospitalDeptsEntity.getDepartments().size() <= 0) {
                    ToastUtil.showNormalToast(HospitalAllActivity.this, "暂无号源");
                } else {
                    // Department data is stored only outside search, because only then do
                    // groupPosition and childPosition index the full stored list. In search they
                    // index the filtered list and could point at a different hospital.
                    if (!isSearch) {
                        List<HospitalCategoryEntity> listAll = SharedPrefUtil.getAllHospital();
                        listAll.get(groupPosition).getHospitals().get(childPosition).setHospitalDepts(hospitalDeptsEntity);
                        SharedPrefUtil.clearAllHospital();
                        SharedPrefUtil.saveAllHospital(listAll);
                    }
                    Intent intent = new Intent(HospitalAllActivity.this, HospitalDeptsActivity.class);
                    intent.putExtra("hospital", hospitalIntent);
                    intent.putExtra("hospitalDepts", hospitalDeptsEntity);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the user stays on this screen and can tap again to retry.
                LogUtils.e("hospitalDeptsFail", statusCode + ", ");
                loadingDialog.dismiss();
                ToastUtil.showNormalToast(HospitalAllActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.e("hospitalDeptsFail", statusCode + ", ");
                loadingDialog.dismiss();
                ToastUtil.showNormalToast(HospitalAllActivity.this, "加载失败，请稍后重试");
            }
        });
    }

}
