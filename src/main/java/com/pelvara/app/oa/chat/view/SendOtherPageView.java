/*
 * A four-column grid that shows one page of send entries. Each entry is a map whose "sendText"
 * value is a CharSequence label and whose "sendIcon" value is an Integer drawable resource id. The
 * inner adapter reads the list passed to the constructor directly, so grid positions are indices
 * into that page's list.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.HashMap;
import java.util.List;

public class SendOtherPageView extends GridView {
    List<HashMap<String, Object>> data;
    SendOtherPageAdapter adapter;

    public SendOtherPageView(Context context, List<HashMap<String, Object>> data) {
        super(context);
        this.data = data;
        init();
    }

    private void init() {
        adapter = new SendOtherPageAdapter();
        setNumColumns(4);
        setAdapter(adapter);
    }

    class SendOtherPageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // A view is inflated only when none is offered for recycling, and the holder stored as
            // its tag spares the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(SendOtherPageView.this.getContext()).inflate(R.layout.send_other_item, parent, false);
                holder = new GridItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            holder.text.setText((CharSequence) data.get(position).get("sendText"));
            // A missing "sendIcon" entry throws here when the null Integer is unboxed.
            holder.icon.setImageResource((Integer) data.get(position).get("sendIcon"));
            return convertView;
        }

        class GridItemHolder {
            ImageView icon;
            TextView text;

            public GridItemHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.sendIcon);
                text = (TextView) view.findViewById(R.id.sendText);
            }
        }
    }


}
