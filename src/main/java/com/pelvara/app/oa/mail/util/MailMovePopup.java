/*
 * Shows a bottom-anchored popup, two thirds of the screen tall, listing folders to pick as a move
 * target. It reuses MailFolderDialog's server and cache loading but replaces the account headers
 * with a single list fed by PopAdapter. A pick is reported through OnFolderSelectListener rather
 * than EventBus. A network failure shows a toast instead of falling back to the cache.
 */
package com.pelvara.app.oa.mail.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.adapter.PopAdapter;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.design.SafeClickListener;

public class MailMovePopup extends MailFolderDialog {
	private PopAdapter adapter;
	private int currentFolderId;
	/**
	 * super sets right gravity and a side animation first; both are overridden here.
	 */
	public MailMovePopup(Context context, OnFolderSelectListener listener) {
		super(context);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimationSlideBottom);
		this.listener=listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the four-fifths width set by super with full width and two thirds of the
		// display height, for example 1920 * 2 / 3 = 1280 pixels.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 2 / 3);
	}

	@Override
	public int getLayoutId() {
		return R.layout.mail_list_movepop_layout;
	}
	/**
	 * Stores the id passed on to PopAdapter, then tries the cache. A non-empty cache reaches
	 * refreshAdapter; an empty one loads nothing.
	 */
	public void refreshFolders(int currentFolderId) {
		this.currentFolderId=currentFolderId;
		loadCachedFolders();
	}
	@Override
	public void refreshContent() {
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.layout);
		layout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {
				dismiss();
			}
		});
		ListView movelistView=(ListView) findViewById(R.id.moveListView);
		adapter = new PopAdapter(context);
		movelistView.setAdapter(adapter);
		
		movelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EmailFolder emailFolder = (EmailFolder) parent
						.getItemAtPosition(position);
				// The popup is dismissed before the listener receives the folder id.
				if (emailFolder != null ) {
					dismiss();
					if(listener!=null)
					listener.onFolderSelected(emailFolder.getFolderID());
				}
			}
		});
		
	}

	@Override
	public void onFoldersLoadFailed() {
		Toast.makeText(context, context.getString(R.string.network_failed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void refreshAdapter() {
		if (adapter != null && folders!=null && folders.size() > 0) {
			adapter.setData(folders,currentFolderId);
		} else {
			loadFolders();
		}
	}
}
