/*
 * Lists either attendance check-in sites or attendance WiFi networks, depending on the mode fixed
 * at construction, and lets the user delete entries. The owning screen supplies the data through
 * setSiteList or setWifiList, and bindItem then fills each row and attaches listeners according to
 * the mode. A long press opens a one-item action list and then a confirmation dialog, and only the
 * positive button reaches deleteWifi or deleteSite. Both requests take the access token from the
 * login read from cache in the constructor. On success they report through ChangeListener so the
 * owner can reload, and failures only show a toast. containsMac is a standalone helper for
 * checking whether a MAC is already in a WiFi list.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AddKaoQinWifiActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSiteModel;
import com.pelvara.app.oa.attendance.model.AttendanceWIFIModel;
import com.pelvara.app.oa.attendance.reminder.AttendanceChecker;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists attendance WiFi networks or sites. mode 3 shows sites, mode 1 shows WiFi that can be
 * deleted, and mode 2 shows WiFi with the MAC masked and the connected network marked.
 */
public class AttendanceManagerAdapter extends RecyclerView.Adapter<AttendanceManagerAdapter.KaoqinWifiViewHolder> {
    private Activity activity;
    private List<AttendanceWIFIModel> wifiList;
    private List<AttendanceSiteModel.SiteModel> siteList;
    /**
     * May be null; each success path checks it before calling it.
     */
    private ChangeListener listener;
    /**
     * Must be non-null by the time a delete is confirmed, because both delete methods read its
     * token without checking.
     */
    private AttendanceLogin login;
    /**
     * Only 1, 2 and 3 are tested. Any value other than 3 lists WiFi, and a value other than 1 or 2
     * gets neither the icon nor the long-press delete.
     */
    private int mode;

    public AttendanceManagerAdapter(Activity activity, ChangeListener listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        // The login is read once from cache; the delete requests need its access token and company
        // id.
        login = (AttendanceLogin) NetCacheStore.getInstance().getData("cachekey_login");
    }


