/*
 * Shows the file categories with a file count for each one and passes taps to the host activity,
 * which must implement the category view callback. Counts cached as JSON in shared preferences are
 * read in onAttach and shown as soon as the views are bound. LoadCategoryTask, started in
 * onCreate, recounts on a background thread, rewrites the cache and updates the labels. The
 * loading dialog appears only when no cached table could be read, and it is dismissed when the
 * task finishes, when it is cancelled on destroy, or on back.
 */
package com.lanritor.fileexplorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;

public class FileCategoryFragment extends BaseFragment implements FileExplorerContract.Selectable {

    /**
     * These are the count labels, indexed by category id 0 to 5 (Image through Apk), and All has
     * no label. Entries stay null until bindViews runs.
     */
    public TextView[] numberViews = new TextView[6];
    private LoadCategoryTask loadTask;
    private FileExplorerContract.FileCategoryView callback;

    /**
     * Maps category id to file count. It comes from the cache in onAttach or from the finished
     * task. While it is null, onPreExecute shows the loading dialog.
     */
    private HashMap<Integer, Integer> categoryTable;

    public static FileCategoryFragment newInstance() {
        return new FileCategoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task starts here, after onAttach has set callback and categoryTable, so onPreExecute
        // can decide whether to show loading. The views may not exist yet, which is why
        // applyCounts skips null labels.
        loadTask = new LoadCategoryTask(this);
        loadTask.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback. Otherwise attaching fails with
        // IllegalArgumentException.
        if (context instanceof FileExplorerContract.FileCategoryView) {
            callback = (FileExplorerContract.FileCategoryView) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getSimpleName()
                    + " must implement interface FileExplorerContact.FileCategoryContact");
        }

        // Any failure while reading or parsing the cache is only logged, so a bad cache never
        // stops the fragment from attaching.
        try {
            // The anonymous TypeToken subclass keeps the generic map type at runtime so the JSON
            // can be read as Integer keys and values.
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            categoryTable = (HashMap<Integer, Integer>) JsonUtils.fromJson(
                    context.getSharedPreferences("file_category", Context.MODE_PRIVATE)
                            .getString("category_table", ""), type);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_category_fragment, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        // Each tile opens its category through CategoryClickListener.
        view.findViewById(R.id.file_all_layout).setOnClickListener(new CategoryClickListener(FileCategory.All));
        view.findViewById(R.id.file_image_layout).setOnClickListener(new CategoryClickListener(FileCategory.Image));
        view.findViewById(R.id.file_word_layout).setOnClickListener(new CategoryClickListener(FileCategory.Doc));
        view.findViewById(R.id.file_music_layout).setOnClickListener(new CategoryClickListener(FileCategory.Audio));
        view.findViewById(R.id.file_video_layout).setOnClickListener(new CategoryClickListener(FileCategory.Video));
        view.findViewById(R.id.file_rar_layout).setOnClickListener(new CategoryClickListener(FileCategory.Rar));
        view.findViewById(R.id.file_install_layout).setOnClickListener(new CategoryClickListener(FileCategory.Apk));

        // The array order must match the category ids, because this loop and the one in
        // applyCounts use the index as the map key.
        numberViews[0] = (TextView) view.findViewById(R.id.file_image_number);
        numberViews[1] = (TextView) view.findViewById(R.id.file_world_number);
        numberViews[2] = (TextView) view.findViewById(R.id.file_music_number);
        numberViews[3] = (TextView) view.findViewById(R.id.file_video_number);
        numberViews[4] = (TextView) view.findViewById(R.id.file_rar_number);
        numberViews[5] = (TextView) view.findViewById(R.id.file_install_number);

        // Cached counts appear immediately. Ids with no entry keep the text from the layout.
        if (categoryTable != null) {
            for (int i = 0; i < 6; i++) {
                if (categoryTable.get(i) != null)
                    numberViews[i].setText(String.valueOf(categoryTable.get(i)));
            }
        }
    }

