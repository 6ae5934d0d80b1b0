/*
 * Searches the network disk inside one folder and lets the user open, preview or pick the results.
 * The caller starts it through runActivityForResult, and onCreate reads those extras back into
 * folder, action, checkedFiles and maxChooseSize before the views are built. Typing in the title
 * bar's search field is debounced through SearchHandler: afterTextChanged posts a delayed message,
 * the handler calls searchKeyword, and SearchPresenter answers through setData or
 * onSearchEmptyData. The action value decides what tapping a folder does and whether the bottom
 * bar for picking files is shown. In mode 801 the shared checkedFiles list goes back to the caller
 * on submit or back.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WeakHandler;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.SearchPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.SearchView2;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedAdapter;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedDialog;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;

import java.io.Serializable;
import java.util.List;

public class DiskSearchActivity extends MVPBaseActivity implements TextWatcher, SearchView2 {

    private EditText searchEditText;
    private FileAdapter adapter;
    /**
     * Id of the folder to search, sent with every search; it is an empty string when no folder
     * extra was passed.
     */
    private String folderId;
    private RecyclerView recyclerView;
    /**
     * Created at the end of onCreate; afterTextChanged and onDestroy both use it.
     */
    private DiskSearchActivity.SearchHandler handler;

    private ViewStub stubView;
    /**
     * Inflated from stubView on the first empty result and reused after that; it stays null until
     * then.
     */
    private View emptyView;
    /**
     * The selection shared by the adapter, the checked-files dialog and the result intent;
     * setChooseFiles replaces it with whatever list the adapter reports.
     */
    private List<CommonFileModel> checkedFiles;
    private FolderModel folder;
    /**
     * Mode read from the intent, 800 when absent; 801 turns on the picking bar and the result
     * list, 803 opens folders, and 806 and 807 need upload access to enter a folder.
     */
    private int action;
    private int maxChooseSize;
    private View bottomBar;
    private TextView submitButton;
    private TextView chooseButton;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to buildPresenter, which builds the presenter with this activity passed as
        // both of its arguments.
        return buildPresenter();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending debounced search so SearchHandler does not call searchKeyword after the
        // activity is destroyed.
        handler.removeMessages(2333333);
        super.onDestroy();
    }

    /**
     * Packs the folder, mode, current selection and limit into extras and starts with request code
     * 210; context is cast to Activity, and the list is cast to Serializable for putExtra.
     */
    public static void runActivityForResult(Context context, int action, FolderModel folder, List<CommonFileModel> checkedFiles, int maxChooseSize){
        Intent intent = new Intent(context, DiskSearchActivity.class);
        intent.putExtra("bundle", folder);
        intent.putExtra("action", action);
        intent.putExtra("checked_file_list", (Serializable) checkedFiles);
        intent.putExtra("max_choose_size", maxChooseSize);
        ((Activity)context).startActivityForResult(intent, 210);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_search_activity);
        // Extras must be read before initViews, because the adapter and bottom bar are built from
        // folder, action, checkedFiles and maxChooseSize.
        readExtras();
        initViews();
        handler = new DiskSearchActivity.SearchHandler(this);
    }

    private void readExtras(){
        Intent intent = getIntent();
        if (intent != null){
            checkedFiles = (List<CommonFileModel>) intent.getSerializableExtra("checked_file_list");
            // Defaults are action 800 and maxChooseSize 8 when the caller did not set them.
            action = intent.getIntExtra("action", 800);
            maxChooseSize = intent.getIntExtra("max_choose_size", 8);
            folder = (FolderModel) intent.getSerializableExtra("bundle");
            folderId = folder == null ? "" : folder.id;
        }
    }

    protected SearchPresenter buildPresenter() {
        return new SearchPresenter(this, this);
    }

    private void initViews(){
        initTitleView();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new FileAdapter(this, folder, checkedFiles, action, maxChooseSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Result rows show no per-item actions.
        adapter.setHideActions(true);
        stubView = (ViewStub) findViewById(R.id.view_stub);
        bottomBar = findViewById(R.id.bottom_bar);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        chooseButton = (TextView) findViewById(R.id.choosed_btn);
        // Only mode 801 picks files, so only that mode shows the count and submit buttons.
        if (action == 801) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // Sets both button labels from the incoming selection, or to 0 when the caller passed
        // none.
        setChooseFiles(checkedFiles);
        // The adapter reports its checked list on every change; adopting that list keeps
        // checkedFiles the same list that the submit button returns.
        adapter.setSelectionListener(new FileAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> checked) {
                setChooseFiles(checked);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the selection with RESULT_OK under on_result_checked_file_list.
                intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a dialog over the current selection; each toggle edits checkedFiles in
                // place, refreshes both counts and redraws the list so the row checkmarks follow
                // the dialog.
                new FileCheckedDialog(DiskSearchActivity.this, R.style.Theme_at_her, checkedFiles, new FileCheckedAdapter.OnFileCheckedChangeListener() {
                    @Override
                    public void onFileChecked(CommonFileModel file, boolean isChecked) {
                        if (isChecked) {
                            checkedFiles.remove(file);
                        } else {
                            checkedFiles.add(file);
                        }
                        chooseButton.setText(String.format(getString(R.string.disk_choosed), checkedFiles.size()));
                        submitButton.setText(String.format(getString(R.string.choose_file_submit), checkedFiles.size()));

                        adapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });


        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item from getItem means the tap is ignored.
                Object item = adapter.getItem(position);
                if (item != null) {
                    if (item instanceof FolderModel) {
                        final FolderModel folder = (FolderModel) item;
                        // Each tap, on a folder or a file, is first passed to
                        // SearchActivity.searchCollection with the current query, "8", the item id
                        // and the row position as strings.
                        SearchActivity.searchCollection(DiskSearchActivity.this, mSearchView.getQuery().toString(), "8", folder.id+"", position + "");
                        if (action == 806 || action == 807) {
                            // 进入有权限的文件夹，才能进行上传文件
                            if (folder.hasAccess(Access.UPLOAD_Create)) {
                                onFolderAction(action, (FolderModel) item);
                            } else {
                                Toast.makeText(DiskSearchActivity.this, getString(R.string.read_auth_error),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            onFolderAction(action, (FolderModel) item);
                        }
                    } else if (item instanceof NetDiskFileModel) {
                        SearchActivity.searchCollection(DiskSearchActivity.this, mSearchView.getQuery().toString(), "8", ((CommonFileModel) item).id+"", position + "");
                        // Builds a preview list from every item the adapter holds, marked as
                        // NET_DISK, and starts at the clicked item's index in that converted list
                        // so the user can page through all results.
                        FilePreviewHelper.preview(DiskSearchActivity.this, FileListBuilder.create()
                                .addFiles(DiskFileHelper.toFileModels(adapter.getItems()))
                                .setSource(FileSource.NET_DISK)
                                .setIndex(DiskFileHelper.toFileModels(adapter.getItems()).indexOf(item))
                        );
                    }

                }
            }

            // 803 opens the folder's detail page, and 801 opens the folder for picking with the
            // shared selection and limit; any other mode does nothing on a folder tap.
            public void onFolderAction(int action, FolderModel folderModel) {
                if (action == 803) {
                    NetDiskNavigator.getInstance().openFolderDetail(DiskSearchActivity.this, folderModel);
                } else if (action == 801){
                    NetDiskNavigator.getInstance().chooseFilesInFolder(DiskSearchActivity.this, checkedFiles, folderModel, maxChooseSize);
                }
            }

        });
    }

    private void initTitleView() {
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.net_disk_search_titleview, null);

        initTitle(mCustomView, 1);

        searchEditText = (EditText) mCustomView.findViewById(R.id.search_view);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key triggers an immediate search: it cancels
                // in-flight requests first, sends the trimmed text, or shows a toast when the
                // field is empty. Returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    hideSoftKeyboard(v);
                    PelvaraRestClient.cancelRequests(DiskSearchActivity.this);
                    if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                        ((SearchPresenter)presenter).search(searchEditText.getText().toString().trim(), folderId, action);
                    } else {
                        Toast.makeText(DiskSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels requests tied to this activity and replaces any queued message. Typing
        // a, ab and abc within 500 ms therefore sends one search, for abc, 500 ms after the last
        // key.
        PelvaraRestClient.cancelRequests(this);
        if (!TextUtils.isEmpty(s.toString().trim())) {
            if (handler.hasMessages(2333333)) {
                handler.removeMessages(2333333);
            }
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("keyWord", s.toString().trim());
            msg.setData(b);
            msg.what = 2333333;
            handler.sendMessageDelayed(msg, 500);
        } else {
            // A blank field drops the pending search, clears the results and hides the list
            // instead of searching.
            if (handler.hasMessages(2333333)) {
                handler.removeMessages(2333333);
                PelvaraRestClient.cancelRequests(this);
            }
            if(adapter != null){
                adapter.clear();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 搜索
     */
    private void searchKeyword(String keyword) {
        ((SearchPresenter) presenter).search(keyword, folderId, action);
        // Hides the empty-result cover, if it was ever inflated, so a new search starts without
        // it.
        if (emptyView != null) {
            hideView(emptyView);
        }
    }

    @Override
    public void setData(List<Object> list) {
        // Each result set replaces the previous one and makes the list visible again after a blank
        // field hid it.
        recyclerView.setVisibility(View.VISIBLE);
        adapter.clear();
        adapter.setItems(list);
    }

    @Override
    public void onSearchEmptyData(String keyword) {
        // The cover is inflated lazily once; later empty results reuse it.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        showView(emptyView);
        adapter.clear();
        TextView keywordTextView = (TextView) emptyView.findViewById(R.id.tv_keyworld);
        if (TextUtils.isEmpty(keyword)) {
            keywordTextView.setText("");
        } else if (keyword.length() >= 10) {
            keyword = keyword.substring(0, 9) + "...";
            String result = "没有找到与" + keyword + "相关的文件";
            SpannableString spannableString = new SpannableString(result);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(
                    R.color.official_blue));
            spannableString.setSpan(
                    colorSpan,
                    result.indexOf("与")+1,
                    result.lastIndexOf(".") + 1,
                    256);
            keywordTextView.setText(spannableString);
        } else {
            // Short keywords are colored from index 5, right after the five-character prefix, to
            // keyword.length() + 5; for abc that is indexes 5 to 8.
            String result = "没有找到与" + keyword + "相关的文件";
            SpannableString spannableString = new SpannableString(result);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(
                    R.color.official_blue));
            spannableString.setSpan(
                    colorSpan,
                    result.indexOf("与")+1,
                    keyword.length() + 5,
                    256);
            keywordTextView.setText(spannableString);
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 801, back also returns the selection, but with result code 212 rather than the
        // RESULT_OK used by submit.
        if (action == 801) {
            Intent intent = new Intent();
            intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
            setResult(212, intent);
        }
        finish();
        super.onBackPressed();
    }

    public void setChooseFiles(List<CommonFileModel> checked) {
        // A null list leaves checkedFiles unchanged and shows 0 on both buttons.
        if (checked != null) {
            checkedFiles = checked;
            chooseButton.setText(String.format(getString(R.string.disk_choosed), checked.size()));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), checked.size()));
        } else {
            chooseButton.setText(String.format(getString(R.string.disk_choosed), 0));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), 0));
        }
    }

    /**
     * Takes the activity through WeakHandler and runs the searches that afterTextChanged
     * schedules.
     */
    private static class SearchHandler extends WeakHandler<DiskSearchActivity> {

        private SearchHandler(DiskSearchActivity content) {
            super(content);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the keyword stored under keyWord by afterTextChanged and runs searchKeyword on
            // the activity obtained from target.
            Bundle data = msg.getData();
            String keyWord = data.getString("keyWord");
            target.get().searchKeyword(keyWord);
        }
    }
}
