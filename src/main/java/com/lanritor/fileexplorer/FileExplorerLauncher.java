/*
 * Static entry points that open the explorer with optional preselected files, a start path and a
 * selection cap, and that read the chosen files back from a result intent.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.content.Intent;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerLauncher {
    public static void launch(Context context) {
        FileExplorerLauncher.launchWithFilesAndPath(context,null,null,Integer.MAX_VALUE);
    }

    public static void launchWithFiles(Context context,List<CommonFileModel> fileList,int maxCount) {
        FileExplorerLauncher.launchWithFilesAndPath(context,fileList,null,maxCount);
    }

    /**
     * Both other launch helpers end here; the trailing 1 is forwarded to
     * FileExplorerActivity.start as is.
     */
    public static void launchWithFilesAndPath(Context context,List<CommonFileModel> fileList,String path,int maxCount) {
        FileExplorerActivity.start(context, fileList, path, maxCount, 1);
    }

    public static List<CommonFileModel> getFilesFromIntent(Intent data) {
        Serializable serializableExtra = data.getSerializableExtra("fileList");
        List<CommonFileModel> result = new ArrayList<>();
        // An extra under "fileList" that is not a List, and any element that is not a
        // CommonFileModel, is dropped, so the result is never null but may be empty.
        if (serializableExtra instanceof List) {
            List<Serializable> serializables = (List<Serializable>) serializableExtra;
            for (Object item : serializables) {
                if (item instanceof CommonFileModel) {
                    result.add((CommonFileModel) item);
                }
            }
        }
        return result;
    }

}
