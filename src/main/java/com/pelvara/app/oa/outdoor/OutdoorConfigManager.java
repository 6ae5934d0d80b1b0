/*
 * Fetches the outdoor configuration from the server and stores it through OutdoorSettings, using a
 * single instance created on the first getInstance call.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;

public class OutdoorConfigManager {

    private static OutdoorConfigManager instance;

    private OutdoorConfigManager(){}

    public static OutdoorConfigManager getInstance(){
        if (instance == null){
            instance = new OutdoorConfigManager();
        }
        return instance;
    }

    /**
     * 获取配置
     */
    public void fetchConfig(){
        // The request is tagged with the application rather than a screen. Only a response with
        // non-null data is saved, and the log then shows the config as reloaded from storage;
        // other outcomes leave the stored config unchanged.
        PelvaraRestClient.getBuilder("outdoorConfig/getConfig")
                .tag(AppHelper.application)
                .execute(new ResponseCallback<WbgResponse<OutdoorConfig>>() {
                    @Override
                    public void onSuccess(WbgResponse<OutdoorConfig> response) {
                        super.onSuccess(response);
                        if(response != null && response.data != null){
                            OutdoorSettings.saveConfig(response.data);
                            Logger.log("ODConfig", "拉取拜访配置:" + JsonUtils.toJson(OutdoorSettings.loadConfig()));
                        }
                    }
                });
    }
}
