/*
 * Hosts a file picker that swaps between a category page and per-category file pages in one
 * content frame, while tracking the files the user has chosen. Callers launch it through start
 * with preselected files, an optional key and a maximum count. Those intent values seed
 * selectedFiles, callbackKey and the static maxCount. Pages report selection changes through
 * onSelectedFilesChanged. The submit button returns the chosen files as an activity result and,
 * when a key was given, also as an EventBus event. Page fragments are detached rather than removed
 * when switching, and later found again by tag, so their state survives going back to them.
 */
package com.lanritor.fileexplorer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.file.R;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FileExplorerActivity extends BaseActivity implements FileExplorerContract.FileCategoryView, FileExplorerContract.SelectionListener {
    public static final String INTENT_KEY = "_intent_key";
    public static final String INTENT_MAX_COUNT = "_intent_max_count";
    public static final String INTENT_MODE = "_intent_mode";
    public static final String SELECTED_FILES_NAME = "selected_files";
    private EmptyView emptyView;

    private Fragment currentFragment;
    private List<Object> selectedFiles;
    private String callbackKey;
    private TextView submitButton;
    /**
     * This is static, so the last value parsed from an intent stays for the whole process and
     * feeds every selection info built later. The default means no limit.
     */
    static int maxCount = Integer.MAX_VALUE;


    /**
     * Launches only when context is an Activity, using request code 1001. With any other context
     * nothing happens.
     */
    static void start(Context context, List<CommonFileModel> files, String hashKey, int maxCount, int mode) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        // parseIntent reads this back as an ArrayList.
        if (files != null)
            intent.putExtra(SELECTED_FILES_NAME, (Serializable) files);
        if (hashKey != null && !TextUtils.isEmpty(hashKey))
            intent.putExtra(INTENT_KEY, hashKey);
        intent.putExtra(INTENT_MAX_COUNT, maxCount);
        intent.putExtra(INTENT_MODE, mode);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1001);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer_activity);
        initToolbar2();
        // Must run before initViews, because the submit label shows the size of selectedFiles.
        parseIntent(getIntent());
        initViews();
        // Opens the category page first, reusing an existing fragment with that tag if one is
        // found.
        showCategory();
        // READ_EXTERNAL_STORAGE can only be requested at runtime from API 16 on, so the request is
        // skipped below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            requestStoragePermission();
    }

    private void initViews() {
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setText(getString(R.string.file_choose_submit, ListUtils.sizeOf(selectedFiles)));
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                List<CommonFileModel> results = new ArrayList<>();
                // The selection list holds plain Objects, so only CommonFileModel entries go into
                // the result and any others are dropped.
                for (Object file : selectedFiles) {
                    if (file instanceof CommonFileModel) {
                        results.add((CommonFileModel) file);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("fileList", (Serializable) results);
                // The caller receives result code 1002 with the list under fileList. The EventBus
                // post below gives the same list to anyone listening for callbackKey.
                setResult(1002, intent);
                if (callbackKey != null && !TextUtils.isEmpty(callbackKey))
                    EventBus.getDefault().post(new PathAndFiles(callbackKey, results));
                finish();
            }
        });
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        hideEmptyView();
    }

    private void parseIntent(Intent intent) {
        selectedFiles = new ArrayList<>();
        // A missing extra leaves an empty list, so selectedFiles is never null after this runs.
        ArrayList<?> parsed = (ArrayList<?>) intent.getSerializableExtra(SELECTED_FILES_NAME);
        if (parsed != null)
            selectedFiles.addAll(parsed);
        if (getIntent().hasExtra(INTENT_KEY))
            callbackKey = getIntent().getStringExtra(INTENT_KEY);
        // If the extra is absent, the earlier static value is kept. If it is present, the default
        // only applies when reading fails.
        if (getIntent().hasExtra(INTENT_MAX_COUNT))
            maxCount = getIntent().getIntExtra(INTENT_MAX_COUNT, Integer.MAX_VALUE);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        if (!AndroidUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 105);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array means the request was interrupted. Both that case and a denial
        // cover the content with the no-permission empty view.
        if (requestCode == 105 && (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            showEmptyView(getString(R.string.no_permission), getString(R.string.no_permission_description));
        }
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    /**
     * Pass the existing fragment found by tag to reattach it with its state, or null to build one
     * from fragmentClass and params and tag it with tag.
     */
    private void switchFragment(Fragment fragment, String tag, Class fragmentClass, Object... params) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Detaching keeps the old fragment and its state in the manager, which is why
        // findFragmentByTag can return it later.
        if (currentFragment != null)
            transaction.detach(currentFragment);
        if (fragment == null) {
            fragment = FragmentFactory.create(fragmentClass, params);
            transaction.add(R.id.content_frame, fragment, tag);
        } else {
            transaction.attach(fragment);
        }
        currentFragment = fragment;
        transaction.commit();
        // Runs the transaction now so the fragment is in the manager before the next lookup by
        // tag.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void finishCurrentPage() {
        finish();
    }

    @Override
    public void showCategory() {
        setTitle(R.string.file_category_title);
        String tag = FileCategoryFragment.class.getName();
        // On the first call this is null and a new fragment is created. Later calls reattach the
        // existing one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        switchFragment(fragment, tag, FileCategoryFragment.class);
    }


    @Override
    public void showContent(FileCategory category, String dirPath) {
        // Uses the display label field, not Enum.name().
        setTitle(category.name);
        if (category == FileCategory.All) {
            // Tag is the class name used when the fragment was added, so this category keeps its
            // own fragment and selection state.
            String tag = FileExplorerFragment.class.getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            FileSelectionInfo selectionInfo;
            // Reuses the selection held by an existing fragment so its choices are kept. Otherwise
            // it builds a fresh one from maxCount and the activity's selectedFiles.
            if (fragment != null && (fragment instanceof FileExplorerContract.SelectionInfoProvider)
                    && ((FileExplorerContract.SelectionInfoProvider) fragment).getSelectionInfo() != null)
                selectionInfo = ((FileExplorerContract.SelectionInfoProvider) fragment).getSelectionInfo();
            else
                selectionInfo = FileSelectionInfo.newBuilder()
                        .setMaxCount(maxCount).setFiles(selectedFiles)
                        .build();
            switchFragment(fragment, tag, FileExplorerFragment.class, dirPath, selectionInfo);
        } else {
            // Each category gets its own tag, such as the class name followed by ".Image", so each
            // list keeps its own fragment and selection.
            String tag = FileListFragment.class.getName() + "." + category.name();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            FileSelectionInfo selectionInfo;
            if (fragment != null && (fragment instanceof FileExplorerContract.SelectionInfoProvider)
                    && ((FileExplorerContract.SelectionInfoProvider) fragment).getSelectionInfo() != null)
                selectionInfo = ((FileExplorerContract.SelectionInfoProvider) fragment).getSelectionInfo();
            else
                selectionInfo = FileSelectionInfo.newBuilder()
                        .setMaxCount(maxCount).setFiles(selectedFiles)
                        .build();
            // The params are passed in this order, category then selection info, to
            // FragmentFactory.create.
            switchFragment(fragment, tag, FileListFragment.class, category, selectionInfo);
        }
    }

    public void showEmptyView(String title, String message) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setTitle(title);
        emptyView.setMessage(message);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        // Removes the shown page before teardown. commitAllowingStateLoss is used because state
        // may already have been saved at this point.
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is always consumed here. A Selectable page decides what happens and its
        // return value is ignored. With any other page, back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof FileExplorerContract.Selectable)
                ((FileExplorerContract.Selectable) currentFragment).isSelectable();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onSelectedFilesChanged(List<Object> files) {
        // Stores the list from the page as is, so selection infos built later in showContent start
        // from it.
        selectedFiles = files;
        submitButton.setText(getString(R.string.file_choose_submit, ListUtils.sizeOf(selectedFiles)));
    }
}
