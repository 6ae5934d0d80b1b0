/*
 * Shows the mail list for the signed-in mail account. On create it logs in to the mail service
 * first, unless a mail user is already stored, in which case it loads the list straight away:
 * first from a per-folder cache, then from the server. Paging, pull-to-refresh, the all/unread
 * filter, folder changes and keyword search all feed loadEmails or doSearch, whose replies pass
 * through showListView into the shared emails list that the adapter shows. Edit mode keeps a list
 * of "folderId::eid" strings, which the bottom buttons turn into JSON bodies for batch requests;
 * after a successful batch the list reloads from page 0. EventBus events from other screens update
 * single emails or folders, or force a fresh login, while session values are read and written
 * through SettingsStore.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.mail.ActivityStack;
import com.pelvara.app.oa.mail.MailCacheKeys;
import com.pelvara.app.oa.mail.adapter.EmailListAdapter;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.app.oa.mail.util.MailContactCache;
import com.pelvara.app.oa.mail.util.MailFolderDialog;
import com.pelvara.app.oa.mail.util.MailMovePopup;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a deep link target, so this screen can be opened from a link as well as through
 * the startActivity helpers below.
 */
@DeepLink("qywzk://mail")
public class EmailListActivity extends EmailBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, CustomSwipeRefreshView.OnLoadListener {


    /**
     * Codes that the bottom buttons pass to actionLabels; STAR_TYPE, MARK_TYPE and DELETE_TYPE
     * each select a pair of action-sheet labels, and any other value gives an empty sheet.
     */
    public static final int MARK_TYPE = 2;
    public static final int STAR_TYPE = 1;
    public static final int MOVE_TYPE = 3;
    public static final int DELETE_TYPE = 4;
    /**
     * Ids of the two title-menu filters, stored in filterType; any value other than POS_ALL makes
     * buildListParams add the unread filter to the request.
     */
    public static final int POS_UNREAD = 0;
    public static final int POS_ALL = 1;

    private LinearLayout noDataLayout;
    private ImageView emptyImage;
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private EmailListAdapter adapter;

    private LinearLayout bottomLayout;
    private FrameLayout editLayout;
    private TextView starMarkText;
    private TextView markText;
    private TextView moveText;
    private TextView deleteText;
    private TextView emptyText;
    private LinearLayout accountContainer;

    /**
     * The "userInfos" array from fetchAccounts, read per entry by username and inboxNewCnt; it
     * stays null until that request succeeds, which is why every loop over it checks for null.
     */
    private JSONArray accountArray;
    private MailFolderDialog folderPopup = null;
    private MailMovePopup moveDialog;

    /**
     * Edit-mode selection, one "folderId::eid" string per email. It is created in onCreate,
     * compared by string equality, and kept free of duplicates because changeSelectList checks
     * isSelected before adding and selectAll clears the list first.
     */
    private List<String> selectedIds = null;
    /**
     * The list handed to the adapter. showListView replaces or extends it, events edit it in
     * place, and search() clears it so doSearch can collect results in it.
     */
    private List<EmailAbstract> emails = new ArrayList<>();
    /**
     * The most recent page returned by loadEmails; removeDuplicates uses it to drop items that
     * also appear in the next page.
     */
    private List<EmailAbstract> lastEmails = null;
    private boolean editable = false;
    private EmailFolder folder = null;
    /**
     * Server folder id of the folder on screen, starting at 1. Delete in folder 3 is permanent,
     * delete elsewhere moves mail to folder 3, and folder 4 opens emails in the draft editor.
     */
    private int folderId = 1;
    /**
     * Zero-based page index; buildListParams sends beginPos page*20 with limit 20, so page 2 asks
     * for "40".
     */
    private int page = 0;
    private int filterType = POS_ALL;

    private LinearLayout goBackLayout;
    private RelativeLayout searchBar;
    private ClearEditText searchEdit;
    private FrameLayout alphaBgLayout;

    /**
     * Codes for showStatePage: network error with retry, empty list, and no linked mail account.
     */
    public static final int SHOW_ERROR_PAGE = 10;
    public static final int SHOW_EMPTY_PAGE = 11;
    public static final int SHOW_NOTACCOUNT_PAGE = 12;

