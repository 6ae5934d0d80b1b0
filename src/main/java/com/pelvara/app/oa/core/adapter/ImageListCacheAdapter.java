/*
 * Loads images into Fresco SimpleDraweeView rows of a list adapter, choosing a placeholder and
 * scaling setup by whether the image is an avatar, a left or right item, or an action emotion.
 * Four hierarchy builders are made once in the constructor, and each load calls build() on one of
 * them to get a fresh hierarchy for the view. When a GIF first finishes loading, its first frame
 * is rendered to a bitmap and saved to a file, and the file path is stored in activity preferences
 * under the image URL. Later loads of that URL show the saved frame as a low-resolution preview
 * instead of attaching the listener. The listener also resizes square views of one fixed size to
 * follow the loaded image's aspect ratio.
 */
package com.pelvara.app.oa.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.animated.gif.GifFrame;
import com.facebook.animated.gif.GifImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.file.util.PhotoUtils;

/**
 * Subclasses supply the data and row views; LEFT and RIGHT are the values of the type argument
 * that pick between the left and right placeholders.
 */
public abstract class ImageListCacheAdapter<T> extends ArrayAdapter<T> {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    protected Activity mContext;
    private GenericDraweeHierarchyBuilder rightImageHierarchyBuilder;
    private GenericDraweeHierarchyBuilder leftImageHierarchyBuilder;
    private GenericDraweeHierarchyBuilder actionEmotionHierarchyBuilder;
    private GenericDraweeHierarchyBuilder mAvatarHierarchyBuilder;
    /**
     * Maps an image URL to the file path of its saved first GIF frame; an empty or missing value
     * means no preview has been saved yet.
     */
    private SharedPreferences mGifPreviewCache;

