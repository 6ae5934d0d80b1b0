/*
 * Shows a full-width dialog at the bottom of the window that lists every string in the
 * hrm_approval array resource, one row per string. Tapping a row reports that row's adapter
 * position to the registered OnItemSelectListener, if there is one, and then closes the dialog.
 * The listener is read when the row is tapped, so setListener works whether it is called before or
 * after show().
 */
package com.pelvara.app.oa.hrm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class ApprovalSelectDialog extends Dialog {

    /**
     * Kept so the adapter can read the hrm_approval array, which it fetches again on each bind and
     * on each item count.
     */
    private Context context;
    private RecyclerView recyclerView;
    private OnItemSelectListener listener;

    public ApprovalSelectDialog(Context context) {
        super(context, R.style.Theme_at_her);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_approval_select_layout);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ItemAdapter itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);

        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        // The attributes are changed after setContentView so they apply to the dialog's own
        // window. MATCH_PARENT width with BOTTOM gravity pins the dialog to the bottom edge across
        // the full window width.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the zero-based index into hrm_approval of the tapped row.
     */
    public interface OnItemSelectListener{
        void onItemSelected(int position);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder>{

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_approval_select_item_layout, parent, false));
        }

        public void bindItemViewHolder(final ItemViewHolder holder, int position) {
            String[] resources = context.getResources().getStringArray(R.array.hrm_approval);
            // The title index comes from the holder's current adapter position rather than the
            // position argument, and it always indexes the same array that getItemCount measures.
            holder.titleView.setText(resources[holder.getAdapterPosition()]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told first, and then the dialog is dismissed. The dismiss
                    // happens even when no listener is set.
                    if(listener != null){
                        listener.onItemSelected(holder.getAdapterPosition());
                    }
                    if(isShowing()){
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the array length, so every bound position is a valid index into the
            // array.
            return context.getResources().getStringArray(R.array.hrm_approval).length;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
        }
    }
}
