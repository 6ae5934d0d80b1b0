/*
 * Opens the project module's pickers. Most public methods build a list of MutiSelectModel options,
 * either fixed in code or fetched through ProjectRepository, PelvaraRestClient or ContractApi.
 * Fetched records are turned into options by a private convert method, then wrapped with a title
 * and the current selection in SelectData. The result goes to ProjectSingleActivity, or to
 * ProjectMutiSelectActivity, together with an integer chosen per picker. Fetching methods that
 * take a BaseActivity show its progress dialog before the request and dismiss it when the request
 * ends. The helper is reached through a lazily created shared instance and holds no other state.
 */
package com.pelvara.app.oa.projects.utils;

import android.app.Activity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.statistic.ProjectApi;
import com.pelvara.app.oa.projects.statistic.ProjectRepository;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目单选助手
 */
public class ProjectSingleHelper {
    /**
     * Shared instance, created on the first getInstance call; the constructor is private, so
     * getInstance is how other code obtains the helper.
     */
    public static ProjectSingleHelper instance;
    private ProjectSingleHelper() { }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ProjectSingleHelper getInstance() {
        if (null == instance) {
            instance = new ProjectSingleHelper();
        }

        return instance;
    }

    /**
     * 修改可见性
     */
    public void selectVisibility(final Activity activity, String selectId, boolean isSearch) {
        // These visibility options also carry a description text. pageDesc is assigned after
        // construction because the SelectData constructor has no parameter for it.
        SelectData data = new SelectData("可见性", visibilityOptions(isSearch), selectId);
        data.pageDesc = "选择该项目的任务、文件、分享的可见范围和编辑权限";
        ProjectSingleActivity.startAction(activity, data, 0x1001);
    }

