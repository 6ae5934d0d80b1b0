/*
 * Keeps the cached customer dictionaries in step with the server. One instance registered on
 * EventBus reacts on the main thread to network changes and fetch requests. It asks CustomerApi
 * for the dictionaries and saves them in a background task only when the server version is newer
 * than the one in VersionTable. After a successful save it posts change events on the UI thread,
 * which CustomerDictTable uses to reload its cached lists. The needSync flag turns repeated fetch
 * requests into one sync until a network change or refresh sets it again.
 */
package com.pelvara.app.oa.crm.cache;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.app.oa.crm.event.FetchCustomerDictsEvent;
import com.pelvara.app.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnSyncAllDataEvent;
import com.pelvara.app.oa.crm.model.CustomerDictResponseModel;
import com.pelvara.lib.sdk.listener.receiver.event.NetworkChangedEvent;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

public final class CustomerDictSync {

    public static volatile CustomerDictSync instance;

    public void release() {
    }

    private CustomerDictSync() {
        EventBus.getDefault().register(this);
    }

    public static CustomerDictSync getInstance() {
        if (instance == null) {
            synchronized (CustomerDictSync.class) {
                if (instance == null) {
                    instance = new CustomerDictSync();
                }
            }
        }
        return instance;
    }

    /**
     * A network change forces the next sync to run and resets the stored dictionary version to
     * "0", so any positive server version counts as newer.
     */
    public void onEventMainThread(NetworkChangedEvent event) {
        needSync = true;
        VersionTable.getInstance().saveVersion("customer_dict", "0");
    }

    /**
     * Starts true so the first FetchCrmDataEvent syncs.
     */
    private boolean needSync = true;

    /**
     * 按需同步字典表
     */
    public void onEventMainThread(FetchCrmDataEvent event) {
        syncIfNeeded();
    }

    /**
     * 直接同步客户字典
     */
    public void onEventMainThread(FetchCustomerDictsEvent event) {
        syncCustomerDicts();
    }

    /**
     * 强制重新同步字典表
     */
    public void refresh() {
        needSync = true;
        syncIfNeeded();
    }

    public void syncIfNeeded() {
        // The flag is cleared before the requests start, so further fetch events do nothing until
        // a network change or refresh sets it again.
        if (needSync) {
            needSync = false;
            syncCustomerDicts();
            syncDictSettings();
        }
    }

    private void syncCustomerDicts() {
        String status_default_version = VersionTable.getInstance().getVersion("customer_status_default");
        // getVersion also returns "0" when no row exists. A missing or zero default-status entry
        // therefore resets the dictionary version, so the next response is saved.
        if ("0".equals(status_default_version)) {
            VersionTable.getInstance().saveVersion("customer_dict", "0");
        }
        CustomerApi.loadCustomerDict(AppHelper.application, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... objects) {
                CustomerDictResponseModel model = (CustomerDictResponseModel) objects[0];
                // With a stored "5", a response version of 6 is saved, while 5 or lower leaves the
                // table as it is. OnSyncAllDataEvent is posted either way.
                long version = StringUtils.toLong(VersionTable.getInstance().getVersion("customer_dict"));
                if (model.version > version) {
                    saveCustomerDicts(model);
                }
                EventBus.getDefault().post(new OnSyncAllDataEvent(2));
            }

            @Override
            public void onError(String message) {
                AppHelper.showToast(message);
            }
        });
    }

    private void saveCustomerDicts(final CustomerDictResponseModel model) {
        Task.callInBackground(new Callable<Boolean>() {
                  @Override
                  public Boolean call() throws Exception {
                      return saveDicts();
                  }

                  public Boolean saveDicts() throws Exception {
                      boolean success = false;
                      // Version rows are written before the dictionary rows. If a later step
                      // throws, the new version stays stored, success stays false and no change
                      // events are posted.
                      try {
                          VersionTable.getInstance().saveVersion("customer_status_default", String.valueOf(model.statusDefault));
                          VersionTable.getInstance().saveVersion("customer_dict", String.valueOf(model.version));
                          VersionTable.getInstance().saveVersion("customer_category_name", model.categoryName);
                          VersionTable.getInstance().saveVersion("customer_level_name", model.levelName);
                          VersionTable.getInstance().saveVersion("customer_status_name", model.statusName);
                          VersionTable.getInstance().saveVersion("customer_source_name", model.sourceName);
                          CustomerDictTable dictTable = CustomerDictTable.getInstance();
                          // reload deletes every row of customer_dicts, so the four lists written
                          // next are the only rows left.
                          dictTable.reload();
                          dictTable.setLevels(model.levelList);
                          dictTable.setSources(model.sourceList);
                          dictTable.setCategories(model.categoryList);
                          dictTable.setStatuses(model.statusList);
                          success = true;
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                      return success;
                  }
              }
        ).continueWith(new Continuation<Boolean, Void>() {
                @Override
                public Void then(Task<Boolean> task) throws Exception {
                    // Task.UI_THREAD_EXECUTOR runs this on the UI thread. The change events are
                    // posted only when the background save returned true.
                    if (task.getResult()) {
                        // 客户字典保存成功后发送变更通知
                        EventBus.getDefault().post(new OnCustomerDictsChangedEvent());
                        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
    }

    private void syncDictSettings() {
        OpportunityApi.getFeedRule(AppHelper.application, new OpportunityApi.OpportunityCallback() {
            // The result is ignored; only a failure is shown, as a toast.
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onFailed(String message) {
                AppHelper.showToast(message);
            }
        });
    }

}
