/*
 * Lists finished registration audits, each showing a name, an optional job title and a formatted
 * approval date. A null list is treated as empty, and setData swaps in a new list and refreshes
 * the view. The inflater is created from the stored context when the first row is built.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class AuditResultAdapter extends BaseAdapter{
	private List<RegisterAuditItemModel> mAuditList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public AuditResultAdapter(Context context, List<RegisterAuditItemModel> list){
		this.mContext=context;
		this.mAuditList=list;
	}
	
	static class AuditResultHolder{
		private TextView userNameView;
			 private TextView userPositionView;
			 private TextView auditDateView;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for rows of a null list.
		return mAuditList == null ? 0 : mAuditList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAuditList == null ? null : mAuditList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<RegisterAuditItemModel> mAuditList) {
		this.mAuditList = mAuditList;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuditResultHolder holder;
		if(convertView==null){
			holder=new AuditResultHolder();
			// Created on first use from the context passed to the constructor.
			if(mInflater==null){
				mInflater=LayoutInflater.from(mContext);
			}
			convertView=mInflater.inflate(R.layout.audit_result_listview_item_layout,parent,false);
			holder.userNameView=(TextView)convertView.findViewById(R.id.user_name_tv);
			holder.userPositionView=(TextView)convertView.findViewById(R.id.user_position_tv);
			holder.auditDateView=(TextView)convertView.findViewById(R.id.audit_date_value_tv);
			convertView.setTag(holder);
		}else{
			holder=(AuditResultHolder)convertView.getTag();
		}
		
		RegisterAuditItemModel model=mAuditList.get(position);
		holder.userNameView.setText(model.getFullName());
		// GONE collapses the space of a missing job title; the VISIBLE branch is needed because a
		// reused row may have been hidden for an earlier item.
		if(TextUtils.isEmpty(model.getJobTitle())){
			holder.userPositionView.setVisibility(View.GONE);
		}else{
			holder.userPositionView.setVisibility(View.VISIBLE);
			holder.userPositionView.setText(model.getJobTitle());
		}
		
		// When the formatted date comes back empty, a placeholder is shown instead.
		String str = DateUtils.formatDateSafe(model.getApprovalTime());
		if(TextUtils.isEmpty(str)){
			holder.auditDateView.setText("无");
		}else{
			holder.auditDateView.setText(str);
		}
		
		return convertView;
	}
	
}
