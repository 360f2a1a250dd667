/*
 * Shows a paged, pull-to-refresh list of medical records fetched from WebService and filtered by
 * three selections held in fields: record type names, patient FilterModels and tag names, all sent
 * with every request. loadData asks for one page at the current page counter. dealSucc parses the
 * JSON array, then replaces or appends to listRecords, which the adapter reads directly, and
 * advances the page; dealNoData and dealLoadDataError set the empty or error state. A popup built
 * from popupView and refilled on each opening writes the selection fields. Its buttons, RESULT_OK
 * returns from the detail and upload screens, and EventBus login and upload events all trigger a
 * pull-down refresh, most of them after resetting the filters.
 */
package com.mellaren.miaoyi.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshBase;
import com.fackquan.mypulltorefreshlibrary.PullToRefreshListView;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.adapter.MedicalRecordsAdapter;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.MedicalRecordsEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.MedicalRecordsDetailActivity;
import com.mellaren.miaoyi.ui.activity.MedicalRecordsPhotoViewActivity;
import com.mellaren.miaoyi.ui.activity.SelectPicActivity;
import com.mellaren.miaoyi.ui.widget.PullToRefreshFrameListView;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.mellaren.miaoyi.utils.ValueUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayoutMedicalRecords;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.iwf.photopicker.entity.Photo;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病历界面
 */

public class MedicalRecordsFragment extends BaseFragment implements MedicalRecordsAdapter.OnRecordsImgClickListener {
    /**
     * Request codes for the screens started for a result; onActivityResult branches on them, and a
     * REQUESTCODE_SELECTPIC result leads on to starting the screen that returns
     * REQUESTCODE_UPLOADSUCCCESS.
     */
    public static final int REQUESTCODE_SELECTPIC = 10238;
    public static final int REQUESTCODE_DELETE = 10239;//从详情页面进入删除照片后返回列表页面的请求码
    public static final int REQUESTCODE_UPLOADSUCCCESS = 10240;//选择照片页面上传操作成功后返回列表页面的请求码


    private ImageView iv_camera;
    private ImageView iv_filter;
    private PullToRefreshFrameListView mPTRFrameListView;
    private PullToRefreshListView mPTRListView;
    private ListView mListView;
    private View popupView;
    private LinearLayout llPatients;
    private LinearLayout llTags;

    /**
     * Decides how dealLoadDataError reports a failure. It stays true until the first load that
     * leaves the list non-empty, so an early failure shows the frame's full error view with its
     * retry click instead of a toast.
     */
    private boolean isFirstLoad = true;
    /**
     * Zero-based page index sent to getMedicalRecords. A pull-down refresh resets it to 0, and
     * each load that leaves listRecords non-empty increments it.
     */
    private int page = 0;
    /**
     * The adapter is given this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced; click positions index straight into it.
     */
    private List<MedicalRecordsEntity> listRecords = new ArrayList<>();
    private MedicalRecordsAdapter myRecordsAdapter = null;

    /**
     * Created on the first showFilterPopup and reused afterwards; it wraps popupView, which
     * initFilterPopup inflates.
     */
    private PopupWindow popupWindow = null;

