/*
 * Shows a dialog that slides in from the right at four fifths of the screen width, listing mail
 * accounts as header rows above the current account's folders. refreshContent rebuilds the account
 * rows from SettingsStore, wires the folder list on its first run, then calls loadFolders.
 * loadFolders fetches folders from the server and caches the raw response; on failure,
 * onFoldersLoadFailed reads that cache through loadCachedFolders. Choosing a folder posts the
 * EmailFolder on EventBus, and choosing another account calls changeEmail on the hosting
 * EmailListActivity. MailMovePopup overrides getLayoutId, refreshContent, refreshAdapter and
 * onFoldersLoadFailed to reuse the loading path.
 */
package com.pelvara.app.oa.mail.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.AddAccountActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.activity.MailSettingActivity;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailFolderDialog extends Dialog {
    /**
     * onCreate casts this to Activity, and account clicks cast it to EmailListActivity.
     */
    public Context context;
    /**
     * Backs FolderAdapter. loadFolders refills this list in place, while loadCachedFolders
     * replaces the reference; the adapter reads the field on every call, so it sees both.
     */
    public List<EmailFolder> folders = new ArrayList<EmailFolder>();
    public Window window;
    private LinearLayout headerLayout, bottomBar;
    private ListView folderList;
    /**
     * Not read in this class; MailMovePopup uses it to report the chosen folder id.
     */
    public OnFolderSelectListener listener;

    public MailFolderDialog(Context context) {
        super(context, R.style.myalertdialog);
        this.context = context;
        window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.AnimationSlideLeftRight);
    }

    /**
     * Per-account entries with username and inboxNewCnt, used only for the unread badges on
     * account rows.
     */
    private JSONArray accounts;

    /**
     * Refreshing here rebuilds every header row and also triggers a new folder request.
     */
    public void setAccounts(JSONArray accounts) {
        this.accounts = accounts;
        refreshContent();
    }

    /**
     * Scans the entries in order and returns inboxNewCnt of the first username that matches
     * ignoring case. It returns 0 when nothing matches or when either input is null.
     */
    private int getUnreadCount(String userName) {
        int result = 0;
        if (accounts == null || userName == null) return result;
        for (int i = 0; i < accounts.length(); i++) {
            String curUserName = JsonUtils2.getString(accounts, i + "/username");
            if (curUserName.compareToIgnoreCase(userName) == 0) {
                result = JsonUtils2.getInt(accounts, i + "/inboxNewCnt");
                break;
            }
        }

        return result;
    }

    public int getLayoutId() {
        return R.layout.mail_folder_layout;
    }

    /**
     * setContentView must precede refreshContent, which looks up views in that layout. The width
     * is four fifths of the display, for example 1080 * 4 / 5 = 864 pixels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        refreshContent();
        if (window != null) {
            window.setLayout((((Activity) context).getWindowManager().getDefaultDisplay().getWidth()) * 4 / 5, ViewGroup.LayoutParams
                    .MATCH_PARENT);
        }
    }

    /**
     * Does nothing when header_layout is not found. The view lookups, listeners and adapter are
     * set up once and then cached, while the account rows are removed and re-added on every call.
     */
    public void refreshContent() {
        boolean bIsExchangeEmailOpen = false;
        if (headerLayout == null) {
            headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        }
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            String userName;
            if (bottomBar == null) {
                bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
                bottomBar.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dismiss();
                        Intent intent = new Intent(context, MailSettingActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
            // With no stored account list, a single row is built from the stored mail_user and
            // user_identity, and group_id decides the exchange flag.
            String userAccounts = SettingsStore.getInstance().getString("com.weibangong.mail.user_accounts");
            if (userAccounts == null || "".equals(userAccounts)) {
                String identity = SettingsStore.getInstance().getString("com.weibangong.mail.user_identity");
                userName = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
                addAccountHeader(headerLayout, userName, identity, false);
                bIsExchangeEmailOpen = "2".equals(SettingsStore.getInstance().getString(
                        "com.weibangong.mail.group_id"));
            } else {
                // getString throws on a missing key, so a bad entry stops the loop and keeps the
                // rows added so far. The add row below is still appended when no parsed entry had
                // groupid "2".
                try {
                    JSONArray accountsArray = JsonUtils.parseJSONArray(userAccounts);
                    if (accountsArray != null && accountsArray.length() > 0) {
                        for (int i = 0; i < accountsArray.length(); i++) {
                            userName = accountsArray.getJSONObject(i).getString("username");
                            String mId = accountsArray.getJSONObject(i).getString("groupid");
                            String identity = accountsArray.getJSONObject(i).getString("userIdentity");
                            addAccountHeader(headerLayout, userName, identity, false);
                            if ("2".equals(mId)) {
                                bIsExchangeEmailOpen = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //exchange邮箱都未开启――添加一个添加公司邮箱条目
            if (!bIsExchangeEmailOpen) {
                addAccountHeader(headerLayout, context.getString(R.string.mail_add_other_email_txt), "", true);
            }

            if (folderList == null) {
                folderList = (ListView) findViewById(R.id.mListView);
                folderAdapter = new FolderAdapter();
                // A null item is ignored; otherwise the folder goes to EventBus subscribers before
                // the dialog closes.
                folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EmailFolder emailFolder = (EmailFolder) parent.getItemAtPosition(position);
                        if (emailFolder != null) {
                            EventBus.getDefault().post(emailFolder);
                            dismiss();
                        }
                    }
                });
                folderList.setAdapter(folderAdapter);
            }

            // Runs on every refresh, so every rebuild issues a network request.
            loadFolders();
        }
    }

    /**
     * The row of the currently stored mail_user shows the selected mark and no badge. Other rows
     * show their unread count, hidden at 0 and capped as text, so 150 shows "99+" and 99 shows
     * "99". The add row is recognised on click only by its display text.
     */
    private View addAccountHeader(ViewGroup layout, String userName, String identity, boolean isAdd) {
        View accountHeader = LayoutInflater.from(context).inflate(R.layout.mail_folder_header_layout, layout,
                false);
        ImageView mIv = (ImageView) accountHeader.findViewById(R.id.add_img);
        TextView mTv = (TextView) accountHeader.findViewById(R.id.new_mail_cnt);
        ImageView userSelectedImg = (ImageView) accountHeader.findViewById(R.id.userSelectedImg);
        // Exact, case-sensitive comparison, unlike the case-insensitive match in getUnreadCount.
        if (userName.equals(SettingsStore.getInstance().getString("com.weibangong.mail.mail_user"))) {
            userSelectedImg.setVisibility(View.VISIBLE);
            mTv.setVisibility(View.GONE);
        } else {
            userSelectedImg.setVisibility(View.GONE);
            int nMailCnt = getUnreadCount(userName);
            if (nMailCnt == 0) {
                mTv.setVisibility(View.GONE);
            } else {
                mTv.setVisibility(View.VISIBLE);
                mTv.setText(nMailCnt > 99 ? ("99+") : (String.valueOf(nMailCnt)));
            }
        }
        TextView emailAddress = (TextView) accountHeader.findViewById(R.id.user_email);
        emailAddress.setText(userName);

        if (isAdd) {
            mIv.setVisibility(View.VISIBLE);
            emailAddress.setTextColor(context.getResources().getColor(R.color.mail_blue));
        } else {
            mIv.setVisibility(View.GONE);
        }
        // The tag is "user::identity". Splitting it with limit -1 keeps a trailing empty identity,
        // so the add row's "text::" still yields two elements.
        accountHeader.setTag(userName + "::" + identity);
        accountHeader.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Any exception, such as a context that is not an EmailListActivity, is swallowed,
                // and the dialog is dismissed on both paths.
                try {
                    String userData = (String) view.getTag();
                    String[] userDatas = userData.split("::", -1);
                    if (context.getString(R.string.mail_add_other_email_txt).equals(userDatas[0])) {
                        // 切换到公司邮箱设置界面.
                        AddAccountActivity.startActivity(context, false);
                    } else {
                        String curUserName = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
                        // Clicking the current account only closes the dialog.
                        if (!curUserName.equals(userDatas[0])) {
                            ((EmailListActivity) context).changeEmail(userDatas[0], userDatas[1]);
                        }
                    }
                } catch (Exception e) {
                    dismiss();
                }
                dismiss();
            }
        });
        layout.addView(accountHeader);
        return accountHeader;
    }

    /**
     * Reads the outer folders field on every call instead of keeping its own copy.
     */
    class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the view tag. Folder ids 4, 9 and 10 show their total count
         * in grey, and all other ids show their unread count in blue. A null folder leaves a
         * recycled row's previous contents in place.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder vh = null;
            int boxId;
            if (convertView == null) {
                vh = new FolderViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mail_folder_item_layout, parent,
                        false);
                vh.icon = (ImageView) convertView.findViewById(R.id.folder_item_img);
                vh.nameView = (TextView) convertView.findViewById(R.id.mManagerView);
                vh.unreadView = (TextView) convertView.findViewById(R.id.unReadEmail);
                vh.totalView = (TextView) convertView.findViewById(R.id.emailTotalCount);
                convertView.setTag(vh);
            } else {
                vh = (FolderViewHolder) convertView.getTag();
            }
            EmailFolder emailFolder = folders.get(position);
            if (emailFolder != null) {
                boxId = emailFolder.getFolderID();
                vh.icon.setImageResource(getFolderIcon(emailFolder.getFolderID()));
                vh.nameView.setText(emailFolder.getFolderName());
                vh.totalView.setVisibility(View.VISIBLE);
                if (4 != boxId
                        && 9 != boxId
                        && 10 != boxId) {// 这三个文件夹不显示未读
                    vh.totalView.setText("" + emailFolder.getUnreadNum());
                    vh.totalView.setTextColor(0xFF289BF0);
                } else {
                    vh.totalView.setText("" + emailFolder.getTotalNum());
                    vh.totalView.setTextColor(0xFF999999);
                }
            }
            return convertView;
        }


    }

    static class FolderViewHolder {
        ImageView icon;
        TextView nameView;
        TextView unreadView;
        TextView totalView;
    }

    public interface OnFolderSelectListener {
        public void onFolderSelected(int folderId);
    }

    /**
     * Ids 1 to 5, 9 and 10 get their own icons; any other id, for example 7, gets the default
     * folder icon.
     */
    private int getFolderIcon(int cgxType) {
        int res = R.drawable.mail_folder_def_img;
        switch (cgxType) {
            case 1:
                res = R.drawable.mail_inbox_img;
                break;
            case 2:
                res = R.drawable.mail_folder_send_img;
                break;
            case 3:
                res = R.drawable.mail_folder_deleted_img;
                break;
            case 4:
                res = R.drawable.mail_folder_cgx_img;
                break;
            case 5:
                res = R.drawable.mail_folder_gbgmail_img;
                break;
            case 9:
                res = R.drawable.mail_folder_star_img;
                break;
            case 10:
                res = R.drawable.mail_folder_savemail_img;
                break;
        }
        return res;
    }

    /**
     * Created on the first successful refreshContent, so refreshAdapter does nothing before then.
     */
    private FolderAdapter folderAdapter;

    public void refreshAdapter() {
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the auth params to getFolders.do. A null response or a missing results array falls
     * back to onFoldersLoadFailed. A null parsed list changes neither the cache nor the shown
     * list.
     */
    public void loadFolders() {
        PelvaraRestClient.postWithResultCallback(AppHelper.application,
                MailUrlHelper.buildMailUrl("action/folder/getFolders.do"), MailUrlHelper.getAuthParams(), null,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String requestId, JSONObject response, JSONArray errors, String contextStr) {
                        // A successfully parsed response is cached, so loadCachedFolders can
                        // show it offline later.
                        if (response != null) {
                            try {
                                ArrayList<EmailFolder> fetchList = EmailFolder.fromJsonArray(response
                                        .getJSONArray("results"));
                                if (fetchList != null) {
                                    // 缓存数据
                                    SettingsStore.getInstance().putString("mail_folder_cache_key",
                                            response.toString());
                                    folders.clear();
                                    folders.addAll(fetchList);
                                    refreshAdapter();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFoldersLoadFailed();
                            }
                        } else {
                            //异常、登录失败，展示缓存文件夹列表。
                            onFoldersLoadFailed();
                        }
                    }
                });
    }

    /**
     * Overridable hook; here it falls back to the cached folder list.
     */
    public void onFoldersLoadFailed() {
        loadCachedFolders();
    }

    public void loadCachedFolders() {
        // Reads the cache on a background task and refreshes on the thread given by Task.UI_THREAD_EXECUTOR.
        Task.callInBackground(new Callable<ArrayList<EmailFolder>>() {
            @Override
            public ArrayList<EmailFolder> call() throws Exception {
                ArrayList<EmailFolder> result = null;
                String foldersJson = SettingsStore.getInstance().getString("mail_folder_cache_key");
                if (foldersJson != null && foldersJson.length() > 0) {
                    try {
                        JSONObject jo = new JSONObject(foldersJson);
                        JSONArray ja = jo.getJSONArray("results");
                        // The folders list is later replaced with this new object on the UI
                        // thread, unlike loadFolders, which refills the existing list.
                        result = EmailFolder.fromJsonArray(ja);
                    } catch (JSONException E) {

                    }
                }
                return result;
            }
        }).continueWith(new Continuation<ArrayList<EmailFolder>, Void>() {
            @Override
            public Void then(Task<ArrayList<EmailFolder>> task) throws Exception {
                ArrayList<EmailFolder> result = task.getResult();
                // An empty or missing cache does not clear folders already shown.
                if (result != null && result.size() > 0) {
                    folders = result;
                    refreshAdapter();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
