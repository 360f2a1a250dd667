/*
 * Lists the saved patients loaded from SharedPrefUtil so the user can pick who a booking is for.
 * The constructor appends an entry named for adding a patient while the count is below the
 * configured maximum; that entry sits at the last position. getView disables any other patient not
 * linked to the current source type and shows its bind button. Taps on a bind button go to the
 * OnToBindClickListener with the row position.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import java.util.List;

/**
 * 就诊人列表
 */
public class ChoosePatientAdapter extends BaseAdapter {
	private Context mContext;
	private List<PatientEntity> listPatient;
	/**
	 * Stays false when the add entry was appended. getView uses it to know whether the last row is
	 * that entry.
	 */
	private boolean isPatientFull = false;
	private String sourceType;
	private OnToBindClickListener onBindClickListener;

	public ChoosePatientAdapter(Context context, String sourceType, OnToBindClickListener listener) {
		this.mContext = context;
		this.sourceType = sourceType;
		this.onBindClickListener = listener;
		this.listPatient = SharedPrefUtil.getPatients();
		// Example: with a maximum of 3 and 2 saved patients, the list grows to 3 rows and the last
		// is the add entry. With 3 saved patients nothing is added and isPatientFull becomes true.
		if (listPatient.size() < SharedPrefUtil.getConfigInfo().getMaxPatient()) {
			PatientEntity newPatientEntity = new PatientEntity();
			newPatientEntity.setRealName("新增就诊人");
			listPatient.add(newPatientEntity);
		} else {
			isPatientFull = true;
		}
	}

	@Override
	public int getCount() {
		return listPatient.size();
	}

	@Override
	public Object getItem(int position) {
		return listPatient.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_patient,null);
			viewHolder = new ViewHolder();
			viewHolder.tv_patient = (TextView) convertView.findViewById(R.id.choose_patient_tv_patient);
			viewHolder.tv_tobind = (TextView) convertView.findViewById(R.id.choose_patient_tv_tobind);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PatientEntity patient = listPatient.get(position);
		viewHolder.tv_patient.setText(patient.getRealName());
		// The last row is the add entry only when isPatientFull is false. It skips the
		// bound-source check and is always enabled.
		if(!isPatientFull && position == listPatient.size() - 1){//新增就诊人按钮
			viewHolder.tv_patient.setEnabled(true);
			viewHolder.tv_tobind.setVisibility(View.GONE);
		} else {
			// A patient whose bound types contain sourceType shows plainly. Otherwise the name
			// gets a note that it is not linked to this source, is disabled, and the bind button
			// appears.
			List<String> listBound = patient.getBoundSourceTypes();
			if(listBound.contains(sourceType)){
				viewHolder.tv_patient.setEnabled(true);
				viewHolder.tv_tobind.setVisibility(View.GONE);
			} else {
				viewHolder.tv_patient.setText(patient.getRealName() + "(未关联此号源)");
				viewHolder.tv_patient.setEnabled(false);
				viewHolder.tv_tobind.setVisibility(View.VISIBLE);
			}
		}
		// A fresh listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		viewHolder.tv_tobind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBindClickListener.onToBindClicked(v, position);
			}
		});
		return convertView;
	}
	static class ViewHolder{
		TextView tv_patient;
		TextView tv_tobind;
	}
	
	public interface OnToBindClickListener {
		public void onToBindClicked(View view, int position);
	}
}
