/*
 * Shows the details of a booked appointment, read from the OrderEntity passed in the launching
 * Intent under "orderEntity". onCreate calls initUI before loadData because loadData writes into
 * the views that initUI looks up. Each entry in the form snapshot's display list becomes an
 * inflated label/value row, and the tips panel appears only when the result message is non-empty.
 * The header back image and the bottom button both call backToMain, which finishes the activities
 * held in MyApplication's list except the first.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.OrderEntity;

public class AppointmentSuccActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back = null;
    private TextView tv_hospital, tv_dept_doctor, tv_time, tv_cost, tv_patient, tv_tips;
    private LinearLayout ll_display, ll_tips;
    private Button btn_back;
    private OrderEntity orderEntity;

    private LinearLayout ll_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appo_succ);
        initUI();
        loadData();
    }

    private void initUI() {
        iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        tv_hospital = (TextView) findViewById(R.id.appo_succ_tv_hospital);
        tv_dept_doctor = (TextView) findViewById(R.id.appo_succ_tv_dept_doctor);
        tv_time = (TextView) findViewById(R.id.appo_succ_tv_time);
        tv_cost = (TextView) findViewById(R.id.appo_succ_tv_cost);
        tv_patient = (TextView) findViewById(R.id.order_succ_tv_patient);
        ll_display = (LinearLayout) findViewById(R.id.appo_succ_ll_display);
        ll_tips = (LinearLayout) findViewById(R.id.appo_succ_ll_tips);
        // Tips start hidden; loadData decides whether to show them once the order's result message
        // is known.
        ll_tips.setVisibility(View.GONE);
        tv_tips = (TextView) findViewById(R.id.appo_succ_tv_tips);
        btn_back = (Button) findViewById(R.id.appo_succ_btn_back);
        btn_back.setOnClickListener(this);
    }

    /**
     * Both back controls share one path, so this screen never just pops itself off the stack.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
            case R.id.appo_succ_btn_back:
                backToMain();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        orderEntity = (OrderEntity) getIntent().getSerializableExtra("orderEntity");

        tv_hospital.setText(orderEntity.getSourceSnapshot().getDoctor().getDepartment().getHospital().getName());
        // Two spaces separate the doctor's name from the level-2 department name on one line.
        tv_dept_doctor.setText(orderEntity.getSourceSnapshot().getDoctor().getName() + "  " + orderEntity.getSourceSnapshot().getDoctor().getDepartment().getRawLv2Name());
        tv_time.setText(orderEntity.getSourceSnapshot().getDateFormat() + " " + orderEntity.getSourceSnapshot().getAMorPM());
        // The fee is shown followed by the yuan character.
        tv_cost.setText(orderEntity.getSourceSnapshot().getFee() + "元");
        tv_patient.setText(orderEntity.getProfileSnapshot().getPatient().getRealName());
        // Each display entry becomes one row with "name:" on the left and the value on the right;
        // an empty list adds no rows.
        if (orderEntity.getFormSnapshot().getDisplay().size() > 0) {
            for (OrderEntity.FormSnapshotEntity.DisplayEntity displayEntity : orderEntity.getFormSnapshot().getDisplay()) {
                // With a null parent, the root layout params of include_order_display are not
                // applied, so ll_display's addView gives the row default params.
                View v = LayoutInflater.from(this).inflate(R.layout.include_order_display, null);
                TextView tv_left = (TextView) v.findViewById(R.id.order_detail_tv_left);
                TextView tv_right = (TextView) v.findViewById(R.id.order_detail_tv_right);

                tv_left.setText(displayEntity.getName() + ":");
                tv_right.setText(displayEntity.getValue());

                ll_display.addView(v);
            }
        }

        if (TextUtils.isEmpty(orderEntity.getResult().getMessage())) {
            ll_tips.setVisibility(View.GONE);
        } else {
            ll_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(orderEntity.getResult().getMessage());
        }
    }

    /**
     * 销毁除第一个以外的所有页面
     */
    private void backToMain() {
        // Starting at index 1 keeps entry 0 alive; with four activities in the list, indices 1, 2
        // and 3 are finished.
        for (int i = 1; i < MyApplication.getInstance().listActivity.size(); i++) {
            MyApplication.getInstance().listActivity.get(i).finish();
        }
    }
}
