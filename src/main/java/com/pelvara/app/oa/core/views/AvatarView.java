/*
 * Circular avatar image view that loads a user's picture through the Drawee library and opens that
 * user's contact detail screen when tapped. Each setContact overload records a user id and an
 * avatar URL, then calls setImage, which loads either a fixed resource URI or a small size variant
 * of the URL. The click listener set up in init reads the id at tap time, so a tap acts on
 * whichever setContact call ran last.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

public class AvatarView extends SimpleDraweeView {

    /**
     * Stays null until a setContact call, so tapping a view that was never bound shows a toast
     * instead of opening the detail screen.
     */
    private String mId;
    private String mAvatarUrl;
    private Context mContext;

    public AvatarView(Context context,
                      GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle,
                      int funWidth) {
        super(context, attrs, defStyle, funWidth);
        init(context);
    }


    /**
     * Every constructor runs this. The placeholder and failure images use the same drawable,
     * fit-centred, and the rounding parameters clip whatever is drawn to a circle.
     */
    private void init(Context context) {
        mContext = context;
        GenericDraweeHierarchy builder = getHierarchy();
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        Drawable placeholder = mContext.getResources().getDrawable(R.drawable.man100);
        builder.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FIT_CENTER);
        Drawable failure = mContext.getResources().getDrawable(R.drawable.man100);
        builder.setFailureImage(failure, ScalingUtils.ScaleType.FIT_CENTER);
        builder.setRoundingParams(RoundingParams.asCircle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mId == null || TextUtils.isEmpty(mId)) {
                    AppHelper.showToast("用户不存在~");
                    return;
                }
                UserContactDetailActivity.runActivity(mContext, mId);
            }
        });
    }

    /**
     * A null or empty URL loads a fixed resource URI rather than leaving the previous image in
     * place. Otherwise the URL is rewritten to its small size variant before loading.
     */
    private void setImage() {
        if (mAvatarUrl == null || TextUtils.isEmpty(mAvatarUrl)) {
            setImageURI(Uri.parse("res:///2130839187"));
        } else {
            setImageURI(ImageUtil.toSizeVariant(mAvatarUrl, ImageUtil.ImageType.IAMGAE_SMALL));
        }
    }

    public void setContact(@NonNull Contact contact) {
        if (contact != null) {
            mId = contact.getSId();
            mAvatarUrl = contact.getAvatar();
            setImage();
        }
    }

    public void setContact(@NonNull UserMeta contact) {
        mId = contact.id;
        mAvatarUrl = contact.avatar;
        setImage();
    }

    /**
     * The avatar comes from the contact store, looked up by the id converted to a long, rather
     * than from the caller.
     */
    public void setContact(@NonNull String userId) {
        if (userId != null) {
            mId = userId;
            Contact contact = ContactManager.getInstance().getContact(StringUtils.toLong(userId));
            mAvatarUrl = contact.getAvatar();
            setImage();
        }
    }

    public void setContact(long userId) {
        mId = String.valueOf(userId);
        Contact contact = ContactManager.getInstance().getContact(userId);
        mAvatarUrl = contact.getAvatar();
        setImage();
    }

    /**
     * Both getters return an empty string in place of null, so callers can compare the results
     * without a null check.
     */
    public String getContactId() {
        return mId == null ? "" : mId;
    }

    public String getContactAvatar() {
        return mAvatarUrl == null ? "" : mAvatarUrl;
    }
}
