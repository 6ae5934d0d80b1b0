/*
 * Lists pending registration audits, each with a name, an optional job title and agree and refuse
 * buttons. The adapter itself is the click listener for both buttons. Each button's tag holds its
 * row position as an Integer, and onClick passes the clicked view to the registered AuditCallback
 * by button id. The receiver can read the row from the view's tag. A null list is treated as
 * empty, and setData swaps in a new list and refreshes the view.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.RegisterAuditItemModel;

import java.util.List;

public class PendingAuditAdapter extends BaseAdapter implements View.OnClickListener{
	private List<RegisterAuditItemModel> mPendingAuditList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stays null until setAuditCallBack is called, and button clicks are dropped while it is null.
	 */
	private AuditCallback mAuditCallBack;

	public PendingAuditAdapter(Context context, List<RegisterAuditItemModel> list){
		this.mContext=context;
		this.mPendingAuditList=list;
	}

	static class PendingAuditHolder {
		private TextView userNameView;
		private TextView userPositionView;
		private Button refuseButton;
		private Button agreeButton;
	}

	public void setData(List<RegisterAuditItemModel> mAuditList) {
		this.mPendingAuditList = mAuditList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPendingAuditList == null ? 0 : mPendingAuditList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPendingAuditList == null ? null : mPendingAuditList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PendingAuditHolder holder;
		if(convertView==null){
			holder=new PendingAuditHolder();
			if(mInflater==null){
				mInflater=LayoutInflater.from(mContext);
			}
			convertView=mInflater.inflate(R.layout.pending_audit_listview_item_layout,parent,false);
			holder.userNameView=(TextView)convertView.findViewById(R.id.user_name_tv);
			holder.userPositionView=(TextView)convertView.findViewById(R.id.user_position_tv);

			holder.refuseButton=(Button)convertView.findViewById(R.id.refuse_btn);
			holder.agreeButton=(Button)convertView.findViewById(R.id.agree_btn);
			convertView.setTag(holder);
		}else{
			holder=(PendingAuditHolder)convertView.getTag();
		}

		RegisterAuditItemModel model=mPendingAuditList.get(position);
		holder.userNameView.setText(model.getFullName());
		String jobTitle = model.getJobTitle();
		// Empty titles hide the view; VISIBLE is set again for reused rows that an earlier item
		// hid.
		if(TextUtils.isEmpty(jobTitle)){
			holder.userPositionView.setVisibility(View.GONE);
		}else{
			holder.userPositionView.setVisibility(View.VISIBLE);
			holder.userPositionView.setText(jobTitle);
		}

		// Listener and tag are reset on each bind; for example, a row view first built for
		// position 0 and reused for position 7 must have its tag changed to 7, or the callback
		// would act on the wrong item.
		holder.agreeButton.setOnClickListener(this);
		holder.agreeButton.setTag(Integer.valueOf(position));
		holder.refuseButton.setOnClickListener(this);
		holder.refuseButton.setTag(Integer.valueOf(position));

		return convertView;
	}

	//audit click callback
	public interface AuditCallback {

		/**
		 * Each method receives the clicked button, whose tag is the Integer row position set in
		 * getView.
		 */
		public void approveClick(View v);

		public void rejectClick(View v);
	}

	@Override
	public void onClick(View v) {
		// Chooses the callback by the id of the button in the row layout; clicks from any other
		// view id do nothing.
		int id = v.getId();
		if (id == R.id.refuse_btn) {
			if(mAuditCallBack!=null){
				mAuditCallBack.rejectClick(v);
			}
		} else if (id == R.id.agree_btn) {
			if(mAuditCallBack!=null){
				mAuditCallBack.approveClick(v);
			}
		}
	}

	/**
	 * Passing null stops callbacks, and clicks are then ignored.
	 */
	public void setAuditCallBack(AuditCallback auditCallBack) {
		this.mAuditCallBack = auditCallBack;
	}
}
