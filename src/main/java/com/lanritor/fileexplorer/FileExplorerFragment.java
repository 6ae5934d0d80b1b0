/*
 * Lets the user browse device directories and pick attachments. A horizontal RecyclerView bar
 * shows a back cell followed by the parent chain of currentPath, and a ListView shows the entries
 * of currentPath. Each way of navigating (tapping a folder, tapping a bar cell, or isSelectable
 * stepping up) first sets currentPath. It then starts a new ListFilesTask, which lists the
 * directory off the main thread and refills the shared files list. Finally it swaps the bar
 * adapter's items and notifies only the cells that changed. Tapping a file toggles it in the
 * shared FileSelectionInfo and reports the whole selection list to the host Activity, which
 * onAttach requires to be a FileExplorerContract.SelectionListener.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.file.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements SelectionInfoProvider so the host can read the same selectionInfo object that this
 * fragment's click handler edits.
 */
public class FileExplorerFragment extends BaseFragment implements FileExplorerContract.SelectionInfoProvider {

    private ListView listView;
    private ExplorerAdapter fileAdapter;
    private RecyclerView recyclerView;

    private View emptyView;

    /**
     * Absolute path of the directory being shown; every navigation step changes it before
     * reloading, and the bar's chain is rebuilt from it.
     */
    private String currentPath;

    /**
     * Read from the arguments in onCreate and mutated in place by the list's click handler;
     * getSelectionInfo hands out this same object.
     */
    private FileSelectionInfo selectionInfo;

    private FileExplorerContract.SelectionListener listener;

    private ListFilesTask loadTask;

    private static final String ARG_PATH = "file_path";
    private static final String ARG_SELECTION = "selection_info";

    /**
     * Shared by ExplorerAdapter, which reads it in getCount and getView, and by ListFilesTask,
     * which clears and refills it on the main thread after each listing.
     */
    private List<File> files = new ArrayList<>();