    /**
     * 选择共享给团队
     */
    public void shareToTeam(final Activity activity, final String selectId) {
        try {
            // Teams are loaded asynchronously; the picker opens only from onSuccess, after the
            // list has been converted.
            new ProjectRepository(0).loadTeams(new ProjectApi.ProjectCallback<List<TeamModel>>() {
                @Override
                public void onSuccess(List<TeamModel> data) {
                    // A null team list becomes empty, so the picker still opens and offers only
                    // the none entry that showTeamSelect adds.
                    if (null == data) {
                        data = new ArrayList<TeamModel>();
                    }
                    List<MutiSelectModel> results = convertTeams(data);
                    showTeamSelect(activity, results, selectId);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    AppHelper.showToast(errorMessage);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while setting up the request are printed and no picker opens;
            // errors reported by the repository reach onFailure and show a toast instead.
            e.printStackTrace();
        }
    }

    //团队列表转换为选择项
    private List<MutiSelectModel> convertTeams(List<TeamModel> models) {
        // Returns a new list even for null or empty input, so showTeamSelect can insert into it;
        // each team id is turned into a string.
        List<MutiSelectModel> teams = new ArrayList<>();
        if (null == models || models.size() == 0) {
            return teams;
        }
        for (TeamModel teamModel : models) {
            MutiSelectModel model = new MutiSelectModel();
            model.setId(String.valueOf(teamModel.id));
            model.setTitle(teamModel.title);
            teams.add(model);
        }
        return teams;
    }

    private void showTeamSelect(final Activity activity, List<MutiSelectModel> list, final String selectId) {
        // Prepends an entry with id "0" titled none at index 0, modifying the passed list in
        // place. For teams with ids 7 and 9 the options are "0", "7", "9", and selectId "0"
        // matches the none entry.
        MutiSelectModel model = new MutiSelectModel();
        model.setId("0");
        model.setTitle("无");
        list.add(0, model);

        SelectData data = new SelectData("共享给团队", list, selectId);
        data.pageDesc = "选择该项目的所有者";
        ProjectSingleActivity.startAction(activity, data, 0x1000);
    }

    /**
     * The public entry "1" is always second. The first entry is team "2" when the flag is true, or
     * private "0" when it is false.
     */
    private List<MutiSelectModel> visibilityOptions(boolean isTeam) {
        List<MutiSelectModel> options = new ArrayList<MutiSelectModel>();
        if (isTeam) {
            options.add(new MutiSelectModel("2", "团队项目", "团队成员可查看该项目信息。仅加入该项目的成员可以编辑项目。"));
            options.add(new MutiSelectModel("1", "公开项目", "所有成员可查看该项目信息。仅加入该项目的成员可以编辑项目。"));
        } else {
            options.add(new MutiSelectModel("0", "私有项目", "仅限加入该项目的成员可查看和编辑项目。"));
            options.add(new MutiSelectModel("1", "公开项目", "所有成员可查看该项目信息。仅加入该项目的成员可以编辑项目。"));
        }
        return options;
    }

    /**
     * Fixed priority ids: 0 normal, 1 urgent, 2 very urgent. The method is public so other code
     * can reuse the same list, and it builds a new list on each call.
     */
    public List<MutiSelectModel> getPriorityOptions(){
        List<MutiSelectModel> options = new ArrayList<>();
        options.add(new MutiSelectModel("0","普通"));
        options.add(new MutiSelectModel("1","紧急"));
        options.add(new MutiSelectModel("2","非常紧急"));
        return options;
    }
    /**
     * 修改优先级
     */
    public void selectPriority(Activity activity, String selectId) {
        SelectData data = new SelectData("优先级", getPriorityOptions(), selectId);
        ProjectSingleActivity.startAction(activity, data, 0x1008);
    }

    /**
     * 选择任务分组
     */
    public void selectTaskGroup(final Activity activity, final List<MutiSelectModel> selectModels , final long basicCatalogId) {
        try {
            // The catalog id is passed both to the repository constructor and, as a string, to
            // loadTaskBoards.
            new ProjectRepository(basicCatalogId).loadTaskBoards(String.valueOf(basicCatalogId), new ProjectApi.ProjectCallback<List<MutiSelectModel>>() {
                @Override
                public void onSuccess(List<MutiSelectModel> data) {
                    // Only null counts as no boards and shows a toast; an empty list still opens
                    // the multi-select page with nothing to choose.
                    if (null == data) {
                        AppHelper.showToast("此项目无任务版");
                        return;
                    }
                    // selectModels are the groups already chosen; this method passes 1 as the last
                    // argument, while selectOwner passes 2.
                    ProjectMutiSelectActivity.startAction(activity, "选择任务分组", data, selectModels, 1);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    AppHelper.showToast(errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置负责人
     */
    public void selectOwner(Activity activity, List<MutiSelectModel> models, List<MutiSelectModel> selectModels) {
        // Inserts an unassigned entry with id "0" at the front of the caller's own list, so each
        // call on the same list adds another such entry.
        models.add(0, new MutiSelectModel("0", "未分配"));

        ProjectMutiSelectActivity.startAction(activity, "选择负责人", models, selectModels, 2);
    }

    /**
     * 项目类型
     */
    public void selectProjectType(final BaseActivity activity, final String selectId) {
        try {
            // The dialog is shown before the request and dismissed on success, on failure and when
            // setup throws, so each of these paths closes it.
            activity.showDialog(300L);
            new ProjectRepository(0).loadProjectTypes(new ProjectApi.ProjectCallback<List<DictModel>>() {
                @Override
                public void onSuccess(List<DictModel> data) {
                    activity.dismissDialog();
                    if (null == data) {
                        data = new ArrayList<>();
                    }
                    // The options begin with the other entry, id "0", followed by the fetched
                    // project types.
                    SelectData selectData = new SelectData(activity.getString(R.string.project_type), convertDictWithOther(data), selectId);
                    ProjectSingleActivity.startAction(activity, selectData, 0x64);
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    AppHelper.showToast(errorMessage);
                    activity.dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.dismissDialog();
        }
    }

    /**
     * Example: types with ids 5 and 8 give options "0", "5", "8"; an empty input gives only "0".
     */
    private List<MutiSelectModel> convertDictWithOther(List<DictModel> data) {
        List<MutiSelectModel> sizeModels = new ArrayList<>();
        sizeModels.add(new MutiSelectModel("0", "其他"));
        for (DictModel info : data) {
            sizeModels.add(new MutiSelectModel(String.valueOf(info.id), info.name));
        }
        return sizeModels;
    }

    /**
     * Same conversion as convertDictWithOther, but the leading entry is none with id "-1", the
     * value selectProjectOption uses when nothing is selected.
     */
    private List<MutiSelectModel> convertDictWithNone(List<DictModel> data) {
        List<MutiSelectModel> sizeModels = new ArrayList<>();
        sizeModels.add(new MutiSelectModel("-1", "无"));
        for (DictModel info : data) {
            sizeModels.add(new MutiSelectModel(String.valueOf(info.id), info.name));
        }
        return sizeModels;
    }

    /**
     * 项目选项
     */
    public void selectProjectOption(Activity activity, ProjectTypeModel model, int requestCode) {
        List<MutiSelectModel> options = new ArrayList<>();
        String empty = "-1";

        // Level 2 models draw their choices from dictList; any other level uses optionList.
        if(model.level == 2) {
            options.addAll(convertDictWithNone(model.dictList));
        } else {
            options.addAll(convertDictWithNone(model.optionList));
        }
        // The first selected entry's id is used. With no selection the id is "-1", which matches
        // the leading none entry from convertDictWithNone.
        String selectId = model.selectData.size() > 0 ? String.valueOf(model.selectData.get(0).id) : empty;

        SelectData selectData = new SelectData(model.name, options, selectId);
        ProjectSingleActivity.startAction(activity, selectData, requestCode);
    }

    /**
     * 选择归属项目
     */
    public void selectBelongProject(final BaseActivity activity, final String selectId) {
        activity.showDialog(300L);
        // The request is cached under cacheKey with mode REQUEST_FAILED_READ_CACHE. onCacheSuccess
        // forwards to onSuccess, so a cached list opens the same picker as a fresh one.
        PelvaraRestClient.getBuilder("project/projects/query/self")
                .cacheKey("projects/query/self11")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new ResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        // response.data is passed without conversion, so the endpoint's entries
                        // become the options directly.
                        SelectData selectData = new SelectData("归属项目", response.data, selectId);
                        ProjectSingleActivity.startAction(activity, selectData, 0x66);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        AppHelper.showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is dismissed in onFinish rather than in onSuccess or onError,
                        // then the base implementation runs.
                        if (null != activity) {
                            activity.dismissDialog();
                        }
                        super.onFinish();
                    }
                });
    }

    /**
     * 选择二级字典
     */
    public void selectSecDict(final BaseActivity activity, final String selectId, final int typeNum) {
        activity.showDialog(300L);
        PelvaraRestClient.getBuilder("project/contract/supplier/getSecDict")
                .param("typeNum", String.valueOf(typeNum))
                .execute(new ResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        String desc = "";
                        // typeNum 1 titles the page for collection type and 4 for invoice type;
                        // any other value leaves the title empty.
                        if (typeNum == 1) {
                            desc = "选择收款类型";
                        } else if (typeNum == 4) {
                            desc = "选择发票类型";
                        } else {
                            desc = "";
                        }
                        SelectData data = new SelectData(desc, response.data, selectId);
                        // This picker and selectSupplierCustomer both pass 0x67.
                        ProjectSingleActivity.startAction(activity, data, 0x67);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        AppHelper.showToast(errorMessage);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        if (null != activity) {
                            activity.dismissDialog();
                        }
                        super.onFinish();
                    }
                });
    }

    public void selectSupplierCustomer(final BaseActivity activity, final String selectId, final int typeNum) {
        activity.showDialog(300L);
        PelvaraRestClient.getBuilder("project/contract/supplier/list")
                .param("typeNum", String.valueOf(typeNum))
                .execute(new ResponseCallback<WbgResponse<List<SupplierCustomer>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<SupplierCustomer>> response) {
                        // getPartyLabel gives the title: typeNum 0 yields supplier name, 1 yields
                        // customer name, and any other value an empty title.
                        SelectData selectData = new SelectData(getPartyLabel(typeNum), convertSuppliers(response.data), selectId);
                        ProjectSingleActivity.startAction(activity, selectData, 0x67);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        AppHelper.showToast(errorMessage);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<SupplierCustomer>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        if (null != activity) {
                            activity.dismissDialog();
                        }
                        super.onFinish();
                    }
                });
    }

    /**
     * Null or empty input gives an empty list; each supplier supplies id, name and supplierType as
     * the three constructor arguments.
     */
    private List<MutiSelectModel> convertSuppliers(List<SupplierCustomer> data) {
        List<MutiSelectModel> sizeModels = new ArrayList<>();
        if (null == data || data.size() <= 0) {
            return sizeModels;
        }

        for (SupplierCustomer info : data) {
            sizeModels.add(new MutiSelectModel(info.id, info.name, info.supplierType));
        }
        return sizeModels;
    }

    /**
     * 选择合同类型
     */
    private List<MutiSelectModel> contractTypeOptions(){
        // Ids: "0" all, "2" collection contracts, "1" payment contracts, listed in that order, so
        // 2 comes before 1.
        List<MutiSelectModel> options = new ArrayList<>();
        options.add(new MutiSelectModel("0", "全部"));
        options.add(new MutiSelectModel("2", "收款合同"));
        options.add(new MutiSelectModel("1", "付款合同"));
        return options;
    }
    public void selectContractType(BaseActivity baseActivity, String selectId) {
        SelectData data = new SelectData("合同类型", contractTypeOptions(), selectId);
        ProjectSingleActivity.startAction(baseActivity, data, 0x68);
    }

    /**
     * 选择状态
     */
    private List<MutiSelectModel> statusOptions(int moduleType, int receipt) {
        List<MutiSelectModel> options = new ArrayList<>();
        options.add(new MutiSelectModel("0", "全部"));

        // moduleType 11 offers in progress, completed and overdue with ids 1, 3, 2. Here receipt 2
        // selects the collecting wording and any other value the paying wording. Other modules get
        // not submitted 1, approving 2 and approved 3. moduleType 8 adds completed 4, giving five
        // options in all.
        if (moduleType == 11) {
            options.add(new MutiSelectModel("1", receipt == 2 ? "收款中" : "付款中"));
            options.add(new MutiSelectModel("3", "已完成"));
            options.add(new MutiSelectModel("2", "逾期"));
        } else {
            options.add(new MutiSelectModel("1", "未提交"));
            options.add(new MutiSelectModel("2", "审批中"));
            options.add(new MutiSelectModel("3", "已审批"));

            if (moduleType == 8) {
                options.add(new MutiSelectModel("4", "已完成"));
            }
        }
        return options;
    }
    public void selectStatus(BaseActivity activity, int moduleType, int receipt, String selectId) {
        // The title comes from ContractFormatter.getStatusLabel, and the options come from
        // statusOptions for the same moduleType and receipt.
        SelectData data = new SelectData(ContractFormatter.getStatusLabel(activity, receipt, receipt), statusOptions(moduleType, receipt), selectId);
        ProjectSingleActivity.startAction(activity, data, 0x69);
    }

    /**
     * The switch has no default: only typeNum 0 and 1 produce a label, and other values return the
     * empty string.
     */
    private String getPartyLabel(int typeNum) {
        String label = "";
        switch (typeNum) {
            case 0:
                label = "供应商名称";
                break;
            case 1:
                label = "客户名称";
                break;
        }
        return label;
    }

    /**
     * Carries one picker's title, optional description, options and current selection into
     * ProjectSingleActivity.startAction. Java serialization of this object also serializes the
     * datas list and its entries.
     */
    public static class SelectData implements Serializable {
        public String pageTitle;
        /**
         * Left null unless the caller assigns it; in this class only the visibility and team
         * pickers set it.
         */
        public String pageDesc;
        public List<MutiSelectModel> datas;
        /**
         * Every call in this class passes a single id string here, for example "0" to match the
         * none team entry.
         */
        public String selectIds;

        public SelectData(String pageTitle, List<MutiSelectModel> datas, String selectIds) {
            this.pageTitle = pageTitle;
            this.datas = datas;
            this.selectIds = selectIds;
        }
    }


    /**
     * 查询需要归属合同的合同
     * @param type      合同类型
     */
    public void selectContracts(final BaseActivity activity, final String selectId, final int type) {
        activity.showDialog(300L);
        Map<String, String> params = new HashMap<>();
        // The query is fixed to status 3 plus the given contract type, and both values are sent as
        // strings.
        params.put("status", String.valueOf(3));
        params.put("type", String.valueOf(type));
        ContractApi.listContracts(params, 0, new ContractCallback<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> data) {
                showContractSelect(activity, data, selectId);
            }

            @Override
            public void onFinish() {
                if (null != activity) {
                    activity.dismissDialog();
                }
            }
        });
    }

    /**
     * Public, so a caller that already holds contracts can open the picker without the request;
     * null or empty data gives an empty option list.
     */
    public void showContractSelect(BaseActivity activity, List<ContractModel> data, String selectId) {
        List<MutiSelectModel> models = convertContracts(data);

        SelectData selectData = new SelectData("归属合同", models, selectId);
        ProjectSingleActivity.startAction(activity, selectData, 0x6B);
    }

    /**
     * Each contract contributes its id and name, in list order.
     */
    private List<MutiSelectModel> convertContracts(List<ContractModel> data) {
        List<MutiSelectModel> sizeModels = new ArrayList<>();
        if (null == data || data.size() <= 0) {
            return sizeModels;
        }

        for (ContractModel info : data) {
            sizeModels.add(new MutiSelectModel(info.id, info.name));
        }
        return sizeModels;
    }
}
