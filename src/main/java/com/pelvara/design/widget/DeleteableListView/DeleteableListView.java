/*
 * Shows picked images as square cells in a CustomGridLayout inside a vertical white LinearLayout,
 * loading each image with Fresco; the grid is created on the first add. In add mode the last grid
 * child is a "+" cell whose plain tag is Integer -1. Adding an image removes that cell, appends
 * the image and appends the "+" again, so it stays last. URL images get rising Integer tags from
 * index, which clicks report as the position, and their unprefixed paths go into mPathlist in the
 * same order. Placeholder resource cells carry a Boolean under PLACEHOLDER_TAG so that
 * deleteLastImageView can find them.
 */
package com.pelvara.design.widget.DeleteableListView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.design.utils.ImageUtil;
import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteableListView extends LinearLayout {

    private Context context;

    /**
     * Used as the key in setTag(key, value), so the placeholder flag sits apart from the plain tag
     * that holds the position or -1.
     */
    public static final int PLACEHOLDER_TAG = R.id.image_placeholder;//用于占位的背景图片

    /**
     * Compared with the grid's child count once the "+" cell has been taken off, and used to cap
     * batch adds.
     */
    public static final int MAX_IMAGE_NUM = 8;//最大图片数量

    public static final int IMAGE_TYPE_RES = 1;

    public static final int IMAGE_TYPE_URL = 2;
    /**
     * Starts true, so initView always builds the "+" cell; setAddMode only changes later adds,
     * listener setting and deletion.
     */
    private boolean isAddMode = true;
    private ImageClickListener mImageListener;

    public interface ImageClickListener {
        /**
         * 图片点击监听
         *
         * @param position 点击位置
         */
        void onImageClick(View view, int position);
    }

    public interface ImageAddListener {
        void onAddClick(View view);
    }

    private ImageAddListener mImageAddListener;
    private LayoutInflater layoutInflater;
    private CustomGridLayout gridLayout;
    /**
     * Paths as passed in, without prefix, in the order their views were added; index is the
     * position tag for the next URL image.
     */
    private List<String> mPathlist = new ArrayList<>();
    private int index = 0;

    public DeleteableListView(Context context) {
        super(context);
        initView(context);
    }

    public DeleteableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                dm);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // The field initializer has run by this point, so this branch is always taken during
        // construction.
        if (isAddMode) {
            addAddImage();
        }
    }

    /**
     * 设置添加模式
     * <br>
     * 添加模式：显示加号按钮
     * 展示模式：不显示加号
     *
     * @param addMode 是否为添加模式
     */
    public void setAddMode(boolean addMode) {
        isAddMode = addMode;
    }

    /**
     * 设置图片的点击事件
     */
    public void setImageListener(ImageClickListener imageListener) {
        mImageListener = imageListener;
    }

    /**
     * 移除添加按钮
     */
    public void removeAddImage() {
        // Removes whichever child is last; in add mode that is the "+" cell as long as addImage
        // keeps it at the end.
        if (isAddMode && gridLayout != null) {
            int childCount = gridLayout.getChildCount();
            if (childCount > 0) {
                gridLayout.removeViewAt(childCount - 1);
            }
        }
    }

    /**
     * 获取选择图片的总个数
     *
     * @return image counts
     */
    public int getImageNum() {
        // With the "+" last, it is not counted, for example 3 images plus "+" give 4 children and
        // a result of 3. The result is 0 when the last child has no Integer plain tag, as with a
        // resource cell.
        if (gridLayout != null) {
            int childCount = gridLayout.getChildCount();
            if (childCount > 0) {
                View addImage = gridLayout.getChildAt(childCount - 1);
                if (addImage.getTag() instanceof Integer) {
                    if (-1 == (Integer) addImage.getTag()) {
                        return childCount - 1;
                    }
                    return childCount;
                }
            }
        }

        return 0;
    }


    /**
     * 添加占位imageview
     * <br> 用于展示时使用
     */
    public void addPlaceHolderImageView() {
        // Removes the "+", adds a non-clickable resource cell flagged under PLACEHOLDER_TAG, then
        // appends the "+" again.
        addImage(IMAGE_TYPE_RES, null, R.drawable.friends_sends_pictures_no, null, true, true);//添加占位的图片
    }

    /**
     * 添加一个图片
     *
     * @param imagepath 可通过key值方式添加
     * @param prefix    通过URL方式添加
     */
    public void addImageView(String imagepath, String prefix) {
        // Null or empty paths are ignored; only add mode moves the "+" behind the new image.
        if (null != imagepath && imagepath.length() > 0) {
            if (isAddMode) {
                //添加模式
                addImage(IMAGE_TYPE_URL, imagepath, 0, prefix, true);
            } else {
                //展示模式
                addImage(IMAGE_TYPE_URL, imagepath, 0, prefix);
            }
        }

    }

    /**
     * Defaults potent to false, so the "+" cell is neither removed nor added.
     */
    private void addImage(int imageType, String path, int resid, String prefix) {
        addImage(imageType, path, resid, prefix, false);
    }

    /**
     * Defaults isUseHoldView to false, so no placeholder flag is set.
     */
    private void addImage(int imageType, String path, int resid, String prefix, boolean potent) {
        addImage(imageType, path, resid, prefix, potent, false);
    }

    /**
     * 添加一个图片
     *
     * @param imageType     IMAGE_TYPE_RES,IMAGE_TYPE_URL whether the key of the picture
     * @param path          图片路径
     * @param resid         图片的res id
     * @param prefix        前缀
     * @param potent        是否可增加
     * @param isUseHoldView 是否使用为占位的图片
     */
    private void addImage(int imageType, String path, int resid, String prefix,
                          boolean potent, boolean isUseHoldView) {
        // A grid hidden by clearImages is shown again here.
        if (gridLayout == null)
            addGridView();
        gridLayout.setVisibility(View.VISIBLE);

        // The "+" is taken off the end so the new image lands in front of it; only a last child
        // tagged -1 is removed.
        if (potent) {
            int childCount = gridLayout.getChildCount();
            if (childCount > 0) {
                SimpleDraweeView addImage = (SimpleDraweeView) gridLayout.getChildAt(childCount - 1);
                if (addImage.getTag() instanceof Integer) {
                    if (-1 == (Integer) addImage.getTag()) {
                        gridLayout.removeView(addImage);
                    }
                }
            }
        }

        SimpleDraweeView view = new SimpleDraweeView(
                context,
                new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.design_ic_loading_image))
                        .build());
        // Before the first measure pass getColumnWidth still returns the field default, since the
        // width in non-column mode is only computed in onMeasure.
        view.setMinimumHeight(gridLayout.getColumnWidth());
        view.setMinimumWidth(gridLayout.getColumnWidth());
        view.setAspectRatio(1.0f);

        // setOnClickListener makes the view clickable; the resource branch turns that off again,
        // so only URL images report clicks, with their plain tag as the position.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageListener != null) {
                    mImageListener.onImageClick(v, (Integer) v.getTag());
                }
            }
        });
        // The limit is checked after the "+" was removed. The new view is discarded at this point
        // and the "+" is restored.
        if (gridLayout.getChildCount() >= MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
            if (potent) {
                addAddImage();
            }
            return;
        }
        switch (imageType) {
            case IMAGE_TYPE_RES:
                Uri resuri = Uri.parse("res:///" + resid);
                ImageRequest requestResImage = ImageRequestBuilder
                        .newBuilderWithSource(resuri)
                        .setResizeOptions(new ResizeOptions(gridLayout.getColumnWidth(),
                                gridLayout.getColumnWidth())).build();
                view.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(view.getController())
                        .setImageRequest(requestResImage)
                        .setAutoPlayAnimations(true)
                        .build());

                if (isUseHoldView) {
                    view.setTag(PLACEHOLDER_TAG, true);//使用占位图片
                }
                view.setClickable(false);
                break;
            case IMAGE_TYPE_URL:
                view.setClickable(true);
                String targetPath = null;
                // The prefix only shapes the URI to load; mPathlist receives the path as given.
                if (prefix != null) {
                    targetPath = prefix + path;
                } else {
                    targetPath = path;
                }
                Uri urluri = null;
                if (targetPath.startsWith("file://")) {
                    urluri = Uri.parse(targetPath);
                } else {
                    targetPath = ImageUtil.getImageUrl(targetPath, ImageUtil.ImageType.IAMGAE_SMALL);
                    urluri = Uri.parse(targetPath);
                }

                // The tag is assigned after the limit check, so refused images take no position.
                view.setTag(Integer.valueOf(index++));
                ImageRequest requestUrlImage = ImageRequestBuilder
                        .newBuilderWithSource(urluri)
                        .setResizeOptions(new ResizeOptions(gridLayout.getColumnWidth(),
                                gridLayout.getColumnWidth())).build();
                view.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(view.getController())
                        .setImageRequest(requestUrlImage)
                        .setAutoPlayAnimations(true)
                        .build());
                mPathlist.add(path);
                break;

            default:
                break;
        }

        gridLayout.addView(view);

        //添加最后一个的加号
        if (potent) {
            addAddImage();
        }
    }

    /**
     * 添加那个可以进行添加照片的加号
     */
    private void addAddImage() {
        // The "+" cell shows the centered plus icon over a background drawable; its -1 tag is how
        // getImageNum, addImage and deleteLastImageView recognise it.
        SimpleDraweeView addImage = new SimpleDraweeView(
                context,
                new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER)
                        .build());
        addImage.setImageURI(Uri.parse("res:///" + R.drawable.attachment_plus_icon));

        addImage.setBackgroundResource(R.drawable.attachments_add_bg);
        addImage.setTag(Integer.valueOf(-1));
        addImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageAddListener != null) {
                    mImageAddListener.onAddClick(v);
                }
            }
        });
        // The "+" can be the first view added, so it may create the grid itself.
        if (gridLayout == null)
            addGridView();
        gridLayout.setVisibility(View.VISIBLE);
        gridLayout.addView(addImage);
    }

    /**
     * 设置添加listener
     */
    public void setImageAddListener(ImageAddListener imageADDListener) {
        // In display mode the listener is not stored, so a "+" cell left from construction does
        // nothing when clicked.
        if (isAddMode) {
            mImageAddListener = imageADDListener;
        }
    }

    /**
     * 添加多张图片
     *
     * @param imagepaths 图片路径列表
     * @param prefix     前缀
     */
    public void addImageView(List<String> imagepaths, String prefix) {
        // A null list is ignored.
        if (imagepaths != null) {
            int size = imagepaths.size();
            // An empty list puts the "+" back only when the grid exists but holds no children, for
            // example after clearImages; it also makes the grid visible again.
            if (size == 0 && isAddMode) {
                if (gridLayout != null && gridLayout.getChildCount() == 0) {
                    addAddImage();
                }
            }
            // Only the first MAX_IMAGE_NUM paths are used after the warning.
            if (imagepaths.size() > MAX_IMAGE_NUM) {
                showText(R.string.max_image_num_waring);
                size = MAX_IMAGE_NUM;
            }
            for (int i = 0; i < size; i++) {
                if (prefix != null) {
                    if (imagepaths.get(i).startsWith("http://") || imagepaths.get(i).startsWith("https://")) {
                        addImageView(imagepaths.get(i), null);
                    } else {
                        if (imagepaths.get(i).startsWith("/")) {
                            addImageView(imagepaths.get(i), "file://");
                        } else {
                            addImageView(imagepaths.get(i), prefix);
                        }
                    }
                } else {
                    addImageView(imagepaths.get(i), null);
                }

            }
            invalidate();
        }
    }

    /**
     * 添加模式下移除占位图片，展示模式下移除最后一张图片
     */
    public void deleteLastImageView() {
        // Needs at least two children and at most MAX_IMAGE_NUM, then removes the first child
        // flagged as a placeholder; mPathlist and index stay as they are because placeholders
        // never enter them.
        if (isAddMode) {
            if (gridLayout == null || gridLayout.getChildCount() <= 1 || gridLayout.getChildCount() > MAX_IMAGE_NUM)
                return;
            int index = -1;
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View view = gridLayout.getChildAt(i);
                if (view.getTag(PLACEHOLDER_TAG) instanceof Boolean) {
                    if ((Boolean) view.getTag(PLACEHOLDER_TAG)) {
                        index = i;
                        break;
                    }
                }

            }
            if (index >= 0) {
                gridLayout.removeViewAt(index);
            }
        } else {
            if (gridLayout == null || gridLayout.getChildCount() <= 0)
                return;
            // In display mode the last child is removed, together with its path and index.
            View lastView = gridLayout.getChildAt(gridLayout.getChildCount() - 1);
            gridLayout.removeViewAt(gridLayout.getChildCount() - 1);
            // Only URL images carry a non-negative tag, so removing the "+" cell or a resource
            // cell leaves the path list and index unchanged; this relies on the last URL image
            // matching the last path entry.
            if (lastView.getTag() instanceof Integer && (Integer) lastView.getTag() >= 0) {
                mPathlist.remove(mPathlist.size() - 1);
                index--;
            }
        }

    }

    @TargetApi(11)
    private void addGridView() {
        // The grid fills this view, with a bottom margin taken from the paddingbottom dimension.
        LayoutParams gridLayoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        gridLayoutParams.setMargins(
                0,
                0,
                0,
                getResources().getDimensionPixelOffset(
                        R.dimen.paddingbottom));
        gridLayout = new CustomGridLayout(context);

        gridLayout.setLayoutParams(gridLayoutParams);
        // Non-column mode with 4 columns and 20 px gaps, so the cell width is recomputed from the
        // available width on each measure pass.
        gridLayout.setColumnNum(4);
        gridLayout.setColumnSpace(20);
        gridLayout.setLineSpace(20);
        gridLayout.setColumnMode(false);

        addView(gridLayout);
    }

    /**
     * 获取路径列表
     *
     * @return 路径列表
     */
    public List<String> getPathList() {
        // The internal list itself is returned, so changes made by the caller are seen here.
        return mPathlist;
    }

    private void showText(int id) {
        Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * 清空所有的图片
     */
    public void clearImages() {
        // Does nothing if the grid was never created; the "+" cell is removed too and comes back
        // with the next add in add mode.
        if (gridLayout != null) {
            mPathlist.clear();
            index = 0;
            gridLayout.removeAllViews();
            gridLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds nothing to LinearLayout's own measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getTotalHeight() {

        // Based on the display width rather than this view's width: for 1080 px the cell is (1080
        // - 75) / 4 = 251. More than 4 children give 251 * 5 / 2 = 627, and otherwise the result
        // is 251 * 3 / 2 = 376.
        int width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int height = (width - 75) / 4;
        if (gridLayout.getChildCount() > 4) {//两行
            height = height * 5 / 2;
        } else {//一行
            height = height * 3 / 2;
        }
        return height;
    }

}
