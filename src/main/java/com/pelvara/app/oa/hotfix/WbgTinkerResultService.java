/*
 * Receives the outcome of a patch run and rebroadcasts it to PatchListener as a WBGPatchResult,
 * then ends the patch service process.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Intent;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class WbgTinkerResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        // A null result sends no broadcast and also skips the process kill at the end.
        if (result == null) {
            return;
        }
        if (result.isSuccess) {
            // On success, the raw patch file at rawPatchFilePath is deleted if it exists.
            File file = new File(result.rawPatchFilePath);
            if (file.exists()) {
                SharePatchFileUtil.safeDeleteFile(file);
            }
            Intent intent = new Intent(new Intent(PatchUtils.resultAction));
            WBGPatchResult patchResult = new WBGPatchResult(result);
            // isNeedKill comes from the inherited checkIfNeedKill; PatchListener uses it to decide
            // whether to end the app process.
            if (checkIfNeedKill(result)) {
                patchResult.isNeedKill = true;
            }
            intent.putExtra("data", patchResult);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(new Intent(PatchUtils.resultAction));
            intent.putExtra("data", new WBGPatchResult(result));
            sendBroadcast(intent);
        }
        // Runs after both the success and the failure broadcast.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
    }
}
