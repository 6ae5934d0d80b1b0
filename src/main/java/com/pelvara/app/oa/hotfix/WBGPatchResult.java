/*
 * A patch result with an added restart flag, sent in the result broadcast; the constructor copies
 * five fields, and isNeedKill stays false until set.
 */
package com.pelvara.app.oa.hotfix;

import com.tencent.tinker.lib.service.PatchResult;

class WBGPatchResult extends PatchResult {

    boolean isNeedKill;

    WBGPatchResult(PatchResult patchResult) {
        isSuccess = patchResult.isSuccess;
        rawPatchFilePath = patchResult.rawPatchFilePath;
        costTime = patchResult.costTime;
        e = patchResult.e;
        patchVersion = patchResult.patchVersion;
    }
}
