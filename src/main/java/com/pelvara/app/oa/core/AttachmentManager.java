/*
 * Holds the attachment state of an editor screen and drives the pickers that fill it: files,
 * camera and album images, @-mentioned contacts and votes. Pickers are started from the host
 * activity, which must forward its onActivityResult and onRequestPermissionsResult calls here.
 * Each result is folded into the shared AttachmentContainer or VoteView and then reported to the
 * OnAttachChangeListener. A bitmask of flags decides which select methods act at all. The
 * constructor registers with EventBus, so unregister must be called when the screen goes away, and
 * votes posted on the bus arrive through onEventMainThread.
 */
package com.pelvara.app.oa.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.activity.AttachmentChooseActivity;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.webactivity.VoteWebActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.util.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.fileexplorer.FileExplorerLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.json.JSONObject;

public class AttachmentManager {

    private static final String TAG = AttachmentManager.class.getName();
    //照相获取的图片文件路径
    protected String pendingImagePath;
    //是否录制视频 false - 拍照
    protected boolean recordVideo;
    /**
     * Host activity, used for strings, dialogs and permission requests, and for starting pickers
     * so their results come back to it.
     */
    protected Activity activity;
    /**
     * Shared with AttachmentUploader, which reads it through getAttachmentContainer. The image
     * branches of onActivityResult work on its files list, and the file branches work on its
     * pending-files list.
     */
    protected AttachmentContainer attachments;
    /**  @用户id */
    protected ArrayList<Long> selectedUserIds = new ArrayList<>();
    /**  @用户名称 */
    protected LongSparseArray<String> userNames = new LongSparseArray<>();
    /**  @ 联系人param */
    protected ContactBookParam contactParam;
    /**
     * Made editable in the constructor; createView builds its view and getVotes reads its current
     * votes.
     */
    protected VoteView voteView = new VoteView();

    /**
     * Optional; every notification below is skipped while it is null.
     */
    protected OnAttachChangeListener listener;
    /**
     * Given the whole new mask after each addFlags call.
     */
    protected OnFlagsChangeListener flagsListener;
    /**
     * multiSelect is only stored and returned here. pickTitleMode, true by default, makes
     * showPickDialog offer both camera and album instead of the titled camera-only dialog.
     */
    protected boolean multiSelect, pickTitleMode = true;
    /**
     * When true, selectAtUsers passes the id from ContactManager.getOrganizationIdLong() to the
     * contact book as an excluded id.
     */
    protected boolean excludeSelf;
    /**
     * Bitmask tested by hasFlag before each select method acts; it starts at 3, and addFlags can
     * only set more bits.
     */
    protected int flags = 3;

    /**
     * Registering here pairs with unregister, because EventBus keeps a reference to this object,
     * and through it to the activity, until then.
     */
    public AttachmentManager(Activity activity) {
        this.activity = activity;
        this.attachments = new AttachmentContainer(this.activity, true);
        EventBus.getDefault().register(this);
        voteView.setEditable(true);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void setListener(OnAttachChangeListener listener) {
        this.listener = listener;
    }

    public void setFlagsListener(OnFlagsChangeListener flagsListener) {
        this.flagsListener = flagsListener;
    }

    public void setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
    }

    public boolean isExcludeSelf() {
        return excludeSelf;
    }

    /**
     * ORs the bits in and notifies flagsListener with the full mask even when nothing changed; for
     * example, flags 3 with flag 4 gives 7.
     */
    public void addFlags(int flag) {
        this.flags |= flag;
        if (flagsListener != null) flagsListener.onFlagsChanged(this.flags);
    }

    /**
     * Replaces the container's files list and redraws it.
     */
    public void setFiles(List<CommonFileModel> files) {
        attachments.setFiles(files);
        attachments.refresh();
    }

    public List<CommonFileModel> getFiles() {
        return attachments.getFiles();
    }

    public List<CommonFileModel> getPictures() {
        return attachments.getUploadedFiles();
    }

    public List<String> getImagePaths() {
        return attachments.getFileUris();
    }

