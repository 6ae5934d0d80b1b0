/*
 * Lets the user pick a project cover background from a two-column grid and hands the choice back
 * over EventBus. The launch type is kept in a placeholder selectedBean, which the server list of
 * backgrounds then replaces with the matching entry. The adapter marks whichever bean has the same
 * bgType as selectedBean. Tapping a cell changes selectedBean and redraws the grid, and the
 * confirm menu item posts selectedBean as the event and closes the screen. The beans list is
 * shared by the callback that fills it and the adapter that reads it.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.PicModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProjectSelectPicActivity extends BaseActivity {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Filled only by the fetch callback, which clears it first, so a second fetch replaces the
     * entries instead of appending.
     */
    List<PicModel.PicBean> beans = new ArrayList<>();

    private ProjectSelectPicActivity.PicAdapter adapter;

    /**
     * Set in onCreate to a placeholder holding only bgType, and swapped later for a list entry by
     * the fetch or a tap.
     */
    private PicModel.PicBean selectedBean;

    public static void invoke(Context context,int type){
        Intent intent = new Intent(context,ProjectSelectPicActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_picture);
        ButterKnife.bind(this);
        initToolbar2();
        selectedBean = new PicModel.PicBean();
        // A missing type extra defaults to 0, which the fetch callback then matches by bgType.
        selectedBean.bgType = getIntent().getIntExtra("type",0);
        setTitle("选择封面图片");
        adapter = new ProjectSelectPicActivity.PicAdapter(this);
        recyclerview.setLayoutManager(new GridLayoutManager(this,2));
        recyclerview.setAdapter(adapter);
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        showDialog();
        PelvaraRestClient.getWithResultCallback(this, "project/projects/getbg", null, new ResponseCallback<WbgResponse<PicModel>>() {
            @Override
            public void onSuccess(WbgResponse<PicModel> response) {
                dismissDialog();
                if(response.data!=null) {
                    beans.clear();
                    beans.addAll(response.data.bgInfos);
                    // The launch type is matched against each entry's bgType. A type with no
                    // matching entry falls back to the first entry, and an empty list keeps the
                    // placeholder.
                    PicModel.PicBean match = null;
                    for (PicModel.PicBean b : beans) {
                        if (b != null && b.bgType == selectedBean.bgType) { match = b; break; }
                    }
                    if(match != null){
                        selectedBean = match;
                    }else if (!beans.isEmpty()) {
                        selectedBean = beans.get(0);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errCode, String message) {
                dismissDialog();
                Toast.makeText(ProjectSelectPicActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        // The task detail menu is reused: its move item loses its icon and becomes the text
        // confirm button.
        menu.findItem(R.id.action_move).setIcon(0);
        menu.findItem(R.id.action_move).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_move){
            if(selectedBean != null){
                // The bean itself is the event object, so subscribers receive a PicModel.PicBean.
                // When no list has loaded, this is the placeholder carrying only bgType.
                EventBus.getDefault().post(selectedBean);
                finish();
            }else {
                Toast.makeText(ProjectSelectPicActivity.this,"请选择图片",Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the cover image, the tinted frame and the tick icon, each looked up once per inflated
     * cell.
     */
    static class PicViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView imageView;
        FrameLayout bgFrame;
        ImageView selectIcon;
        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageview);
            bgFrame = (FrameLayout) itemView.findViewById(R.id.bg);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
        }
    }

    class PicAdapter extends RecyclerView.Adapter{
        private LayoutInflater inflater;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only source of holders for this adapter.
            bindHolder((ProjectSelectPicActivity.PicViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        public PicAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        public ProjectSelectPicActivity.PicViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ProjectSelectPicActivity.PicViewHolder(inflater.inflate(R.layout.project_picture_item,parent,false));
        }

        public void bindHolder(ProjectSelectPicActivity.PicViewHolder holder, int position) {
            final PicModel.PicBean bean = beans.get(position);
            if(bean != null){
                holder.imageView.setImageURI(ImageUtil.getImageUrl(bean.bgMiddleUrl, ImageUtil.ImageType.IMAGE_MID));
                // The frame's existing GradientDrawable is given the server color and a 1dp
                // stroke; backgrounds of any other type, and beans with no color, are left as they
                // are.
                if(!TextUtils.isEmpty(bean.clientColor)){
                    Drawable oldBg = holder.bgFrame.getBackground();
                    if(oldBg instanceof GradientDrawable){
                        GradientDrawable gradientDrawable = (GradientDrawable) oldBg.mutate();
                        gradientDrawable.setColor(Color.parseColor(bean.clientColor));
                        gradientDrawable.setStroke(AndroidUtils.dipToPx(1.0F),Color.parseColor("#08000000"));
                    }
                }
                // Selection is matched by bgType, not by object identity, so the placeholder also
                // ticks the entry whose bgType equals the launch type.
                holder.selectIcon.setVisibility(selectedBean.bgType == bean.bgType?View.VISIBLE:View.GONE);
            }

            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The whole grid is refreshed so the old tick disappears while the new one
                    // shows.
                    selectedBean = bean;
                    PicAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }
    }
}
