/*
 * Shows a fixed list of ten distance labels in a RecyclerView, with a check icon on the
 * preselected row and no divider under the last row. Each row view carries its label as a tag. One
 * click handler on the adapter reads that tag, passes it to the listener given to setListener, and
 * then shows the clicked row's check icon.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceSelecteAdapter extends RecyclerView.Adapter<DistanceSelecteAdapter.DistanceSelcetViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<String> distances;
    private ItemSelectListener listener = null;
    /**
     * Zero-based position compared in bindItem: an index of 2 checks "300米", and a value outside 0
     * to 9 checks no row.
     */
    private int selectedIndex;

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public DistanceSelecteAdapter(Context context, int index) {
        this.context = context;
        this.selectedIndex = index;
        // The list is filled in the constructor, so getItemCount is valid before the first layout
        // pass.
        initDistances();
    }

    private void initDistances() {
        // Position n holds (n+1)*100 metres, from 100 at position 0 to 1000 at position 9.
        distances = new ArrayList<>();

        distances.add("100米");
        distances.add("200米");
        distances.add("300米");
        distances.add("400米");
        distances.add("500米");
        distances.add("600米");
        distances.add("700米");
        distances.add("800米");
        distances.add("900米");
        distances.add("1000米");

    }

    @Override
    public DistanceSelecteAdapter.DistanceSelcetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DistanceSelecteAdapter.DistanceSelcetViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return distances.size();
    }


    public DistanceSelcetViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.distance_select_item, parent, false);
        // The adapter is the click listener of every row, so onClick identifies the row by its
        // view tag, not by its position.
        view.setOnClickListener(this);
        return new DistanceSelcetViewHolder(view);
    }

    public void bindItem(DistanceSelecteAdapter.DistanceSelcetViewHolder holder, final int position) {

        holder.label.setText(distances.get(position));
        // onClick casts this tag back to String and passes it as the selected value.
        holder.itemView.setTag(distances.get(position));

        // The check mark and divider are set on every bind, so a recycled view keeps no stale state.
        if (position == selectedIndex) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        if (position == distances.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click has no effect, and the check icon is not shown either.
        if (listener != null) {
            listener.onItemSelected(v, (String) v.getTag());
            // selectedIndex is left unchanged, so a later rebind of this row shows the icon only
            // if its position equals selectedIndex.
            View checkIcon = v.findViewById(R.id.iv);
            checkIcon.setVisibility(View.VISIBLE);
        }
    }

    public class DistanceSelcetViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView checkIcon;
        public View divider;

        public DistanceSelcetViewHolder(View v) {
            super(v);
            this.label = (TextView) v.findViewById(R.id.tv);
            this.checkIcon = (ImageView) v.findViewById(R.id.iv);
            this.divider = v.findViewById(R.id.item_line);
        }
    }

    public interface ItemSelectListener {
        /**
         * value is the row's label text, such as "500米".
         */
        void onItemSelected(View view, String value);
    }
}