    @Override
    public AttendanceManagerAdapter.KaoqinWifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AttendanceManagerAdapter.KaoqinWifiViewHolder holder, int position) {

        bindItem(holder, position);

    }

    @Override
    public int getItemCount() {
        // The list for the current mode must be set through its setter before the adapter is
        // attached, or this throws a NullPointerException.
        return mode == 3 ? siteList.size() : wifiList.size();
    }


    /**
     * Inflated without attaching to the parent, because RecyclerView adds the view itself.
     */
    public AttendanceManagerAdapter.KaoqinWifiViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.kaoqin_wifilist_item, parent, false);
        return new KaoqinWifiViewHolder(view);
    }


    /**
     * Because mode never changes, a recycled holder always went through the same branch before, so
     * the visibilities and listeners set here do not need undoing for another mode.
     */
    public void bindItem(final KaoqinWifiViewHolder holder, final int position) {
        if (mode == 3) {
            holder.macText.setVisibility(View.GONE);
            holder.iconView.setBackgroundResource(R.drawable.kaoqin_location_icon);

            holder.distanceLayout.setVisibility(View.VISIBLE);
            // allow_distance is shown in metres; for example, 300 becomes "300米".
            holder.distanceText.setText(siteList.get(position).allow_distance + "米");
            holder.wifiNameText.setText(siteList.get(position).site);

            // The listeners capture position at bind time, so after inserts or removals they can
            // point at a different item until the row is rebound.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String id = siteList.get(position).id;
                    confirmDeleteSite(id);
                    // Returning true consumes the long click so the normal click does not fire.
                    return true;
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a site opens its editor in edit mode with the whole site object.
                    AttendanceSiteCreateOrEditActivity.startAction(activity, AttendanceSiteCreateOrEditActivity.KAOQIN_SITE_TYPE_EDITE, siteList.get(position));
                }
            });
        } else {

            String macAddress = AddKaoQinWifiActivity.parseMacAddress(wifiList.get(position).mac_address);
            // Replaces everything except the last 5 characters with a mask; for example
            // "aa:bb:cc:dd:ee:ff" becomes "** ** ** ** ee:ff". Both values are parsed first so the
            // formats match, and a string shorter than 5 characters throws.
            String mac = macAddress.replace(macAddress.subSequence(0, macAddress.length() - 5), "** ** ** ** ");
            // Mode 1 shows the full parsed MAC and mode 2 shows the masked one.
            holder.macText.setText(mode == 2 ? mac : macAddress);
            holder.wifiNameText.setText(wifiList.get(position).name);
            // Hidden first so a recycled row does not keep the connected marker; mode 2 shows it
            // again only for the matching network.
            holder.statusText.setVisibility(View.INVISIBLE);

            if (mode == 1) {
                // Mode 1 rows always use the connected-style icon and can be deleted by long
                // press.
                holder.iconView.setBackgroundResource(R.drawable.kaoqin_wifi_yes);

                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        confirmDeleteWifi(wifiList.get(position));
                        // Returning false leaves the long press unconsumed, unlike the site rows.
                        return false;
                    }
                });

            }
            if (mode == 2) {
                // The default icon for mode 2, replaced below for the network the device is on.
                holder.iconView.setBackgroundResource(R.drawable.kaoqin_wifi_no);
                // Marked as current only when the device is on WiFi and its BSSID, parsed the same
                // way, matches this entry.
                if (NetworkUtils.getNetworkType(activity) == ConnectivityManager.TYPE_WIFI
                        && macAddress.equals(AddKaoQinWifiActivity.parseMacAddress(AttendanceChecker.getWifiBssid()))) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.iconView.setBackgroundResource(R.drawable.kaoqin_wifi_yes);
                }
            }
        }


    }

    /**
     * 删除wifi
     *
     * @param wifi 待删除的wifi
     */
    private void confirmDeleteWifi(final AttendanceWIFIModel wifi) {
        // Two steps: an action list, then a confirmation dialog; the delete runs only on the
        // positive button.
        new MaterialDialog.Builder(activity)
                .items(new CharSequence[]{"删除"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // The action list is closed before the confirmation dialog opens, so only
                        // one dialog is on screen.
                        dialog.dismiss();

                        new MaterialDialog.Builder(activity).positiveText("确定").negativeText("取消").positiveColor(activity.getResources().getColor(R.color.kaoqin_green))
                                .content("删除后，将不能通过此WiFi进行打卡")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // wifi is the model captured when the long press happened,
                                        // not re-read by position.
                                        deleteWifi(wifi);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                })
                                .build()
                                .show();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }).show();

    }


    /**
     * Sends the company id, token and WiFi id to the WiFi delete endpoint; the row disappears only
     * if the listener reloads the list.
     */
    private void deleteWifi(final AttendanceWIFIModel wifi) {
        // The WiFi's own company_id is sent here, whereas site deletion uses the login's company
        // id.
        HashMap map = new HashMap<>();
        map.put("company_id", wifi.company_id);
        map.put("access_token", login.getAccess_token());
        map.put("wifi_id", wifi.id);

        PelvaraRestClient.getBuilder(AttendanceApi.buildUrl("api/wifi/delete"))
                .params(map).execute(new ResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> result) {
                // super runs first so the base callback's handling happens before the listener.
                super.onSuccess(result);
                if (listener != null) {
                    // Flag 1 asks the listener to refresh the WiFi list; 3 is used for sites.
                    listener.onChange(1);
                }

            }

            @Override
            public void onError(String errMsg, String content) {
                super.onError(errMsg, content);
                // On error the listener is not called, so the row stays in the list.
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void confirmDeleteSite(final String id) {

        // Same two-step flow as confirmDeleteWifi, but only the site id is captured for the
        // request.
        new MaterialDialog.Builder(activity)
                .items(new CharSequence[]{"删除"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        dialog.dismiss();


                        new MaterialDialog.Builder(activity).positiveText("确定").negativeText("取消").positiveColor(activity.getResources().getColor(R.color.kaoqin_green))
                                .content("删除后，将不能通过此地点进行打卡")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        deleteSite(id);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                })
                                .build()
                                .show();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }).show();


    }

    /**
     * Sends the token, company id and site id through deleteWithCallbacks; success and failure
     * each go to their own callback.
     */
    private void deleteSite(String id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", login.getAccess_token());
        param.put("company_id", login.getCompany_id());
        param.put("id", id);

        PelvaraRestClient.deleteWithCallbacks(activity,
                AttendanceApi.buildUrl("api/admin/site"),
                param,
                null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String responseString, JSONObject jo) {
                        super.onJsonObject(responseString, jo);
                        if (listener != null) {
                            // Site deletion also shows a success toast, which the WiFi path does
                            // not.
                            listener.onChange(3);
                        }
                        Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                    }
                },
                new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int statusCode, String url, String errMsg) {
                        // Failure leaves the site list unchanged.
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Compares MACs after parsing both sides, so differences in format do not matter. An empty
     * list or an empty MAC gives false.
     */
    public static boolean containsMac(List<AttendanceWIFIModel> wifiList, String mac) {

        // A null wifiList throws a NullPointerException rather than returning false.
        if (wifiList.size() > 0 && !TextUtils.isEmpty(mac)) {
            for (int i = 0; i < wifiList.size(); i++) {
                // The argument is parsed again on every pass, and the loop stops at the first
                // match; for example, a match in the second of three entries returns true after
                // two comparisons.
                if (AddKaoQinWifiActivity.parseMacAddress(wifiList.get(i).mac_address).equals(AddKaoQinWifiActivity.parseMacAddress(mac))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Only replaces the reference; the caller must notify the adapter, or set the list before
     * attaching it, for rows to reflect the new data.
     */
    public void setSiteList(List<AttendanceSiteModel.SiteModel> siteList) {
        this.siteList = siteList;
    }

    /**
     * Same rule as setSiteList, for the WiFi modes.
     */
    public void setWifiList(List<AttendanceWIFIModel> wifiList) {
        this.wifiList = wifiList;
    }

    /**
     * An inner class, so each holder keeps a reference to the adapter instance.
     */
    public class KaoqinWifiViewHolder extends RecyclerView.ViewHolder {
        public TextView wifiNameText;
        public TextView statusText;
        public TextView macText;
        public TextView distanceText;
        public ImageView iconView;
        public View distanceLayout;
        /**
         * The whole row; click and long-press listeners are attached to it.
         */
        public View rootView;

        public KaoqinWifiViewHolder(View v) {
            super(v);
            this.rootView = v;
            this.wifiNameText = (TextView) v.findViewById(R.id.tv_wifi_name);
            this.distanceText = (TextView) v.findViewById(R.id.tv_distance);
            this.statusText = (TextView) v.findViewById(R.id.tv_wifi_status);
            this.macText = (TextView) v.findViewById(R.id.tv_mac_adress);
            this.iconView = (ImageView) v.findViewById(R.id.iv_icon);
            // Made visible only in site mode.
            this.distanceLayout = v.findViewById(R.id.ll_diatance_view);
        }
    }

    /**
     * onChange is called only after a delete succeeds; failures show a toast and never reach it.
     */
    public interface ChangeListener {
        void onChange(int refreshFlag);
    }
}
