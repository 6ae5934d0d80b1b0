/*
 * Feeds a list of emoticons to a grid and shows each entry's resId image in a recycled item view.
 * A null or empty list leaves the adapter with its own empty list, so getCount is zero. Otherwise
 * the caller's list reference is stored, not a copy.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

public class EmoteAdapter extends BaseAdapter {
    private List<Emoticon> mDatas = new ArrayList<>();
    private LayoutInflater mInflater;

    public EmoteAdapter(Context context, List<Emoticon> mDatas){
        mInflater = LayoutInflater.from(context);
        if (mDatas != null && mDatas.size() > 0)
            this.mDatas = mDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new item view keeps its ImageView in a ViewHolder tag, so recycled views skip
        // findViewById.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.listitem_emote, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.emote_item_iv_image);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Emoticon emote = (Emoticon) getItem(position);
        int icon = emote.resId;
        holder.icon.setImageResource(icon);

        return convertView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list order changes.
        return position;
    }

    class ViewHolder{
        ImageView icon;
    }
}
