/*
 * Shows files of one FileCategory as a list that grows page by page, for attachment picking.
 * LoadFilesTask queries files off the main thread, passing along how many files are already held.
 * The first result becomes the files list and later results are appended to it. onCreate starts
 * the first load, possibly before any view exists. When scrolling comes to rest on the last row
 * and no task is running, the next load starts, while the host's loading indicator is shown only
 * for the first one. Tapping a row toggles the file in the shared FileSelectionInfo under the same
 * rules as the directory browser and reports the whole selection to the host.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.file.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileListFragment extends BaseFragment implements FileExplorerContract.SelectionInfoProvider {

    private ListView listView;
    private View emptyView;

    private LoadFilesTask loadTask;

    private static final String ARG_SELECTION = "selection_info";
    private static final String ARG_CATEGORY = "category";

    /**
     * Null until the first result arrives; onPreExecute and onCreateView use null to mean nothing
     * has been loaded yet.
     */
    private List<File> files;

    private FileSelectionInfo selectionInfo;

    private FileExplorerContract.SelectionListener listener;

    /**
     * Falls back to FileCategory.All when the argument is missing, and loadFiles rejects that
     * value.
     */
    private int category;

    public static FileListFragment newInstance(FileSelectionInfo selectionInfo, int category) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTION, selectionInfo);
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionInfo = (FileSelectionInfo) getArguments().getSerializable(ARG_SELECTION);
        category = getArguments().getInt(ARG_CATEGORY, FileCategory.All.type);
        // The first load may finish before onCreateView; refreshList then finds no listView, and
        // the adapter reads the kept files once the view exists.
        loadTask = new LoadFilesTask(this);
        loadTask.execute(category);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null context skips the check and leaves listener null; other contexts must implement
        // SelectionListener.
        if (!(context instanceof FileExplorerContract.SelectionListener) && context != null) {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + "must implement interface FileContentContact.FileContentContact");
        } else {
            listener = (FileExplorerContract.SelectionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_list_fragment, container, false);
        initViews(view);
        // A reattached fragment whose first page was cancelled in onDestroyView loads it again.
        if (files == null && loadTask.isCancelled()) {
            loadTask = new LoadFilesTask(this);
            loadTask.execute(category);
        }
        return view;
    }

    /**
     *
     * 初始化列表
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new FileListAdapter());
        emptyView = view.findViewById(R.id.empty_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next batch only when scrolling settles on the last row and no task is
                // pending or running; e.g. with 100 files loaded, coming to rest with row 99
                // visible starts the next load.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && (loadTask == null || loadTask.isCancelled() || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    loadTask = new LoadFilesTask(FileListFragment.this);
                    loadTask.execute(category);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onPostExecute, so a result for a destroyed view is dropped, and
        // onCreateView reloads when files is still null.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean isSelectable() {
        // Always hands control back to the category screen and returns true, whereas the directory
        // browser may step up a folder and returns false.
        if (listener != null) {
            listener.showCategory();
        }
        return true;
    }

    @Override
    public FileSelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    /**
     *
     * 刷新列表
     */
    private void refreshList() {
        // listView is null before onCreateView, as when the first load finishes early; the caller
        // has already stored the data in files.
        if (listView != null) {
            BaseAdapter fileListAdapter = ((BaseAdapter) listView.getAdapter());
            fileListAdapter.notifyDataSetChanged();
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
        }
    }

    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_item, parent, false);
                convertView.setTag(new FileItemViewHolder(convertView));
            }
            final FileItemViewHolder holder = (FileItemViewHolder) convertView.getTag();
            final File file = (File) getItem(position);
            // The check state comes from selectionInfo on each bind, so recycled rows show the
            // right file's state.
            holder.bind(file, selectionInfo.contains(file.getAbsolutePath()), new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Deselection is unconditional; selection needs an existing file with nonzero
                    // length and room under maxCount.
                    if (selectionInfo.contains(file.getAbsolutePath())) {
                        selectionInfo.remove(file.getAbsolutePath());
                        holder.checkBox.setChecked(false);
                        listener.onSelectedFilesChanged(selectionInfo.filesSelected);
                    } else {
                        if (file.exists() && file.length() > 0) {
                            if (selectionInfo.check()) {
                                selectionInfo.add(file.getAbsolutePath());
                                holder.checkBox.setChecked(true);
                                listener.onSelectedFilesChanged(selectionInfo.filesSelected);
                            } else {
                                AppHelper.showToast(String.format(Locale.getDefault(), "附件不能超过%d个", selectionInfo.maxCount));
                            }
                        } else {
                            AppHelper.showToast(getString(R.string.file_length_error_empty));
                        }
                    }
                }
            });
            return convertView;
        }
    }

    private static class LoadFilesTask extends AsyncTask<Integer, Void, List<File>> {
        /**
         * A weak reference, so a pending load does not keep the fragment reachable.
         */
        WeakReference<FileListFragment> fragmentRef;

        public LoadFilesTask(FileListFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indicator is shown only while files is still null, so later pages load without
            // it.
            if (fragmentRef.get() == null) return;
            FileExplorerContract.SelectionListener listener = fragmentRef.get().listener;
            if (listener != null) {
                if (fragmentRef.get().files == null) {
                    listener.showLoading();
                }
            }
        }


        @Override
        protected List<File> doInBackground(Integer... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(List<File> files) {
            onFilesLoaded(files);
        }

        /**
         *
         * 将文件加载到线程中
         */
        protected List<File> loadFiles(Integer... params) {
            if (fragmentRef.get() == null) {
                return new ArrayList<>();
            }
            // These exceptions are thrown in doInBackground, on the worker thread, for a missing
            // category or FileCategory.All.
            if (params.length < 1) {
                throw new IllegalArgumentException("a int parameter is required");
            }
            FileCategory fileCategory = FileCategory.type(params[0]);
            if (fileCategory == FileCategory.All) {
                throw new IllegalArgumentException("incompatible type");
            }
            FileQueryHelper fileQueryHelper;
            try {
                fileQueryHelper = new FileQueryHelper(fragmentRef.get().getContext());
            } catch (IllegalArgumentException iae) {
                Logger.logException(iae);
                return new ArrayList<>();
            }
            // Passes 100 together with the number of files already held, so each call depends on
            // how many rows have been loaded.
            List<File> fileList = fileQueryHelper.listFiles(fileCategory, 100, ListUtils.sizeOf(fragmentRef.get().files));
            return fileList;
        }


        /**
         *
         * 将加载到的文件展示到列表中
         */
        protected void onFilesLoaded(List<File> fileList) {
            if (fragmentRef.get() == null) return;
            // A null result returns before any change, including dismissLoading.
            if (fileList == null) return;
            if (fragmentRef.get().files == null) {
                // The first result list is adopted as it is; later results are appended to it.
                fragmentRef.get().files = fileList;
            } else {
                fragmentRef.get().files.addAll(fileList);
            }
            // While not added, the data is kept but neither the list nor the loading indicator is
            // touched.
            if (fragmentRef.get().isAdded()) {
                fragmentRef.get().refreshList();
                FileExplorerContract.SelectionListener listener = fragmentRef.get().listener;
                if (listener != null) {
                    listener.dismissLoading();
                }
            }
        }
    }
}