    /**
     * Replaces the container's pending-files list with the given list and redraws it.
     */
    public void removeFiles(List<CommonFileModel> files) {
        this.attachments.setPendingFiles(files);
        this.attachments.refresh();
    }

    public List<CommonFileModel> getLocalFiles() {
        return attachments.getLocalPendingFiles();
    }

    public List<CommonFileModel> getNetworkFiles() {
        return attachments.getPendingFiles();
    }

    public void addVote(VoteModel voteModel) {
        voteView.setVote(voteModel);
    }

    public void setVotes(List<VoteModel> votes) {
        voteView.addVotes(votes);
    }

    public List<VoteModel> getVotes() {
        return voteView.getVotes();
    }

    /**
     * Each id is looked up with Contact.fromId and kept only if the contact is valid. A kept id is
     * appended with no duplicate check, and its name is stored as the notify prefix plus the full
     * name, which is the text removeUnmatchedUsers later searches for. A null list is ignored.
     */
    public void addUsers(List<Long> users) {
        if (users == null) {
            return;
        }
        for (int index = 0; index < users.size(); index++) {
            Contact contact = Contact.fromId(users.get(index));
            if (Contact.isValidContact(contact)) {
                selectedUserIds.add(users.get(index));
                userNames.put(users.get(index), this.activity.getString(R.string.notify_prefix) + contact.getFullName());
            }
        }

    }

    /**
     * 移除内容中已不再出现其名称的@用户id
     * @param content 目前编辑中的内容
     */
    public void removeUnmatchedUsers(String content) {
        // Each remembered name is checked against content, and its id leaves selectedUserIds once
        // the name text no longer appears. userNames itself is left untouched. A null content
        // throws NullPointerException as soon as userNames has an entry.
        int size = userNames.size();
        for (int index = size - 1; index >= 0; index--) {
            if (!content.contains(userNames.valueAt(index)) && selectedUserIds.contains(userNames.keyAt(index))) {
                // Boxing with Long.valueOf selects ArrayList.remove(Object), which removes only
                // the first element equal to the id, so an id added twice needs two passes.
                selectedUserIds.remove(Long.valueOf(userNames.keyAt(index)));
            }
        }
    }