    /**
     * The builders are shared by all rows, so a placeholder set on one of them stays in effect for
     * every later build() until it is set again.
     */
    private void init(Activity context) {
        this.mContext = context;
        this.mGifPreviewCache = context.getPreferences(Context.MODE_MULTI_PROCESS);
        RoundingParams contentParams = new RoundingParams();

        leftImageHierarchyBuilder = new GenericDraweeHierarchyBuilder(this.mContext.getResources())
                .setPlaceholderImage(R.drawable.ic_loading_image_left, ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setRoundingParams(contentParams);

        rightImageHierarchyBuilder = new GenericDraweeHierarchyBuilder(this.mContext.getResources())
                .setPlaceholderImage(R.drawable.ic_loading_image_right, ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setRoundingParams(contentParams);
        // Avatars are clipped to a circle, while the other three builders share contentParams.
        RoundingParams avatarRP = new RoundingParams();
        avatarRP.setRoundAsCircle(true);

        mAvatarHierarchyBuilder = new GenericDraweeHierarchyBuilder(this.mContext.getResources())
                .setPlaceholderImage(R.drawable.man100, ScalingUtils.ScaleType.FIT_CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setRoundingParams(avatarRP);
        actionEmotionHierarchyBuilder = new GenericDraweeHierarchyBuilder(this.mContext.getResources())
                .setPlaceholderImage(R.drawable.emotion_load_error, ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).setRoundingParams(contentParams);
    }

    /**
     * The layout resource id -1 cannot be inflated by ArrayAdapter's default getView, so
     * subclasses need their own getView.
     */
    public ImageListCacheAdapter(Activity context) {
        super(context, -1);
        init(context);
    }

    /**
     * Passes an empty actionCode, so this overload never picks the avatar hierarchy and only the
     * type argument decides the placeholder.
     */
    public void getBitmap(String url, SimpleDraweeView iv, int type) {
        getBitmap(url, iv, "", type);
    }

    /**
     * A type value other than LEFT falls through to the right-side placeholder, so any unknown
     * value looks like RIGHT.
     */
    public void getBitmap(String url, SimpleDraweeView iv, String actionCode, int type) {
        if ("avatar".equals(actionCode)) {
            iv.setHierarchy(mAvatarHierarchyBuilder.build());
        } else {
            if (type == LEFT) {
                iv.setHierarchy(leftImageHierarchyBuilder.build());
            } else {
                iv.setHierarchy(rightImageHierarchyBuilder.build());
            }
        }
        // Decoding the preview frame lets animated images show a still frame before the animation
        // plays.
        ImageDecodeOptions imageDecodeOptions = new ImageDecodeOptionsBuilder()
                .setDecodePreviewFrame(true).build();
        // A null or empty URL gives a null request, so the view only shows the placeholder from
        // its hierarchy.
        ImageRequest imageRequest = TextUtils.isEmpty(url) ? null : ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true).setImageDecodeOptions(imageDecodeOptions).build();
        // Passing the old controller lets Fresco reuse the view's existing controller when a
        // recycled row is rebound.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setOldController(iv.getController()).setAutoPlayAnimations(true).setImageRequest(imageRequest);
        String ceChe = mGifPreviewCache.getString(url, "");
        // The listener, including the GIF save and the view resize, is attached only when no
        // preview path is cached, so on cached URLs neither step runs.
        if (TextUtils.isEmpty(ceChe)) {
            controller.setControllerListener(new com.facebook.drawee.controller.ControllerListener() {

                @Override
                public void onSubmit(String id, Object throwable) {

                }

                @Override
                public void onIntermediateImageSet(String id, Object throwable) {
                    handleIntermediateImage(id, (ImageInfo) throwable);
                }

                public void handleIntermediateImage(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo instanceof CloseableAnimatedImage) {//位gif，将第一帧的图片另存为预览图
                        final GifImage image = (GifImage) ((CloseableAnimatedImage) imageInfo).getImage();
                        if (image != null) {
                            // The bitmap is sized to the decoded image, frame 0 is drawn into it,
                            // and the frame is disposed once drawn; the path is stored only when
                            // saving returned a non-empty path, and the bitmap is recycled whether
                            // or not the save worked.
                            Bitmap fistFrame = Bitmap.createBitmap(imageInfo.getWidth(), imageInfo.getHeight(), Bitmap.Config.ARGB_8888);

                            GifFrame frame = image.getFrame(0);
                            frame.renderFrame(imageInfo.getWidth(), imageInfo.getHeight(), fistFrame);
                            frame.dispose();
                            String file = PhotoUtils.saveBitmapWithScan(fistFrame);
                            if (!TextUtils.isEmpty(file)) {
                                mGifPreviewCache.edit().putString(url, file).commit();
                            }
                            fistFrame.recycle();
                        }
                    }
                    // The cast needs the view's layout params to be MarginLayoutParams, which
                    // depends on its parent layout.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                    // Only views set to exactly 59dp square are resized; the longer side becomes
                    // 130dp and the shorter side keeps the ratio but is at least 60dp, for example
                    // 400x200 gives 130dp by 65dp, and 1000x100 gives 130dp by 13dp, raised to
                    // 60dp.
                    if (params.width == AndroidUtils.dipToPx(59) && params.height == AndroidUtils.dipToPx(59)) {
                        int width = imageInfo.getWidth();
                        int height = imageInfo.getHeight();
                        int small = AndroidUtils.dipToPx(60);
                        int w = 0;
                        int h = 0;
                        if (width >= height) {
                            w = AndroidUtils.dipToPx(130);//最大宽度130
                            h = w * height / width;
                            if (h < small) {
                                h = small;
                            }
                        } else {
                            h = AndroidUtils.dipToPx(130);
                            w = h * width / height;
                            if (w < small) {
                                w = small;
                            }
                        }
                        params.width = w;
                        params.height = h;
                        iv.requestLayout();
                    }
                }

                @Override
                public void onRelease(String id) {

                }
            });
        } else {
            // The saved frame file is loaded as the low-resolution request, so it shows while the
            // full image from the URL is still loading.
            controller.setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + ceChe)).build());
        }
        iv.setController(controller.build());
    }

    /**
     * Decodes the resource and scales it to exactly newWidth by newHeight pixels, for example
     * 48x48 to 240x240 with a scale of 5 on each axis; if decoding fails it falls back to the
     * emotion load-error drawable, and returns null only when that also fails.
     */
    private Drawable getLargeBitmap(float newWidth, float newHeight, int resId) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resId);
        if (bm == null) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.emotion_load_error);
        }
        if (bm == null) {
            return null;
        }
        // 得到新的图片
        int width = bm.getWidth();
        int height = bm.getHeight();

        /** 矩阵对图片进行管理,用于图片变换时候的操作 */
        Matrix matrix = new Matrix();

        /** 进行缩放 */
        matrix.postScale(newWidth / width, newHeight / height);
        Bitmap newbitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        //回收原图
        bm.recycle();
        return new BitmapDrawable(newbitmap);
    }

    /**
     * Sets the shared avatar builder's placeholder on every avatar call, which also changes what
     * the avatar branch of the four-argument overload shows afterwards; any other actionCode gets
     * the left placeholder.
     */
    public void getBitmap(String url, SimpleDraweeView iv, String actionCode) {
        if (TextUtils.equals("avatar_group", actionCode)) {
            mAvatarHierarchyBuilder.setPlaceholderImage(R.drawable.contacts_icon_group, ScalingUtils.ScaleType.FIT_CENTER);
            iv.setHierarchy(mAvatarHierarchyBuilder.build());
        } else if ("avatar".equals(actionCode)) {
            mAvatarHierarchyBuilder.setPlaceholderImage(R.drawable.man100, ScalingUtils.ScaleType.FIT_CENTER);
            iv.setHierarchy(mAvatarHierarchyBuilder.build());
        } else {
            iv.setHierarchy(leftImageHierarchyBuilder.build());
        }
        // Unlike the four-argument overload, this request has no preview-frame decode options and
        // never reads or writes the GIF preview cache.
        ImageRequest imageRequest = TextUtils.isEmpty(url) ? null : ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();

        iv.setController(Fresco.newDraweeControllerBuilder().setOldController(iv.getController()).setAutoPlayAnimations(true).setImageRequest(imageRequest).build());
    }

    /**
     * Shows the bundled drawable for the action code, scaled to 120dp square, as the placeholder
     * while the animated GIF from the action code's URL loads and plays.
     */
    public void getActionEmotionBitmap(String actionCode, SimpleDraweeView iv) {
        // getIdentifier returns 0 when no drawable named by the prefix plus actionCode exists in
        // that package, and getLargeBitmap then falls back to the load-error image.
        int resID = mContext.getResources().getIdentifier("hz_action_emotion" + actionCode, "drawable", AnimUtils.getPackageName("design"));
        actionEmotionHierarchyBuilder.setPlaceholderImage(getLargeBitmap(AndroidUtils.dipToPx(120), AndroidUtils.dipToPx(120), resID), ScalingUtils.ScaleType.CENTER);
        String url = ActionEmotion.getGifUrlFor(actionCode);
        iv.setHierarchy(actionEmotionHierarchyBuilder.build());
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
        // No old controller is passed here, so each call builds a new controller for the view.
        iv.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setImageRequest(imageRequest).build());
    }
}
