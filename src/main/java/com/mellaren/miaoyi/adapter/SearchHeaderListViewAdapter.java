/*
 * Feeds a sectioned list with pinned headers from search results. Each BaikeSearchEntity is one
 * section: its getResult list supplies the rows, and its index string picks the header icon and
 * the row layout. Doctor sections use a three-field row (name, medical title, hospital with
 * department), and every other section uses a name-only row. Headers are recycled through
 * ViewHolderHeader. A header shows a "more" label when the section's total exceeds four, and taps
 * on that label report the section number to OnBaikeSearchHeaderMoreClickListener.
 */
package com.mellaren.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.SectionedBaseAdapter;

import java.util.List;

public class SearchHeaderListViewAdapter extends SectionedBaseAdapter {
    private List<BaikeSearchEntity> listSearch;
    private Context mContext;
    private OnBaikeSearchHeaderMoreClickListener onMoreClickListener;

    public SearchHeaderListViewAdapter(Context mContext, List<BaikeSearchEntity> listSearch,
                                       OnBaikeSearchHeaderMoreClickListener onMoreClickListener) {
        this.mContext = mContext;
        this.listSearch = listSearch;
        this.onMoreClickListener = onMoreClickListener;
    }

    @Override
    public Object getItem(int section, int position) {
        // The section picks the entity, and the position indexes that entity's result list.
        return listSearch.get(section).getResult().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Only the position within the section is returned, so items in different sections share
        // the same ids.
        return position;
    }

    @Override
    public int getSectionCount() {
        return listSearch.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The row count is the size of the returned result list. This is separate from getTotal,
        // which the header uses to decide on the more label.
        return listSearch.get(section).getResult().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh view and drops convertView. A recycled view could hold the
        // other row layout, and binding into it would look up ids it lacks.
        BaikeSearchEntity baikeSearchEntity = listSearch.get(section);
        // The index is compared as an exact string. Only "doctor" selects the doctor layout, and
        // every other index falls to the name-only layout.
        if (baikeSearchEntity.getIndex().equals("doctor")) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_baike_search_doctor, null);

            TextView tvDoctorName = (TextView) convertView.findViewById(R.id.baike_search_doctor_name);
            TextView tvDoctorRank = (TextView) convertView.findViewById(R.id.baike_search_doctor_rank);
            TextView tvHospitalDept = (TextView) convertView.findViewById(R.id.baike_search_doctor_hospitalDept);


            tvDoctorName.setText(baikeSearchEntity.getResult().get(position).getName());
            tvDoctorRank.setText(baikeSearchEntity.getResult().get(position).getMedicalTitle());
            // Hospital and department, joined by a single space.
            tvHospitalDept.setText(baikeSearchEntity.getResult().get(position).getHospital() + " " + baikeSearchEntity.getResult().get(position).getDepartment());

        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_baike_search_condition, null);

            TextView tvName = (TextView) convertView.findViewById(R.id.baike_search_condition_name);
            tvName.setText(baikeSearchEntity.getResult().get(position).getName());
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        ViewHolderHeader viewHolderHeader;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.adapter_header_listview_header, null);
            viewHolderHeader = new ViewHolderHeader();
            viewHolderHeader.iv_header = (ImageView) convertView.findViewById(R.id.baike_search_header_img);
            viewHolderHeader.tv_header = (TextView) convertView.findViewById(R.id.baike_search_header_name);
            viewHolderHeader.tv_more = (TextView) convertView.findViewById(R.id.baike_search_header_more);
            convertView.setTag(viewHolderHeader);
        } else {
            viewHolderHeader = (ViewHolderHeader) convertView.getTag();
        }
        // The header view is marked not clickable. Taps are wired only to the more label below.
        convertView.setClickable(false);
        String index = listSearch.get(section).getIndex();
        // The icon is chosen by index. An index outside these six sets no background, so a
        // recycled header keeps the icon of the section it showed last.
        if (index.equals("condition")) {
            viewHolderHeader.iv_header.setBackgroundResource(R.drawable.baike_disease_blue);
        } else if (index.equals("drug")) {
            viewHolderHeader.iv_header.setBackgroundResource(R.drawable.baike_drug_blue);
        } else if (index.equals("doctor")) {
            viewHolderHeader.iv_header.setBackgroundResource(R.drawable.baike_doctor_blue);
        } else if (index.equals("inspection")) {
            viewHolderHeader.iv_header.setBackgroundResource(R.drawable.baike_inspection_blue);
        } else if (index.equals("hospital")) {
            viewHolderHeader.iv_header.setBackgroundResource(R.drawable.baike_hospital_blue);
        } else if (index.equals("surgery")) {
            viewHolderHeader.iv_header.setBackgroundResource(R.drawable.baike_surgery_blue);
        }
        // The title comes from the section's Chinese index name, for example the title shown for
        // the disease or drug section.
        viewHolderHeader.tv_header.setText(listSearch.get(section).getIndexChinese());
        // The more label shows only when the section's total exceeds four: a total of 5 shows it
        // and a total of 4 hides it. Both branches set the visibility, so a recycled header does
        // not keep the old state.
        if (listSearch.get(section).getTotal() > 4) {
            viewHolderHeader.tv_more.setVisibility(View.VISIBLE);
        } else {
            viewHolderHeader.tv_more.setVisibility(View.GONE);
        }
        // Rebound on each call, so the captured section is the header now shown and not the one
        // this recycled view showed before.
        viewHolderHeader.tv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMoreClickListener.onBaikeSearchHeaderMoreClicked(v, section);
            }
        });

        return convertView;
    }

    static class ViewHolderHeader {
        ImageView iv_header; //icon
        TextView tv_header; //标题：疾病，药品等
        TextView tv_more; //查看更多
    }

    static class ViewHolderCondition {
        TextView tv_name; //疾病名称
    }

    static class ViewHolderDoctor {
        TextView tv_name; //名字
        TextView tv_rank; //职称
        TextView tv_hospitalDept;//医院科室
    }

    /**
     * Called with the header's section number, which is passed in the parameter named position.
     */
    public interface OnBaikeSearchHeaderMoreClickListener {
        void onBaikeSearchHeaderMoreClicked(View item, int position);

    }
}
