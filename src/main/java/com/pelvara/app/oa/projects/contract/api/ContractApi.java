/*
 * Wraps the project contract endpoints in static methods. Each method builds a path, sends a GET,
 * PUT, POST or DELETE through PelvaraRestClient, and forwards the reply to a ContractCallback.
 * Single-item methods pass on only the data field of the wrapped response. List methods go one
 * step further and pass the items of the paged list, or null when the reply has no data.
 * withViewType adds a viewType query chosen from the shared ContractCounter.count, so the same
 * list call can ask for different results depending on that counter when it is made. Errors and
 * the finish signal are forwarded as received, so the callback's own defaults decide what the user
 * sees.
 */
package com.pelvara.app.oa.projects.contract.api;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.contract.model.ContractApprovalModel;
import com.pelvara.app.oa.projects.contract.model.ContractHomeStatModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.util.ContractCounter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static and returns nothing; it starts a request at once, and its result arrives
 * later through the ContractCallback it was given.
 */
public class ContractApi {

    /**
     * 给接口拼viewType参数
     * @param api 接口路径
     * @return 拼接好后的接口路径
     */
    public static String withViewType(String api) {
        // Count 0 gives viewType=1, while 1 and every other value, negative ones included, give
        // viewType=2; for example, with count 3, project/contract/list becomes
        // project/contract/list?viewType=2.
        String sortType = "";
        switch (ContractCounter.count) {
            case 0:
                sortType = "?viewType=1";
                break;
            case 1:
            default:
                sortType = "?viewType=2";

        }
        // The suffix begins with ?, so the result is only a proper query string when the path
        // passed in has none yet.
        return api + sortType;
    }

