/*
 * Shows one colleague's profile screen: a header with avatar, name, job title and a role or status
 * badge, two tabs that swap a detail fragment and a work-feed fragment in one container, and a
 * bottom bar that either opens a chat or offers refuse/apply buttons for a group request. The
 * static runActivity methods check the local contact cache before starting the screen, and
 * onCreate reads the user from the launch intent before any view is filled. The user, status and
 * menu flags are fields shared by the view setup, the server callbacks and the EventBus handler,
 * which keeps the header in step with contact changes until onDestroy unregisters it.
 */
package com.lanritor.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.file.bridge.FileBridge;
import com.lanritor.file.model.FileSource;
import com.lanritor.module.Router;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Registers the URI so a deep link can open this screen; parseIntent then reads the id and type
 * extras from such launches.
 */
@DeepLink( { "qywzk://contact/detail" })
public class UserContactDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    // Extra keys; runActivity writes the same literal strings, and groupId and messageId are read
    // back only by the refuse and apply handlers.
    public static final String INTENT_USER = "user";
    public static final String INTENT_GROUP_ID = "groupId";
    public static final String INTENT_STATUS = "status";
    public static final String INTENT_MESSAGE_ID = "messageId";

    // Tab positions as the tabs are added in initViews: the profile tab first at 0, the feed tab
    // second at 1.
    public static final int POS_FEEDLIST_FRAGMENT = 1;
    public static final int POS_USERDETAIL_FRAGMENT = 0;

    private ContactDetailFragment detailFragment;
    private ContactFeedListPagerFragment feedFragment;
    private FragmentManager fragmentManager;
    // Null until the first tab switch, so the first call to switchContent always runs its
    // transaction.
    private Fragment currentFragment;

    private UserObj user;
    // Status from the 5-argument launcher; deep-link launches leave it null, which makes initViews
    // show the plain send button.
    private String status;

    @BindView(R.id.user_photo)
    SimpleDraweeView mUserAvatar;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.icon_admin)
    ImageView mAdminIcon;
    @BindView(R.id.status_icon)
    TextView mStatusIcon;
    @BindView(R.id.user_title)
    TextView mUserTitle;

    @BindView(R.id.send_layout)
    LinearLayout mSendLayout;
    @BindView(R.id.send_btn)
    TextView mSendBtn;
    @BindView(R.id.group_refuse)
    TextView mGroupRefuse;
    @BindView(R.id.group_apply)
    TextView mGroupApply;
    @BindView(R.id.tab_layout)
    TabLayout titleTab;

    private Menu optionsMenu;
    // Written first from local roles in initViews, then overwritten by the server answer in
    // loadMoreMenuVisibility; onPrepareOptionsMenu applies whichever value is current.
    private boolean moreMenuVisible = false;
    // False only for a deep link of type "work"; onCreate then selects the feed tab.
    private boolean detailTabSelected = true;
    // Indexed by tab position: entry 0 labels the profile tab, entry 1 the feed tab.
    private static String[] tabTitles = { "个人资料", "工作动态" };

    // Called by EventBus on the main thread whenever a ContactChangedEvent is posted, from
    // register in onCreate until unregister in onDestroy.
    public void onEventMainThread(ContactChangedEvent e) {
        // Reloads by id, so the header shows the cache's current copy rather than the object read
        // at launch.
        user = ContactManager.getInstance().getUser(user.getId());
        if (UserObj.isValidUser(user) && !user.isDeleted()) {
            mUserName.setText(user.getFullName());
            mUserTitle.setText(user.getJobTitle());
            updateStatusIcon();
            // Pushes the new data only while the fragment is attached, so an event arriving during
            // a transaction does not touch a fragment that is leaving.
            if (detailFragment.isAdded() && !detailFragment.isDetached() && !detailFragment.isRemoving()) {
                detailFragment.showUser(user);
            }
        } else { //员工被删
            finish();
        }
    }

    // Opens the screen only for a user found in the cache and not deleted; a deleted user gets an
    // acknowledgement dialog instead, and an id missing from the cache is sent to checkUserStatus.
    public static void runActivity(Context context, String uId) {
        UserObj user = ContactManager.getInstance().getUser(StringUtils.toLong(uId));
        if (UserObj.isValidUser(user)) {
            if (user.isDeleted()) {
                new MaterialDialog.Builder(context).content("用户已删除").negativeText("").positiveText("我知道了").build().show();
            } else {
                Intent intent = new Intent(context, UserContactDetailActivity.class);
                intent.putExtra("user", uId);
                context.startActivity(intent);
            }
        } else {
            checkUserStatus(context, StringUtils.toLong(uId));
        }
    }

    // Same checks as the 2-argument form, but also passes the status, group id and message id that
    // initViews and the group buttons read, for opening the screen from a group request.
    public static void runActivity(Activity activity, String uId, String groupId, String messageId, String status) {
        UserObj user = ContactManager.getInstance().getUser(StringUtils.toLong(uId));
        if (UserObj.isValidUser(user)) {
            if (user.isDeleted()) {
                new MaterialDialog.Builder(activity).content("用户已删除").negativeText("").positiveText("我知道了").build().show();
            } else {
                Intent intent = new Intent(activity, UserContactDetailActivity.class);
                intent.putExtra("user", uId);
                intent.putExtra("status", status);
                intent.putExtra("groupId", groupId);
                intent.putExtra("messageId", messageId);
                activity.startActivity(intent);
            }
        } else {
            checkUserStatus(activity, StringUtils.toLong(uId));
        }
    }

    // Fetches the contact from the server; the dialog shows the server's err text, and only when
    // the response also carries a non-empty error number.
    public static void checkUserStatus(final Context context, long id) {
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String err, JSONObject data, JSONArray array, String errNo) {
                if (err == null) { //成功
                } else {
                    if (errNo != null && errNo.length() > 0) {
                        new MaterialDialog.Builder(context).content(err).negativeText("").positiveText("我知道了").build().show();
                    }
                }
            }
        };
        PelvaraRestClient.getWithResultCallback(context, "contacts/v2/" + id, null, resultCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initViews, which reads user and status.
        parseIntent();
        setContentView(R.layout.usercontactdetail_activity);
        initToolbar2();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Binds the annotated view fields; initViews uses them, so this has to run first.
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        EventBus.getDefault().register(this);
        initViews();

        final View appBar = findViewById(R.id.materialupappbar);
        // Posted so the watermark runs after the app bar has been laid out and getHeight returns
        // its real height rather than zero.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(UserContactDetailActivity.this, appBar.getHeight(), AndroidUtils.dipToPx(66.0F));
            }
        });
        // The tab listener is already set in initViews, so selecting the feed tab here fires
        // onTabSelected, which swaps in the feed fragment.
        if (!detailTabSelected) {
            TabLayout.Tab tab = titleTab.getTabAt(POS_FEEDLIST_FRAGMENT);
            if (null != tab) {
                tab.select();
            }
        }
        loadMoreMenuVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // This hides the item only when getUserStatus is false; onPrepareOptionsMenu applies the
        // flag again on every preparation regardless.
        if (!SettingsStore.getInstance().getUserStatus()) {
            menu.findItem(R.id.more).setVisible(moreMenuVisible);
        }
        // Kept so the asynchronous callback in loadMoreMenuVisibility can update the item. If the
        // answer arrives before the menu exists, onPrepareOptionsMenu applies the stored flag
        // later.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.more).setVisible(moreMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.save) {
            addToPhoneContacts();
        } else if (item.getItemId() == R.id.more) {
            ContactSettingActivity.ActionContactSettingItentForresult(this, user);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Asks the server whether the user is in the current employee range and shows the "more" item accordingly.
    private void loadMoreMenuVisibility() {
        // Runs on completion of the POST below; on error the menu keeps the value computed in
        // initViews.
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String err, JSONObject data, JSONArray array, String errNo) {
                AppHelper.dismissProgress();
                if (err == null) { //成功
                    // The item is made both visible and enabled from the same flag so a hidden
                    // item cannot still be triggered.
                    moreMenuVisible = JsonUtils2.getBoolean(data, "flag");
                    if (optionsMenu != null) {
                        optionsMenu.findItem(R.id.more).setVisible(moreMenuVisible);
                        optionsMenu.findItem(R.id.more).setEnabled(moreMenuVisible);
                    }
                }
            }
        };
        // Request body has the form {"userIds":[id],"roleTemplate":1}; for a user with id 42 it is
        // {"userIds":[42],"roleTemplate":1}.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JsonUtils2.addLong(jsonArray, user.getId());
        JsonUtils2.putObject(jsonObject, "userIds", jsonArray);
        JsonUtils2.putInt(jsonObject, "roleTemplate", 1);
        PelvaraRestClient.postWithResultCallback(UserContactDetailActivity.this, "security/employee/inRange", null, jsonObject.toString(), resultCallback);
    }

    // Saves the user to the phone contacts, asking for the contacts permission first.
    private void addToPhoneContacts() {
        // Request code 17 links this request to the case in onRequestPermissionsResult, which
        // repeats the save once access is granted.
        if (!hasPermission2(Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_CONTACTS }, 17);
        } else {
            ContactBookActivity.addToContact(user);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 17: {
                // An empty grant array, as when the permission prompt is interrupted, is handled
                // as a refusal and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactBookActivity.addToContact(user);
                } else {
                    showToast("权限被禁止，无法保存联系人到手机通讯录");
                }
                return;
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The fragment leaving is passed first and is hidden, not removed, so each tab keeps its
        // state when the user switches back.
        if (tab.getPosition() == POS_USERDETAIL_FRAGMENT) {
            switchContent(feedFragment, detailFragment);
        } else if (tab.getPosition() == POS_FEEDLIST_FRAGMENT) {
            StatisticFacade.trackEvent("M10507");
            switchContent(detailFragment, feedFragment);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // Deep-link launches carry the id in "id" and a "type" string and set no status; ordinary
    // launches carry the id under INTENT_USER and may carry a status.
    private void parseIntent() {
        String uId = "";
        Intent intent = getIntent();
        boolean isDeeplink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeeplink) {
            uId = (String) intent.getSerializableExtra("id");
            String type = intent.getStringExtra("type");
            if (!"work".equals(type)) {
                detailTabSelected = true;
            } else {
                detailTabSelected = false;
            }
        } else {
            uId = (String) intent.getSerializableExtra(INTENT_USER);
            status = intent.getStringExtra(INTENT_STATUS);
        }
        // Loaded from the cache only; nothing here checks for a missing user before initViews and
        // loadMoreMenuVisibility read it.
        user = ContactManager.getInstance().getUser(StringUtils.toLong(uId));
    }

    private void initViews() {

        // Both fragments are created up front with the same user; only the detail fragment is
        // added at the end of initViews, and the feed fragment is added on its first selection.
        detailFragment = new ContactDetailFragment();
        detailFragment.setUser(user);
        feedFragment = new ContactFeedListPagerFragment();
        feedFragment.setUser(user);

        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> arrayList = new ArrayList<>();
                // Preview opens only when an avatar URL exists; the single URL is shown at index 0
                // of a one-item list.
                if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())) {
                    arrayList.add(user.getAvatar());
                    FileBridge.getHandler().startPreview(UserContactDetailActivity.this, arrayList, null, 0, 1,
                            null, FileSource.NORMAL, false, false);
                }
            }
        });

        // The first tab is selected before it is added and before the listener is set, so no
        // onTabSelected fires for the initial profile tab.
        TabLayout.Tab feedTab = titleTab.newTab();
        feedTab.setText(tabTitles[0]);
        feedTab.select();
        titleTab.addTab(feedTab);
        TabLayout.Tab infoTab = titleTab.newTab();
        infoTab.setText(tabTitles[1]);
        titleTab.addTab(infoTab);
        titleTab.setOnTabSelectedListener(this);

        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                mUserAvatar.setImageURI(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }
            mUserName.setText(user.getFullName());
            mUserTitle.setText(user.getJobTitle());
        }

        // When IM is on and the user is activated, a status other than empty or "2" shows
        // refuse/apply; "0" leaves refuse clickable, "1" shows it as already refused, and any
        // other value keeps the layout's own refuse text.
        if (checkSendBtn()) {
            mSendLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(status) && !"2".equals(status)) {
                mSendBtn.setVisibility(View.GONE);
                mGroupRefuse.setVisibility(View.VISIBLE);
                mGroupApply.setVisibility(View.VISIBLE);

                if ("0".equals(status)) {
                    mGroupRefuse.setText("拒绝");
                    mGroupRefuse.setEnabled(true);
                } else if ("1".equals(status)) {
                    mGroupRefuse.setText("已拒绝");
                    mGroupRefuse.setEnabled(false);
                }
            } else {
                mSendBtn.setVisibility(View.VISIBLE);
                mGroupRefuse.setVisibility(View.GONE);
                mGroupApply.setVisibility(View.GONE);
            }
        } else {
            // Detaches any CoordinatorLayout behavior from the bar before hiding it.
            ViewGroup.LayoutParams p = mSendLayout.getLayoutParams();
            if (p instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) p).setBehavior(null);
            }
            mSendLayout.setVisibility(View.GONE);
        }
        updateStatusIcon();
        // Local first guess: the viewer must be an admin and the user not weimi, and admins are
        // shown only to a root viewer; invalidateOptionsMenu makes onPrepareOptionsMenu apply it.
        moreMenuVisible = Account.getInstance().isAdmin() && !user.isWeimi() && (!user.isAdmin() || Account.getInstance().isRoot());
        invalidateOptionsMenu();
        fragmentManager.beginTransaction().add(R.id.container, detailFragment).commit();
    }

    @OnClick(R.id.group_refuse)
    public void groupRefuse(View view) {
        showDialog();
        String groupId = getIntent().getStringExtra("groupId");
        String messageId = getIntent().getStringExtra("messageId");
        // Action 0 means refuse here and 1 in groupApply; for group "g1", user "u2" and message
        // "m3" the path is "group/handle/g1/u2/m3/0".
        String url = String.format("group/handle/%s/%s/%s/%s", groupId, user.getSId(), messageId, 0);

        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String err, JSONObject data, JSONArray array, String errNo) {

                dismissDialog();
                if (TextUtils.isEmpty(err)) {
                    mGroupRefuse.setText("已拒绝");
                    mGroupRefuse.setEnabled(false);
                } else {
                    // For error number "30011" the bar falls back to the plain send button, as
                    // after a successful apply, and the error text is still shown.
                    if ("30011".equals(errNo)) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mGroupRefuse.setVisibility(View.GONE);
                        mGroupApply.setVisibility(View.GONE);
                    }
                    showToast(err);
                }
            }
        };

        // Sent with the application context rather than this activity; the callback still updates
        // this screen's views.
        PelvaraRestClient.postWithResultCallback(AppHelper.application, url, null, null, resultCallback);
    }

    @OnClick(R.id.group_apply)
    public void groupApply(View view) {
        showDialog();
        String groupId = getIntent().getStringExtra("groupId");
        String messageId = getIntent().getStringExtra("messageId");
        String url = String.format("group/handle/%s/%s/%s/%s", groupId, user.getSId(), messageId, 1);

        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String err, JSONObject data, JSONArray array, String errNo) {

                dismissDialog();
                if (TextUtils.isEmpty(err)) {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mGroupRefuse.setVisibility(View.GONE);
                    mGroupApply.setVisibility(View.GONE);
                } else {
                    // Success and error "30011" both end with only the send button visible.
                    if ("30011".equals(errNo)) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mGroupRefuse.setVisibility(View.GONE);
                        mGroupApply.setVisibility(View.GONE);
                    }
                    showToast(err);
                }
            }
        };

        PelvaraRestClient.postWithResultCallback(AppHelper.application, url, null, null, resultCallback);
    }

    @OnClick(R.id.send_btn)
    public void sendMsg(View view) {
        StatisticFacade.trackEvent("M10510");
        // Chat type is "7" for a weimi user and "2" otherwise; the profile closes once the chat is
        // opened.
        Router.openChatRoom(UserContactDetailActivity.this, user.getSId(), user.getFullName(), user.isWeimi() ? "7" : "2");
        finish();
    }

    // Root outranks admin, and both badges appear only for users neither blocked nor unactivated;
    // otherwise the parsed status picks the icon: 0 and 2 show their backgrounds, -1, 1 and 3 hide
    // it, and other values leave it unchanged.
    private void updateStatusIcon() {
        boolean isAdmin = user.isAdmin();
        if (user.isRoot() && !user.isBlocked() && !user.isUnActivated()) {
            mStatusIcon.setVisibility(View.GONE);
            mAdminIcon.setVisibility(View.VISIBLE);
            mAdminIcon.setImageResource(R.drawable.superadmin_icon);
        } else if (isAdmin && !user.isBlocked() && !user.isUnActivated()) {
            mStatusIcon.setVisibility(View.GONE);
            mAdminIcon.setVisibility(View.VISIBLE);
            mAdminIcon.setImageResource(R.drawable.admin_icon);
        } else {
            mAdminIcon.setVisibility(View.GONE);
            switch (StringUtils.toInt(user.getStatus())) {
                case -1:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
                case 0:
                    mStatusIcon.setVisibility(View.VISIBLE);
                    mStatusIcon.setBackgroundResource(R.drawable.no_activation);
                    break;
                case 1:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    mStatusIcon.setVisibility(View.VISIBLE);
                    mStatusIcon.setBackgroundResource(R.drawable.disable);
                    break;
                case 3:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
            }
        }
        // Repeated on every refresh so contact-change events cannot bring the bottom bar back
        // while IM is disabled.
        if (ProductVersionConfig.isImDisable()) {
            mSendLayout.setVisibility(View.GONE);
        }
    }

    // Animation direction follows the target: right-side animations toward the detail fragment,
    // left-side toward the feed.
    public void switchContent(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction;
            if (to instanceof ContactDetailFragment) {
                transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            }
            // Adds the target on its first display and shows it afterwards;
            // commitAllowingStateLoss keeps a switch after the state is saved from throwing.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.container, to).commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    // Decides whether the bottom bar is shown at all: IM must be enabled and the user activated.
    public boolean checkSendBtn() {
        return !ProductVersionConfig.isImDisable() && user.isActivated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so events stop reaching this finished activity.
        EventBus.getDefault().unregister(this);
    }

}
