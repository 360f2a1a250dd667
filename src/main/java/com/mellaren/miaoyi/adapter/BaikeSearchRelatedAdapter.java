/*
 * Feeds a sectioned pinned-header list with search results grouped by category: each
 * BaikeSearchEntity in listSearch is one section, and its result list supplies the rows. Headers
 * show the category name and a "more" link that reports the section index to the listener given at
 * construction. Tapping a row fires a secondary search for that result and shows a loading dialog
 * until the response arrives. It then opens the detail screen for doctors and hospitals, or the
 * related-list screen for anything else.
 */
package com.mellaren.miaoyi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.BaikeSearchEntity;
import com.mellaren.miaoyi.model.BaikeSearchResultEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.activity.BaikeSearchDetailActivity;
import com.mellaren.miaoyi.ui.activity.BaikeSearchRelatedActivity;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.ui.widget.pinnedheaderlistView.SectionedBaseAdapter;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaikeSearchRelatedAdapter extends SectionedBaseAdapter
{
	private Context mContext = null;
	private List<BaikeSearchEntity> listSearch = null;
	/**
	 * Called with the section index when a header's "more" link is tapped; it must be non-null
	 * before any header is clicked.
	 */
	private OnBaikeSearchRelatedMoreClickListener onMoreClickListener = null;

	public BaikeSearchRelatedAdapter(Context context, List<BaikeSearchEntity> listSearch,
			OnBaikeSearchRelatedMoreClickListener listener)
	{
		mContext = context;
		this.listSearch = listSearch;
		this.onMoreClickListener = listener;
	}

	@Override
	public Object getItem(int section, int position)
	{
		return listSearch.get(section).getResult().get(position);
	}

	@Override
	public long getItemId(int section, int position)
	{
		// Only the position within the section is returned, so ids repeat across sections.
		return position;
	}

	@Override
	public int getSectionCount()
	{
		return listSearch.size();
	}

	@Override
	public int getCountForSection(int section)
	{
		return listSearch.get(section).getResult().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent)
	{
		// 搜索结果分为[医生]和[疾病条目]两种类型
		final BaikeSearchEntity baikeSearchEntity = listSearch.get(section);
		View view = null;
		// The section's index string picks the layout: "doctor" sections show name, title, and
		// hospital plus department; every other section shows just the name.
		if (baikeSearchEntity.getIndex().equals("doctor"))
		{
			// A fresh row is inflated on each call and convertView is not reused, so the click
			// listener set below belongs to this row's result.
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_baike_search_doctor, null);
			TextView tvDoctorName = (TextView) view.findViewById(R.id.baike_search_doctor_name);
			TextView tvDoctorRank = (TextView) view.findViewById(R.id.baike_search_doctor_rank);
			TextView tvHospitalDept = (TextView) view.findViewById(R.id.baike_search_doctor_hospitalDept);

			tvDoctorName.setText(baikeSearchEntity.getResult().get(position).getName());
			tvDoctorRank.setText(baikeSearchEntity.getResult().get(position).getMedicalTitle());
			// Hospital and department are joined with a single space, e.g. "City Hospital" and
			// "Cardiology" give "City Hospital Cardiology".
			tvHospitalDept.setText(baikeSearchEntity.getResult().get(position).getHospital() + " "
					+ baikeSearchEntity.getResult().get(position).getDepartment());
		}
		else
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_baike_search_condition, null);
			TextView tvName = (TextView) view.findViewById(R.id.baike_search_condition_name);
			tvName.setText(baikeSearchEntity.getResult().get(position).getName());
		}

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoSearchDetail(baikeSearchEntity.getResult().get(position));
			}
		});
		return view;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent)
	{
		ViewHolderHeader holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_baike_search_related_header, null);
			holder = new ViewHolderHeader();
			holder.tv_header = (TextView) convertView.findViewById(R.id.baike_search_header_name);
			holder.tv_more = (TextView) convertView.findViewById(R.id.baike_search_header_more);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderHeader) convertView.getTag();
		}
		convertView.setClickable(false);
		holder.tv_header.setText("相关" + listSearch.get(section).getIndexChinese());
		// The more link appears only when a section holds 4 or more results; with 3 it is hidden.
		if (listSearch.get(section).getResult().size() >= 4)
		{
			holder.tv_more.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tv_more.setVisibility(View.GONE);
		}
		// The listener is re-attached on each bind because a recycled header would otherwise
		// report the section it was first built for.
		holder.tv_more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onMoreClickListener.onBaikeSearchRelatedMoreClicked(v, section);
			}
		});
		return convertView;
	}

	private void gotoSearchDetail(BaikeSearchResultEntity resultEntity)
	{
		final Dialog loadDialog = UIUtil.showLoadingDialog(mContext, null);
		// Searches again using the tapped result's index and name.
		WebService.getInstance().getBaikeSearchSecondary(resultEntity.getIndex(), 1, 0, resultEntity.getName(),
				new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						LogUtils.d("baikeSearchSecondarySucc", statusCode + ", " + response.toString());
						// The dialog is dismissed before parsing so it closes even when the result
						// is empty.
						loadDialog.dismiss();
						BaikeSearchEntity searchResult = JSON.parseObject(response.toString(), BaikeSearchEntity.class);

						// An empty result only shows a toast; no screen is opened.
						if (searchResult.getResult().size() <= 0)
						{
							ToastUtil.showNormalToast(mContext, "没有相关信息");
							return;
						}
						else
						{
							// 医生和医院进入详情页，其余进入相关列表页
							BaikeSearchResultEntity resultEntity = searchResult.getResult().get(0);
							// The local resultEntity shadows the tapped one, so the first result
							// of the response, not the tapped row, decides the target screen and
							// is passed under the "search" extra in both branches.
							if (resultEntity.getIndex().equals("doctor") || resultEntity.getIndex().equals("hospital"))
							{
								Intent intent = new Intent(mContext, BaikeSearchDetailActivity.class);
								intent.putExtra("search", resultEntity);
								mContext.startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(mContext, BaikeSearchRelatedActivity.class);
								intent.putExtra("search", resultEntity);
								mContext.startActivity(intent);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
					{
						LogUtils.e("baikeSearchSecondaryFail", statusCode + ", ");
						// Failure also dismisses the dialog so the loading indicator does not stay
						// up after a failed request.
						loadDialog.dismiss();
						ToastUtil.showNormalToast(mContext, "请求失败，请稍后再试");
						return;
					}
				});
	}

	/**
	 * Keeps the header's text views on the view's tag so recycled headers skip findViewById.
	 */
	static class ViewHolderHeader
	{
		TextView tv_header;
		TextView tv_more;
	}

	static class ViewHolderCondition
	{
		TextView tv_name;
	}

	static class ViewHolderDoctor
	{
		TextView tv_name;
		TextView tv_rank;
		TextView tv_hospitalDept;
	}

	public interface OnBaikeSearchRelatedMoreClickListener
	{
		/**
		 * The int is the section index, not a row position.
		 */
		public void onBaikeSearchRelatedMoreClicked(View view, int position);
	}
}
