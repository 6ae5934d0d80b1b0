/*
 * A form field for a multi-level choice: it shows the chosen path as text and, through the
 * callback from createListener, opens a CascadeDialog that this element also feeds as its data
 * source. Each level is loaded from the server, the first from the form item itself and deeper
 * ones from the chosen child, and the returned models become CascadeData with the display name
 * preferred over the name. For an existing value, fetchSelected asks the server for the lists
 * along the stored path. A selection from the dialog becomes the value through setValue, and no
 * selection counts as empty for required checks.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.CascadeList;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.approval.view.cascade.CascadeDataSource;
import com.pelvara.app.oa.approval.view.cascade.CascadeDialog;
import com.pelvara.app.oa.approval.view.cascade.CascadeSelectListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both sides of the dialog contract: listener for the chosen item and source of each
 * level's data.
 */
public class CascadeElement extends BaseApprovalElement<CascadeData, TextView> implements CascadeSelectListener,
        CascadeDataSource {
    private static final String TAG = CascadeElement.class.getSimpleName();
    /**
     * Set only when the context is a BaseActivity; the dialog is shown with it.
     */
    private FragmentManager fragmentManager;
    /**
     * Built on first use and reused for every later open.
     */
    private CascadeDialog cascadeDialog;

    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        return createView(context, inflater);
    }

    @Override
    protected void bindValue(TextView contentView, CascadeData value) {
        showValue(contentView, value);
    }

    @Override
    protected void bindHint(TextView hintView, String content) {
        setHintText(hintView, content);
    }

    public CascadeElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        if (context instanceof BaseActivity) {
            this.fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        }
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input; a null input gives an
     * empty list.
     */
    private List<CascadeData> convertToCascadeData(List<ApprovalOptionsModel> options) {
        List<CascadeData> result = new ArrayList<>();
        if (options != null) {
            for (ApprovalOptionsModel model : options) {
                if (model == null) {
                    continue;
                }
                CascadeData data = new CascadeData();
                data.id = model.getId();
                if (!TextUtils.isEmpty(model.propertiesDisplayName())) {
                    data.name = model.propertiesDisplayName();
                } else {
                    data.name = model.getName();
                }
                result.add(data);
            }
        }
        return result;
    }

    @Override
    protected ResultCallback<CascadeData> createListener() {
        return new ResultCallback<CascadeData>() {
            @Override
            public void onResult(CascadeData cascadeData) {
                // The title prefers the display name, then the name, and is a fixed prompt when
                // there is no model.
                if (cascadeDialog == null) {
                    String title = model != null ? TextUtils.isEmpty(model.propertiesDisplayName()) ?
                            model.getName() : model.propertiesDisplayName() : "请选择";
                    cascadeDialog = new CascadeDialog.Builder()
                            .setCascadeData(model == null ? "" : model.id)
                            .setTitle(title)
                            .setSelectedData(value)
                            .setEmptyHint("暂无内容～请联系管理员添加")
                            .setDataFetcher(CascadeElement.this)
                            .build();
                    cascadeDialog.setOnSelectListener((CascadeSelectListener) CascadeElement.this);
                }
                // Set again on every open, since the dialog was built with the value from its
                // first open.
                cascadeDialog.setSelectedData(CascadeElement.this.value);
                cascadeDialog.show(fragmentManager, TAG);

            }
        };
    }

    /**
     * Level 0 asks for the item's own children by its id and type; deeper levels ask for the
     * selected node's children with the type cascadeElement.
     */
    @Override
    public void fetchElement(final CascadeData selected, final int position, final int arrayPosition,
                             final ElementCallback callback) {
        // 第一级取审批项自身的子项
        String id = arrayPosition == 0 ? model.id : selected.id;
        String type = arrayPosition == 0 ? model.type : "cascadeElement";
        // E.g. arrayPosition 2 with selected id 17 requests
        // options/cascadeChildren/17?elementType=cascadeElement.
        String url = String.format("options/cascadeChildren/%s?elementType=%s", id, type);
        PelvaraRestClient.get(url).execute(new ResponseCallback<WbgResponse<CascadeList>>() {
            @Override
            public void onSuccess(WbgResponse<CascadeList> response) {
                final CascadeList result = response == null ? null : response.data;
                // A success with no data reports a null list for the level, while an error reports
                // a null list with position -1.
                if (result != null) {
                    List<CascadeData> data = convertToCascadeData(result.data);
                    if (callback != null) {
                        callback.onElementFetched(data, position, arrayPosition, null);
                    }
                } else if (callback != null) {
                    callback.onElementFetched(null, position, arrayPosition, null);
                }
            }

            @Override
            public void onError(String code, String errorMessage) {
                super.onError(code, errorMessage);
                if (callback != null) {
                    callback.onElementFetched(null, -1, -1, null);
                }
            }
        });


    }

    @Override
    public void fetchSelected(final CascadeData selected, final SelectedCallback callback) {
        // Without a model or a selection there is nothing to load, so the callback gets null once.
        if (model == null || selected == null) {
            if (callback != null) {
                callback.onSelectedFetched(null);
            }
            return;
        }
        // idArray holds the item id, then each id down the selected chain, e.g. model 5 with path
        // 10, 11, 12 gives [5,10,11,12], and ids below becomes [5,10,11].
        JSONArray idArray = new JSONArray();
        if (model != null) {
            JsonUtils2.addObject(idArray, (Object) model.getId());
        }
        appendIds(idArray, selected);
        // 不包含最后一级的ID
        JSONArray ids = new JSONArray();
        try {
            // With the shortest chain, model 5 and a selection 10 with no children, ids is just
            // [5].
            for (int i = 0; i < idArray.length() - 1; i++) {
                JsonUtils2.addObject(ids, idArray.get(i));
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "elements", ids);
        PelvaraRestClient.post("options/reeditCascade")
                .tag(context)
                .jsonBody(jsonObject.toString())
                .execute(new ResponseCallback<WbgResponse<Map<String, List<ApprovalOptionsModel>>>>() {
                    @Override
                    public void onSuccess(WbgResponse<Map<String, List<ApprovalOptionsModel>>> response) {
                        super.onSuccess(response);
                        final Map<String, List<ApprovalOptionsModel>> result = response == null ? null : response.data;
                        // Each key's model list is converted to CascadeData; the keys pass through
                        // exactly as the server sends them.
                        if (result != null && callback != null) {
                            Map<String, List<CascadeData>> res = new HashMap<>();
                            for (String key : result.keySet()) {
                                List<ApprovalOptionsModel> item = result.get(key);
                                List<CascadeData> list = convertToCascadeData(item);
                                res.put(key, list);
                            }
                            callback.onSelectedFetched(res);
                        } else if (callback != null) {
                            callback.onSelectedFetched(null);
                        }
                    }

                    @Override
                    public void onError(String code, String errorMessage) {
                        super.onError(code, errorMessage);
                        if (callback != null) {
                            callback.onSelectedFetched(null);
                        }
                    }
                });
    }

    @Override
    public void onSelect(CascadeData data, List<Integer> locations) {
        // The locations are not used; the whole selected chain becomes the value.
        setValue(data);
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel options) {
        // A null or empty-string value clears the selection; any other value, map or object, is
        // round-tripped through JSON into CascadeData.
        if (options == null || options.getValue() == null ||
                options.getValue() instanceof String && TextUtils.isEmpty((String) options.getValue())) {
            setValue((CascadeData) null);
        } else {
            String value = JsonUtils.toJsonString(options.getValue());
            setValue(JsonUtils.fromJsonString(value, CascadeData.class));
        }

    }

    protected TextView createView(Context context, final LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView contentView, String hint) {
        contentView.setText(hint);
    }

    /**
     * The text comes from data.getTextString; a null value clears the text.
     */
    protected void showValue(TextView contentView, CascadeData data) {
        if (data != null) {
            contentView.setText(data.getTextString());
        } else {
            contentView.setText("");
        }
    }

    @Override
    public boolean isRequired() {
        // Without a selection the element counts as empty for required checks.
        return value == null;
    }

    /**
     * Walks the chain through the first child at each level, adding ids in order from root to
     * leaf; a null array or node stops it.
     */
    private void appendIds(JSONArray array, CascadeData data) {
        if (array == null || data == null) {
            return;
        }
        JsonUtils2.addObject(array, (Object) data.id);
        if (data.children != null && !data.children.isEmpty()) {
            appendIds(array, data.children.get(0));
        }
    }
}
