/*
 * Shows a flat array of department tree items as list rows. Each row is indented by four spaces
 * for every parent id it has, and an arrow is shown when the next row sits deeper. The arrow is
 * therefore right only when a node's children come directly after it in the array. Row views are
 * reused through a holder stored in the view's tag.
 */
package com.pelvara.lib.account.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.DeptTree.Item;

/**
 * ListView的数据适配器
 * 
 */
class DeptItemAdapter extends BaseAdapter
{

    /**
     * Caches the three row views so a reused row does not look them up again.
     */
    public class DeptItemHolder{
        public TextView spaceView;
        public TextView nameView;
        public ImageView arrowView;
    }
	
    private LayoutInflater inflater;
    private Item[] items;

   
    public DeptItemAdapter(LayoutInflater inflater, Item[] items)
    {
        this.inflater = inflater;
        this.items = items;
    }

    public int getCount()
    {
        return items.length;
    }

    /**
     * Returns the boxed position, not the Item, so callers that need the item must index the array
     * themselves.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Item item = items[position];

        // A layout is inflated only when the list has no row to reuse, and its holder is stored in
        // the tag that the next line reads back.
        if(convertView==null) {
            DeptItemHolder holder = new DeptItemHolder();
            
            
            convertView = inflater.inflate(R.layout.listview_choose_dept, parent, false);

            holder.spaceView = (TextView) convertView.findViewById(R.id.textview_choosedept_space);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_choosedept_name);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.imageview_choosedept_next);

            convertView.setTag(holder);
        }

        DeptItemHolder holder = (DeptItemHolder) convertView.getTag();

        // Depth is the number of parent ids, and a null array counts as depth 0; for example, two
        // parent ids give eight spaces of indent.
        int space = 0;
        if (item.getParentIds() != null) {
            space = item.getParentIds().length;
        }
		String spaceText = "";
		for (int i = 0; i < space; i++) {
			spaceText += "    ";
		}
        holder.spaceView.setText(spaceText);
        holder.nameView.setText(item.getFullname());
        
        // The arrow shows when the next item sits deeper, meaning this item has children. The last
        // row has no next item, so its arrow is always hidden.
        if (position != items.length-1) {
			// Example: a row at depth 1 followed by one at depth 2 shows the arrow, but a
			// following row at depth 1 or 0 hides it; INVISIBLE keeps the arrow's space so names
			// stay aligned.
			Item itemNext = items[position+1];
            int spaceNext = 0;
            if (itemNext.getParentIds() != null) {
                spaceNext = itemNext.getParentIds().length;
            }
			if (space < spaceNext) {
				holder.arrowView.setVisibility(View.VISIBLE);
			}else {
				holder.arrowView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.arrowView.setVisibility(View.INVISIBLE);
		}
        
        return convertView;
    }

}