    /**
     * A null path becomes the external storage root here, and an empty one is replaced again in
     * onCreate, so currentPath is non-empty from onCreate on.
     */
    public static FileExplorerFragment newInstance(String currentPath, FileSelectionInfo selectionInfo) {
        FileExplorerFragment fragment = new FileExplorerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, currentPath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : currentPath);
        args.putSerializable(ARG_SELECTION, selectionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null context skips the check and leaves listener null; any other context that is not a
        // SelectionListener makes attaching fail with IllegalArgumentException.
        if (!(context instanceof FileExplorerContract.SelectionListener) && context != null) {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + "must implement interface FileContentContact.FileContentContact");
        } else {
            listener = (FileExplorerContract.SelectionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPath = getArguments().getString(ARG_PATH);
        selectionInfo = (FileSelectionInfo) getArguments().getSerializable(ARG_SELECTION);

        if (TextUtils.isEmpty(currentPath)) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (selectionInfo == null) {
            // With no selection passed in, maxCount 0 makes check() false for every list size, so
            // tapping an unselected file only shows the limit toast.
            selectionInfo = FileSelectionInfo.newBuilder().setMaxCount(0).setFiles(new ArrayList<>()).build();
        } else {
            // contains, add and remove iterate or append to filesSelected without a null check, so
            // it must exist before any row is bound.
            if (selectionInfo.filesSelected == null) {
                selectionInfo.filesSelected = new ArrayList<>();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_explorer_fragment, container, false);
        initViews(view);
        // A fresh list per created view, so rows from an earlier view are not shown while the new
        // listing runs.
        files = new ArrayList<>();
        loadTask = new ListFilesTask(this);
        // Loading starts only after initViews, because onFilesLoaded uses listView, emptyView and
        // fileAdapter.
        loadTask.execute(currentPath);
        return view;
    }

    /**
     *
     * 初始化列表 fileAdapter 导航栏adapter
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The bar adapter is built once per view from currentPath; later navigation replaces its
        // items field instead of creating a new adapter.
        NavigationAdapter navigationAdapter = new NavigationAdapter(FileUtils.getParentChain(new File(currentPath)));
        recyclerView.setAdapter(navigationAdapter);

        emptyView = view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.list_view);
        fileAdapter = new ExplorerAdapter();
        listView.setAdapter(fileAdapter);
    }

    /**
     *
     * 将当前目录下的文件加载到列表中
     */
    private void reloadFiles() {
        // An AsyncTask can be executed only once, so every reload creates a new one; loadTask
        // keeps the latest so onDestroyView can cancel it.
        loadTask = new ListFilesTask(this);
        loadTask.execute(currentPath);
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask does not run onPostExecute, so onFilesLoaded never touches views
        // that are being destroyed.
        if (!loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public boolean isSelectable() {
        // At the external storage root the host is asked to show the category screen; anywhere
        // below it, this steps up one directory instead.
        if (TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), currentPath)) {
            if (listener != null) {
                listener.showCategory();
            }
        } else {
            File file = new File(currentPath);
            currentPath = file.getParentFile().getAbsolutePath();
            reloadFiles();
            try {
                NavigationAdapter navigationAdapter = (NavigationAdapter) recyclerView.getAdapter();
                // count is getItemCount, the back cell plus the old chain, so count - 1 is the
                // last cell; e.g. 4 cells (0..3) lose cell 3.
                int count = navigationAdapter.getItemCount();
                navigationAdapter.items = FileUtils.getParentChain(new File(currentPath));
                navigationAdapter.notifyItemRemoved(count - 1);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        // Returns false on both branches.
        return false;
    }

    @Override
    public FileSelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    /**
     *
     * 导航栏文件夹层级子项view
     */
    private class NavigationViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        NavigationViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     *
     * 导航栏adapter，目的是显示返回目录和当前所在目录
     */
    private class NavigationAdapter extends RecyclerView.Adapter<NavigationViewHolder> {

        /**
         * Chain shown after the back cell: cell n shows items.get(n - 1). The click handlers and
         * isSelectable reassign this field directly before notifying.
         */
        private List<File> items;

        NavigationAdapter(List<File> items) {
            this.items = items;
        }

        @Override
        public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(NavigationViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        /**
         * 导航栏view创建
         */
        public NavigationViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.file_explorer_navigation_item, parent, false);
            NavigationViewHolder holder = new NavigationViewHolder(view);
            return holder;
        }

        /**
         * 导航栏view绑定数据
         */
        public void bindItemView(NavigationViewHolder holder, final int position) {
            if (position < 0) {
                return;
            }
            // Cell 0 is the fixed back cell that returns to the category screen; other cells show
            // the entry's name, with the external storage root labelled sdcard.
            if (position == 0) {
                holder.title.setText("返回目录");
            } else {
                String title = TextUtils.equals(items.get(position - 1).getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath())
                        ? "sdcard" : items.get(position - 1).getName();
                holder.title.setText(title);
            }
            // The listener captures the bound position. The last cell, at position items.size(),
            // fails the position < items.size() test and ignores taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (listener != null) {
                            listener.showCategory();
                        } else {
                            AppHelper.showToast("未知错误");
                        }
                    } else if (position < items.size()) {
                        currentPath = items.get(position - 1).getAbsolutePath();
                        reloadFiles();
                        try {
                            // E.g. 3 items (cells 0..3) and a tap on cell 1: currentPath becomes
                            // items.get(0), and the range call starts at 2 with length 3 - 1 = 2,
                            // removing cells 2 and 3.
                            int count = items.size();
                            items = FileUtils.getParentChain(new File(currentPath));
                            // Trims the bar to the tapped ancestor's chain; the cells after the
                            // tapped one are removed.
                            notifyItemRangeRemoved(position + 1, count - position);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than items, for the leading back cell.
            return items.size() + 1;
        }
    }

    /**
     *
     * 将目录下的文件加载到列表中
     */
    private class ExplorerAdapter extends BaseAdapter {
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
            // The check state is recomputed from selectionInfo on every bind, so a recycled row
            // never keeps another file's check mark.
            holder.bind(file, selectionInfo.contains(file.getAbsolutePath()), new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (file.isDirectory()) {
                        currentPath = file.getAbsolutePath();
                        reloadFiles();
                        try {
                            NavigationAdapter navigationAdapter = (NavigationAdapter) recyclerView.getAdapter();
                            int count = navigationAdapter.items.size();
                            navigationAdapter.items = FileUtils.getParentChain(new File(currentPath));
                            // count is the old chain size; when the new chain is one entry longer,
                            // count + 1 is the new last cell. E.g. 2 items (cells 0..2) become 3,
                            // and cell 3 is inserted and scrolled to.
                            recyclerView.scrollToPosition(count + 1);
                            navigationAdapter.notifyItemInserted(count + 1);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        // A selected file can always be deselected; a new selection needs the file
                        // to exist with nonzero length and needs check() to pass, tested in that
                        // order.
                        if (selectionInfo.contains(file.getAbsolutePath())) {
                            selectionInfo.remove(file.getAbsolutePath());
                            holder.checkBox.setChecked(false);
                            // The live filesSelected list itself is passed after each change, not
                            // just the toggled file.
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
                }
            });
            return convertView;
        }
    }

    /**
     * Static and holding only a WeakReference, so a running listing does not keep a destroyed
     * fragment reachable; the directory path arrives as the first execute parameter.
     */
    private static class ListFilesTask extends AsyncTask<Object, Void, List<File>> {

        private WeakReference<FileExplorerFragment> fragmentRef;

        ListFilesTask(FileExplorerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<File> doInBackground(Object... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(List<File> files) {
            onFilesLoaded(files);
        }

        /**
         *
         * 将文件夹下的文件加载到线程中
         */
        protected List<File> loadFiles(Object... params) {
            // A collected fragment yields an empty list rather than null, so onFilesLoaded can
            // always addAll.
            if (fragmentRef.get() == null) {
                return new ArrayList<File>();
            }
            FileQueryHelper fileQueryHelper;
            // A FileQueryHelper constructor that throws IllegalArgumentException is logged and
            // turns into an empty listing.
            try {
                fileQueryHelper = new FileQueryHelper(fragmentRef.get().getContext());
            } catch (IllegalArgumentException iae) {
                Logger.logException(iae);
                return new ArrayList<>();
            }

            if (params.length >= 1) {
                String path = (String) params[0];
                return fileQueryHelper.listDirectory(path);
            } else {
                Logger.logError(getClass(), "IllegalStateException", new IllegalArgumentException("path is required to list all files in a folder"));
                return new ArrayList<>();
            }
        }

        /**
         *
         * 将加载的文件添加到列表中
         */
        protected void onFilesLoaded(List<File> fileList) {
            // Reached through onPostExecute, so it runs on the main thread and changes files
            // without racing the adapter's reads.
            super.onPostExecute(fileList);
            if (fragmentRef.get() == null) {
                return;
            }
            if (fragmentRef.get().files == null) {
                fragmentRef.get().files = new ArrayList<>();
            }
            // The contents are replaced in place, so the list shows the result of whichever task
            // finished last.
            fragmentRef.get().files.clear();
            fragmentRef.get().files.addAll(fileList);
            // While the fragment is not added, files is updated but the adapter is not notified.
            if (fragmentRef.get().fileAdapter != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().listView.setEmptyView(fragmentRef.get().emptyView);
                fragmentRef.get().fileAdapter.notifyDataSetChanged();
            }
        }
    }
}
