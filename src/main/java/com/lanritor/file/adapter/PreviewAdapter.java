/*
 * Pages through PreviewItem entries, one image per page, loaded with Fresco. instantiateItem
 * inflates a fresh page, tags it with its item and shows filterPath when set, otherwise
 * originPath. loadImage normalises the address and, when the final image arrives, shapes the view
 * to the image's proportions. PreviewItem is written to and read from a Parcel in a fixed field
 * order.
 */
package com.lanritor.file.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends PagerAdapter {
    private Context           context;
    private List<PreviewItem> items = new ArrayList<>();
    /**
     * Compared in onImageSet with each image's width-to-height ratio to decide whether the view's
     * width must be narrowed.
     */
    protected float           screenRatio;

    public PreviewAdapter(Context context) {
        this.context = context;
        // 屏幕宽度与可用显示高度之比
        screenRatio =AndroidUtils.getScreenWidth(context) /
                (AndroidUtils.getScreenHeight(context) - AndroidUtils.getStatusBarHeight(context)- AndroidUtils.dipToPx(100.0f));
    }

    public List<PreviewItem> getItems() {
        return items;
    }

    /**
     * Keeps the given list itself; pages only rebuild after notifyDataSetChanged.
     */
    public void setItems(List<PreviewItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list passed to setItems counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison matches
        // them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = View.inflate(context, R.layout.preview_item, null);
        PreviewItem item = items.get(position);
        view.setTag(item);
        SimpleDraweeView imageView = (SimpleDraweeView) view
                .findViewById(R.id.img_view);
        String placeHolder = TextUtils.isEmpty(item.filterPath) ? item.originPath
                : item.filterPath;
        loadImage(imageView, placeHolder);
        viewGroup.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged, so
        // edited or replaced items show current data.
        return POSITION_NONE;
    }

    /**
     * url must not be null, since startsWith is called on it.
     */
    public void loadImage(final SimpleDraweeView draweeView, String url) {
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object object, @Nullable Animatable animatable) {
                onImageSet(id, (ImageInfo) object, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object object) {
                onIntermediateImageSet(id, (ImageInfo) object);
            }

            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo){}

            // Example: 1600 of usable height and a 600 x 1200 image give ratio 0.5; if that is
            // below screenRatio the width becomes 1600 * 0.5 = 800, otherwise only the aspect
            // ratio is applied.
            public void onImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable){
                if (imageInfo != null){
                    float ratio = (float)imageInfo.getWidth()/(float)imageInfo.getHeight();
                    // 图片比屏幕更窄时按可用显示高度计算宽度
                    if (ratio<screenRatio){
                        ViewGroup.LayoutParams params = draweeView.getLayoutParams();
                        int width = (int)((AndroidUtils.getScreenHeight(context)-AndroidUtils.getStatusBarHeight(context)- AndroidUtils.dipToPx(100.0f)) * ratio);
                        params.width = width;
                    }
                    draweeView.setAspectRatio(ratio);
                }
            }

            // No sizing is applied when loading fails.
            @Override
            public void onFailure(String s, Throwable throwable) {
            }
        };

        // 本地绝对路径补上 file:// 前缀，其他不支持的地址置空
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")){
            if (url.startsWith("/")){
                url = "file://" + url;
            } else {
                url = "";
            }
        }
        Uri uri = Uri.parse(url);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener).setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        // Pages are not reused; each removed view is discarded and instantiateItem inflates a new
        // one.
        container.removeView((View) object);
    }

    /**
     * One preview entry: the source path, an optional edited path that wins on display, a selected
     * flag defaulting to true, and a timestamp.
     */
    public static class PreviewItem implements Parcelable {
        public String  originPath;
        public String  filterPath;
        public boolean selected = true;
        public long timestamp;
        /**
         * readItem must read fields in the order writeToParcel writes them: originPath,
         * filterPath, selected as an int, then timestamp.
         */
        public static final Parcelable.Creator<PreviewItem> CREATOR = new Parcelable.Creator<PreviewItem>() {
            @Override
            public PreviewItem createFromParcel(Parcel in) {
                return readItem(in);
            }

            @Override
            public PreviewItem[] newArray(int size) {
                return newItemArray(size);
            }

            public PreviewItem[] newItemArray(int size) {
                return new PreviewItem[size];
            }

            public PreviewItem readItem(Parcel parcel) {
                PreviewItem item = new PreviewItem();
                item.originPath = parcel.readString();
                item.filterPath = parcel.readString();
                item.selected = parcel.readInt() == 1;
                item.timestamp = parcel.readLong();
                return item;
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(originPath);
            dest.writeString(filterPath);
            // Stored as 1 for true; readItem treats any other value as false.
            dest.writeInt(selected ? 1 : 0);
            dest.writeLong(timestamp);
        }

        @Override
        public String toString() {
            // timestamp is left out of the text.
            StringBuilder builder = new StringBuilder();
            builder.append("Item :  ");
            builder.append("originPath=").append(originPath);
            builder.append("  ,  ");
            builder.append("filterPath=").append(filterPath);
            builder.append(" , ");
            builder.append("selected=").append(selected);
            return builder.toString();
        }
    }
}
