/*
 * Shows each company as a button-styled text holding its organization's full name. A company with
 * status 2 gets a flat colour background, and any other status gets a drawable. The constructor
 * copies the given entries into the adapter's own list, so later changes to the caller's list are
 * not shown, and a null list gives no rows.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Profile;

import java.util.ArrayList;

public class CompanyItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Profile.CompanyBean> companyList = new ArrayList<>();

	public CompanyItemAdapter(Context ctx, ArrayList<Profile.CompanyBean> companyList) {
		mInflater = LayoutInflater.from(ctx);
		if (companyList != null) {
			this.companyList.addAll(companyList);
		}
	}

	@Override
	public int getCount() {
		return companyList.size();
	}

	@Override
	public Object getItem(int position) {
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = convertView;
		if (inflate == null) {
			inflate = mInflater.inflate(
					R.layout.company_item, parent, false);
		}
		Profile.CompanyBean bean = companyList.get(position);
		Profile.OrganizationBean organizationBean = bean.organization;
		// The row's tag holds its position and is rewritten each time a view is reused.
		inflate.setTag(position);
		TextView button = (TextView) inflate.findViewById(R.id.btnCompany);
		// Both branches set a background because a reused view may still carry the other style.
		if (bean.status == 2) {
			button.setBackgroundColor(inflate.getResources().getColor(R.color.color_e6e6e6));
		} else {
			button.setBackgroundResource(R.drawable.bg_company_item);
		}
		// Each company must have a non-null organization, since its fullname is read with no
		// check.
		button.setText(organizationBean.fullname);
		return inflate;
	}
}
