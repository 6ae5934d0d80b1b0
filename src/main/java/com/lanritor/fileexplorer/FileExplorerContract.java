/*
 * Callback interfaces through which explorer screens report loading, switch between category and
 * content views, and expose or react to file selection.
 */
package com.lanritor.fileexplorer;

import java.util.List;

interface FileExplorerContract {

    interface FileExplorerView {
        void showLoading();

        void dismissLoading();

        void finishCurrentPage();

        void showCategory();

        void showContent(FileCategory category, String path);
    }

    interface FileCategoryView extends FileExplorerView {
    }

    interface Selectable {
        boolean isSelectable();
    }

    interface SelectionListener extends FileExplorerView {
        /**
         * Elements arrive as plain objects; this interface fixes no element type.
         */
        void onSelectedFilesChanged(List<Object> list);
    }

    interface SelectionInfoProvider extends Selectable {
        FileSelectionInfo getSelectionInfo();
    }
}
