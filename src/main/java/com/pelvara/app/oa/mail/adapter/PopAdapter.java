/*
 * Lists mail folders as the entries of a move-to-folder popup. setData stores the current folder
 * id, copies only the folders that pass filterStarAndDraft, and refreshes the list. getView
 * recycles rows through a tag-held FolderViewHolder and shows each folder's name.
 */
package com.pelvara.app.oa.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.EmailFolder;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {

    private Context context;
    private List<EmailFolder> folderData = null;
    private int currFolderId = 0; // 用来过滤当前文件夹

    public PopAdapter(Context context){
        this.context = context;
        folderData = new ArrayList<>();
    }

    /**
     * currFolderId must be set before filtering, because filterStarAndDraft reads it.
     */
    public void setData(List<EmailFolder> data, int currFolderId) {
        folderData.clear();
        this.currFolderId = currFolderId;
        filterStarAndDraft(data);
        notifyDataSetChanged();
    }

    /**
     * 过滤掉当前文件夹、草稿箱和星标
     */
    private void filterStarAndDraft(List<EmailFolder> newData) {
        // A null or empty list leaves folderData empty. For example, ids [1, 4, 5, 9] with
        // currFolderId 5 keep only folder 1.
        if (newData != null && newData.size() > 0) {
            for (int i = 0; i < newData.size(); i++) {
                int id = newData.get(i).getFolderID();
                if ((id != 4)
                        && (id != 9)
                        && (id != currFolderId)) {
                    folderData.add(newData.get(i));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return folderData.size();
    }

    @Override
    public Object getItem(int position) {
        return folderData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        // A new row inflates the layout once and stores its holder in the tag; a recycled row
        // reads the holder back instead of searching for the view again.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_list_movepop_item_layout,
                    parent, false);
            holder.folderText = (TextView) convertView.findViewById(R.id.folder_txt);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        EmailFolder gp = folderData.get(position);
        if (gp != null) {
            holder.folderText.setText(gp.getFolderName());
        }

        return convertView;
    }

    static class FolderViewHolder {
        TextView folderText;
    }

}
