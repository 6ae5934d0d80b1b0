/*
 * Builds the table the bridge uses to route a JavaScript function name to its native handler. Each
 * call to load creates a fresh set of handlers bound to the given fragment and returns them in a
 * HashMap keyed by function name. Some instances are registered under several names. Those
 * handlers get the functionName to decide which operation to run, and they keep state across those
 * calls. A name can map to only one handler, so putting a name twice would keep only the later
 * one.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;

import java.util.HashMap;
import java.util.Map;

public final class HandlerLoader {

    /**
     * A new map and new handlers are made on every call, so two fragments never share handler
     * state.
     */
    public static Map<String, BaseHandler> load(BaseHybridFragment fragment) {
        Map<String, BaseHandler> handlerMap = new HashMap<>();
        handlerMap.put("getUserInfo", new AccountHandler(fragment));
        handlerMap.put("showActionSheet", new ActionSheetHandler(fragment));
        handlerMap.put("chooseAlbumImages", new AlbumHandler(fragment));
        handlerMap.put("showModal", new AlertDialogHandler(fragment));
        // One recorder handler serves start, stop and cancel, so all three reach the same
        // instance.
        AudioRecordHandler audioRecordHandler = new AudioRecordHandler(fragment);
        handlerMap.put("startRecord", audioRecordHandler);
        handlerMap.put("stopRecord", audioRecordHandler);
        handlerMap.put("cancelRecord", audioRecordHandler);
        handlerMap.put("takePhoto", new CameraHandler(fragment));
        handlerMap.put("getBarCodeScan", new CodeScanHandler(fragment));
        handlerMap.put("WVOperation", new CommonHandler(fragment));
        handlerMap.put("getCompass", new CompassHandler(fragment));
        handlerMap.put("contactSelect", new ContactSelectHandler(fragment));
        // One instance serves every create* name below, and it sees which one was called through
        // functionName.
        CreateScriptHandler createScriptHandler = new CreateScriptHandler(fragment);
        handlerMap.put("createShare", createScriptHandler);
        handlerMap.put("createReport", createScriptHandler);
        handlerMap.put("createOutdoor", createScriptHandler);
        handlerMap.put("createTask", createScriptHandler);
        handlerMap.put("createAnnounce", createScriptHandler);
        handlerMap.put("createCrmCustomer", createScriptHandler);
        handlerMap.put("createCrmContact", createScriptHandler);
        handlerMap.put("createCrmOpportunity", createScriptHandler);
        handlerMap.put("createCrmContract", createScriptHandler);
        handlerMap.put("createCrmTodoApproval", createScriptHandler);
        handlerMap.put("createSchedule", createScriptHandler);
        handlerMap.put("createApprove", createScriptHandler);
        handlerMap.put("createProject", createScriptHandler);
        handlerMap.put("getDeviceInfo", new DeviceInfoHandler(fragment));
        handlerMap.put("downloadFile", new DownloadHandler(fragment));
        // Add and remove must share one instance. Otherwise a receiver registered by
        // addEventListener could not be found and unregistered by removeEventListener.
        EventRegisterHandler eventRegisterHandler = new EventRegisterHandler(fragment);
        handlerMap.put("addEventListener", eventRegisterHandler);
        handlerMap.put("removeEventListener", eventRegisterHandler);
        handlerMap.put("filePreview", new FilePreviewHandler(fragment));
        handlerMap.put("chatForward",new ForwardMsgHandler(fragment));
        handlerMap.put("getAccelerometer", new GSensorHandler(fragment));
        handlerMap.put("imagePreview", new ImgPreviewHandler(fragment));
        // Shared so that closeLoading dismisses the same dialog that showLoading showed.
        LoadingHandler loadingHandler = new LoadingHandler(fragment);
        handlerMap.put("showLoading", loadingHandler);
        handlerMap.put("closeLoading", loadingHandler);
        handlerMap.put("getLocation", new LocationGetHandler(fragment));
        handlerMap.put("chooseLocation", new LocationSearchHandler(fragment));
        handlerMap.put("openLocation", new LocationShowHandler(fragment));
        handlerMap.put("getNetworkInfo", new NetworkHandler(fragment));
        handlerMap.put("pushNotification", new NotificationHandler(fragment));
        handlerMap.put("openURL", new OpenUrlHandler(fragment));
        handlerMap.put("makePhoneCall", new PhoneCallHandler(fragment));
        handlerMap.put("callSchema", new SchemaHandler(fragment));
        handlerMap.put("shareToWX", new ShareToWxHandler(fragment));
        handlerMap.put("sendShortMessage", new SMSHandler(fragment));
        handlerMap.put("showDatepicker", new TimePickerHandler(fragment));
        handlerMap.put("showToast", new ToastHandler(fragment));
        handlerMap.put("vibration", new VibratorHandler(fragment));
        VoiceConvertHandler voiceConvertHandler = new VoiceConvertHandler(fragment);
        handlerMap.put("startIntelligence", voiceConvertHandler);
        handlerMap.put("stopIntelligence", voiceConvertHandler);
        handlerMap.put("cancelIntelligence", voiceConvertHandler);
        handlerMap.put("pay", new WalletHandler(fragment));
        return handlerMap;
    }
}
