/*
 * Lets the user pick one open-sea pool and put a customer into it. The constructor copies the
 * pools. Tapping a row only moves selectedPosition and redraws the marks. Confirm sends the chosen
 * pool id through OpenSeaApi. On success it dismisses, posts an event on the default EventBus,
 * then calls moveListener.onMoved and dialogListener.onConfirm in that order. On error it shows a
 * toast, calls onMoveFailed and stays open. Cancel dismisses and calls dialogListener.onCancel.
 * Both listeners are optional and share one type; each is called only on its own events.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.event.OnPutCustomerToOpenseaEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one of my customers into an open sea (public pool) the user picks; the first pool is
 * picked at the start.
 */
public class OpenSeaDialog extends Dialog {
    /**
     * Kept for the API call and for the error toast.
     */
    private final Activity activity;
    private final CustomerModel customer;
    private final List<CustomerResourceModel> openSeas = new ArrayList<>();
    /**
     * Index into openSeas, starting at 0 so the first pool is picked. With no pools it points past
     * the end, and confirm does nothing.
     */
    private int selectedPosition = 0;
    private OnOpenSeaDialogListener moveListener;
    private OnOpenSeaDialogListener dialogListener;

    /**
     * openSeas is a raw list. Each element has to be a CustomerResourceModel, or the cast throws
     * ClassCastException. A null list leaves the dialog with no pools.
     */
    public OpenSeaDialog(Activity activity, CustomerModel customer, ArrayList openSeas) {
        super(activity, R.style.CustomerDialog);
        this.activity = activity;
        this.customer = customer;
        if (openSeas != null) {
            for (Object openSea : openSeas) {
                this.openSeas.add((CustomerResourceModel) openSea);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_open_sea);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(params);

        ((TextView) findViewById(R.id.tv_message)).setText("将客户“" + customer.getName() + "”放入公海：");
        final OpenSeaAdapter adapter = new OpenSeaAdapter();
        ListView listView = (ListView) findViewById(R.id.lv_opensea);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only moves the mark; nothing is sent until confirm. Rebinding all rows clears
                // the old mark.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismisses first, then tells dialogListener. moveListener is not told about a
                // cancel.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                putIntoOpenSea();
            }
        });
    }

    private void putIntoOpenSea() {
        // Catches an empty pool list, where the starting index 0 is not valid. Confirm then
        // returns silently.
        if (selectedPosition < 0 || selectedPosition >= openSeas.size()) {
            return;
        }
        long openSeaId = openSeas.get(selectedPosition).getId();
        OpenSeaApi.putCustomerIntoOpensea(activity, customer.getId(), openSeaId, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                // Runs after the server call succeeds. The dialog closes before the event and
                // listener calls, so they happen with the dialog gone.
                dismiss();
                EventBus.getDefault().post(new OnPutCustomerToOpenseaEvent());
                if (moveListener != null) {
                    moveListener.onMoved();
                }
                if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
            }

            @Override
            public void onError(String error) {
                // The dialog stays open after the toast, so the user can pick again or retry.
                // dialogListener hears nothing on failure.
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                if (moveListener != null) {
                    moveListener.onMoveFailed();
                }
            }
        });
    }

    /**
     * Told whether the put succeeded (onMoved, onMoveFailed).
     */
    public void setOnMoveListener(OnOpenSeaDialogListener listener) {
        this.moveListener = listener;
    }

    /**
     * Told how the dialog closed: confirmed with the customer put away (onConfirm), or cancelled.
     */
    public void setOnOpenSeaDialogListener(OnOpenSeaDialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Each listener overrides what it cares for.
     */
    public abstract static class OnOpenSeaDialogListener {
        /**
         * Every hook is empty, so a subclass overrides only the events it needs.
         */
        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onMoved() {
        }

        public void onMoveFailed() {
        }
    }

    private class OpenSeaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return openSeas.size();
        }

        @Override
        public CustomerResourceModel getItem(int position) {
            return openSeas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_single, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.tv_text);
            ImageView selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            text.setText(getItem(position).getName());
            // Orange text and a visible tick mark the picked row; the other rows get grey text and
            // no tick.
            boolean isSelected = position == selectedPosition;
            text.setTextColor(getContext().getResources().getColor(isSelected ? R.color.crm_color_orange : R.color.color_666666));
            selected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