    //筛选条件相关变量
    private ArrayList<String> typeCheckedName = new ArrayList<>();
    /**
     * Current filter selections sent with each request. Each starts with a single all entry, and
     * updateFilter resets it to that entry; the popup's select listeners overwrite it with exactly
     * the positions in the last selection set they report.
     */
    private ArrayList<MedicalRecordsFragment.FilterModel> patientChecked = new ArrayList<>();
    private ArrayList<String> tagCheckedName = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_medical_records, container, false);

        // initUI must run first because initListener attaches to the views it looks up. The first
        // loadData is a non-refresh load of page 0.
        initUI(v);
        initListener();
        loadData(false);
        return v;
    }

    private void initUI(View v) {
        iv_camera = (ImageView) v.findViewById(R.id.medical_records_iv_camera);
        iv_filter = (ImageView) v.findViewById(R.id.medical_records_iv_filter);

        mPTRFrameListView = (PullToRefreshFrameListView) v.findViewById(R.id.medical_records_frameListView);
        mPTRListView = mPTRFrameListView.getPullToRefreshListView();
        // Pull-down refresh and load-on-scroll are enabled, manual pull-up is not; both paths end
        // in loadData.
        mPTRListView.setPullRefreshEnabled(true);
        mPTRListView.setPullLoadEnabled(false);
        mPTRListView.setScrollLoadEnabled(true);
        mListView = mPTRListView.getRefreshableView();
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.system_bg)));//设置listview的divider背景色
        mListView.setDividerHeight(ValueUtil.dip2px(getActivity(), 0.9f));//设置listview的divider的高度

        // Seeds the three selection lists with their default entries before the first loadData in
        // onCreateView sends them.
        initFilterPopup();

        // The fragment is passed as the image-click listener, so thumbnail taps reach
        // onRecordsImgClicked with the row's position.
        myRecordsAdapter = new MedicalRecordsAdapter(getActivity(), listRecords, this);
        mListView.setAdapter(myRecordsAdapter);
    }


    private void initListener() {
        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo picking needs the storage card; without it only a toast is shown.
                if (!CommonUtil.hasSDCard()) {
                    ToastUtil.showNormalToast(getActivity(), "存储卡已拔出，拍照功能暂时不可使用");
                } else {
                    PhotoPickerIntent intent = new PhotoPickerIntent(getContext());
                    startActivityForResult(intent, REQUESTCODE_SELECTPIC);
                }
            }
        });

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        // Retry from the full-screen error view shows the loading state again and requests the
        // current page without clearing the list.
        mPTRFrameListView.setLoadingErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPTRFrameListView.startLoading();
                loadData(false);
            }
        });

        mPTRFrameListView.setDealNoDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 0 and replaces the list, while pull-up appends the
                // next page.
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network is checked before any intent is built, so no detail screen opens
                // offline.
                if (!CommonUtil.checkNetState(getActivity())) {
                    ToastUtil.showNetworkError(getActivity());
                    return;
                }

                // position indexes listRecords directly. The detail screen gets the picture URLs,
                // record id and identified flag, and its RESULT_OK return triggers a reset refresh
                // in onActivityResult.
                MedicalRecordsEntity medicalRecordsEntity = listRecords.get(position);
                Intent detailIntent = new Intent(getActivity(), MedicalRecordsDetailActivity.class);
                detailIntent.putExtra("medicalRecordsPics", listRecords.get(position).getPicUrls());
                detailIntent.putExtra("medicalRecordsDetail", medicalRecordsEntity.getId());
                detailIntent.putExtra("isIdentified", medicalRecordsEntity.isIdentified());
                startActivityForResult(detailIntent, REQUESTCODE_DELETE);

            }
        });

    }


    /**
     * 加载数据
     *
     * @param isRefresh 是否下拉刷新，如果是，那么就设置页码page=0
     */
    private void loadData(final boolean isRefresh) {
        // Checks run in order. No network is reported as a load error, and when both the token and
        // the temporary token are empty, the empty state is shown without any request.
        if (!CommonUtil.checkNetState(getActivity())) {
            dealLoadDataError();
            return;
        }
        if (SharedPrefUtil.isTokenEmpty() && SharedPrefUtil.isTempTokenEmpty()) {
            dealNoData();
            return;
        }

        // Only a refresh resets page to 0; dealSucc then clears the list instead of appending.
        if (isRefresh) {
            mPTRFrameListView.stopLoading();
            page = 0;
        }

        // Requests 15 records per page with the current filters. isRefresh is captured for the
        // callbacks so dealSucc knows whether to replace or append, and both failure shapes go to
        // dealLoadDataError.
        WebService.getInstance().getMedicalRecords(typeCheckedName, patientChecked, tagCheckedName, 15, page, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                dealSucc(response.toString(), isRefresh);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                LogUtils.logJSONArray(statusCode, errorResponse);
                dealLoadDataError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtils.logJSONObject(statusCode, errorResponse);
                dealLoadDataError();
            }
        });
    }


    private void dealSucc(String responseStr, boolean isRefresh) {
        // Both refresh indicators are completed, whichever gesture started the load.
        mPTRListView.onPullDownRefreshComplete();
        mPTRListView.onPullUpRefreshComplete();

        List<MedicalRecordsEntity> listThisTime = JSON.parseArray(responseStr, MedicalRecordsEntity.class);
        // A refresh replaces the list; any other load appends this page to it.
        if (isRefresh)
            listRecords.clear();
        listRecords.addAll(listThisTime);

        // When the merged list is empty, the adapter is notified only on a refresh, since only a
        // refresh cleared it. The frame then shows the no-data message and page is not advanced.
        if (listRecords.size() <= 0) {
            if (isRefresh)
                myRecordsAdapter.notifyDataSetChanged();

            mPTRFrameListView.setNoData(false, 0, getActivity().getString(R.string.medical_records_nodata), false, "");
        } else {
            // page advances by one per load that leaves the list non-empty, so the next
            // non-refresh load asks for the following page.
            page++;
            if (isFirstLoad)
                isFirstLoad = false;
            mPTRFrameListView.stopLoading();
            myRecordsAdapter.notifyDataSetChanged();

            mPTRListView.setLastUpdatedLabel("");

            // Footer rules use a threshold of 10. A total under 10, such as a refresh returning 8,
            // hides the footer and stops loading. A total of 10 or more with a batch under 10,
            // such as 15 then 7 for a total of 22, keeps the footer but marks no more data. Any
            // other case keeps scroll loading on.
            if (listRecords.size() < 10) {
                mPTRListView.getFooterLoadingLayout().show(false);
                mPTRListView.setHasMoreData(false);
            } else {
                if (listThisTime.size() < 10) {
                    mPTRListView.getFooterLoadingLayout().show(true);
                    mPTRListView.setHasMoreData(false);
                } else {
                    mPTRListView.getFooterLoadingLayout().show(true);
                }
            }
            // After a refresh the list scrolls back to the first row.
            if (isRefresh)
                mListView.setSelection(0);
        }
    }

    /**
     * 处理没有数据的情况
     * <p>列表数据没有数据的情况
     */
    private void dealNoData() {
        // Used when there is no token and on logout; it ends any refresh in progress before
        // showing the no-data message.
        mPTRListView.onPullDownRefreshComplete();
        mPTRListView.onPullUpRefreshComplete();
        mPTRFrameListView.setNoData(false, 0, getActivity().getString(R.string.medical_records_nodata), false, "");
    }

    /**
     * 处理数据加载的错误
     */
    private void dealLoadDataError() {
        // Before any successful load the whole frame shows the error state with its retry click
        // from initListener. After one, existing rows stay and only a toast is shown.
        if (isFirstLoad) {
            mPTRFrameListView.setErrorWhenLoading();
        } else {
            mPTRListView.onPullDownRefreshComplete();
            mPTRListView.onPullUpRefreshComplete();
            ToastUtil.showNetworkError(getActivity());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled, so a cancelled pick or an unchanged detail visit
        // leaves the list as is.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_SELECTPIC:
                    // The picker's selected photos are passed on to SelectPicActivity, whose
                    // RESULT_OK comes back as REQUESTCODE_UPLOADSUCCCESS.
                    if (data != null) {
                        ArrayList<Photo> listPhoto = (ArrayList<Photo>) data.getSerializableExtra("SELECTED_PHOTOS");
                        Intent selectPicIntent = new Intent(getActivity(), SelectPicActivity.class);
                        selectPicIntent.putExtra("selectPicPhotos", listPhoto);
                        startActivityForResult(selectPicIntent, REQUESTCODE_UPLOADSUCCCESS);
                    }
                    break;
                case REQUESTCODE_DELETE:
                    // After a deletion or an upload the filters are reset to all, and a pull-down
                    // refresh reloads from page 0, so the changed list shows unfiltered.
                    updateFilter();
                    mPTRListView.doPullRefreshing(true, 0);
                    break;
                case REQUESTCODE_UPLOADSUCCCESS:
                    updateFilter();
                    mPTRListView.doPullRefreshing(true, 0);
                    break;
            }
        }
    }

    @Override
    public void onRecordsImgClicked(View view, int parentPosition) {
        Intent it = new Intent(getActivity(), MedicalRecordsPhotoViewActivity.class);
        // The record's picture URLs are passed and viewing starts at the first photo. Since it uses
        // startActivity, no result comes back to this fragment.
        it.putExtra("medicalRecordsDetail", listRecords.get(parentPosition).getPicUrls());
        it.putExtra("currPosition", 0);
        getActivity().startActivity(it);
    }


    private void initFilterPopup() {
        // Inflated once with no parent. showFilterPopup reuses this view and refills its flow
        // layouts each time it is opened.
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_medical_records_filter, null);
        llPatients = (LinearLayout) popupView.findViewById(R.id.flowlayout_ll_patients);
        llTags = (LinearLayout) popupView.findViewById(R.id.flowlayout_ll_tags);
        // Default selection for each of the three filters, the same values that updateFilter
        // restores.
        typeCheckedName.add("全部");
        patientChecked.add(new MedicalRecordsFragment.FilterModel(MedicalRecordsFragment.FilterModel.PATIENT_ALL, MedicalRecordsFragment.FilterModel.PATIENT_ALL_Str));
        tagCheckedName.add("全部");
    }


    /**
     * 显示筛选条件
     */
    private void showFilterPopup() {
        // Each opening rebuilds the three flow layouts, then restores the stored selections and
        // installs listeners that write changes back to the selection fields. Types come from a
        // fixed array, patients from SharedPrefUtil and tags from a server request.
        TagFlowLayoutMedicalRecords flowLayoutTypes = (TagFlowLayoutMedicalRecords) popupView.findViewById(R.id.flowlayout_types);
        final String[] types = new String[]{
                "全部",
                "化验单",
                "收据",
                "处方",
                "体检报告",
                "住院单",
                "其他"
        };
        // Each tag view is a TextView inflated from the shared filter item layout and showing the
        // string at that position.
        final TagAdapter<String> adapterTypes = new TagAdapter<String>(types) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.flowlayout_text_medical_records_filter, parent, false);
                tv.setText(s);
                return tv;
            }
        };
        flowLayoutTypes.setAdapter(adapterTypes);

        // 设置已选中的标签
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 250 ms later on this thread's Handler. Each stored type name is mapped to
                // its index in types; for example, a stored "处方" gives index 3.
                ArrayList<Integer> listTypePos = new ArrayList<>();
                for (int i = 0; i < typeCheckedName.size(); i++) {
                    for (int j = 0; j < types.length; j++) {
                        if (typeCheckedName.get(i).equals(types[j]))
                            listTypePos.add(j);
                    }
                }

                // The Integer list is unboxed for setSelectedList; a stored name that is not in
                // types adds no index.
                adapterTypes.setSelectedList(ArrayUtils.toPrimitive(listTypePos.toArray(new Integer[listTypePos.size()])));
                flowLayoutTypes.setOnTagClickListener(new TagFlowLayoutMedicalRecords.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        return true;
                    }
                });

                flowLayoutTypes.setOnSelectListener(new TagFlowLayoutMedicalRecords.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                        // The reported set replaces the stored names wholesale, each selected
                        // position being mapped back through types.
                        typeCheckedName.clear();
                        for (Integer preIndex : selectPosSet) {
                            typeCheckedName.add(types[preIndex]);
                        }
                    }
                });
            }
        }, 250);

        //处理所属人这一块
        TagFlowLayoutMedicalRecords flowLayoutPatients = (TagFlowLayoutMedicalRecords) popupView.findViewById(R.id.flowlayout_patients);
        // Starts empty and is filled inside the delayed task, so the adapter's list is changed in
        // place and refreshed with notifyDataChanged.
        final List<MedicalRecordsFragment.FilterModel> listFilterPatient = new ArrayList<>();
        final TagAdapter<MedicalRecordsFragment.FilterModel> adapterPatients = new TagAdapter<MedicalRecordsFragment.FilterModel>(listFilterPatient) {
            @Override
            public View getView(FlowLayout parent, int position, MedicalRecordsFragment.FilterModel t) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.flowlayout_text_medical_records_filter, parent, false);
                tv.setText(t.getName());
                return tv;
            }
        };
        flowLayoutPatients.setAdapter(adapterPatients);

        // 设置已选中的标签
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The patient section shows only when the token is non-empty and patients are
                // stored. Otherwise it is hidden and no selection or listener is set for it.
                if (!SharedPrefUtil.isTokenEmpty() && SharedPrefUtil.getPatients().size() > 0) {
                    llPatients.setVisibility(View.VISIBLE);
                } else {
                    llPatients.setVisibility(View.GONE);
                    return;
                }
                // Order is the all entry, then each stored patient by id and real name, then the
                // other entry; positions in the selection set index this order.
                listFilterPatient.add(new MedicalRecordsFragment.FilterModel(MedicalRecordsFragment.FilterModel.PATIENT_ALL, MedicalRecordsFragment.FilterModel.PATIENT_ALL_Str));
                for (PatientEntity patientEntity : SharedPrefUtil.getPatients()) {
                    listFilterPatient.add(new MedicalRecordsFragment.FilterModel(patientEntity.getId(), patientEntity.getRealName()));
                }
                listFilterPatient.add(new MedicalRecordsFragment.FilterModel(MedicalRecordsFragment.FilterModel.PATIENT_OTHER, MedicalRecordsFragment.FilterModel.PATIENT_OTHER_Str));
                adapterPatients.notifyDataChanged();
                ArrayList<Integer> listPatientPos = new ArrayList<>();
                for (int i = 0; i < patientChecked.size(); i++) {
                    for (int j = 0; j < listFilterPatient.size(); j++) {
                        // Matching is by int id, so a stored selection still applies after the
                        // list is rebuilt with new FilterModel objects. For example, the default
                        // PATIENT_ALL (-2) selects position 0.
                        if (patientChecked.get(i).getId() == listFilterPatient.get(j).getId())
                            listPatientPos.add(j);
                    }
                }

                adapterPatients.setSelectedList(ArrayUtils.toPrimitive(listPatientPos.toArray(new Integer[listPatientPos.size()])));
                flowLayoutPatients.setOnTagClickListener(new TagFlowLayoutMedicalRecords.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        return true;
                    }

                });

                flowLayoutPatients.setOnSelectListener(new TagFlowLayoutMedicalRecords.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                        patientChecked.clear();
                        for (Integer preIndex : selectPosSet) {
                            patientChecked.add(listFilterPatient.get(preIndex));
                        }
                    }
                });
            }
        }, 250);

        //处理标签这一块
        TagFlowLayoutMedicalRecords flowLayoutTags = (TagFlowLayoutMedicalRecords) popupView.findViewById(R.id.flowlayout_tags);
        // Filled only by the tag request's success callback, so until it answers the tag layout
        // has no entries.
        final ArrayList<String> tags = new ArrayList<>();
        final TagAdapter<String> adapterTags = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.flowlayout_text_medical_records_filter, parent, false);
                tv.setText(s);
                return tv;
            }
        };
        flowLayoutTags.setAdapter(adapterTags);
        // 设置已选中的标签
        if (SharedPrefUtil.isTokenEmpty() && SharedPrefUtil.isTempTokenEmpty()) {
            llTags.setVisibility(View.GONE);
        } else {
            llTags.setVisibility(View.VISIBLE);
            WebService.getInstance().getMedicalReocrdsTags(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LogUtils.logJSONObject(statusCode, response);
                    // The response's tags field is parsed as a JSON string array. The all entry
                    // goes first and empty strings are skipped, so layout positions line up with
                    // this list.
                    ArrayList<String> strs = (ArrayList<String>) JSON.parseArray(response.optString("tags"), String.class);
                    tags.add("全部");
                    for (String str : strs) {
                        if (!TextUtils.isEmpty(str))
                            tags.add(str);
                    }


                    adapterTags.notifyDataChanged();
                    ArrayList<Integer> listTagPos = new ArrayList<>();
                    // Stored tag names are matched by equality, so a name the server no longer
                    // returns selects nothing.
                    for (int i = 0; i < tagCheckedName.size(); i++) {
                        for (int j = 0; j < tags.size(); j++) {
                            if (tagCheckedName.get(i).equals(tags.get(j)))
                                listTagPos.add(j);
                        }
                    }

                    adapterTags.setSelectedList(ArrayUtils.toPrimitive(listTagPos.toArray(new Integer[listTagPos.size()])));
                    flowLayoutTags.setOnTagClickListener(new TagFlowLayoutMedicalRecords.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            return true;
                        }
                    });

                    flowLayoutTags.setOnSelectListener(new TagFlowLayoutMedicalRecords.OnSelectListener() {
                        @Override
                        public void onSelected(Set<Integer> selectPosSet) {
                            tagCheckedName.clear();
                            for (Integer preIndex : selectPosSet) {
                                tagCheckedName.add(tags.get(preIndex));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // On failure only the log is written, and the tag list stays empty for this
                    // opening.
                    LogUtils.logJSONObject(statusCode, errorResponse);
                }
            });
        }

        // The default button resets all three selections before refreshing, while confirm
        // refreshes with the selections as they stand; both close the popup first.
        popupView.findViewById(R.id.filter_tv_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                updateFilter();
                mPTRListView.doPullRefreshing(true, 0);
            }
        });
        popupView.findViewById(R.id.filter_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mPTRListView.doPullRefreshing(true, 0);
            }
        });
        // Created once, full-screen and focusable through the true argument, with a transparent
        // background and its own animation style.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setAnimationStyle(R.style.anim_medical_records_filter);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the filter icon, which is switched to the filled version while the
                    // popup shows.
                    iv_filter.setImageResource(R.drawable.filter_titlebar_selector);
                }
            });
        }
        // Shown only when not already visible, anchored below the filter icon.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(iv_filter, 0, 0);
            iv_filter.setImageResource(R.drawable.ic_filter_white_fill);
        }
    }


    /**
     * 更新筛选条件
     */
    private void updateFilter() {
        // Each list is left with exactly one all entry, the same state initFilterPopup sets up.
        typeCheckedName.clear();
        typeCheckedName.add("全部");

        patientChecked.clear();
        patientChecked.add(new MedicalRecordsFragment.FilterModel(MedicalRecordsFragment.FilterModel.PATIENT_ALL, MedicalRecordsFragment.FilterModel.PATIENT_ALL_Str));

        tagCheckedName.clear();
        tagCheckedName.add("全部");
    }


    /**
     * EventBus calls this on the main thread for login events, and the filters are reset for every
     * message. loginSucc reloads from page 0, while logout empties the list and shows the empty
     * state without a request.
     */
    public void onEventMainThread(EventBusEntities.LoginEvent event) {
        updateFilter();
        if (event.getMsg().equals("loginSucc")) {
            mPTRListView.doPullRefreshing(true, 0);
        } else if (event.getMsg().equals("logout")) {
            listRecords.clear();
            myRecordsAdapter.notifyDataSetChanged();
            dealNoData();
        }

    }


    /**
     * Only the recordsUpdate message triggers a refresh, and unlike onActivityResult it keeps the
     * current filters.
     */
    public void onEventMainThread(EventBusEntities.UploadEvent event) {
        if (event.getMsg().equals("recordsUpdate")) {
            mPTRListView.doPullRefreshing(true, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pairs a patient id with its display name for the patient filter, where the two negative
     * constants mark the all and other entries. As an inner class it is created through a fragment
     * instance.
     */
    public class FilterModel {
        public static final int PATIENT_ALL = -2;
        public static final String PATIENT_ALL_Str = "全部";
        public static final int PATIENT_OTHER = -1;
        public static final String PATIENT_OTHER_Str = "其他";
        public int id;
        public String name;

        public FilterModel(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