    /**
     * Shared by every action-sheet item. It picks the action by comparing the clicked view's tag
     * with the same label strings actionLabels uses; an untagged view does nothing.
     */
    private ActionSheetItem.ClickListener actionListener = new ActionSheetItem.ClickListener() {
        @Override
        public void onItemClick(View view, Dialog dialog) {
            String tag = (String) view.getTag();
            if (tag == null) {
                return;
            }
            if (getString(R.string.mail_list_dialog_tjxb).equals(tag)) {
                // Star, unstar, read and unread all pass an empty target to buildSelectedParams,
                // so the body carries folderIds rather than source and destination folders.
                performMailOperation("action/index/setStaredMulF.do", buildSelectedParams(""), "星标添加成功");
            } else if (getString(R.string.mail_list_dialog_qxxb).equals(tag)) {
                performMailOperation("action/index/setUnstaredMulF.do", buildSelectedParams(""), "星标取消成功");
            } else if (getString(R.string.mail_list_dialog_bjwyd).equals(tag)) {
                performMailOperation("action/index/setReadedMulF.do", buildSelectedParams(""), "标记成功");
            } else if (getString(R.string.mail_list_dialog_bjwwd).equals(tag)) {
                performMailOperation("action/index/setUnreadMulF.do", buildSelectedParams(""), "标记成功");
            } else if (getString(R.string.mail_list_delete).equals(tag)) {
                // Inside folder 3 a delete is permanent and asks for confirmation first. Anywhere
                // else it becomes a move to folder 3, and buildSelectedParams("3") skips any
                // selected id already in that folder.
                if (3 == folderId) {
                    showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // Closes the confirmation dialog before the request is sent; the null
                            // check covers the case where no dialog is held.
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                            performMailOperation("action/index/delMailMulF.do", buildSelectedParams(""), "");
                        }
                    }, getString(R.string.mail_cancel), new SafeClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                        }
                    });
                } else {
                    performMailOperation("action/index/moveMailMulF.do", buildSelectedParams("3"), "");
                }
            } else if (getString(R.string.mail_thoroughly_delete).equals(tag)) {
                // The permanent-delete label always asks for confirmation, whatever folder is on
                // screen.
                showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new SafeClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (mCustomTitleContentDialog != null) {
                            mCustomTitleContentDialog.dismiss();
                        }
                        performMailOperation("action/index/delMailMulF.do", buildSelectedParams(""), "");
                    }
                }, getString(R.string.mail_cancel), new SafeClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (mCustomTitleContentDialog != null) {
                            mCustomTitleContentDialog.dismiss();
                        }
                    }
                });
            }
        }
    };

    /**
     * Opens the list with an isFromAddPage extra taken from the caller.
     */
    public static void startActivity(final Context context, boolean isFromAddPage) {
        Intent intent = new Intent(context, EmailListActivity.class);
        intent.putExtra("isFromAddPage", isFromAddPage);
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EmailListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that events can reach onEventMainThread while the screen exists; it
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.mail_list_layout);
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // Created before either branch, because showMailList and the getAllUserAccount callback
        // both use it.
        folderPopup = new MailFolderDialog(this);
        accountContainer = (LinearLayout) findViewById(R.id.container);
        editLayout = (FrameLayout) findViewById(R.id.mail_edit_layout);
        editLayout.setVisibility(View.GONE);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        emptyText = (TextView) findViewById(R.id.mEmptyText);
        emptyImage = (ImageView) findViewById(R.id.mEmptyView);
        // Temporary back button with no icon; setupNavigation replaces it once the list is shown.
        setNaviImgLeft(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        }, 0);

        // A stored mail user means a session was set up earlier, so the list appears at once while
        // accounts refresh in the background; otherwise a login request must succeed before any
        // list is built.
        if (!TextUtils.isEmpty(SettingsStore.getInstance().getString("com.weibangong.mail.mail_user"))) {
            getAllUserAccount();
            showMailList();
        } else {
            mailLogin();
        }
    }

    /**
     * Logs in to the mail service with the app's access token. The "results" value of the reply
     * decides what happens next: SUCCESS stores the session and shows the list, selectLogin offers
     * or reuses an account, and setCollect shows the add-account page. With no network it shows
     * the error page and sends nothing.
     */
    private void mailLogin() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.errcode_network_unavailable));
            showStatePage(SHOW_ERROR_PAGE);
            return;
        } else {
            // Progress dialog; it is dismissed at the end of the callback for every kind of reply.
            showDialog();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", Account.getInstance().getAccessToken());
        // Both user and tel carry the same login account, passed through StringUtils.maskPhone.
        params.put("user", StringUtils.maskPhone(Account.getInstance().getLoginAccount()));
        params.put("tel", StringUtils.maskPhone(Account.getInstance().getLoginAccount()));
        // Client time in milliseconds, sent as a string.
        params.put("time", System.currentTimeMillis() + "");
        params.put("loginType", "Android");
        PelvaraRestClient.getWithJsonCallback(this, MailUrlHelper.buildMailUrl("action/login/wbgLogin.do"), params, new RetryCallback() {
            @Override
            public void handleResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                noDataLayout.setVisibility(View.GONE);
                if (jsonObject != null) {
                    Logger.log("--login-->", "results: " + JsonUtils.getString(jsonObject, "results"));
                    String results = JsonUtils.getString(jsonObject, "results");
                    // The sid is stored and the saved account list cleared on every non-null
                    // reply, before results is checked, so an old account list is dropped even
                    // when results matches none of the three cases.
                    SettingsStore.getInstance().putString("com.weibangong.mail.mail_sid", JsonUtils.getString(jsonObject, "sid"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", "");

                    if ("SUCCESS".equals(results)) {
                        SettingsStore.getInstance().putString("com.weibangong.mail.group_id", JsonUtils.getString(jsonObject, "groupId"));
                        SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", JsonUtils.getString(jsonObject, "user"));
                        SettingsStore.getInstance().putString("com.weibangong.mail.user_identity", JsonUtils.getString(jsonObject, "userIdentity"));
                        showMailList();
                    } else if ("selectLogin".equals(results)) {
                        SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", JsonUtils.getString(jsonObject, "userInfos"));
                        String user = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
                        if (user == null || "".equals(user)) {
                            showSelectAccountTitle();
                            showAccountList(JsonUtils.getString(jsonObject, "sid"), JsonUtils.getString(jsonObject, "userInfos"));
                        } else {
                            switchAccount(JsonUtils.getString(jsonObject, "sid"), user, SettingsStore.getInstance().getString("com.weibangong.mail.user_identity"));
                        }
                    } else if ("setCollect".equals(results)) {
                        SettingsStore.getInstance().putString("com.weibangong.mail.user_identity", JsonUtils.getString(jsonObject, "userIdentity"));
                        // setCollect records the identity, then shows the page whose button opens
                        // AddAccountActivity.
                        showStatePage(SHOW_NOTACCOUNT_PAGE);
                    }
                } else {
                    Logger.log("--email login-->", "errorMsg: " + errorMsg);
                    // A null reply means the request failed; the error page's retry button calls
                    // mailLogin again.
                    showStatePage(SHOW_ERROR_PAGE);
                }
                dismissDialog();
            }
        });
    }

    /**
     * Builds the list screen. Navigation and views must be set up before loadCachedEmails, because
     * its continuation calls showListView and loadEmails, which use the adapter and
     * swipeRefreshView created in initViews. It runs again after each login or account switch,
     * finding the views again and creating a new adapter each time.
     */
    private void showMailList() {
        setupNavigation();
        initViews();
        initSearchViews();
        loadCachedEmails();
        folderPopup.refreshContent();
        folderPopup.loadFolders();
        MailContactCache.getInstance().refresh();
        fetchAccounts();
    }

    private void initViews() {
        // Hides the account chooser that showAccountList may have filled.
        accountContainer.setVisibility(View.GONE);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        editLayout.setVisibility(View.VISIBLE);
        editLayout.setOnClickListener(this);
        starMarkText = (TextView) findViewById(R.id.mail_starmark);
        markText = (TextView) findViewById(R.id.mail_mark);
        moveText = (TextView) findViewById(R.id.mail_move);
        deleteText = (TextView) findViewById(R.id.mail_delete);
        // The four bottom buttons are handled as a group: only the first is null-checked, here and
        // in updateBottomButtons.
        if (starMarkText != null) {
            starMarkText.setOnClickListener(this);
            markText.setOnClickListener(this);
            moveText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        adapter = new EmailListAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Wrapped so the list can carry the loading footer; the inner adapter is kept for
        // setEmails and change notifications.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }


    /**
     * Rebuilds the title bar for the current mode and runs on every folder change and every
     * setEditable. Normal mode gets back, folder title, search and folder buttons; edit mode gets
     * the select-all header and a close button that leaves edit mode.
     */
    private void setupNavigation() {
        TextView titleTv = (TextView) findViewById(R.id.nav_title_textview);
        // The title menu offers all and unread; choosing one resets to page 0, stores the filter,
        // reloads the first page and records a statistics event for the current folder.
        new QuickMenu(this, titleTv, buildFolderItems(), new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int id, String title) {
                page = 0;
                filterType = id;
                loadEmails(buildListParams(), false);
                trackEvent(folderId);
            }
        }).setExpanded(true);
        if (!editable) {
            setNaviImgLeft(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    finish();
                }
            }, R.drawable.ic_arrow_back_black);
            // Falls back to the inbox string until a folder event has set folder.
            setNaviTitleListener(null, folder == null ? getString(R.string.mail_inbox) : folder.getFolderName(), 0, true);
            // First right button enters search with focus and keyboard up; second opens the folder
            // popup.
            setNaviRightTowBarListener(0, new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    searchEdit.requestFocus();
                    toggleSoftKeyboard();
                    setSearchMode(true);
                }
            }, 0, new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    folderPopup.show();
                }
            });
        } else {
            // Edit mode starts with the right button set to "select all".
            updateHeader(true);
            setNaviImgLeft(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    setEditable(false);
                }
            }, R.drawable.ic_close_black);
        }
    }

    private List<QuickMenu.MenuItem> buildFolderItems() {
        ArrayList<QuickMenu.MenuItem> folders = new ArrayList<>();
        folders.add(new QuickMenu.MenuItem(POS_ALL, "全部邮件"));
        folders.add(new QuickMenu.MenuItem(POS_UNREAD, "未读邮件"));
        return folders;
    }

    /**
     * EventBus main-thread handler that dispatches on the event's type. A folder switches the
     * screen and reloads page 0, an email updates one row, and a String is a signal compared
     * against literal names that must match the sender's spelling exactly.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof EmailFolder) {
            folder = (EmailFolder) event;
            folderId = folder.getFolderID();
            page = 0;
            setupNavigation();
            loadEmails(buildListParams(), false);
        } else if (event instanceof EmailAbstract) {
            EmailAbstract email = (EmailAbstract) event;
            // indexOf relies on EmailAbstract's equals. A known email is removed and put back at
            // the same position only if it still belongs: in search, any folder other than -1;
            // otherwise only the current folder. A moved email therefore disappears from view.
            int index = emails.indexOf(event);
            if (index != -1) {
                emails.remove(index);
                if ((searching && email.getFolderId() != -1) || email.getFolderId() == folderId) {
                    emails.add(index, email);
                }
            } else {
                // An unknown email is added at the top only outside search and only if it is in
                // the current folder.
                if (!searching && email.getFolderId() == folderId) {
                    emails.add(0, email);
                }
            }
            // After any email event the adapter is refreshed and the folder popup reloads its
            // folders.
            adapter.setEmails(emails);
            adapter.notifyDataSetChanged();
            folderPopup.loadFolders();
        } else if (event instanceof String) {
            String sign = (String) event;
            if ("refersh_folder_menu".equals(sign)) {
                folderPopup.refreshContent();
            } else if ("refersh_folder_menu_del".equals(sign)) {
                // Resets paging and repeats the whole login, which then rebuilds the list.
                page = 0;
                mailLogin();
            } else if ("finish_all_emailactivity".equals(sign)) {
                finish();
            } else if ("UNAUTH".equals(sign)) {
                // Session rejected: close the mail screens and log in again.
                logoutAndLogin();
            }
        }
    }

    /**
     * Finishes every activity tracked by ActivityStack, clears the stored sid, then logs in again
     * with the app token.
     */
    private void logoutAndLogin() {
        ActivityStack.getInstance().finishAll();
        SettingsStore.getInstance().putString("com.weibangong.mail.mail_sid", "");
        mailLogin();
    }

    /**
     * Sets the right button to either "select all" (isEdit true) or "cancel selection". Each click
     * performs its action and swaps to the other label. The title, bottom buttons and rows are
     * then refreshed.
     */
    private void updateHeader(boolean isEdit) {
        if (isEdit) {
            setNaviRightListener(getString(R.string.mail_selectall_list), new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    selectAll();
                    updateHeader(false);
                }
            });
        } else {
            setNaviRightListener(getString(R.string.mail_cancleselected_list), new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    clearSelection();
                    updateHeader(true);
                }
            });
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection from every shown email, using the same "folderId::eid" format as
     * rows; an empty list leaves the selection as it was.
     */
    private void selectAll() {
        if (emails.size() > 0) {
            selectedIds.clear();
            for (EmailAbstract ea : emails) {
                selectedIds.add(ea.getFolderId() + "::" + ea.getEid());
            }
        }
    }

    private void clearSelection() {
        selectedIds.clear();
    }

    /**
     * Leaving edit mode clears the selection. The bottom action bar and the compose button swap
     * visibility, and the navigation is rebuilt. This needs initViews to have run, since
     * bottomLayout is found there.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!this.editable) {
            clearSelection();
        }
        bottomLayout.setVisibility(this.editable ? View.VISIBLE : View.GONE);
        editLayout.setVisibility(this.editable ? View.GONE : View.VISIBLE);
        adapter.setEditable(this.editable);
        adapter.notifyDataSetChanged();
        setupNavigation();
    }

    /**
     * Shows a server or cache result. With loadMore the page is appended after removeDuplicates;
     * otherwise it replaces the list. For example, a second page of 20 where 2 eids match the
     * previous page adds 18 rows. The spinner stops either way, and a non-empty list sets the
     * footer to TheEnd.
     */
    public void showListView(List<EmailAbstract> emailsInfo, boolean loadMore) {
        if (loadMore) {
            removeDuplicates(emailsInfo);
            emails.addAll(emailsInfo);
            // New rows arrive unselected, so in edit mode the header goes back to offering "select
            // all".
            if (!emailsInfo.isEmpty() && editable) {
                updateHeader(true);
            }
        } else {
            emails.clear();
            emails.addAll(emailsInfo);
        }
        // An empty list shows the empty page instead of rows; the adapter keeps its previous data.
        if (emails.size() == 0) {
            showStatePage(SHOW_EMPTY_PAGE);
            swipeRefreshView.setRefreshing(false);
        } else {
            noDataLayout.setVisibility(View.GONE);
            // The adapter is given the same list instance each time, so later in-place edits to
            // emails are seen after a notify.
            adapter.setEmails(emails);
            swipeRefreshView.setRefreshing(false);
            swipeRefreshView.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * Shows the no-data layout over the list. The error page has a retry button that calls
     * mailLogin, the empty page's text depends on whether a search is running, and the no-account
     * page has an add-account button. Any other code only shows the layout with whatever content
     * it last had.
     */
    private void showStatePage(int statePage) {
        noDataLayout.setVisibility(View.VISIBLE);
        if (statePage == SHOW_ERROR_PAGE) {
            setNaviTitle(getString(R.string.mail));
            emptyImage.setImageResource(R.drawable.mail_net_error);
            emptyText.setText(getString(R.string.mail_net_error));
            findViewById(R.id.net_error_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.add_email_btn).setVisibility(View.GONE);
            findViewById(R.id.net_error_btn).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mailLogin();
                }
            });
        } else if (statePage == SHOW_EMPTY_PAGE) {
            emptyImage.setImageResource(R.drawable.mail_list_default_img);
            if (searching) {
                emptyText.setText(R.string.email_search_no_such_content);
            } else {
                emptyText.setText(R.string.email_list_default_txt);
            }
            findViewById(R.id.net_error_btn).setVisibility(View.GONE);
            findViewById(R.id.add_email_btn).setVisibility(View.GONE);
        } else if (statePage == SHOW_NOTACCOUNT_PAGE) {
            setNaviTitle(getString(R.string.mail));
            emptyImage.setImageResource(R.drawable.mail_list_default_img);
            emptyText.setText(getString(R.string.email_list_noaccount_txt));
            findViewById(R.id.net_error_btn).setVisibility(View.GONE);
            findViewById(R.id.add_email_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.add_email_btn).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    AddAccountActivity.startActivity(EmailListActivity.this, true);
                }
            });
        }
    }

    /**
     * Removes from newElements, in place, the first item whose eid equals that of each item in
     * lastEmails; for example, last [a,b,c] and new [c,d,e] leave [d,e]. eid is compared with
     * equals, so each lastEmails eid must be non-null.
     */
    private void removeDuplicates(List<EmailAbstract> newElements) {
        if (lastEmails != null && lastEmails.size() > 0) {
            for (int i = 0; i < lastEmails.size(); i++) {
                EmailAbstract email = lastEmails.get(i);
                int matchIndex = -1;
                for (int j = 0; j < newElements.size(); j++) {
                    if (email.getEid().equals(newElements.get(j).getEid())) {
                        matchIndex = j;
                        break;
                    }
                }
                if (matchIndex != -1) {
                    newElements.remove(matchIndex);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the contact cache that showMailList refreshed.
        MailContactCache.getInstance().release();
    }

    /**
     * The four batch buttons act only when something is selected; the compose area opens the
     * editor and records a statistics event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mail_starmark:
                if (selectedIds.size() != 0) {
                    showActionSheet(actionLabels(STAR_TYPE));
                }
                break;
            case R.id.mail_mark:
                if (selectedIds.size() != 0) {
                    showActionSheet(actionLabels(MARK_TYPE));
                }
                break;
            case R.id.mail_move:
                if (selectedIds.size() != 0) {
                    // Move opens the folder picker instead of an action sheet.
                    showMoveDialog();
                }
                break;
            case R.id.mail_delete:
                if (selectedIds.size() != 0) {
                    showActionSheet(actionLabels(DELETE_TYPE));
                }
                break;
            case R.id.mail_edit_layout:
                EditEmailActivity.startAction(this);
                StatisticFacade.trackCustomEvent("M00084");
                break;

        }
    }

    @Override
    public void onLoad() {
        if (searching) {
            doSearch();
        } else {
            page++;
            loadEmails(buildListParams(), true);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadEmails(buildListParams(), false);
    }

    /**
     * Sums inboxNewCnt over every account whose username differs, case-insensitively, from the
     * current mail user. For example, accounts a(3) and b(5) with current user a give 5. It passes
     * the total to setMailUnread and the array to the folder popup.
     */
    private void updateUnreadCount() {
        String user = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
        int unread = 0;
        for (int i = 0; accountArray != null && i < accountArray.length(); i++) {
            if (JsonUtils2.getString(accountArray, i + "/username").compareToIgnoreCase(user) != 0) {
                unread += JsonUtils2.getInt(accountArray, i + "/inboxNewCnt");
            }
        }
        setMailUnread(unread);
        folderPopup.setAccounts(accountArray);
    }

    /**
     * Sets the first account matching username, case-insensitively, to zero unread in the local
     * array, then recomputes the total; the server is not contacted.
     */
    private void markAccountRead(String username) {
        for (int i = 0; accountArray != null && i < accountArray.length(); i++) {
            JSONObject account = JsonUtils2.getJSONObject(accountArray, "" + i);
            if (JsonUtils2.getString(account, "username").compareToIgnoreCase(username) == 0) {
                JsonUtils2.putInt(account, "inboxNewCnt", 0);
                updateUnreadCount();
                return;
            }
        }
    }

    /**
     * Fetches the linked accounts for the unread total; a failed reply leaves accountArray
     * unchanged.
     */
    private void fetchAccounts() {
        PelvaraRestClient.getWithResultCallback(this, MailUrlHelper.buildMailUrl("action/setting/getMailAccountByUserIdentity.do"), MailUrlHelper.getAuthParams(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (jsonObject != null) {
                    accountArray = JsonUtils2.getJSONArray(jsonObject, "userInfos");
                    updateUnreadCount();
                }
            }
        });
    }

    /**
     * Body for a list request. For example, folder 1, page 1, unread filter gives
     * {"folderId":1,"beginPos":"20","limit":"20","queryType":"OR","searchObj":{"filterFlag":"1"}},
     * with paging values sent as strings.
     */
    private String buildListParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("folderId", folderId);
            json.put("beginPos", String.valueOf(page * 20));
            json.put("limit", String.valueOf(20));
            if (filterType != POS_ALL) {
                json.put("queryType", "OR");
                JSONObject searchObj = new JSONObject();
                searchObj.put("filterFlag", "1");
                json.put("searchObj", searchObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // Selected ids are stored as "folderId::eid"; a non-empty target folder turns this into a move request.
    private String buildSelectedParams(String folderId) {
        JSONObject json = new JSONObject();
        try {
            JSONArray emailIds = new JSONArray();
            JSONArray folderArray = new JSONArray();
            JSONArray targetArray = new JSONArray();
            int count = 0;
            for (int i = 0; i < selectedIds.size(); i++) {
                // Entries have the form "folderId::eid", so pair[0] is the folder and pair[1] the
                // email id.
                String pair[] = selectedIds.get(i).split("::");
                // Entries already in the target folder are skipped. With an empty target no entry
                // can match, since each entry starts with a numeric folder id, so all are
                // included.
                if (!folderId.equals(pair[0])) {
                    // count keeps the folder, target and id arrays aligned index by index.
                    folderArray.put(count, pair[0]);
                    if (!"".equals(folderId)) {
                        targetArray.put(count, folderId);
                    }
                    emailIds.put(count, pair[1]);
                    ++count;
                }
            }
            // An empty selection, or one lying entirely in the target folder, yields "", which
            // performMailOperation answers with a toast and no request.
            if (emailIds.length() == 0 || folderArray.length() == 0) {
                return "";
            }
            // For example, selection ["1::a","3::b"] with target "3" gives srcFolderIds ["1"],
            // destFolderIds ["3"] and emailIdentitys ["a"].
            if (!"".equals(folderId)) {
                json.put("srcFolderIds", folderArray);
                json.put("destFolderIds", targetArray);
            } else {
                json.put("folderIds", folderArray);
            }
            json.put("emailIdentitys", emailIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * In edit mode a tap toggles the row's selection. Otherwise emails in folder 4 open in the
     * editor as drafts, and all others open in the viewer.
     */
    @Override
    public void onItemClick(View view, int position) {
        EmailAbstract email = adapter.getEmail(position);
        if (editable) {
            if (email != null) {
                changeSelectList(email.getFolderId() + "::" + email.getEid());
            }
        } else {
            switch (email.getFolderId()) {
                case 4:
                    EditEmailActivity.startAction(this, email, ActionType.EDIT_DRAFT);
                    break;
                default:
                    ViewEmailActivity.actionStart(this, email);
                    break;
            }
        }
    }

    /**
     * Highlights the bottom buttons and sets their colour according to whether anything is
     * selected; it is reached through updateTitle in edit mode.
     */
    private void updateBottomButtons() {
        if (starMarkText != null) {
            if (selectedIds.size() > 0) {
                starMarkText.setSelected(true);
                moveText.setSelected(true);
                markText.setSelected(true);
                deleteText.setSelected(true);
                starMarkText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
                moveText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
                markText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
                deleteText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            } else {
                starMarkText.setSelected(false);
                moveText.setSelected(false);
                markText.setSelected(false);
                deleteText.setSelected(false);
                starMarkText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
                moveText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
                markText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
                deleteText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            }
        }
    }

    /**
     * Deselecting also resets the header to "select all", so after removing one row from a full
     * selection the button offers select all again. Selecting refreshes only the title and rows.
     */
    public void changeSelectList(String id) {
        if (isSelected(id)) {
            selectedIds.remove(id);
            updateHeader(true);
        } else {
            selectedIds.add(id);
            updateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Outside edit mode the title is the inbox string, not the folder name. In edit mode it shows
     * the selection count, for example 3 formatted into mail_select_list, or the initial prompt
     * when nothing is selected.
     */
    private void updateTitle() {
        if (!editable) {
            setNaviTitle(getResources().getString(R.string.mail_inbox));
        } else {
            if (selectedIds != null && selectedIds.size() > 0) {
                setNaviTitle(String.format(getString(R.string.mail_select_list), selectedIds.size()));
            } else {
                setNaviTitle(getString(R.string.mail_select_list_init));
            }
            updateBottomButtons();
        }
    }

    public boolean isSelected(String id) {
        return selectedIds.contains(id);
    }

    /**
     * Posts a list request. With no network it stops the spinner, shows a toast and sends nothing.
     * The spinner is shown only for fresh loads. page and folderId are read when the reply
     * arrives, not when the request is sent.
     */
    void loadEmails(String params, final boolean loadMore) {
        if (!NetworkUtils.isNetworkConnected()) {
            swipeRefreshView.setRefreshing(false);
            showToast(getString(R.string.errcode_network_unavailable));
            return;
        } else if (!loadMore) {
            swipeRefreshView.setRefreshing(true);
        }
        PelvaraRestClient.postWithJsonCallback(this, MailUrlHelper.buildMailUrl("action/index/indexs.do"), MailUrlHelper.getAuthParams(), params, new RetryCallback() {

            @Override
            public void handleResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (jsonObject != null) {
                    // Caching each first page under a per-folder key lets loadCachedEmails show it
                    // at the next start, before the network replies.
                    if (page == 0) {
                        SettingsStore.getInstance().putString(MailCacheKeys.getListCacheKey(folderId),
                                jsonObject.toString());
                        recyclerView.scrollToPosition(0);
                    }
                    try {
                        ArrayList<EmailAbstract> emailList = EmailAbstract.fromJsonArray(jsonObject
                                .getJSONArray("results"));
                        if (emailList != null) {
                            showListView(emailList, loadMore);
                            // Set after showListView so that removeDuplicates compares each new
                            // page with the one before it.
                            lastEmails = emailList;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    swipeRefreshView.setRefreshing(false);
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Parses the cached first page on a background thread, then on the UI thread shows it if
     * present and requests fresh data. A missing or unparsable cache only skips the first step.
     */
    private void loadCachedEmails() {
        Task.callInBackground(new Callable<List<EmailAbstract>>() {
            @Override
            public List<EmailAbstract> call() throws Exception {
                List<EmailAbstract> list = null;
                String content = SettingsStore.getInstance().getString(MailCacheKeys.getListCacheKey(folderId));
                if (content != null) {
                    try {
                        JSONObject cached = new JSONObject(content);
                        list = EmailAbstract.fromJsonArray(cached.getJSONArray("results"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }
        }).continueWith(new Continuation<List<EmailAbstract>, Object>() {
            @Override
            public Object then(Task<List<EmailAbstract>> task) throws Exception {
                List<EmailAbstract> list = task.getResult();
                if (list != null) {
                    showListView(list, false);
                }
                loadEmails(buildListParams(), false);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Switches to another linked mail account within the current session. On success it stores the
     * new session values, reloads page 0, refreshes the folders and clears that account's local
     * unread count. Otherwise it shows the server's message. The progress dialog is closed from
     * beforeResult.
     */
    public void changeEmail(final String email, String identity) {
        JSONObject json = new JSONObject();
        try {
            json.put("user", email);
            json.put("userIdentity", identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.postWithJsonCallback(this, MailUrlHelper.buildMailUrl("action/setting/switchUser.do"), MailUrlHelper.getAuthParams(), json.toString(), new RetryCallback() {
            @Override
            public void handleResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (jsonObject != null && "SUCCESS".equals(JsonUtils.getString(jsonObject, "results"))) {
                    SettingsStore.getInstance().putString("com.weibangong.mail.mail_sid", JsonUtils.getString(jsonObject, "sid"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", JsonUtils.getString(jsonObject, "user"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.group_id", JsonUtils.getString(jsonObject, "groupId"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.user_identity", JsonUtils.getString(jsonObject, "userIdentity"));
                    page = 0;
                    loadEmails(buildListParams(), false);
                    if (folderPopup != null) {
                        folderPopup.refreshContent();
                        folderPopup.loadFolders();
                    }
                    markAccountRead(email);
                } else {
                    showToast(errorMsg);
                }
            }

            @Override
            public void beforeResult() {
                dismissDialog();
            }
        });
    }

    /**
     * Sends a batch request built by buildSelectedParams; an empty body only shows a toast. On
     * SUCCESS it leaves search, reloads page 0 and reloads folder counts, and any other result
     * shows a failure toast. Any reply clears the selection, and edit mode ends even when the
     * request failed.
     */
    private void performMailOperation(String operation, final String params, final String successMsg) {
        if (params == null || "".equals(params)) {
            showToast(getString(R.string.email_option_toast));
        } else {
            PelvaraRestClient.postWithJsonCallback(this, MailUrlHelper.buildMailUrl(operation), MailUrlHelper.getAuthParams(), params, new RetryCallback() {
                @Override
                public void handleResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                    if (jsonObject != null) {
                        if ("SUCCESS".equals(JsonUtils.getString(jsonObject, "results"))) {
                            if (searching) {
                                setSearchMode(false);
                            }
                            page = 0;
                            loadEmails(buildListParams(), false);
                            if (folderPopup != null) {
                                folderPopup.loadFolders();
                            }
                        } else {
                            showToast(getString(R.string.email_option_failed));
                        }
                        clearSelection();
                    } else {
                        showToast(errorMsg);
                    }
                    setEditable(false);
                }
            });
        }
    }

    /**
     * One item per label, all sharing actionListener; the sheet dismisses on click, so it is gone
     * before any confirmation dialog appears.
     */
    private void showActionSheet(List<String> labels) {
        List<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
        if (labels != null && labels.size() > 0) {
            for (String label : labels) {
                items.add(new ActionSheetItem(label, actionListener));
            }
        }
        ActionSheetDialog dialog = new ActionSheetDialog(this, items, true);
        dialog.setDismissOnClick(true);
        dialog.show();
    }

    /**
     * Returns the two labels for a button type; MOVE_TYPE and unknown codes give an empty list.
     */
    private List<String> actionLabels(int flag) {
        List<String> labels = new ArrayList<String>();
        if (flag == STAR_TYPE) {
            labels.add(getString(R.string.mail_list_dialog_tjxb));
            labels.add(getString(R.string.mail_list_dialog_qxxb));
        } else if (flag == MARK_TYPE) {
            labels.add(getString(R.string.mail_list_dialog_bjwyd));
            labels.add(getString(R.string.mail_list_dialog_bjwwd));
        } else if (flag == DELETE_TYPE) {
            labels.add(getString(R.string.mail_list_delete));
            labels.add(getString(R.string.mail_thoroughly_delete));
        }
        return labels;
    }

    /**
     * The move popup is created once and reused. Before each show it is refreshed with the current
     * folder, and the folder picked becomes the move target.
     */
    private void showMoveDialog() {
        if (moveDialog == null) {
            moveDialog = new MailMovePopup(this, new MailFolderDialog.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(int folderId) {
                    performMailOperation("action/index/moveMailMulF.do", buildSelectedParams(String.valueOf(folderId)), "");
                }
            });
        }
        moveDialog.refreshFolders(folderId);
        moveDialog.show();
    }

    /**
     * Stores the account list only when more than one account exists, so the folder popup can
     * offer switching; a single account leaves the stored value untouched.
     */
    public void getAllUserAccount() {
        PelvaraRestClient.postWithResultCallback(this, MailUrlHelper.buildMailUrl("action/setting/getMailAccountByUserIdentity.do"), MailUrlHelper.getAuthParams(), null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (jsonObject != null) {
                    JSONArray accountList = JsonUtils.getJSONArray(jsonObject, "userInfos");
                    if (accountList != null && accountList.length() > 1) {
                        SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", JsonUtils.getString(jsonObject, "userInfos"));
                        folderPopup.refreshContent();
                    }
                }
            }
        });
    }

    /**
     * Title and back action for the account chooser shown during selectLogin.
     */
    private void showSelectAccountTitle() {
        setNaviTitle(getString(R.string.mail_select));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
    }

    /**
     * Adds one 54dp, full-width row per account, with an unread badge: 1 to 99 shown as the
     * number, 100 or more as "99+", and zero hidden but still taking space. Tapping a row logs
     * into that account with the login sid. A JSONException stops adding rows at that point, but
     * the container is shown anyway.
     */
    private void showAccountList(final String sid, final String userInfos) {
        JSONArray jsonArray = JsonUtils.parseJSONArray(userInfos);
        accountContainer.removeAllViews();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject account = jsonArray.getJSONObject(i);
                RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.mail_choose_account_item, null);
                TextView newCntTv = (TextView) layout.findViewById(R.id.new_mail_cnt);
                int unreadCnt = JsonUtils2.getInt(account, "inboxNewCnt");
                if (unreadCnt > 0) {
                    newCntTv.setVisibility(View.VISIBLE);
                    if (unreadCnt < 100) {
                        newCntTv.setText(String.valueOf(unreadCnt));
                    } else {
                        newCntTv.setText("99+");
                    }
                } else {
                    newCntTv.setVisibility(View.INVISIBLE);
                }
                ((TextView) layout.findViewById(R.id.username)).setText(account.getString("username"));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchAccount(sid, JsonUtils.getString(account, "username"), JsonUtils.getString(account, "userIdentity"));
                    }
                });
                accountContainer.addView(layout, -1, AndroidUtils.dipToPx(54.0F));
            }
        } catch (JSONException e) {
            Logger.log(getClass().getName(), e.toString());
        }
        accountContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Logs into the chosen account using the sid from the first login; success stores the session
     * and builds the list, failure shows a toast.
     */
    private void switchAccount(String sid, final String email, String userIdentity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("sid", sid);
        params.put("userIdentity", userIdentity);
        showDialog();
        PelvaraRestClient.getWithJsonCallback(this, MailUrlHelper.buildMailUrl("action/login/alternativeLogin.do"), params, new RetryCallback() {
            @Override
            public void handleResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                if (jsonObject != null && "SUCCESS".equals(JsonUtils.getString(jsonObject, "results"))) {
                    SettingsStore.getInstance().putString("com.weibangong.mail.mail_sid", JsonUtils.getString(jsonObject, "sid"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", JsonUtils.getString(jsonObject, "user"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.group_id", JsonUtils.getString(jsonObject, "groupId"));
                    SettingsStore.getInstance().putString("com.weibangong.mail.user_identity", JsonUtils.getString(jsonObject, "userIdentity"));
                    showMailList();
                } else {
                    showToast(R.string.email_login_failed);
                }
            }

            @Override
            public void beforeResult() {
                dismissDialog();
            }
        });
    }

    /**
     * Search state: searching is the mode flag, searchOffset counts results received so far and is
     * sent as beginPos, and searchEmails holds the list as it was before search so it can be
     * restored.
     */
    private boolean searching = false;
    private int searchOffset;
    private String searchKey;
    private List<EmailAbstract> searchEmails = new ArrayList<EmailAbstract>();

    /**
     * Entering search keeps a copy of the current list and disables pull-to-refresh. Leaving
     * search clears the flag first, so an empty restore shows normal empty text; it then restores
     * the copy, clears the field and leaves edit mode. Clearing the field fires the text watcher
     * with an empty keyword, which starts no search.
     */
    private void setSearchMode(boolean search) {
        searchBar.setVisibility(search ? View.VISIBLE : View.GONE);
        alphaBgLayout.setVisibility(search ? View.VISIBLE : View.GONE);
        if (!search) {
            searching = false;
            editLayout.setVisibility(editable ? View.GONE : View.VISIBLE);
            if (searchEmails != null) {
                showListView(searchEmails, false);
            }
            searchEdit.setText("");
            swipeRefreshView.setIsRefresh(true);
            swipeRefreshView.setEnabled(true);
            setEditable(false);
        } else {
            searching = true;
            searchEmails.clear();
            searchEmails.addAll(emails);
            swipeRefreshView.setIsRefresh(true);
            swipeRefreshView.setEnabled(false);
        }
    }

    /**
     * Wires the search bar: back leaves search mode, and both the keyboard search action and every
     * non-empty text change start a new search. An empty keyword on the search action shows a
     * toast instead.
     */
    private void initSearchViews() {
        searchBar = (RelativeLayout) findViewById(R.id.mSearchBar);
        goBackLayout = (LinearLayout) findViewById(R.id.goback_layout);
        goBackLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                hideSoftKeyboard(view);
                setSearchMode(false);
            }
        });
        alphaBgLayout = (FrameLayout) findViewById(R.id.alphaBg);
        searchEdit = (ClearEditText) findViewById(R.id.mSearchEditView);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(tv);
                    final String keyword = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(EmailListActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                    } else {
                        // The search runs on the UI thread; the request it sends replies through
                        // PelvaraRestClient's callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                search(keyword);
                            }
                        });
                    }
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                final String keyword = searchEdit.getText().toString().trim();
                // Each keystroke starts a new search; search() first cancels requests started by
                // this activity, so earlier keyword replies are dropped.
                if (!keyword.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search(keyword);
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels this activity's outstanding requests, resets the offset and clears emails so that
     * doSearch collects a fresh result set.
     */
    void search(String key) {
        PelvaraRestClient.cancelRequests(this);
        searchOffset = 0;
        searchKey = key;
        emails.clear();
        doSearch();
    }

    /**
     * Searches with folderId 0 and the keyword. Each reply appends to emails and advances
     * searchOffset by the number returned, so replies of 20 then 15 give 35. A copy is shown
     * because showListView clears emails before adding, and passing emails itself would empty it.
     * The dim overlay and compose button are then hidden.
     */
    void doSearch() {
        JSONObject json = new JSONObject();
        try {
            json.put("folderId", 0);
            json.put("beginPos", searchOffset);
            json.put("searchKey", searchKey);
            json.put("queryType", "OR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithJsonCallback(this, MailUrlHelper.buildMailUrl("action/index/indexs.do"), MailUrlHelper.getAuthParams(),
                json.toString(), new RetryCallback() {
                    @Override
                    public void handleResult(String errorMsg, JSONObject jsonObject, JSONArray jsonArray, String url) {
                        if (jsonObject != null) {
                            JSONArray array = jsonObject.optJSONArray("results");
                            if (searchOffset == 0) {
                                recyclerView.scrollToPosition(0);
                            }
                            searchOffset += array.length();
                            emails.addAll(EmailAbstract.fromJsonArray(array));
                            showListView(new ArrayList<EmailAbstract>(emails), false);
                            alphaBgLayout.setOnClickListener(null);
                            alphaBgLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Back leaves search first, then edit mode, and only then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (searching) {
            setSearchMode(false);
        } else if (editable) {
            setEditable(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps the folder id to a statistics event code; ids not listed send an empty string.
     */
    private void trackEvent(int folderId) {
        String params = "";
        switch (folderId) {
            case 1:
                params = "M00083";
                break;
            case 2:
                params = "M00087";
                break;
            case 3:
                params = "M00088";
                break;
            case 4:
                params = "M00089";
                break;
            case 5:
                params = "M00090";
                break;
            case 9:
                params = "M00086";
                break;
            case 10:
                params = "M00091";
                break;
            default:
                break;
        }
        StatisticFacade.trackCustomEvent(params);
    }
}
