/*
 * Shows one user's activity feed for a single feed type as a pull-to-refresh list that pages in
 * ten rows at a time. loadFeed fetches the first page, from the cache first and then the network,
 * and replaces the rows. onLoad asks for the next page at offset page*10 and appends it. Both hand
 * their rows to updateList, which owns the items list, the footer state, savedTotal and the empty
 * view. setUser and setFeedType must be called before the view is created, because loadFeed runs
 * from onViewCreated and does nothing without a user.
 */
package com.lanritor.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.request.RequestBuilder;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactFeedListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Row count the server reported with the latest response; onLoad caps its offset at this
     * value.
     */
    private int total = 0;
    /**
     * The total that came with the rows on screen; a failed reload puts it back into total.
     */
    private int savedTotal = 0;
    /**
     * Sent as the type parameter and used in the cache key, so each feed type keeps its own cached
     * first page.
     */
    private int feedType = 0;
    /**
     * Number of ten-row pages already on screen; loadFeed sets it to 1 and each non-empty onLoad
     * adds one.
     */
    private int page = 0;
    private Activity activity;
    private LayoutInflater inflater;
    private CustomSwipeRefreshView swipeLayout;
    private BaseRecyclerAdapter adapter;
    /**
     * Backing list that the adapter reads by position; only updateList adds to it or clears it.
     */
    private List<ContactFeedListModel> items = new ArrayList<>();

    private View emptyView;
    private UserObj user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is taken from the activity and later used by the adapter's inflateItemView,
        // while the parameter inflater inflates this fragment's own layout below.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = getActivity();

        View view = inflater.inflate(R.layout.contactfeedlistfragment_layout, container, false);

        swipeLayout = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        emptyView = view.findViewById(R.id.empty_view);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.pull_refresh_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new FeedListAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(view, position);
            }
        });
        // The RecyclerView gets the wrapper, while item clicks and notifyDataSetChanged go through
        // the inner FeedListAdapter.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load starts as soon as the view exists, so a user set after this point is only
        // picked up by the next refresh.
        loadFeed();
    }

    private void loadFeed() {
        // Without a user there is no feed path, so neither the spinner nor a request starts.
        if(user==null) return;
        swipeLayout.showLoading();
        // Always asks for offset 0 and ten rows, the same page size that onLoad uses and that
        // updateList compares against.
        RequestBuilder builder = PelvaraRestClient.getBuilder("activities/" + user.getSId())
                .param("type", "" + this.feedType)
                .param("offset", "" + 0)
                .param("limit", "" + 10)
                .cacheKey("ContactFeedListFragment_" + this.feedType + "_" + user.getId());

        // With FIRST_CACHE_THEN_REQUEST a cached page can arrive through onCacheSuccess before the
        // network reply; both go through onSuccess with force set, so the network result replaces
        // the cached rows.
        builder.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new ResponseCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> result) {
                List<ContactFeedListModel> items = null;
                if (result.data != null) {
                    items = result.data.items;
                    // total is set before updateList runs, so updateList copies the new count into
                    // savedTotal.
                    total = result.data.total;
                }
                // An empty first page only shows the no-more notice and marks the footer as ended;
                // the rows already shown and page stay as they were.
                if (items == null || items.size() == 0) {
                    showToastResource(R.string.load_data_no_more);
                    swipeLayout.setState(LoadingFooter.State.TheEnd);
                } else {
                    updateList(true, items);
                    // Page 1 means the next onLoad starts at offset 10.
                    page = 1;
                }
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> result) {
                onSuccess(result);
            }

            @Override
            public void onError(String errorCode, String message) {
                swipeLayout.setState(LoadingFooter.State.NetWorkError);
                // The rows on screen stay, so the next onLoad goes on after them.
                total = savedTotal;
                showToast(message);
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator shown at the start of loadFeed.
                swipeLayout.dissmissLoading();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the full first-page load, including the cache step.
        loadFeed();
    }

    @Override
    public void onLoad() {
        if(user==null) return;
        // Example: after two pages, page is 2 and the offset is 20; if the server reported a total
        // of 15, the min below lowers it to 15.
        int offset = page * 10;

        offset = Math.min(offset, total);

        // Same endpoint, type and limit as loadFeed; only the offset differs, and no cache key is
        // set.
        PelvaraRestClient.getBuilder("activities/" + user.getSId())
                .param("type", "" + this.feedType)
                .param("offset", "" + offset)
                .param("limit", "" + 10)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> result) {
                        List<ContactFeedListModel> items = null;
                        if (result.data != null) {
                            items = result.data.items;
                            total = result.data.total;
                        }
                        // An empty page leaves page unchanged, so a later onLoad asks for the same
                        // offset again.
                        if (items == null || items.size() == 0) {
                            showToastResource(R.string.load_data_no_more);
                            swipeLayout.setState(LoadingFooter.State.TheEnd);
                        } else {
                            updateList(false, items);
                            // page advances only after a non-empty result, which keeps offset and
                            // rows on screen in step.
                            page++;
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        // On failure the rows and page stay as they are, so the next onLoad
                        // retries the same offset.
                        swipeLayout.setState(LoadingFooter.State.NetWorkError);
                        showToast(message);
                    }
                });
    }

    /**
     * force clears the list first, which is what a reload wants. Without it, items are appended.
     * A page shorter than 10 leaves the footer in the TheEnd state; a full one lets the list load
     * more.
     */
    private void updateList(boolean force, List<ContactFeedListModel> contactFeedListModel) {
        // Stops the pull-to-refresh spinner whichever load delivered the rows.
        swipeLayout.setRefreshing(false);
        swipeLayout.setState(contactFeedListModel.size() < 10 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);

        if (force)
            items.clear();

        this.items.addAll(contactFeedListModel);
        // Both callers set total from the same response before calling here, so savedTotal matches
        // the rows just shown.
        savedTotal = total;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called for taps on a row and, through fillItem, for taps on an image inside a row.
     */
    public void handleItemClick(View view, int position) {
        // Focus moves to the card before the bounds check, so it happens even when the position
        // turns out to be stale.
        View cardLayout = view.findViewById(R.id.card_layout);
        if (cardLayout!=null)
            cardLayout.requestFocus();

        // Guards against a position that no longer matches items, for example after a reload
        // shortened the list.
        if (position < 0 || position >= items.size()) return;

        ContactFeedListModel item = items.get(position);
        // The object type comes as a string and is parsed to a number; types with no case below
        // open nothing.
        int type = StringUtils.toInt(item.getObjectType());

        String id = item.getObjectId();

        switch (type) {
            case 101:
                new Router.Builder()
                        .setContext(activity)
                        .setUrl("qywzk://report/detail")
                        .setId(id)
                        .go();
                break;
            case 103:
                new Router.Builder()
                        .setContext(activity)
                        .setUrl("qywzk://task/detail")
                        .setId(id)
                        .go();
                break;
            case 104:
                new Router.Builder()
                        .setContext(activity)
                        .setUrl("qywzk://announce/detail")
                        .setId(id)
                        .go();
                break;
            case 105:
                // Type 105 goes through Router.openShareDetail instead of the URL builder used by
                // the other types.
                Router.openShareDetail(activity, id);
                break;
            case 106:
                new Router.Builder()
                        .setContext(activity)
                        .setUrl("qywzk://outdoor/detail")
                        .setId(id)
                        .go();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the same object type numbers used in handleItemClick to label strings; 0 gives the
     * all-types label, and any number not listed returns the fixed default text.
     */
    private String getTypeLabel(int type) {
        String label = "默认";
        switch (type) {
            case 0:
                label = activity.getString(R.string.filter_all);
                break;
            case 101:
                label = activity.getString(R.string.filter_report);
                break;
            case 103:
                label = activity.getString(R.string.filter_task);
                break;
            case 104:
                label = activity.getString(R.string.filter_announce);
                break;
            case 105:
                label = activity.getString(R.string.filter_share);
                break;
            case 106:
                label = activity.getString(R.string.filter_outdoor);
                break;
        }
        return label;
    }

    /**
     * Each holder builds its own AttachmentContainer and adds its layout into the images frame
     * once, so fillItem only passes new image paths when a row is rebound.
     */
    private class FeedItemHolder extends RecyclerView.ViewHolder {
        TextView topLeftText;
        TextView topRightText;

        TextView titleText;
        TextView contentText;

        FrameLayout imagesContainer;
        AttachmentContainer attachmentContainer;
        ImageView attachmentIcon;

        SimpleDraweeView userPhoto;
        TextView userName;

        public FeedItemHolder(View view) {
            super(view);
            topLeftText = (TextView) (view.findViewById(R.id.item_top_left));
            topRightText = (TextView) (view.findViewById(R.id.item_top_right));

            titleText = (TextView) (view.findViewById(R.id.item_title));
            contentText = (TextView) (view.findViewById(R.id.item_content));

            imagesContainer = (FrameLayout) view.findViewById(R.id.item_images);

            attachmentContainer = new AttachmentContainer(activity, false);
            imagesContainer.addView(attachmentContainer.getLayout());

            userPhoto = (SimpleDraweeView) (view.findViewById(R.id.user_photo));
            userName = (TextView) (view.findViewById(R.id.user_name));

            attachmentIcon = (ImageView) (view.findViewById(R.id.item_attachments));
        }
    }

    /**
     * Reads rows straight from the fragment's items list, so updateList only has to call
     * notifyDataSetChanged after changing it.
     */
    private class FeedListAdapter extends BaseRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FeedItemHolder itemHolder = (FeedItemHolder) holder;
            bindItem(itemHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public FeedItemHolder inflateItemView(ViewGroup parent, int viewType) {
            // Uses the inflater field set in onCreateView, so rows can only be created after the
            // view exists.
            View convertView = inflater.inflate(R.layout.contactfeedlist_item_layout, parent, false);
            return new FeedItemHolder(convertView);
        }

        public void bindItem(FeedItemHolder holder, int position) {
            ContactFeedListModel item = items.get(position);
            fillItem(position, holder, item);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while items is null so the list shows no rows.
            return items == null ? 0 : items.size();
        }

        private void fillItem(final int position, FeedItemHolder holder, ContactFeedListModel item) {
            if (user !=null){
                // Name and avatar come from the fragment's user, not from the row, so every row
                // shows the same person.
                holder.userName.setText(user.fullname);
                holder.userPhoto.setImageURI(ImageUtil.getImageUrl(user.getAvatar(),
                        ImageUtil.ImageType.IAMGAE_SMALL));
            }
            // The label uses the parsed object type, matching the cases handled in getTypeLabel.
            if (item.getObjectType() != null && !TextUtils.isEmpty(item.getObjectType())) {
                holder.topLeftText.setText(getTypeLabel(StringUtils.toInt(item.getObjectType())));
            }

            if (item.getCreatedAt() != null) {
                // Rows without a creation date get an empty string so a recycled holder doesn't
                // keep an earlier date.
                holder.topRightText.setText(DateUtils.formatSmartDate(item.getCreatedAt()));
            } else {
                holder.topRightText.setText("");
            }

            //title
            if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(item.getTitle());
            } else {
                holder.titleText.setVisibility(View.GONE);
            }

            //content
            if (item.getContent() != null && !TextUtils.isEmpty(item.getContent())) {
                // The content layout depends on the title: title plus content gives one grey line
                // under the title; content alone is black and up to two lines; a title alone hides
                // the content; neither shows a fixed placeholder line in grey.
                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())){
                    holder.contentText.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setSingleLine(true);
                    holder.contentText.setText(item.getContent());
                }
                else {
                    holder.contentText.setTextColor(Color.BLACK);
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setSingleLine(false);
                    holder.contentText.setMaxLines(2);
                    holder.contentText.setText(item.getContent());
                }
            } else {
                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    holder.contentText.setSingleLine(true);
                    holder.contentText.setText("(无正文)");
                }
            }

            //附件
            if (item.attachTotal != null && StringUtils.toInt(item.attachTotal)>0) {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentIcon.setVisibility(View.GONE);
            }

            //image
            String[] images = item.getImages();
            List<String> imagePaths = new ArrayList();
            if (images != null) {
                // At most four images are passed on: six images give the first four, three give
                // all three, and null gives an empty list, which still resets the container of a
                // recycled row.
                int cnt = 4;
                if (images.length <= 4) {
                    cnt = images.length;
                }

                List subList = Arrays.asList(images).subList(0, cnt);
                imagePaths.addAll(subList);
            }
            holder.attachmentContainer.setImagePaths(imagePaths);
            // Tapping an image reports the tapped image's view with this row's position to the
            // same item listener, so it opens the row's detail just like a tap on the row.
            holder.attachmentContainer.getGridView().setOnImageItemClickListener(new NineGridView.OnImageItemClickListener() {
                @Override
                public void onImageItemClick(Context context, NineGridView view, int index, List<ImageInfo> imageInfos) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view.getChildAt(index), position);
                    }
                }
            });

            // Both listeners are set again on every bind and capture this position, so a recycled
            // holder reports its current row.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }


    /**
     * Must be called before onViewCreated for the first load to happen; fillItem also reads this
     * user for each row.
     */
    public void setUser(UserObj user) {
        this.user = user;
    }

    /**
     * Sent as the type filter; 0 and the object type numbers handled in getTypeLabel are the
     * values it is compared with.
     */
    public void setFeedType(int f) {
        this.feedType = f;
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    private void showToastResource(int strid) {
        Toast.makeText(activity, activity.getString(strid), Toast.LENGTH_SHORT).show();
    }
}
