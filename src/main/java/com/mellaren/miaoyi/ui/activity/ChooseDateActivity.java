/*
 * Shows a single-selection calendar from today through 46 days ahead and returns the chosen day to
 * the caller. An incoming "dateFrom" string, parsed with CommonUtil.dateForYMD, preselects a day.
 * Tapping a day returns it as a Date extra under the same key with RESULT_OK, while the "all" link
 * returns result code 6349 with no data. A decorator labels today's cell and blanks cells outside
 * the current month.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期Activity
 */
public class ChooseDateActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back = null;
	private TextView tv_all = null;
	private CalendarPickerView calendar;
	private String selectDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);

		initUI();
		initCalendar();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.choose_date_all);
		tv_all.setOnClickListener(this);
		calendar = (CalendarPickerView) findViewById(R.id.choose_date_calendar_view);
		calendar.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// May be null or empty, in which case no day is preselected.
		selectDate = getIntent().getStringExtra("dateFrom");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_date_all:
			// Sent without an intent, so the caller tells this choice apart only by the result
			// code.
			setResult(6349);
			finish();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initCalendar() {
		Calendar nextDay = Calendar.getInstance();
		nextDay.add(Calendar.DAY_OF_MONTH, 1);

		Calendar nextMonth = Calendar.getInstance();
		// The selectable range ends 46 days from now.
		nextMonth.add(Calendar.DAY_OF_MONTH, 46);

		CalendarPickerView.FluentInitializer initializer = calendar.init(new Date(),
				nextMonth.getTime());

		initializer.inMode(CalendarPickerView.SelectionMode.SINGLE);
		if (!TextUtils.isEmpty(selectDate)) {
			try {
				initializer.withSelectedDate(CommonUtil.dateForYMD
						.parse(selectDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		calendar.setDecorators(Arrays
				.<CalendarCellDecorator> asList(new ChooseDateDecorator()));

		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {

			}

			@Override
			public void onDateSelected(Date date) {
				Intent intent = new Intent();
				// The result carries a Date object, not the string this screen received.
				intent.putExtra("dateFrom", date);
				ChooseDateActivity.this.setResult(RESULT_OK, intent);
				ChooseDateActivity.this.finish();
			}
		});
	}

	class ChooseDateDecorator implements CalendarCellDecorator {

		@Override
		public void decorate(CalendarCellView cellView, Date date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			String dateString = Integer.toString(cal
					.get(Calendar.DAY_OF_MONTH));
			// Comparing the formatted day strings ignores the time of day.
			if (CommonUtil.dateForYMD.format(date).equals(
					CommonUtil.dateForYMD.format(new Date()))) {
				String suffix = "今天";
				String dateInfo = dateString + "\n" + suffix;
				SpannableStringBuilder ss = new SpannableStringBuilder(dateInfo);
				// The last three characters are the newline and the two-character suffix, so only
				// the suffix line is drawn at 0.75 size. For example, day 7 gives a four-character
				// string, and the span covers indices 1 to 4.
				ss.setSpan(new RelativeSizeSpan(0.75f), dateInfo.length() - 3,
						dateInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cellView.setText(ss);
			} else {
				cellView.setText(dateString);
			}
			// This runs after the text is set, so days outside the shown month are blank even when
			// one of them is today.
			if (!cellView.isCurrentMonth()) {
				cellView.setText("");
			}
		}
	}
}
