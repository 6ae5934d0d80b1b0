/*
 * Shows a link preview card: it inflates its layout once, keeps references to the title, summary,
 * thumbnail and source row, and setData fills them from strings. An empty title hides the title
 * view, and a non-empty digest is shown in place of content. The thumbnail and source icon are set
 * only when their URLs are non-empty. The source row and its separator line appear together only
 * when fromUrl is non-empty.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class UrlCardView extends LinearLayout {
    private TextView webTitle;
    private TextView webContent;
    private SimpleDraweeView webImg;
    private TextView webFromText;
    private SimpleDraweeView webFromIcon;
    private LinearLayout webFrom;
    private View line;

    public UrlCardView(Context context) {
        super(context);
        init();
    }

    public UrlCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UrlCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.url_card_view, this, true);
        webTitle = (TextView) findViewById(R.id.webTitle);
        webContent = (TextView) findViewById(R.id.webContent);
        webFromText = (TextView) findViewById(R.id.webFromText);
        webImg = (SimpleDraweeView) findViewById(R.id.webImg);
        webFromIcon = (SimpleDraweeView) findViewById(R.id.webFromIcon);
        webFrom = (LinearLayout) findViewById(R.id.webFrom);
        line = findViewById(R.id.title_bar_line);
    }

    public void setData(String title, String content, String miniImgUrl, String fromIconUrl, String fromUrl, String digest) {
        if (TextUtils.isEmpty(title)) {
            webTitle.setVisibility(GONE);
        } else {
            webTitle.setVisibility(VISIBLE);
            webTitle.setText(title);
        }
        // The digest takes priority, and content is used only when the digest is empty.
        if (TextUtils.isEmpty(digest)) {
            webContent.setText(content);
        } else {
            webContent.setText(digest);
        }

        // With an empty URL the image view keeps what it showed before, which matters if the card
        // is filled again.
        if (!TextUtils.isEmpty(miniImgUrl)) {
            webImg.setImageURI(miniImgUrl);
        }

        // The separator line is hidden along with the source row so no stray divider remains.
        if (TextUtils.isEmpty(fromUrl)) {
            webFrom.setVisibility(GONE);
            line.setVisibility(GONE);
        } else {
            webFrom.setVisibility(VISIBLE);
            line.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(fromIconUrl)) {
                webFromIcon.setImageURI(fromIconUrl);
            }
            webFromText.setText(fromUrl);
        }
    }
}
