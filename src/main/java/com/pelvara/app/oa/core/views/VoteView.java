/*
 * Shows a titled block that lists vote entries inside a detail form, with one row per VoteModel.
 * Callers fill the list with setVote or addVotes, and createView inflates the block once and draws
 * the rows. Calls made before createView only store data, because refreshList does nothing until
 * the container exists. In editable mode each row gets a remove button. Tapping a row opens the
 * vote either as a web page or through the hybrid dispatcher, and the same settings flag that
 * picks the title decides which.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.detail.ElementTemplate;
import com.pelvara.app.oa.webactivity.VoteWebActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class VoteView extends ElementTemplate {
	Context context;
	List<VoteModel> votes = new ArrayList<>();
	LinearLayout container;
	View itemView;
	LayoutInflater layoutInflater;

	public VoteView() {
		super(null);
		// The title is chosen once, here, from the settings flag; a later change of the flag does
		// not rename an existing instance.
		model = new EModel();
		if (SettingsStore.getInstance().canVoteUpgrade()) {
			model.setName("问卷");
		} else {
			model.setName("投票");
		}
	}

	/**
	 * Replaces all current entries with exactly this one vote, then redraws.
	 */
	public void setVote(VoteModel vote) {
		this.votes.clear();
		this.votes.add(vote);
		refreshList();
	}

	/**
	 * Appends to the current entries; a null list is ignored and does not trigger a redraw.
	 */
	public void addVotes(List<VoteModel> votes) {
		if (votes != null) {
			this.votes.addAll(votes);
			refreshList();
		}
	}

	/**
	 * Only empties the list and does not redraw, so rows already on screen stay until the next
	 * setVote, addVotes or createView.
	 */
	public void clearVotes() {
		this.votes.clear();
	}

	/**
	 * Returns the live list, so changes a caller makes to it show up in the next redraw.
	 */
	public List<VoteModel> getVotes() {
		return votes;
	}

	@Override
	public View createView(ViewGroup parent) {
		context = parent.getContext();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The item view is inflated on the first call and reused afterwards, so repeated
		// createView calls return the same view with its title and rows refreshed.
		if (itemView == null) {
			itemView = layoutInflater.inflate(R.layout.layout_detail_item_vote, parent, false);
		}
		((TextView) itemView.findViewById(R.id.item_title)).setText(model.getName());
		container = (LinearLayout) itemView.findViewById(R.id.vote_item_container);
		container.setVisibility(View.VISIBLE);
		this.refreshList();
		return itemView;
	}

	@Override
	public void hideTitle() {
		// Shakes the title area rather than hiding it; before createView there is no item view and
		// nothing happens.
		if (itemView != null) {
			AndroidUtils.shakeView(itemView.findViewById(R.id.title_layout));
		}
	}

	private void refreshList() {
		// With no container yet, because createView has not run, the list is only kept for later.
		if (null != container) {
			// An empty list hides the whole block, title included.
			if (this.votes.isEmpty()) {
				itemView.setVisibility(View.GONE);
			} else {
				// All rows are rebuilt on every call, so additions and removals are reflected
				// exactly.
				container.removeAllViews();
				for (int i = 0; i < this.votes.size(); i++) {
					final VoteModel vote = this.votes.get(i);
					View item = layoutInflater.inflate(R.layout.attach_list_item, container, false);
					ImageView imageView = (ImageView) item.findViewById(R.id.item_type_icon);
					TextView itemInfoName = (TextView) item.findViewById(R.id.item_info_name);
					ImageView itemEnterIcon = (ImageView) item.findViewById(R.id.item_enter_icon);
					View infoExtra = item.findViewById(R.id.item_info_extra);
					infoExtra.setVisibility(View.GONE);

					itemInfoName.setText(vote.getTitle());
					imageView.setImageResource(R.drawable.icon_vote_green);
					// Editable blocks show a close icon that removes this vote and rebuilds the
					// rows; read-only blocks show a preview icon with no click handler of its own.
					if (isEditable()) {
						itemEnterIcon.setImageResource(R.drawable.icon_close_guide_dialog);
						itemEnterIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								VoteView.this.votes.remove(vote);
								VoteView.this.refreshList();
							}
						});
					} else {
						itemEnterIcon.setImageResource(R.drawable.attachment_preview_icon);
					}

					item.setOnClickListener(new SafeClickListener() {
						@Override
						public void onSingleClick(View v) {
							// With the flag off, the vote opens as a web page whose query carries
							// the vote id, the account access token and the user id; with it on,
							// the id goes as a string to the hybrid dispatcher.
							if (!SettingsStore.getInstance().canVoteUpgrade()) {
								String portalHost = Account.getInstance().getSslHttpUrl();
								String requestUrl = portalHost + "web-static/voting/mobile/votingDetail.html?"
										+ "votingId=" + vote.getId()
										+ "&at=" + Account.getInstance().getAccessToken()
										+ "&id=" + Account.getInstance().getUserId();
								VoteWebActivity.loadHtml(context, null, requestUrl);
							} else {
								HybridUriDispatch.dispatch(context, vote.getId() + "");
							}
						}
					});

					// The first row sits flush and every later row gets a 10dp top margin, so
					// three votes give two 10dp gaps.
					if (i == 0) {
						container.addView(item);
					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, AndroidUtils.dipToPx(10), 0, 0);
						container.addView(item, params);
					}
				}
				itemView.setVisibility(View.VISIBLE);
			}
		}
	}
}
