/*
 * Shows a saved text chat message with its sender's avatar, name and date. onCreate finds the
 * views, reads the CollectionModel from the "collection_model" intent extra and then binds it, so
 * binding sees both the views and the model. The message text goes into an emoticon-capable view
 * and is passed to LinkUtils.linkify. A missing model produces a toast instead.
 */
package com.pelvara.app.oa.collection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

public class CollectionIMTextActivity extends BaseActivity {

    private CollectionModel collectionModel;

    private SimpleDraweeView avatarView;
    private TextView createrNameView;
    private TextView dateView;
    /**
     * Emoticon-aware text view that holds the message body.
     */
    private EmoticonsTextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_imtext_detail);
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
        messageView = (EmoticonsTextView) findViewById(R.id.message_collection_detail);

        setTitle("详情");
    }

    /**
     * 读取传入的收藏数据
     */
    private void loadModel() {
        Intent intent = getIntent();
        collectionModel = (CollectionModel) intent.getSerializableExtra("collection_model");
    }

    private void bindData() {
        if (collectionModel != null) {

            // Without creator info, the header falls back to a bundled default avatar and an empty
            // name.
            if (collectionModel.createdByIdInfo != null) {
                avatarView.setImageURI(ImageUtil.getImageUrl(collectionModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                createrNameView.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.man100));
                createrNameView.setText("");
            }
            if (!TextUtils.isEmpty(collectionModel.createdAt))
                dateView.setText(DateUtils.formatSmartDateTime(collectionModel.createdAt));

            if (!TextUtils.isEmpty(collectionModel.msgObject.text)) {
                messageView.setText(collectionModel.msgObject.text);
                // Linkify runs after setText so it works on the text now shown. An empty message
                // skips both calls and leaves the layout's text in place.
                LinkUtils.linkify(messageView, this);
            }
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }
}