    /**
     * The activity calls this on the back key. It closes any loading dialog and finishes the host
     * rather than stepping back a page, and it always returns true.
     */
    @Override
    public boolean isSelectable() {
        if (callback != null) {
            callback.dismissLoading();
            callback.finishCurrentPage();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) returns false once the task has finished, so the dialog is dismissed here
        // only when a pending or running task was stopped, since applyCounts will then never run.
        if (loadTask != null && loadTask.cancel(true) && callback != null)
            callback.dismissLoading();
    }

    private class CategoryClickListener implements View.OnClickListener {
        private FileCategory category;

        CategoryClickListener(FileCategory type) {
            this.category = type;
        }

        @Override
        public void onClick(View view) {
            // Passes the category to the host with an empty directory path.
            if (callback != null)
                callback.showContent(category, "");
        }
    }

    /**
     * The class is static and holds only a weak reference, so the background work does not keep a
     * destroyed fragment alive. Each step checks the reference before using it.
     */
    private static class LoadCategoryTask extends AsyncTask<Object, Integer, ArrayMap<Integer, Integer>> {
        private WeakReference<FileCategoryFragment> fragmentRef;

        @SuppressLint("ApplySharedPref")
        @Override
        protected ArrayMap<Integer, Integer> doInBackground(Object[] params) {
            // Runs on the worker thread. All counting and the cache write happen here.
            return queryCounts(params);

        }

        @Override
        protected void onPostExecute(ArrayMap<Integer, Integer> integers) {
            // Runs on the main thread, so it is safe to touch the views in applyCounts.
            applyCounts(integers);
        }

        LoadCategoryTask(FileCategoryFragment fragmentRef) {
            this.fragmentRef = new WeakReference<>(fragmentRef);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows loading only when no cached counts exist. A cached table is shown without a
            // dialog while the refresh runs.
            if (fragmentRef.get() != null) {
                FileExplorerContract.FileCategoryView callback = fragmentRef.get().callback;
                if (callback != null && fragmentRef.get().categoryTable == null)
                    callback.showLoading();
            }
        }

        protected void applyCounts(ArrayMap<Integer, Integer> integers) {
            super.onPostExecute(integers);
            // Stops if the fragment was collected or is no longer added, so the views of a
            // detached fragment are left alone.
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded())
                return;
            // Replaces the in-memory table so that a later bindViews, for example after the
            // fragment is reattached, shows the fresh counts.
            fragmentRef.get().categoryTable = new HashMap<>(integers);
            for (int i = 0; i < fragmentRef.get().numberViews.length; i++) {
                if (fragmentRef.get().numberViews[i] != null && integers.get(i) != null)
                    fragmentRef.get().numberViews[i].setText(String.valueOf(integers.get(i)));
            }
            FileExplorerContract.FileCategoryView callback = fragmentRef.get().callback;
            if (callback != null)
                callback.dismissLoading();
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        // Counts the files of each category and caches the table in shared preferences.
        @SuppressLint("ApplySharedPref")
        protected ArrayMap<Integer, Integer> queryCounts(Object[] params) {
            FileQueryHelper queryHelper;
            ArrayMap<Integer, Integer> cache = new ArrayMap<>();

            // If the fragment is already gone, an empty map is returned and nothing is cached.
            // applyCounts then returns early.
            if (fragmentRef.get() != null) {
                try {
                    // If the helper throws, the empty map is returned. No label changes, but
                    // applyCounts still dismisses the dialog.
                    queryHelper = new FileQueryHelper(fragmentRef.get().getContext());
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                    return cache;
                }
                // The split times reach the log only when the file_category tag is loggable at
                // verbose level.
                TimingLogger logger = new TimingLogger("file_category", "query files");
                // Counts only ids 0 to 5, one per label. All is never counted.
                for (int i = 0; i < 6; i++) {
                    cache.put(i, queryHelper.countFiles(FileCategory.type(i)));
                    logger.addSplit("query " + i);
                }
                logger.dumpToLog();
                // The context is read again because the fragment may have detached during the
                // queries. A synchronous commit is acceptable here because this runs on the worker
                // thread.
                Context context = fragmentRef.get().getContext();
                if (context != null)
                    context.getSharedPreferences("file_category", Context.MODE_PRIVATE).edit()
                            .putString("category_table", JsonUtils.toJson(cache)).commit();
            }
            return cache;
        }
    }
}
