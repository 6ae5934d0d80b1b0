/*
 * Shows a vertical list of mail attachment rows, each inflated from one layout, in three kinds:
 * local files that upload as soon as they are added, remote attachments that can be removed while
 * editing, and remote attachments that can be downloaded and then opened. The counters
 * uploadingCnt and uploadingFailed follow local uploads and back isUploadFinished and
 * isAllUploadSucceed. The listener set through setUploadListener hears about uploads, failures and
 * deletions, if one is set. setFileDownloaded switches a downloaded row to an open action by
 * matching the DownloadFile kept in its tag.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.mail.activity.AttachDownloadActivity;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.app.oa.mail.attachment.AttachmentListener;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachLayout extends LinearLayout {

    LayoutInflater mInflater;
    AttachmentListener mListener;
    /**
     * Target folder for the DownloadFile objects built in addRemoteAttach.
     */
    private final String downloadDir = FileStorage.downloadDir;
    /**
     * Uploads started and not yet finished, failed or cancelled; isUploadFinished is true once it
     * reaches 0 or below.
     */
    int uploadingCnt = 0;
    /**
     * Failed uploads whose rows are still shown; removing a failed row lowers it, never below 0.
     */
    int uploadingFailed =0;


    public AttachLayout(Context context) {
        super(context);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(LinearLayout.VERTICAL);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setUploadListener(AttachmentListener listener) {
        mListener = listener;
    }

    /**
     * Adds the row and starts the upload at once. The delete icon's listener is replaced as the
     * upload moves on: while uploading it cancels and drops the row, after success it also deletes
     * the server copy, and after failure it only drops the row.
     */
    public void addLocalAttach(final File file) {
        final View v = mInflater.inflate(R.layout.mail_attach_layout,this,false);
        ImageView attachIcon = (ImageView)v.findViewById(R.id.iv_attach_type);
        TextView tvName = (TextView)v.findViewById(R.id.tv_attach_name);
        TextView tvSize = (TextView)v.findViewById(R.id.tv_attach_size);
        final ProgressBar loading = (ProgressBar)v.findViewById(R.id.pb_attach_downloading);
        final ImageView delIcon = (ImageView)v.findViewById(R.id.iv_attach_right);
        delIcon.setVisibility(View.VISIBLE);
        tvName.setText(file.getName());
        attachIcon.setImageResource(FileUtils.getFileIconRes(file.getName()));
        tvSize.setText(FileUtils.formatFileSize(file.length()));
        loading.setVisibility(View.VISIBLE);
        delIcon.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.log("--->>","cancel upload");
                        // The row is removed whether or not a listener is set; onFileDeleted is
                        // reported only when one is.
                        PelvaraRestClient.cancelRequests(file);
                        uploadingCnt--;
                        AttachLayout.this.removeView(v);
                        if (mListener == null) {
                            return;
                        }
                        mListener.onFileDeleted(file);
                    }
                }
        );
        uploadingCnt++;
        PelvaraRestClient.uploadFile(getContext(),file, MailUrlHelper.buildMailUrl("action/attach/attachments.do"), MailUrlHelper.getAuthParams(), file, new PelvaraRestClient.JsonCallback(){
            @Override
            public void onJsonObject(String url, JSONObject json) {
                super.onJsonObject(url, json);
                uploadingCnt--;
                loading.setVisibility(View.GONE);
                // The server's attachFileName and attachFileId go to onResult and are kept so the
                // uploaded copy can be deleted later.
                final String tempName = JsonUtils.getString(json,"attachFileName");
                final String tempId = JsonUtils.getString(json,"attachFileId");
                if (mListener != null) {
                    mListener.onResult(tempName, tempId);
                }
                delIcon.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AttachLayout.this.removeView(v);
                                delAttachFormNet(tempId,tempName);
                                if (mListener != null) {
                                    // Deleting an uploaded file reports its name, id and local
                                    // length through onProgress.
                                    mListener.onProgress(tempName,tempId,file.length());
                                }
                            }
                        }
                );
            }
         },new PelvaraRestClient.FailureCallback(){
            @Override
            public void onFailure(Context context, int statusCode, String response, String description) {
                // A cancelled upload never calls back, so the cancel handler lowers uploadingCnt itself.
                uploadingCnt--;
                uploadingFailed ++;
                if (mListener != null) {
                    // A failed upload is reported through onFileReady with the original file, and
                    // the row stays with a red failure label until removed.
                    mListener.onFileReady(file);
                }
                TextView loadingFailed = (TextView)v.findViewById(R.id.tv_attach_download);
                loading.setVisibility(View.GONE);
                loadingFailed.setText("上传失败");
                loadingFailed.setTextColor(Color.RED);
                delIcon.setOnClickListener(
                        new SafeClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                AttachLayout.this.removeView(v);
                                uploadingFailed--;
                                if (uploadingFailed < 0) {
                                    uploadingFailed = 0;
                                }
                            }
                        }
                );
            }
        });
        // getChildCount is read before addView, so every row except the first shows its divider
        // line.
        if (getChildCount() > 0) {
           View divider =  v.findViewById(R.id.divider_line);
           divider.setVisibility(View.VISIBLE);
        }
        AttachLayout.this.addView(v);
    }

    /**
     * In edit mode the row offers deletion of the server copy. Otherwise it offers a download, and
     * the url, name, size and the mail host's cookies are packed into a DownloadFile. That
     * DownloadFile is stored as the row's tag for setFileDownloaded.
     */
    public void addRemoteAttach(final String name, final String id, final long size, String url, boolean isEdit) {
        final View v = mInflater.inflate(R.layout.mail_attach_layout,this,false);
        ImageView attachIcon = (ImageView)v.findViewById(R.id.iv_attach_type);
        TextView tvName = (TextView)v.findViewById(R.id.tv_attach_name);
        TextView tvSize = (TextView)v.findViewById(R.id.tv_attach_size);
        tvName.setText(name);
        attachIcon.setImageResource(FileUtils.getFileIconRes(name));
        tvSize.setText(FileUtils.formatFileSize(size));
        TextView download = (TextView)v.findViewById(R.id.tv_attach_download);
        ImageView delIcon = (ImageView)v.findViewById(R.id.iv_attach_right);

        if (isEdit) {
            delIcon.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
            delIcon.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSingleClick(View vv) {
                            AttachLayout.this.removeView(v);
                            delAttachFormNet(id,name);
                            if (mListener != null)
                                mListener.onProgress(name,id,size);
                        }
                    }
            );
        } else {
            final DownloadFile file = new DownloadFile(url,name,downloadDir,size);
            HashMap<String,String> header = new HashMap<>();
            // Sends the cookies held for the mail host with the download request.
            header.put("Cookie", PelvaraRestClient.getCookies(MailUrlHelper.getMailHost()));
            file.setHeader(header);
            v.setTag(file);
            download.setText(R.string.mail_download);
            download.setOnClickListener(
                    new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            AttachDownloadActivity.actionStartForResult(getContext(),file,true);
                        }
                    }
            );
        }

        if (getChildCount() > 0) {
            View divider =  v.findViewById(R.id.divider_line);
            divider.setVisibility(View.VISIBLE);
        }
        AttachLayout.this.addView(v);

        Logger.log("--attach-->", "" + getChildCount());
    }

    /**
     * Adds the attachment id and name to the auth parameters and sends the delete request; the
     * result is ignored, and the removed row is not restored if the request fails.
     */
    public void delAttachFormNet(final String id, final String name) {
        Map<String, String> p = MailUrlHelper.getAuthParams();
        p.put("attachFileId", id);
        p.put("attachFileName", name);

        PelvaraRestClient.getWithResultCallback(getContext(), MailUrlHelper.buildMailUrl("action/attach/delAttachment.do"), p, new RetryCallback(){

            @Override
            public void handleResult(String op, JSONObject json, JSONArray array, String message_crypted) {

            }
        });
    }

   /**
    * Removes the rows only; uploadingCnt and uploadingFailed keep their values.
    */
   public void clearAttach() {
       AttachLayout.this.removeAllViews();
   }

    public boolean isUploadFinished() {
        return uploadingCnt <= 0 ? true : false;
    }

    public boolean isAllUploadSucceed() {
        return uploadingFailed <=0 ? true : false;
    }

    /**
     * Only rows tagged with a DownloadFile, that is non-edit remote rows, are checked. A row whose
     * path equals filePath hides its download label, shows the open icon and opens the file when
     * the whole row is tapped.
     */
    public void setFileDownloaded(String filePath){
        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getTag() == null
                    || !(view.getTag() instanceof DownloadFile)) {
                continue;
            }

            final DownloadFile downloadFile = (DownloadFile) view.getTag();
            if (filePath.equals(downloadFile.getPath())) {
                //如果附件已经下载，则显示打开按钮
                view.findViewById(R.id.tv_attach_download).setVisibility(INVISIBLE);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_attach_right);
                iv.setImageResource(R.drawable.mail_icon_open);
                iv.setVisibility(View.VISIBLE);
                view.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        AttachDownloadActivity.actionStartForResult(getContext(), downloadFile, false);
                    }
                });
            }
        }
    }

}
