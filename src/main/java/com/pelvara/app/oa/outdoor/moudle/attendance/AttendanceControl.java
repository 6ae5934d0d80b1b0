/*
 * Runs the field-visit attendance screen. It works out the visit stage from the attendance type
 * and from the CreateOutdoorModel stored for the current user: plain check-in, not yet signed in,
 * signed in (tag 2) or signing out (tag 3). It builds and saves that model through
 * CreateOutdoorDao, and reports every result back through AttendanceListener. The report-to and
 * copy-to id lists live here; they are filled from the stored model or the contact picker and
 * written into each model that is built. Sign-out takes a location fix, measures its distance from
 * the sign-in coordinate against OutdoorConfig.leaveRange, and may ask the user before calling
 * onLocated.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelIdJoiner;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.core.util.DefaultSettingManager;
import com.pelvara.app.oa.core.util.VoiceRecognizer;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.db.CreateOutdoorDao;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetChildModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.controller.AttendanceServiceController;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.listener.LocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.locator.FieldLocator;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationConverter;
import com.pelvara.app.oa.outdoor.other.event.LocationEvent;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.widget.ReconfirmDialog;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.RootDetector;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.iflytek.cloud.SpeechError;
import com.tencent.map.geolocation.TencentLocation;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AttendanceControl {
    /**
     * Used for toasts and dialogs. showOutOfTimeDialog and confirmDiscard also cast it to
     * Activity, so it must be an Activity for those calls.
     */
    private Context context;
    /**
     * A value of 0 is plain check-in (see isCheckIn). A value of 1 is the sign-in/sign-out flow,
     * whose stage is read from the stored model's outdoorTag.
     */
    private int attendanceType;
    /**
     * Created in initSettings. It loads server defaults for a new visit and saves the "sync"
     * checkbox preferences.
     */
    private DefaultSettingManager settingHelper;
    /**
     * Always changed in place (clear then addAll), never reassigned, so getCopyToIds hands out a
     * live view of the current selection.
     */
    private List<Long> copyToIds = new ArrayList<>();
    //汇报对象（上级）
    private List<Long> reportToIds = new ArrayList<>();
    /**
     * Created at the end of initSettings, so it exists before any voice method can be called.
     */
    private VoiceRecognizer voiceHelper;

    /**
     * Created lazily on the first sign-out location check and then reused. Each check replaces its
     * location listener.
     */
    private FieldLocator fieldLocator;
    /**
     * May be null. Most callers check it, but the sign-out location and warning dialogs use it
     * only on paths reached with a non-null listener.
     */
    private AttendanceListener listener;
    /**
     * Held in a field so the confirm callback, created before the dialog is assigned, can dismiss
     * it.
     */
    private ReconfirmDialog outOfTimeView;

    /**
     * Starts as a default instance and is only ever replaced by non-null values, from
     * OutdoorSettings or from a LocationEvent.
     */
    private OutdoorConfig config = new OutdoorConfig();

    /**
     * The object is registered with EventBus before anything else, so an event posted during setup
     * already reaches it. The stored config is read after initSettings, and initSettings does not
     * use config.
     */
    public AttendanceControl(Context context, int attendanceType, AttendanceListener listener) {
        this.context = context;
        this.attendanceType = attendanceType;
        this.listener = listener;
        // Registers for LocationEvent so that config changes pushed elsewhere reach this screen
        // through onEventMainThread; ODAttendanceActivity.onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initSettings();

        // Keeps the default config when nothing is stored. The second loadConfig call supplies the
        // value that is kept.
        if (OutdoorSettings.loadConfig() != null) {
            this.config = OutdoorSettings.loadConfig();
        }
    }

    /**
     * In the signed-in or signing-out stage, the recipient lists are pre-filled from the stored
     * model. Otherwise server defaults are fetched asynchronously and passed to
     * onDefaultSettingLoaded; if that fetch fails, the user only sees a toast.
     */
    private void initSettings() {
        settingHelper = new DefaultSettingManager(context, 106);

        if (isSignInTag() || isSignOutTag()) {
            CreateOutdoorModel model = getCurrentModel();
            if (model != null) {
                setReportToIds(model.reportToIds);
                // User scope ids come first and group scope ids after them, in one copy-to list;
                // duplicates are kept.
                List<Long> ids = new ArrayList<>();
                if (model.userScope != null) {
                    ids.addAll(model.userScope);
                }
                if (model.groupScope != null) {
                    ids.addAll(model.groupScope);
                }
                setCopyToIds(ids);
            }
        } else {
            settingHelper.loadSettings(new DefaultSettingManager.SettingResultCallback() {
                @Override
                public void onResult(String errorMsg, List<DefaultSettingModel> values, String message) {
                    if (errorMsg != null) {
                        Toast.makeText(context, "拉取默认设置失败了~", Toast.LENGTH_SHORT).show();
                    } else if (listener != null) {
                        listener.onDefaultSettingLoaded(values);
                    }
                }
            });
        }
        voiceHelper = new VoiceRecognizer(context);
    }

    public boolean isCheckIn() {
        return attendanceType == 0;
    }

    /**
     * True for attendance type 1 when no model is stored yet for this user, meaning nothing has
     * been signed in.
     */
    public boolean isCheckInRequired() {
        CreateOutdoorModel model = getCurrentModel();
        return attendanceType == 1 && model == null;
    }

    /**
     * Each call queries the DAO again, so the result follows the latest save or delete for this
     * user.
     */
    public boolean isSignInTag() {
        CreateOutdoorModel model = getCurrentModel();
        return attendanceType == 1 && model != null && model.outdoorTag == 2;
    }

    public boolean isSignOutTag() {
        CreateOutdoorModel model = getCurrentModel();
        return attendanceType == 1 && model != null && model.outdoorTag == 3;
    }

    /**
     * A new detector is created on every call, so the result is never cached.
     */
    public boolean isRooted() {
        return new RootDetector().isRooted();
    }

    /**
     * Returns null both when the DAO singleton is missing and when no row matches the current user
     * id.
     */
    public CreateOutdoorModel getCurrentModel() {
        return CreateOutdoorDao.getInstance() == null ? null :
                CreateOutdoorDao.getInstance().findByUserId(Account.getInstance().getUserId());
    }

    /**
     * Builds a new model from the picked location and the form fields, stamps the user id, start
     * time and tag 2, saves it, and then calls onSaved. container and associateManager must be
     * non-null, because buildModel dereferences them.
     */
    public void signIn(PoiData poiData, String content, String title, List<Long> atIds,
                       List<LabelModel> tagList, boolean receiptRequired, AttachmentContainer container
            , AssociateManager associateManager, List<ODOffsetInfo> offsets) {
        // When root is not allowed, checkPoiValid returns true without looking at poiData.
        // buildModel then leaves the location fields unset if poiData is null.
        if (!checkPoiValid(poiData)) return;

        CreateOutdoorDao.getInstance().existsByUserId(Account.getInstance().getUserId());
        CreateOutdoorModel signIn = buildModel(poiData, content, title, atIds, tagList,
                receiptRequired, container, associateManager, offsets);
        signIn.userId = Account.getInstance().getUserId();
        signIn.startAt = String.valueOf(System.currentTimeMillis());
        signIn.outdoorTag = 2;
        CreateOutdoorDao.getInstance().save(signIn);
        if (listener != null) {
            listener.onSaved();
        }
    }

    /**
     * Reuses the stored model through buildDraftModel, so the sign-in location, user id and
     * startAt written at sign-in are kept. This call adds the leave fields, endAt and tag 3.
     */
    public void signOut(CreateOutdoorModel leaveModel, String content,
                        String title, List<Long> atIds,
                        List<LabelModel> tagList, boolean receiptRequired, AttachmentContainer container,
                        AssociateManager associateManager, List<ODOffsetInfo> offsets) {
        CreateOutdoorModel signOut = buildDraftModel(content, title, atIds, tagList, receiptRequired,
                container, associateManager, offsets);
        if (signOut != null) {
            // A null leaveModel comes from the root-not-allowed path of checkSignOutLocation; the
            // leave fields then keep whatever the stored model already held.
            if(leaveModel != null){
                signOut.leaveCoordinate = leaveModel.leaveCoordinate;
                signOut.leaveException = leaveModel.leaveException;
                signOut.leavePlace = leaveModel.leavePlace;
                signOut.leaveExceptionDistance = leaveModel.leaveExceptionDistance;
            }
            signOut.endAt = String.valueOf(System.currentTimeMillis());
            signOut.outdoorTag = 3;
            CreateOutdoorDao.getInstance().save(signOut);
            if (listener != null) {
                listener.onSaved();
            }
        }
    }

    /**
     * Saves the editable fields onto the stored model without changing its location. Unlike signIn
     * and signOut, it does not call onSaved.
     */
    public void saveDraft(String content, String title, List<Long> atIds, List<LabelModel> tagList,
                          boolean receiptRequired, AttachmentContainer container, AssociateManager associateManager, List<ODOffsetInfo> offsets) {
        CreateOutdoorModel attachDraft = buildDraftModel(content, title, atIds, tagList, receiptRequired,
                container, associateManager, offsets);
        if (attachDraft != null) {
            attachDraft.endAt = String.valueOf(System.currentTimeMillis());

            // Sign-in is checked first. When no model was stored and buildDraftModel created a new
            // one, neither check holds and outdoorTag keeps the model's default.
            if (isSignInTag()) {
                attachDraft.outdoorTag = 2;
            } else if (isSignOutTag()) {
                attachDraft.outdoorTag = 3;
            }
            CreateOutdoorDao.getInstance().save(attachDraft);
        }
    }

    /**
     * Loads the stored model, or a new one, and overwrites only the editable fields; location,
     * userId and startAt stay untouched. Files are written in both forms, uris with pending
     * uploads and the local picture and attachment lists, while buildModel writes only one form.
     */
    public CreateOutdoorModel buildDraftModel(String content, String title, List<Long> atIds, List<LabelModel> tagList,
                                              boolean receiptRequired, AttachmentContainer container
            , AssociateManager associateManager, List<ODOffsetInfo> offsets) {
        CreateOutdoorModel attachDraft = getCurrentModel();
        if (attachDraft == null) attachDraft = new CreateOutdoorModel();
        attachDraft.uuid = WbgApplicationLike.getUDID();
        attachDraft.content = content;
        attachDraft.title = title;
        // Assigns the list object itself, not a copy. Later changes from the report-to picker
        // therefore also appear in this model.
        attachDraft.reportToIds = reportToIds;
        attachDraft.buildScope(copyToIds);
        attachDraft.buildAtScope(atIds);
        attachDraft.receiptRequired = receiptRequired ? "1" : "0";
        attachDraft.attachments = container.getFileUris();
        attachDraft.newAttachments = container.getUploadedPendingFiles();
        attachDraft.mPictures = com.pelvara.app.oa.outdoor.location.LocationConverter.getLocalFiles(container);
        attachDraft.mAttachFiles = com.pelvara.app.oa.outdoor.location.LocationConverter.getAllFiles(container);
        attachDraft.tagList = tagList;
        attachDraft.tags = LabelIdJoiner.join(tagList, "#");
        attachDraft.relate = associateManager.buildModel(true);
        attachDraft.offsets = offsets;
        return attachDraft;
    }

    /**
     * Always starts from a new model, so nothing from a stored model is carried over. signIn uses
     * this method; sign-out and drafts use buildDraftModel instead.
     */
    public CreateOutdoorModel buildModel(PoiData poiData, String content, String title, List<Long> atIds, List<LabelModel> tagList,
                                         boolean receiptRequired, AttachmentContainer container
            , AssociateManager associateManager, List<ODOffsetInfo> offsets) {
        //1.创建
        CreateOutdoorModel model = new CreateOutdoorModel();
        //2.内容
        model.content = content;
        //3.唯一ID
        model.uuid = WbgApplicationLike.getUDID();
        if (poiData != null) {
            // Stored as a two-element array of quoted strings, latitude first. For example,
            // latitude 31.2 and longitude 121.5 give ["31.2","121.5"], the same form
            // LocationConverter.parseLatLng reads back in toPoiData and checkSignOutLocation.
            model.coordinate = "[\"" + poiData.latitude + "\",\"" + poiData.longitude + "\"]";
            model.province = poiData.province;
            model.city = poiData.city;
            model.district = poiData.district;
            model.place = poiData.addressDetail;

            String addressTitle = poiData.addressTitle;
            // Strips the current-location prefix from the title. This changes the caller's poiData
            // object as well as the model built from it.
            if (!TextUtils.isEmpty(addressTitle) && addressTitle.startsWith("当前位置:")) {
                poiData.addressTitle = addressTitle.replace("当前位置:", "");
            }
            // Uses the detailed address as the point name when the title is empty, including when
            // stripping the prefix left nothing.
            if (!TextUtils.isEmpty(poiData.addressTitle)) {
                model.poi = poiData.addressTitle;
            } else {
                model.poi = poiData.addressDetail;
            }
            // Saved as a string. checkSignOutLocation and toPoiData parse it back with
            // StringUtils.toInt.
            model.mapServiceVendor = String.valueOf(poiData.mapVendor);
        }
        //标题
        model.title = title;
        //汇报对象
        model.reportToIds = reportToIds;
        model.buildScope(copyToIds);
        model.buildAtScope(atIds);
        model.tagList = tagList;
        //标签,以#分隔
        model.tags = LabelIdJoiner.join(tagList, "#");
        //是否需要回执 0->不需要 1->需要
        model.receiptRequired = receiptRequired ? "1" : "0";

        // Records the root state and the policy in force at sign-in. isRootAllowed later judges
        // the visit from these stored values rather than from the live config.
        model.rootStatus = isRooted() ? "1" : "0";
        if (config != null) model.allowRoot = String.valueOf(config.allowRoot);

        // On the first sign-in no model is stored yet, so files are kept as local picture and
        // attachment lists. In any other state they are kept as uris with pending uploads.
        if (isCheckInRequired()) {
            //图片文件
            model.mPictures = com.pelvara.app.oa.outdoor.location.LocationConverter.getLocalFiles(container);
            //附件文件
            model.mAttachFiles = com.pelvara.app.oa.outdoor.location.LocationConverter.getAllFiles(container);
        } else {
            model.attachments = container.getFileUris();
            model.newAttachments = container.getUploadedPendingFiles();
        }

        model.relate = associateManager.buildModel(true);

        model.offsets = offsets;
        return model;
    }

    /**
     * Each volume sample is passed to onVolumeChanged; getVolumeIcon maps it to a drawable.
     */
    public void startVoiceInput() {
        voiceHelper.startRecording();
        voiceHelper.setVolumeListener(new VoiceRecognizer.VolumeListener() {
            @Override
            public void onVolume(int volume) {
                Logger.d("ODAttendanceControl", "音量:" + volume);
                if (listener != null) listener.onVolumeChanged(volume);
            }
        });
    }

    /**
     * Shows a loading state that voiceCallback clears on both the text result and the error path.
     */
    public void stopVoiceInput() {
        voiceHelper.finishVoiceListening(voiceCallback);
        if (listener != null) listener.showLoading("转换中...");
    }

    /**
     * Stops recording without a result callback. Because no loading was shown here, nothing needs
     * hiding.
     */
    public void cancelVoiceInput() {
        voiceHelper.stopVoice();
    }

    /**
     * 校验签出位置，结果通过 onLocated 回调
     */
    public void checkSignOutLocation(final CreateOutdoorModel currentModel) {
        // A missing sign-in model only shows a toast. With no listener nothing happens at all,
        // because the result could not be reported.
        if (currentModel == null) {
            Toast.makeText(context, "签入位置信息有误", Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            // When root is not allowed, no fix is taken and onLocated gets a null leave model with
            // confirm set to true.
            if (!isRootAllowed()) {
                listener.onLocated(null, true);
            } else {
                listener.showLocating();
                // Captured by every callback below and filled in by whichever outcome arrives. A
                // retry reuses the same object.
                final CreateOutdoorModel leaveModel = new CreateOutdoorModel();
                if (fieldLocator == null) fieldLocator = new FieldLocator();
                fieldLocator.setLocationListener(new LocationListener() {
                    @Override
                    public void onLocationStart() {
                    }

                    @Override
                    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
                        listener.hideLoading();
                        LatLng originLatLng = null;
                        // The providers are checked in order and each non-null one overwrites the
                        // earlier one, so TencentLocation (vendor 4) wins over AMapLocation
                        // (vendor 2), which wins over BDLocation (vendor 1, the default).
                        int mapVendor = 1;
                        if (bdLocation != null) {
                            originLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                            leaveModel.leavePlace = bdLocation.getAddrStr();
                        }
                        if (aMapLocation != null) {
                            originLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            mapVendor = 2;
                            leaveModel.leavePlace = aMapLocation.getAddress();
                        }
                        if (tencentLocation != null) {
                            originLatLng = new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                            mapVendor = 4;
                            leaveModel.leavePlace = tencentLocation.getAddress();
                        }

                        // Converts the fix into the coordinate system of the sign-in model's
                        // vendor, so that the distance below compares points in the same system.
                        LatLng currentLatLng = LocationConverter.convert(originLatLng, mapVendor, StringUtils.toInt(currentModel.mapServiceVendor));
                        leaveModel.leaveCoordinate = "[\"" + currentLatLng.latitude + "\",\"" + currentLatLng.longitude + "\"]";

                        // The distance is checked only when config asks for leave exceptions and
                        // the sign-in coordinate exists. Otherwise the fix is accepted with
                        // confirm set to true.
                        if (config.isLeaveException() && !TextUtils.isEmpty(currentModel.coordinate)) {
                            LatLng lastLat = LocationConverter.parseLatLng(currentModel.coordinate);
                            if (lastLat != null) {
                                // Compared with config.leaveRange. The distance is in metres:
                                // under 1000 it is shown in metres, otherwise divided by 1000 and
                                // shown in kilometres. For example, 812.456 gives "812.46米" and
                                // 1534.2 gives "1.53公里".
                                double lenth = CoordinateUtils.lineDistanceBetween(lastLat, currentLatLng);
                                if (lenth > config.leaveRange) {
                                    String stance = "";
                                    // If formatting throws, the text stays empty. showFarWarning
                                    // accepts an empty distance.
                                    try {
                                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                        if (lenth < 1000) {
                                            stance = decimalFormat.format(lenth) + "米";
                                        } else {
                                            stance = decimalFormat.format(lenth / 1000) + "公里";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // leaveException is 1 for too far, 0 for within range, and 2
                                    // when the fix failed (set in onErrorLocation).
                                    leaveModel.leaveException = 1;
                                    leaveModel.leaveExceptionDistance = stance;
                                    // Too far: the result is reported only if the user confirms
                                    // the warning, and then with confirm set to false.
                                    showFarWarning(leaveModel, stance);
                                } else {
                                    leaveModel.leaveException = 0;
                                    listener.onLocated(leaveModel, true);
                                }
                            }
                        } else {
                            listener.onLocated(leaveModel, true);
                        }
                    }

                    @Override
                    public void onErrorLocation(int i, int i1, String s) {
                        listener.hideLoading();
                        leaveModel.leaveException = 2;
                        if (!config.isLeaveException()) {
                            listener.onLocated(leaveModel, true);
                        } else {
                            new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context)
                                    .setCancelable(false)
                                    .setMessage(R.string.od_out_nolocation_warn)
                                    .autoDismiss(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            listener.onLocated(leaveModel, false);
                                        }
                                    })
                                    .setNegativeButton("再次获取", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Restarts the same locator, so the listener and
                                            // leaveModel set in this call receive the new fix.
                                            fieldLocator.restartLocation();
                                        }
                                    })
                                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
                fieldLocator.startLocation();
            }
        }
    }

    /**
     * Confirming reports the far leave model with confirm set to false. Cancelling only closes the
     * dialog, so the caller never hears back.
     */
    public void showFarWarning(final CreateOutdoorModel model, String stance) {
        // Keeps a null distance from reaching the formatted message string.
        if (TextUtils.isEmpty(stance)) stance = "";
        new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.od_out_far_warn, stance))
                .autoDismiss(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onLocated(model, false);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens the multi-select contact picker with the current ids pre-selected. The callback
     * replaces the list contents in place, so models that hold this list by reference see the new
     * selection, and then calls onReportToChanged.
     */
    public void selectReportTo(boolean isExcludeSelf) {
        ContactBookParam param = ContactBookParam.buildMultiSelectParam("汇报对象",
                reportToIds, new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        Logger.d("reportObject", "" + ids);
                        reportToIds.clear();
                        reportToIds.addAll(ids);
                        if (listener != null) {
                            listener.onReportToChanged(reportToIds);
                        }
                        return true;
                    }
                });
        // Adds the id from ContactManager.getOrganizationIdLong() to the picker's exclusion list.
        if (isExcludeSelf) {
            param.excludeIds = new ArrayList<>();
            param.excludeIds.add(ContactManager.getOrganizationIdLong());
        }
        ContactBookActivity.runActivity(context, param);
    }

    /**
     * Same flow as selectReportTo, but for the copy-to list, and it calls onCopyToChanged.
     */
    public void selectCopyTo(boolean isExcludeSelf) {
        ContactBookParam param = ContactBookParam.buildMultiSelectParam("抄送",
                copyToIds, new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        copyToIds.clear();
                        copyToIds.addAll(ids);
                        if (listener != null) {
                            listener.onCopyToChanged(copyToIds);
                        }
                        return true;
                    }
                });
        if (isExcludeSelf) {
            param.excludeIds = new ArrayList<>();
            param.excludeIds.add(ContactManager.getOrganizationIdLong());
        }
        ContactBookActivity.runActivity(context, param);
    }

    /**
     * Copies the contents into the held list rather than keeping the argument; passing null just
     * clears the list.
     */
    public void setReportToIds(List<Long> reportToIds) {
        this.reportToIds.clear();
        if (reportToIds != null) this.reportToIds.addAll(reportToIds);
    }

    public void setCopyToIds(List<Long> copyToIds) {
        this.copyToIds.clear();
        if (copyToIds != null) this.copyToIds.addAll(copyToIds);
    }

    /**
     * The checkbox has already toggled when the save starts. On error this callback flips it back
     * so the box matches the saved state; on success the toast reflects whether the default was
     * set or cleared.
     */
    class CheckBoxSettingCallback implements DefaultSettingManager.SettingResultCallback {
        CheckBox checkBox;

        public CheckBoxSettingCallback(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onResult(String errorMsg, List<DefaultSettingModel> values, String message) {
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                if (checkBox.isChecked()) {
                    Toast.makeText(context, R.string.set_default_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.reset_default_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Checked saves the current content, and the at-list as a JSON array, as defaults. Unchecked
     * saves empty values. atTo is sent only when atIds is non-null.
     */
    public void syncContent(CheckBox syncContentView, boolean checked, String content, List<Long> atIds) {
        if (settingHelper != null && syncContentView != null) {
            HashMap<String, Object> defaultSettingMap = new HashMap<>();
            String tmpContent = TextUtils.isEmpty(content) ? "" : content;
            defaultSettingMap.put("content", checked ? tmpContent : "");

            if (atIds != null) {
                defaultSettingMap.put("atTo", checked ? new JSONArray(atIds) : new JSONArray());
            }
            settingHelper.saveSettings(defaultSettingMap, new CheckBoxSettingCallback(syncContentView));
        }
    }

    /**
     * Saves the title as the default, or an empty title when unchecked. A null title is saved as
     * an empty string.
     */
    public void syncTitle(CheckBox syncTitleView, boolean checked, String mTitle) {
        if (settingHelper != null && syncTitleView != null) {
            String tmpTitle = TextUtils.isEmpty(mTitle) ? "" : mTitle;
            settingHelper.saveSetting("title", checked ? tmpTitle : "", new CheckBoxSettingCallback(syncTitleView));
        }
    }

    /**
     * Saves the report-to ids as the default JSON array, or an empty array when unchecked.
     */
    public void syncReportTo(CheckBox syncReportToView, boolean checked) {
        if (settingHelper != null && syncReportToView != null) {
            settingHelper.saveSetting("reportTo", checked ? new JSONArray(reportToIds) : new JSONArray(), new CheckBoxSettingCallback(syncReportToView));
        }
    }

    /**
     * Saves the copy-to ids as the default JSON array, or an empty array when unchecked.
     */
    public void syncCopyTo(CheckBox syncCopyToView, boolean checked) {
        if (syncCopyToView != null) {
            settingHelper.saveSetting("copyTo", checked ? new JSONArray(copyToIds) : new JSONArray(), new CheckBoxSettingCallback(syncCopyToView));
        }
    }

    /**
     * EventBus delivers LocationEvent to each of these onEvent methods by thread mode. Only the
     * main-thread one acts, so the listener is called on the UI thread.
     */
    public void onEvent(LocationEvent event) {
    }

    /**
     * Replaces the config used by later distance and root checks, then tells the listener. Null
     * events and events without a config are ignored.
     */
    public void onEventMainThread(LocationEvent event) {
        if (event != null && event.config != null) {
            Logger.i("ODAttendanceControl", "通知拜访修改:" + JsonUtils.toJson(event.config));
            config = event.config;
            if (listener != null)
                listener.onConfigChanged(config);
        }
    }

    public void onEventBackgroundThread(LocationEvent event) {
    }

    public void onEventAsync(LocationEvent event) {
    }

    /**
     * 放弃这次拜访
     */
    public void confirmDiscard() {
        // Does nothing without a context. Otherwise it asks before discarding the visit.
        if (context != null) {
            new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context)
                    .autoDismiss(false)
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMessage("确定要放弃这次拜访吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored model is removed before the screen closes, so the
                            // discarded visit does not come back.
                            CreateOutdoorDao.getInstance().delete("userId=?", new String[]{Account.getInstance().getUserId()});
                            dialog.dismiss();
                            // The activity is finished only after the stored row is deleted, so
                            // the screen closes with no stored visit left.
                            if (context instanceof BaseCreateActivity) {
                                ((BaseActivity) context).finish();
                            } else {
                                ((Activity) context).finish();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Wraps signOut in a confirmation dialog. Cancelling saves nothing.
     */
    public void confirmSignOut(final CreateOutdoorModel leaveModel, final String content,
                               final String title, final List<Long> atIds,
                               final List<LabelModel> tagList, final boolean receiptRequired, final AttachmentContainer container,
                               final AssociateManager associateManager, final List<ODOffsetInfo> offsets) {
        if (context != null) {
            new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context)
                    .autoDismiss(false)
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMessage("确定签出吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signOut(leaveModel, content, title, atIds, tagList, receiptRequired, container,
                                    associateManager, offsets);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * A dialog with a single OK button; it cannot be closed by touching outside.
     */
    public void showRootHint() {
        if (context != null) {
            new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context)
                    .setCancelable(false)
                    .setMessage(R.string.outside_root_hint)
                    .autoDismiss(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Needs an Activity context and does nothing when that activity is finishing. Confirming opens
     * the map location picker for a result, with request code 1024, so the outcome arrives in the
     * activity's onActivityResult.
     */
    public void showOutOfTimeDialog() {
        if (context == null || ((Activity) context).isFinishing()) return;

        outOfTimeView = new ReconfirmDialog(context, new ReconfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                outOfTimeView.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("location_from", 100);
                bundle.putBoolean("from_outdoor_out_of_time", true);
                MapActivity.runSelectLocationActivityForResult((Activity) context, bundle, 1024);
            }
        });
        outOfTimeView.show();
    }

    /**
     * Both paths hide the loading shown by stopVoiceInput. Only error code 11401 shows a toast;
     * other errors end silently.
     */
    private VoiceRecognizer.ResultCallback voiceCallback = new VoiceRecognizer.ResultCallback() {
        @Override
        public void onFinalString(String s) {
            if (listener != null) listener.hideLoading();
            if (listener != null) listener.onTextRecognized(s);
        }

        @Override
        public void onError(SpeechError speechError) {
            if (listener != null) listener.hideLoading();
            if (speechError != null && speechError.getErrorCode() == 11401) {
                Toast.makeText(context, "识别失败", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * When root is not allowed, every location passes. Otherwise a missing PoiData or an empty
     * detailed address fails with a toast asking the user to locate again.
     */
    public boolean checkPoiValid(PoiData poiData) {
        //没有定位信息时提示未获取到信息
        if (!isRootAllowed()) return true;
        if (poiData == null) {
            Toast.makeText(context, "未获取到定位信息,请重新获取", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(poiData.addressDetail)) {
            Toast.makeText(context, "未获取到定位信息,请重新获取", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * When root is not allowed, this always returns true. Otherwise the model must exist and have
     * both a coordinate and a place.
     */
    public boolean checkLocationReady(CreateOutdoorModel model) {
        if (!isRootAllowed()) return true;

        return model != null && !TextUtils.isEmpty(model.coordinate) && !TextUtils.isEmpty(model.place);
    }

    /**
     * Returns false only when exactly one customer is related and it lacks a place or coordinate,
     * and its PoiData is also missing, has no address, or has latitude or longitude -1. A null
     * model shows a toast but still returns true.
     */
    public boolean checkCustomerLocation(CreateOutdoorModel model) {
        if (model != null) {
            if (model.relate != null) {
                List<CustomerModel> data = CustomerModel.convertAssociate2(model.relate.getData(
                        "customer"));
                if (data != null && data.size() == 1) {
                    CustomerModel customerModel = data.get(0);
                    if (customerModel != null) {
                        PoiData poiData = customerModel.getPoiData();
                        if ((TextUtils.isEmpty(customerModel.getPlace()) || TextUtils.isEmpty(customerModel.getCoordinate()))
                                && (poiData == null || TextUtils.isEmpty(poiData.addressDetail) || poiData.latitude == -1 || poiData.longitude == -1)) {
                            return false;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(context, "暂无位置信息,请重新定位", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Shows the dialog only when exactly one related customer has incomplete PoiData. In every
     * other case nothing is shown and no listener method is called.
     */
    public void promptSaveCustomerLocation(final CreateOutdoorModel model, final PoiData poiData) {
        //关联一个客户且该客户暂无位置信息时，提示是否标记客户位置
        final StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.od_build_customer));
        CustomerModel tmpModel = null;
        if (model != null && model.relate != null && !model.relate.isEmpty("customer")) {
            List<CustomerModel> data = CustomerModel.convertAssociate2(model.relate.getData(
                    "customer"));
            if (data != null && data.size() == 1) {
                final CustomerModel customerModel = data.get(0);
                PoiData poiData1 = customerModel.getPoiData();
                if (poiData1 == null || TextUtils.isEmpty(poiData1.addressDetail) || poiData1.latitude == -1 || poiData1.longitude == -1) {
                    builder.append(" ");
                    builder.append(customerModel.getName());
                    builder.append(" ");
                    tmpModel = customerModel;
                }
            }
        }
        builder.append(context.getString(R.string.od_build_customer_address));
        // Copied into a final local so the dialog callback can use it.
        final CustomerModel customerModel = tmpModel;
        if (customerModel != null) {
            new MaterialDialog
                    .Builder(context)
                    .title("标记客户位置")
                    .content(builder.toString())
                    .positiveText("保存")
                    .negativeText("不保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            saveCustomerLocation(customerModel, poiData);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (listener != null) listener.onCustomerSaved();
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Converts the coordinate before the update. onCustomerSaved is called on both success and
     * error, so the caller continues either way. Null input only shows a toast and calls nothing.
     */
    private void saveCustomerLocation(CustomerModel customerModel, PoiData poiData) {
        if (customerModel != null && poiData != null) {
            PoiData convertPoiData = convertCoordinate(poiData);
            CustomerApi.updateCustomerCoordinate(context, customerModel, convertPoiData, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... data) {
                    if (listener != null) listener.onCustomerSaved();
                }

                @Override
                public void onError(String errorMsg) {
                    if (!TextUtils.isEmpty(errorMsg))
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    if (listener != null) listener.onCustomerSaved();
                }
            });
        } else {
            Toast.makeText(context, "信息不完整,请重新录入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps volume to four icons: 0 gives the empty icon, 1 to 10 low, 11 to 20 center, and above
     * 20 high. For example, 15 gives center. Negative values fall into low.
     */
    public int getVolumeIcon(int volume) {
        return volume == 0 ? R.drawable.od_voice_volume_0 :
                (volume <= 10 ? R.drawable.od_voice_volume_low :
                        (volume <= 20 ? R.drawable.od_voice_volume_center : R.drawable.od_voice_volume_high));
    }

    /**
     * Reverses the location part of buildModel. It returns null for a null model. Latitude and
     * longitude keep the PoiData defaults when the coordinate is empty or cannot be parsed.
     */
    public PoiData toPoiData(CreateOutdoorModel leaveOutModel) {
        PoiData locationInfo = null;
        if (leaveOutModel != null) {
            locationInfo = new PoiData();
            locationInfo.city = leaveOutModel.city;
            locationInfo.addressDetail = leaveOutModel.place;

            if (!TextUtils.isEmpty(leaveOutModel.coordinate)) {
                LatLng latLng = LocationConverter.parseLatLng(leaveOutModel.coordinate);
                if (latLng != null) {
                    locationInfo.longitude = latLng.longitude;
                    locationInfo.latitude = latLng.latitude;
                }
            }
            locationInfo.mapVendor = StringUtils.toInt(leaveOutModel.mapServiceVendor);
            locationInfo.province = leaveOutModel.province;
            locationInfo.addressTitle = leaveOutModel.poi;
            locationInfo.district = leaveOutModel.district;
        }
        return locationInfo;
    }

    /**
     * In the signed-in or signing-out stage, the verdict comes from the root status and policy
     * stored at sign-in, and a missing model counts as allowed. In any other stage the live config
     * decides.
     */
    public boolean isRootAllowed() {
        if (isSignInTag() || isSignOutTag()) {
            CreateOutdoorModel outModel = getCurrentModel();
            return outModel == null || OutdoorConfig.isAllowRoot(outModel.rootStatus, StringUtils.toInt(outModel.allowRoot));
        }
        return OutdoorConfig.isAllowRoot(config.allowRoot);
    }

    /**
     * Only calls postEnabled on the service controller; the stored DAO row is not touched.
     */
    public void clearDraft() {
        AttendanceServiceController.getInstance().postEnabled();
    }

    public List<Long> getCopyToIds() {
        return copyToIds;
    }

    public List<Long> getReportToIds() {
        return reportToIds;
    }

    /**
     * Entries whose interval_type parses to 1 are skipped. Every other entry gives a start offset
     * (type 1) and a stop offset (type 2), each only if its time is non-empty. For example,
     * interval_type "0" with start "09:00" and an empty stop gives one type-1 entry.
     */
    public List<ODOffsetInfo> buildOffsets(List<ODOffsetChildModel> offsetModels) {
        List<ODOffsetInfo> offsets = new ArrayList<>();
        if (offsetModels != null) {
            for (ODOffsetChildModel tmp : offsetModels) {
                if (StringUtils.toInt(tmp.interval_type) != 1) {
                    if (!TextUtils.isEmpty(tmp.start)) {
                        ODOffsetInfo startOffset = new ODOffsetInfo();
                        startOffset.time = tmp.start;
                        startOffset.type = 1;
                        startOffset.interval_type = tmp.interval_type;
                        startOffset.offset = tmp.start_offset;
                        offsets.add(startOffset);
                    }

                    if (!TextUtils.isEmpty(tmp.stop)) {
                        ODOffsetInfo endOffset = new ODOffsetInfo();
                        endOffset.time = tmp.stop;
                        endOffset.type = 2;
                        endOffset.interval_type = tmp.interval_type;
                        endOffset.offset = tmp.stop_offset;
                        offsets.add(endOffset);
                    }
                }
            }
        }
        return offsets;
    }

    /**
     * Works on a clone, so the caller's PoiData is left unchanged. Vendor 1 coordinates are
     * converted with bd09ToGcj and relabelled vendor 2. Other vendors come back as unchanged
     * copies.
     */
    public static PoiData convertCoordinate(final PoiData poiData) {
        PoiData tmp = (PoiData) poiData.clone();
        if (tmp != null && tmp.mapVendor == 1) {
            double[] endLonLat = CoordinateUtils.bd09ToGcj(tmp.latitude, tmp.longitude);
            tmp.latitude = endLonLat[0];
            tmp.longitude = endLonLat[1];
            tmp.mapVendor = 2;
        }
        return tmp;
    }

    /**
     * Both workbench codes 6 and 11 must be present.
     */
    public static boolean isWorkPermitted() {
        return WorkbenchHelper.containsCode(6) && WorkbenchHelper.containsCode(11);
    }

    /**
     * Implemented by the owning screen to receive loading states, voice text, location results,
     * config changes and saved-data notices.
     */
    public interface AttendanceListener {
        void showLoading(String s);

        void hideLoading();

        void onTextRecognized(String s);

        void onVolumeChanged(int volume);

        void showLocating();

        /**
         * confirm is true when the result needed no user decision: within range, no check needed,
         * root not allowed, or a failed fix with checks off. It is false when the user accepted a
         * far or no-location warning.
         */
        void onLocated(CreateOutdoorModel leaveModel, boolean confirm);

        void onConfigChanged(OutdoorConfig config);

        void onCustomerSaved();

        void onDefaultSettingLoaded(List<DefaultSettingModel> defaultSettings);

        void onSaved();

        void onReportToChanged(List<Long> reportToIds);

        void onCopyToChanged(List<Long> copyToIds);
    }
}