    /**
     * Builds insertable text of prefix, full name and blank string per contact, so two contacts
     * give "prefix+A blank prefix+B blank". Ids are not added to selectedUserIds here.
     */
    public String buildUserNames(List<Contact> selected) {
        StringBuilder str = new StringBuilder();
        for (int index = 0; index < selected.size(); index++) {
            str.append(this.activity.getString(R.string.notify_prefix));
            str.append(selected.get(index).getFullName());
            str.append(this.activity.getString(R.string.blank));
            // The name is stored only when the id is new, so an earlier entry for the same id
            // keeps its text.
            if (userNames.indexOfKey(selected.get(index).getId()) < 0) {
                userNames.put(selected.get(index).getId(), this.activity.getString(R.string.notify_prefix) + selected.get(index).getFullName());
            }
        }
        return str.toString();
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public List<Long> getSelectedUserIds() {
        return selectedUserIds;
    }

    public AttachmentContainer getAttachmentContainer() {
        return attachments;
    }

    public View createView(ViewGroup group) {
        return voteView.createView(group);
    }

    public View getAttachmentView() {
        return attachments.getLayout();
    }

    public void selectFiles() {
        //选择文件
        if (hasFlag(AttachmentChooseActivity.ATTACHMENT_FILE)) {
            showFileSourceDialog();
        }
    }

    public void selectImages() {
        //选择图片
        if (hasFlag(AttachmentChooseActivity.ATTACHMENT_IMAGE)) {
            showPickDialog();
        }
    }

    public void selectAtUsers() {
        //@联系人
        if (hasFlag(AttachmentChooseActivity.ATTACHMENT_AT)) {
            // The callback runs when the contact book returns. It appends the ids of valid
            // contacts without a duplicate check, and the listener receives the full list,
            // including contacts that failed isValidContact.
            ContactBookParam param = ContactBookParam.buildMultiSelectParam(this.activity.getResources().getString(R.string.select_at), null, new ContactBookParam.SelectCallback() {
                @Override
                public boolean onSelect(List<Long> value, int type) {
                    ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(value);
                    for (Contact contact : contacts) {
                        if (Contact.isValidContact(contact)) {
                            selectedUserIds.add(contact.getId());
                        }
                    }
                    if (listener != null) {
                        listener.onAtUsers(contacts);
                    }
                    return true;
                }
            });
            // When set, contactParam's parent id and source items are copied into the new param.
            if (contactParam != null) {
                param.parentId = contactParam.parentId;
                param.sourceItems = contactParam.sourceItems;
            }
            if (excludeSelf) {
                param.excludeIds = new ArrayList<>();
                param.excludeIds.add(ContactManager.getOrganizationIdLong());
            }
            ContactBookActivity.runActivity(this.activity, param);
        }
    }

    public void selectVote() {
        //选择投票
        if (hasFlag(AttachmentChooseActivity.ATTACHMENT_VOTE)) {
            Account account = Account.getInstance();
            // Without vote upgrade support, the vote list opens as a web page whose query carries
            // the user id and access token, and no result is awaited. Otherwise a view intent is
            // started for result and answered in onActivityResult under REQUEST_CODE_VOTE.
            if (!SettingsStore.getInstance().canVoteUpgrade()) {
                String url = Account.getInstance().getSslHttpUrl() + "web-static/voting/mobile/votingList.html?type=1&id=" + account.getUserId() + "&at=" + account.getAccessToken() + "&enabled=0";
                VoteWebActivity.loadHtml(this.activity, activity.getString(R.string.add_vote), url);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qywzk://questionnaire/select"));
            this.activity.startActivityForResult(intent, AttachmentChooseActivity.REQUEST_CODE_VOTE);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * True only when every bit of show is set; for example, with flags 3, show 1 gives 3&1 = 1 and
     * passes, while show 4 gives 0 and fails.
     */
    public boolean hasFlag(int show) {
        return (this.flags & show) == show;
    }


    /**
     * Dispatches on request code, and each branch updates the container or vote view and then
     * fires the matching listener call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 文件选择器返回
        if (1002 == resultCode
              && requestCode == 1001) {
            // This branch is tested before RESULT_OK, so it runs on result code 1002 with request
            // 1001 alone. A null intent is ignored, and the container is not redrawn here.
            if (intent != null) {
                List<CommonFileModel> files = FileExplorerLauncher.getFilesFromIntent(intent);
                attachments.setPendingFiles(files);
                if (this.listener != null) {
                    this.listener.onFilesChange();
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Every branch below runs inside this try, so a null intent, missing extra or
            // malformed vote JSON ends in a logged exception rather than a crash. Any state
            // changed before the throw is kept.
            try {
                // 拍照(1)或录像(4)
                if (1 == requestCode
                        || requestCode == 4) {
                    // A video result carries its path in the intent data, while a photo relies on
                    // the path that openCamera stored in pendingImagePath before launching the
                    // camera.
                    if (requestCode == 4) {
                        pendingImagePath = intent.getData().getPath();
                    }
                    // An empty path skips the add, but the listener is still told that images
                    // changed.
                    if (!TextUtils.isEmpty(pendingImagePath)) {
                        attachments.addCameraFile(pendingImagePath);
                        this.attachments.refresh();
                    }
                    if (this.listener != null) {
                        this.listener.onImagesChange();
                    }
                    // Both paths are cleared after use, so the next photo result depends on a
                    // fresh openCamera call.
                    pendingImagePath = null;
                    PhotoUtils.lastCapturedPath = null;
                } else if (2 == requestCode) {
                    // 相册单选
                    if (!TextUtils.isEmpty(intent.getStringExtra("path"))) {
                        pendingImagePath = intent.getStringExtra("path");
                        // The picked path is replaced by whatever PhotoUtils.compressImageFile
                        // returns before it is added.
                        pendingImagePath = PhotoUtils.compressImageFile(pendingImagePath);
                        attachments.addFilePath(pendingImagePath);
                        this.attachments.refresh();
                        if (this.listener != null) {
                            this.listener.onImagesChange();
                        }
                        pendingImagePath = null;
                    }
                } else if (2001 == requestCode) {
                    // 图片预览后返回剩余图片
                    List<String> pathsAfterDelete = intent.getStringArrayListExtra("images_after_delte");
                    if (ListUtils.isListEmpty(pathsAfterDelete)) {
                        attachments.setFiles(Collections.EMPTY_LIST);
                    }else{
                        // Existing files keep their current order, and each is kept only if its
                        // url equals some returned path converted with FileUtils.toFileUri.
                        List<CommonFileModel> existFiles = attachments.getFiles();
                        ArrayList<CommonFileModel> imagesAfterDelete = new ArrayList<>();
                        for (CommonFileModel commonFileModel : existFiles) {
                            for (String currentPath : pathsAfterDelete) {
                                if (TextUtils.equals(FileUtils.toFileUri(currentPath), commonFileModel.url)) {
                                    imagesAfterDelete.add(commonFileModel);
                                    // A matched path is removed so it cannot match a second file
                                    // with the same url; for example, two files sharing one url
                                    // with one returned path keep only the first. The break right
                                    // after keeps the for-each iterator from being used once the
                                    // list has changed.
                                    pathsAfterDelete.remove(currentPath);
                                    break;
                                }
                            }
                        }
                        attachments.setFiles(imagesAfterDelete);
                    }
                    // The compression level changes only when the preview sent this extra: true
                    // selects ORIGIN, false selects MEDIUM.
                    if(intent.hasExtra("_intent_origin_btn_show")){
                        boolean isFullSize = intent.getBooleanExtra("_intent_origin_btn_show",false);
                        this.attachments.setCompressLevel(isFullSize ? AttachmentContainer.CompressLevel.ORIGIN : AttachmentContainer.CompressLevel.MEDIUM);
                    }
                    attachments.refresh();
                    if (this.listener != null) {
                        this.listener.onImagesChange();
                    }
                } else if (3 == requestCode) {
                    // 图片多选
                    ArrayList<String> pathList = intent.getStringArrayListExtra("pathList");
                    // A null or empty list does nothing, not even a listener call.
                    if (pathList != null && pathList.size() > 0) {
                        attachments.addFilePaths(pathList);
                        this.attachments.refresh();
                        if (listener != null) {
                            listener.onImagesChange();
                        }
                    }
                } else if (208 == requestCode) {
                    // 已勾选的文件列表
                    ArrayList<CommonFileModel> files = (ArrayList<CommonFileModel>) intent.getSerializableExtra("on_result_checked_file_list");
                    // The checked list replaces the pending files, and unlike the image branches
                    // there is no refresh here.
                    if (files != null) {
                        attachments.setPendingFiles(files);
                        if (this.listener != null) {
                            this.listener.onFilesChange();
                        }
                    }
                } else if (requestCode == AttachmentChooseActivity.REQUEST_CODE_VOTE) {
                    // 选择投票返回
                    String result = intent.getStringExtra("result_data");
                    // Null or non-JSON result_data throws and is caught below. The id and title
                    // are read through JsonUtils2, and the vote then takes the same path as one
                    // posted on EventBus.
                    JSONObject object = new JSONObject(result);
                    VoteModel voteModel = new VoteModel(JsonUtils2.getString(object, "id"), JsonUtils2.getString(object, "title"));
                    onEventMainThread(voteModel);
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * The activity must forward its permission callback here, since the requests raised by
     * showPickDialog and requestCameraPermission land in this method. Grant is judged by
     * grantResults[0] alone.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 读取相册权限
        if (requestCode == AttachmentChooseActivity.PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // This is the same album launch as in showPickDialog and passes the count of
                    // files already in the container.
                    PhotoUtils.startAlbumWithCount(this.activity, attachments.getFiles().size());
                } catch (SecurityException ex) {
                    AppHelper.showToast("无法访问图库");
                    Logger.error(TAG, "cannot get access to album", ex);
                }
            } else {
                AppHelper.showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == AttachmentChooseActivity.PERMISSION_CAMERA) {
            // 相机权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera request asks for two permissions, but only the first result is
                // checked before opening the camera.
                openCamera();
            } else {
                AppHelper.showToast("权限被禁止，无法拍照");
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each VoteModel posted while registered, and
     * onActivityResult also calls it directly. The listener hears of the change before voteView
     * shows the vote.
     */
    public void onEventMainThread(VoteModel voteModel) {
        if (listener != null) {
            listener.onVoteChange();
        }
        voteView.setVote(voteModel);
    }

    /**
     * Item 0 opens the local file explorer and item 1 the net disk chooser. Both receive the
     * current pending files and the value 8.
     */
    private void showFileSourceDialog() {
        CharSequence[] listItems = {activity.getString(R.string.file_select_fromlocal),
                activity.getString(R.string.file_select_fromnetdisk)};
        new MaterialDialog.Builder(activity)
                .items(listItems)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                        if (i == 0) { //本地文件
                            FileExplorerLauncher
                                    .launchWithFiles(activity, attachments.getPendingFiles(), 8);
                        } else if(i==1){
                            NetDiskNavigator
                                    .getInstance()
                                    .chooseFiles(activity, attachments.getPendingFiles(), 8);
                        }
                    }
                })
                .build().show();
    }

    private void showPickDialog() {
        MaterialDialog.ListCallback callback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                switch (i) {
                    case 0: {
                        requestCameraPermission();
                        break;
                    }
                    case 1: {
                        // The album needs READ_EXTERNAL_STORAGE. Without it, a request goes out
                        // with PERMISSION_STORGE, and the album opens from
                        // onRequestPermissionsResult once that permission is granted.
                        if (AndroidUtils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            PhotoUtils.startAlbumWithCount(activity, attachments.getFiles().size());
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    AttachmentChooseActivity.PERMISSION_STORGE);
                        }
                        break;
                    }
                }
            }
        };

        MaterialDialog.Builder builder;
        if (pickTitleMode) {
            builder = new MaterialDialog.Builder(activity)
                    .items(new CharSequence[]{activity.getString(R.string.pick_camera), activity.getString(R.string.pick_picture)})
                    .itemsCallback(callback);
        } else {
            builder = new MaterialDialog.Builder(activity)
                    .title(R.string.pick_title)
                    .items(new CharSequence[]{activity.getString(R.string.pick_camera)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
                            if (i == 0) {
                                requestCameraPermission();
                            }
                        }
                    });
        }
        builder.build().show();
    }

    private void requestCameraPermission() {
        // The camera opens only when both CAMERA and WRITE_EXTERNAL_STORAGE are held; otherwise
        // both are requested together under PERMISSION_CAMERA.
        if (AndroidUtils.checkPermission(activity, Manifest.permission.CAMERA)
                && AndroidUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, AttachmentChooseActivity.PERMISSION_CAMERA);
        }
    }

    private void openCamera() {
        try {
            // recordVideo selects video capture, whose path returns in the result intent. A
            // photo's path is chosen here instead.
            if (recordVideo) {
                PhotoUtils.openCamera(activity);
            } else {
                // The returned path is held until the request code 1 result adds it in
                // onActivityResult.
                pendingImagePath = PhotoUtils.takePhoto(activity);
            }
        } catch (SecurityException ex) {
            AppHelper.showToast("打开相机失败，请检查示例办公是否有访问相机和写入存储空间的权限");
            Logger.log(this.getClass(), "cannot open camera, please check your CAMERA permission", ex);
        }
    }

    public interface OnFlagsChangeListener {
        void onFlagsChanged(int flags);
    }

    /**
     * Fired after the container or vote view changes; onAtUsers gets every contact returned by the
     * contact book.
     */
    public interface OnAttachChangeListener {
        void onImagesChange();

        void onFilesChange();

        void onVoteChange();

        void onAtUsers(List<Contact> selected);
    }
}
