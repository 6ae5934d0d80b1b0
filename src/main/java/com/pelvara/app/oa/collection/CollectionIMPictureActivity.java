/*
 * Shows a saved chat picture with its sender's avatar, name and date, and opens it in the
 * full-screen image viewer when tapped. onCreate finds the views, reads the CollectionModel from
 * the intent extra named by INTENT_EXTRA_FLAG_COLLECTION_MODEL and then binds it, since bindData
 * uses both. The picture is loaded through a Fresco controller whose listener sizes the view to
 * the screen width and the image's own aspect ratio once the final image arrives. Missing message
 * data falls back to a placeholder drawable for display, and previewPicture then does nothing.
 */
package com.pelvara.app.oa.collection;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.file.model.FileSource;

import java.util.ArrayList;

public class CollectionIMPictureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key under which callers pass the serialized CollectionModel; loadModel reads the same
     * key.
     */
    public static final String INTENT_EXTRA_FLAG_COLLECTION_MODEL = "collection_model";

    private CollectionModel collectionModel;

    private SimpleDraweeView avatarView;
    private TextView createrNameView;
    private TextView dateView;
    /**
     * Shows the collected picture. Its width and aspect ratio are set by the controller listener
     * in bindData, and taps on it open the preview.
     */
    private SimpleDraweeView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_im_picture_detail);
        initToolbar2();
        initView();
        loadModel();
        bindData();
    }

    /**
     * 查找控件
     */
    private void initView() {
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_collection_detail);
        createrNameView = (TextView) findViewById(R.id.createrName_collection_detail);
        dateView = (TextView) findViewById(R.id.date_collection_detail);
        pictureView = (SimpleDraweeView) findViewById(R.id.collection_picture);
        pictureView.setOnClickListener(this);

        setTitle("详情");
    }

    /**
     * 读取传入的收藏数据
     */
    private void loadModel() {
        Intent intent = getIntent();
        collectionModel = (CollectionModel) intent.getSerializableExtra(INTENT_EXTRA_FLAG_COLLECTION_MODEL);
    }

    private void bindData() {
        if (collectionModel != null) {

            if (collectionModel.createdByIdInfo != null) {
                avatarView.setImageURI(ImageUtil.getImageUrl(collectionModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                createrNameView.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.man100));
                createrNameView.setText("");
            }
            if (!TextUtils.isEmpty(collectionModel.createdAt))
                dateView.setText(DateUtils.formatSmartDateTime(collectionModel.createdAt));

            // 加载图片、根据图片宽高设控件宽高比例
            com.facebook.drawee.controller.BaseControllerListener controllerListener = new com.facebook.drawee.controller.BaseControllerListener() {

                // The listener uses the raw BaseControllerListener type, so these Object-typed
                // callbacks are the real overrides. Each casts the image info and hands it to the
                // ImageInfo overload below.
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                    onFinalImageSet(id, (ImageInfo) imageInfo, anim);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                    onIntermediateImageSet(id, (ImageInfo) imageInfo);
                }

                // Once the image has loaded, the view is stretched to the screen width minus its
                // side margins. Its height follows from the ratio getWidth()/getHeight(), so, for example, a
                // 400×200 image gives a ratio of 2.0.
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    if (imageInfo != null) {
                        // The cast requires the view's layout params to be margin params. The
                        // margins are subtracted so the picture fits between them: a 1080 px
                        // screen with 30 px on each side gives a width of 1020.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pictureView.getLayoutParams();
                        int widthScreen = (int) (AndroidUtils.getScreenWidth(CollectionIMPictureActivity.this)
                                - params.leftMargin - params.rightMargin);
                        // The float cast before dividing keeps fractions, so 300×200 gives 1.5
                        // rather than 1.
                        float ratio = (float)imageInfo.getWidth() / imageInfo.getHeight();
                        params.width = widthScreen;
                        pictureView.setAspectRatio(ratio);
                    }
                }

                // Intermediate images do not resize the view; only the final image does.
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            };

            // Placeholder drawable used whenever msgObject is null or has no URL, so the view
            // always receives a controller.
            String url = "res:///" + R.drawable.collection_picture_placeholder;
            if (collectionModel.msgObject != null && !TextUtils.isEmpty(collectionModel.msgObject.url)) {
                url = collectionModel.msgObject.url;
            }
            // Animated images start playing automatically once loaded, and the listener above
            // receives this controller's load callbacks.
            com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build();

            pictureView.setController(controller);
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_picture: // 图片预览
                previewPicture();
                break;
        }
    }

    private void previewPicture() {
        if (collectionModel != null && collectionModel.msgObject != null) {
            // msgObject gets the same null check that bindData applies, and an
            // empty URL skips the preview.
            String clickedUrl = collectionModel.msgObject.url;
            if (!TextUtils.isEmpty(clickedUrl)) {
                // The viewer gets a one-item list, opened at index 0 and tagged with the
                // collection file source.
                ArrayList<String> mCollectImages = new ArrayList<>();
                mCollectImages.add(clickedUrl);
                ScanImagesActivity.ActionForPreviewWithFileSource(this, mCollectImages, 0, FileSource.COLLECTION);
            }
        }
    }
}
