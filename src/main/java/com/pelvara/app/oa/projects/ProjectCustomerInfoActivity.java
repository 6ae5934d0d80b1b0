package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 项目关联的客户：查看、关联新客户、取消关联。列表来自 project/projects/customer/{projectId}，
 * 修改后整表写回同一地址，并通知项目主页刷新客户栏。
 */
public class ProjectCustomerInfoActivity extends CustomerInfoActivity {
    private long projectId;
    private int userPermission;

    public static void startAction(Activity activity, long projectId, int userPermission, boolean edit) {
        startAction(activity, projectId, userPermission, null, edit);
    }

    /**
     * @param customers 已有的客户列表，为 null 时从服务端加载
     */
    public static void startAction(Activity activity, long projectId, int userPermission,
                                   List<AssociateData> customers, boolean edit) {
        Intent intent = new Intent(activity, ProjectCustomerInfoActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("userPermission", userPermission);
        intent.putExtra("mode", edit);
        if (customers != null) {
            intent.putExtra("customers", new ArrayList<>(customers));
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getLongExtra("projectId", 0);
        userPermission = getIntent().getIntExtra("userPermission", 0);
        Serializable customers = getIntent().getSerializableExtra("customers");
        if (customers != null) {
            setData((List<AssociateData>) customers);
        } else {
            loadCustomers();
        }
    }

    private void loadCustomers() {
        showDialog();
        PelvaraRestClient.getBuilder("project/projects/customer/" + projectId)
                .tag(this)
                .param("projectId", String.valueOf(projectId))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<GeneralModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<GeneralModel>> response) {
                        List<AssociateData> customers = new ArrayList<>();
                        if (response.data != null && response.data.items != null) {
                            for (GeneralModel model : response.data.items) {
                                AssociateData data = new AssociateData();
                                data.type = "customer";
                                data.id = String.valueOf(model.id);
                                data.title = model.name;
                                customers.add(data);
                            }
                        }
                        setData(customers);
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public boolean hasPermission() {
        return ProjectPermissions.hasCustomerPermission(userPermission);
    }

    /**
     * 把当前客户列表整表写回项目
     */
    @Override
    public void requestNet() {
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (AssociateData data : dataList) {
                JSONObject item = new JSONObject();
                item.put("id", StringUtils.toLong(data.id));
                item.put("name", data.title);
                items.put(item);
            }
            body.put("projectId", projectId);
            body.put("total", items.length());
            body.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.putBuilder("project/projects/customer/" + projectId)
                .tag(this)
                .body(body.toString())
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        EventBus.getDefault().post(OnProjectChangedEvent.OnProjectUpdateCustomEvent(projectId));
                        fillView();
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void startEditMode() {
        startAction(this, projectId, userPermission, dataList, true);
    }

    @Override
    public void finishBackClick() {
        EventBus.getDefault().post(OnProjectChangedEvent.OnProjectUpdateCustomEvent(projectId));
    }

    /**
     * 编辑页保存后，查看页重新加载客户列表
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event != null && event.type == OnProjectChangedEvent.PROJECT_UPDATE_CUSTOM
                && event.projectId == projectId && !editMode) {
            loadCustomers();
        }
    }
}