    /**
     * 合同详情
     * @param contractId 合同Id
     * @param callback 回调接口
     */
    public static void fetchContract(String contractId, final ContractCallback<ContractModel> callback){
        // The id is joined to the path as given, so a null id becomes the text null in the path;
        // this request uses no viewType and no cache.
        String api = "project/contract/" + contractId;
        PelvaraRestClient.getBuilder(api).execute(new ResponseCallback<WbgResponse<ContractModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractModel> response) {
                // Only response.data reaches the caller, which receives null when the reply
                // carries no data.
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String msg) {
                // Code and message pass through unchanged; unless the callback overrides onError,
                // the message is shown as a toast.
                callback.onError(code,msg);
            }

            @Override
            public void onFinish() {
                // onFinish is forwarded as its own call, and ContractCallback ignores it unless a
                // subclass overrides it.
                callback.onFinish();
            }
        });
    }

    /**
     * 合同列表
     * @param options 筛选参数
     * @param offset 分页参数
     * @param callback 回调接口
     */
    public static void listContracts(Map<String,String> options, final int offset, final ContractCallback<List<ContractModel>> callback){
        // Each call sends options as query parameters, plus offset and a fixed limit of 20. The
        // cache key writes the map through its toString, so a null map appears as the text null,
        // and maps with the same entries in a different iteration order give different keys. With
        // count 0, options {status=1} and offset 20, the key is
        // project/contract/list?viewType=1&{status=1}&offset=20.
        String api = "project/contract/list";

        // The cache key includes the viewType, options and offset, so each view type, filter and
        // page keeps its own cached list.
        PelvaraRestClient.getBuilder(withViewType(api))
                .params(options)
                .param("offset",String.valueOf(offset))
                .param("limit",String.valueOf(20))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(withViewType(api) + "&" + options + "&offset=" + offset)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ContractModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractModel>> response) {
                        WbgListModel<ContractModel> model = response.data;
                        // A reply without data gives the caller null rather than an empty list, so
                        // callers must handle null; a missing items field is passed on the same
                        // way.
                        callback.onSuccess(model != null ? model.items : null);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractModel>> response) {
                        // A cached page, when the client delivers one, is routed through
                        // onSuccess, so the caller receives it exactly like a live page and cannot
                        // tell the two apart.
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 创建合同
     * @param options 请求参数
     * @param type 未使用
     * @param callback 回调接口
     */
    public static void grantContract(String options,String type, final ContractCallback<ContractModel> callback){
        // options is a ready-made request body sent unchanged with PUT, so the caller must
        // serialise it first; the created contract comes back as the data field.
        String api = "project/contract/grant";
        PelvaraRestClient.putBuilder(api)
                .body(options)
                .execute(new ResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 撤回合同
     * @param contractId 合同Id
     * @param callback 回调接口
     */
    public static void retractContract(String contractId, final ContractCallback<ContractModel> callback){
        // The id is sent twice, once in the path and once as the id parameter of the POST; the
        // updated contract is passed on as data.
        String api = "project/contract/retract/" + contractId;
        PelvaraRestClient.postBuilder(api)
                .param("id",contractId)
                .execute(new ResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 删除合同
     * @param contractId 合同ID
     * @param callback 回调接口
     */
    public static void deleteContract(String contractId, final ContractCallback callback){
        // The callback has no type argument, so response.data is handed over without a declared
        // type, and a caller that uses it must cast it.
        String api = "project/contract/delete/" + contractId;
        PelvaraRestClient.deleteBuilder(api)
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 合同收付款列表
     * @param options 筛选参数
     * @param offset 分页参数，-1 时不传
     * @param queryId 查询Id
     * @param listType 类型
     * @param callback 回调接口
     */
    public static void listPayRecords(Map<String,String> options, int offset, String queryId, int listType, final ContractCallback<List<RecordModel>> callback){
        String api = "project/contract/payRecordList";
        // A null map is replaced with a fresh one, but a supplied map is changed in place, so
        // queryId and listType remain in the caller's map after the call.
        if (options == null){
            options = new HashMap<>();
        }
        // queryId is sent only when it is non-empty, while listType is always sent.
        if (!TextUtils.isEmpty(queryId)){
            options.put("queryId",queryId);
        }
        options.put("listType",String.valueOf(listType));
        // No cacheMode or cacheKey is set here, unlike listContracts. An offset of -1 is sent as
        // an empty offset value instead of a number, and limit is always 20.
        PelvaraRestClient.getBuilder(withViewType(api))
                .params(options)
                .param("offset",offset==-1? "" :String.valueOf(offset))
                .param("limit",String.valueOf(20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<RecordModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<RecordModel>> response) {
                        WbgListModel<RecordModel> model = response.data;
                        callback.onSuccess(model != null ? model.items : null);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<RecordModel>> response) {
                        // Cached pages go through the same unwrapping as in listContracts; since
                        // no cacheMode is chosen, whether one ever arrives depends on the client's
                        // default.
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 获取收付款记录详情
     * @param id 记录ID
     * @param callback 回调接口
     */
    public static void fetchPayRecord(String id, final ContractCallback<RecordModel> callback){
        // GET with the id in both the path and an id query parameter; the record is passed on as
        // data.
        String api = "project/contract/payRecord/" + id;
        PelvaraRestClient.getBuilder(api)
                .param("id",id)
                .execute(new ResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 撤销收付款记录
     * @param id 记录ID
     * @param callback 回调接口
     */
    public static void retractPayRecord(String id, final ContractCallback<RecordModel> callback){
        // Same shape as retractContract, but for a payment record: a POST with the id in the path
        // and as a parameter, returning the updated record as data.
        String api = "project/contract/payRecord/retract/" + id;
        PelvaraRestClient.postBuilder(api)
                .param("id",id)
                .execute(new ResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 创建收付款记录
     * @param options 请求参数
     * @param type 未使用
     * @param callback 回调接口
     */
    public static void grantPayRecord(String options,String type, final ContractCallback<RecordModel> callback){
        // The body string is sent untouched with PUT, as in grantContract, and the saved record
        // comes back as data.
        String api = "project/contract/payRecord/grant";
        PelvaraRestClient.putBuilder(api)
                .body(options)
                .execute(new ResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 删除收付款记录
     * @param id 记录ID
     * @param callback 回调接口
     */
    public static void deletePayRecord(String id, final ContractCallback callback){
        // The callback is untyped, as in deleteContract, so whatever data the reply holds is
        // passed on without a declared type.
        String api = "project/contract/payRecord/delete/" + id;
        PelvaraRestClient.deleteBuilder(api)
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 发票列表
     */
    public static void listInvoices(Map<String,String> options, String queryId, int offset, final ContractCallback<List<InvoiceModel>> callback){
        String api = "project/contract/invoice/list";
        if (options == null){
            options = new HashMap<>();
        }
        // contractId is always put, even when queryId is null or empty, whereas listPayRecords and
        // listContractSpecs leave an empty id out; a supplied map keeps this entry afterwards.
        options.put("contractId",queryId);
        // Pages of 20 with viewType in the path; no cacheMode or cacheKey is set.
        PelvaraRestClient.getBuilder(withViewType(api))
                .params(options)
                .param("offset",String.valueOf(offset))
                .param("limit",String.valueOf(20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<InvoiceModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<InvoiceModel>> response) {
                        WbgListModel<InvoiceModel> model = response.data;
                        callback.onSuccess(model != null ? model.items : null);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<InvoiceModel>> response) {
                        // Cached pages, if the client delivers any, go through the same unwrapping
                        // as live ones.
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                });
    }

    /**
     * 提交发票，type 未使用
     */
    public static void grantInvoice(String options,String type, final ContractCallback<InvoiceModel> callback){
        // PUT of a ready-made body string; the saved invoice is passed on as data.
        String api = "project/contract/invoice/grant";
        PelvaraRestClient.putBuilder(api)
                .body(options)
                .execute(new ResponseCallback<WbgResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 发票详情
     */
    public static void fetchInvoice(String id, final ContractCallback<InvoiceModel> callback){
        // GET of one invoice with the id in the path only, without the id parameter that
        // fetchPayRecord adds.
        String api = "project/contract/invoice/" + id;
        PelvaraRestClient.getBuilder(api)
                .execute(new ResponseCallback<WbgResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 删除发票
     */
    public static void deleteInvoice(String id, final ContractCallback callback){
        // DELETE with the id in the path; the callback is untyped, like the other delete methods.
        String api = "project/contract/invoice/delete/" + id;
        PelvaraRestClient.deleteBuilder(api)
                .execute(new ResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 撤回发票
     */
    public static void retractInvoice(String id, final ContractCallback<InvoiceModel> callback){
        // POST with the id in the path and as the id parameter, matching the contract and
        // pay-record retract calls.
        String api = "project/contract/invoice/retract/" +  id;
        PelvaraRestClient.postBuilder(api)
                .param("id",id)
                .execute(new ResponseCallback<WbgResponse<InvoiceModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 合同 spec 列表，缓存 key 不带 viewType
     */
    public static void listContractSpecs(Map<String,String> options,String queryId,int offset, final ContractCallback<List<ContractSpec>> callback){
        // The key is built after contractId is put into the map, so different contracts get
        // separate entries. With options {contractId=7} and offset 0, the key is
        // project/contract/spec/list?{contractId=7}&offset=0, whatever viewType the request path
        // carries.
        String api = "project/contract/spec/list";
        if (options == null){
            options = new HashMap<>();
        }
        // contractId is added only for a non-empty queryId, and a supplied map is changed in
        // place.
        if (!TextUtils.isEmpty(queryId)){
            options.put("contractId",queryId);
        }
        // The cache key leaves out viewType, so every view type shares one cached spec list per
        // contract, filter and page.
        PelvaraRestClient.getBuilder(withViewType(api))
                .params(options)
                .param("offset",String.valueOf(offset))
                .param("limit",String.valueOf(20))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey("project/contract/spec/list" + "?" + options + "&offset=" + offset)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ContractSpec>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractSpec>> response) {
                        WbgListModel<ContractSpec> model = response.data;
                        callback.onSuccess(model != null ? model.items : null);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractSpec>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 审批列表
     * @param modelType 数据类型
     * @param status 审批状态
     * @param offset 分页参数
     * @param callback 回调接口
     */
    public static void listContractApprovals(int modelType, int status, int offset, final ContractCallback<List<ContractApprovalModel>> callback){
        // The key is built from the same three ints that are sent as parameters, and limit is
        // fixed, so it needs no place in the key; modelType 1, status 0 and offset 40 give
        // project/contract/grant/list?modelType=1&status=0&offset=40.
        String api = "project/contract/grant/list";
        // No viewType is added here; the cache key includes modelType, status and offset, so each
        // filter and page keeps its own cached list.
        PelvaraRestClient.getBuilder(api)
                .param("modelType",String.valueOf(modelType))
                .param("status",String.valueOf(status))
                .param("offset",String.valueOf(offset))
                .param("limit",String.valueOf(20))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey("project/contract/grant/list" + "?modelType=" + modelType + "&status=" + status + "&offset=" + offset)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ContractApprovalModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContractApprovalModel>> response) {
                        WbgListModel<ContractApprovalModel> model = response.data;
                        callback.onSuccess(model != null ? model.items : null);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContractApprovalModel>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * 合同首页统计接口
     * @param callback 回调接口
     */
    public static void fetchHomeStat(final ContractCallback<ContractHomeStatModel> callback){
        // Plain GET with no parameters, viewType or cache; the statistics model is passed on as
        // the data field.
        String api = "project/contract/homepage/stat";
        PelvaraRestClient.getBuilder(api)
                .execute(new ResponseCallback<WbgResponse<ContractHomeStatModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractHomeStatModel> response) {
                        callback.onSuccess(response.data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code,msg);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

}
