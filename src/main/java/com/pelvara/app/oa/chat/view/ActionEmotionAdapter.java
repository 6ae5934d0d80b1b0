/*
 * Backs a grid with a list of action emotions, where each cell shows one item's bitmap and its
 * description. Cell views are reused: each view's tag holds a holder with its two child views. The
 * list is kept by reference, so getCount reflects whatever the list holds at the moment the grid
 * asks.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;

import java.util.List;

public class ActionEmotionAdapter extends BaseAdapter{
    Context context;
    List<ActionEmotion> actionEmotionList;
    public ActionEmotionAdapter(Context context, List<ActionEmotion> actionEmotionList){
        this.context = context;
        this.actionEmotionList = actionEmotionList;
    }
    @Override
    public int getCount() {
        return actionEmotionList.size();
    }

    @Override
    public Object getItem(int i) {
        return actionEmotionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are unique only within one list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EmotionItemHolder emotionItemHolder;
        // Only a new view is inflated and searched for its children. A recycled view already
        // carries its holder in its tag, set below, so findViewById is not repeated on every bind.
        if(view == null){
            emotionItemHolder = new EmotionItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.action_emotion_view_item, viewGroup, false);
            emotionItemHolder.icon = (ImageView) view.findViewById(R.id.actionEmotionPic);
            emotionItemHolder.name = (TextView)view.findViewById(R.id.actionEmotionName);
            view.setTag(emotionItemHolder);
        }else {
            emotionItemHolder = (EmotionItemHolder)view.getTag();
        }
        // The bitmap and text are set on every call, for new and recycled views alike, so a reused
        // cell never keeps the previous item's content.
        ActionEmotion actionEmotion = actionEmotionList.get(i);
        Bitmap bitmap = actionEmotion.getBitmap();
        String description = actionEmotion.getDescription();
        emotionItemHolder.icon.setImageBitmap(bitmap);
        emotionItemHolder.name.setText(description);
        return view;
    }
    private class EmotionItemHolder{
        ImageView icon;
        TextView name;
    }
}
