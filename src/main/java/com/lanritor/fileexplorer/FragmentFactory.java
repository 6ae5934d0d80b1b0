/*
 * Creates the explorer's fragments from a class token and loosely typed arguments, casting the
 * arguments to each fragment's factory parameters and turning a wrong argument type into
 * IllegalArgumentException.
 */
package com.lanritor.fileexplorer;

import android.support.v4.app.Fragment;

class FragmentFactory {

    static Fragment create(Class currentClass, Object... args) {
        if (currentClass == FileCategoryFragment.class) {
            return FileCategoryFragment.newInstance();
        } else if (currentClass == FileExplorerFragment.class) {
            // With any count other than two, a FileExplorerFragment request falls through to a
            // plain Fragment instead of throwing, unlike FileListFragment.
            if (args.length == 2) {
                try {
                    return FileExplorerFragment.newInstance((String) args[0], (FileSelectionInfo) args[1]);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("to instantiate a FileExplorerFragment, 'args' must be ordered by path, and fileSelectionInfo. checkout your arguments order or type");
                }
            }
        } else if (currentClass == FileListFragment.class) {
            if (args.length != 2) {
                throw new IllegalArgumentException("FileListFragment accepts only 2 arguments");
            }
            try {
                FileCategory category = (FileCategory) args[0];
                // Only the category's type field is passed on, after the selection info.
                return FileListFragment.newInstance((FileSelectionInfo) args[1], category.type);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("to instantiate a FileListFragment, 'args' must be ordered by category, and fileSelectionInfo. checkout your arguments order or type");
            }
        }

        // Any unrecognised class also yields an empty Fragment.
        return new Fragment();
    }
}
