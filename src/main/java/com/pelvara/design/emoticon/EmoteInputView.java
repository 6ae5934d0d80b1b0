/*
 * Shows an emoticon grid that edits an attached EmoticonsEditText. Tapping a cell inserts that
 * emoticon's text code at the cursor, and tapping a delete cell removes the code or character
 * before the cursor. setEditText must be called first; until then taps change nothing. init builds
 * the adapter from mEmoticons_Zem, so only the list constructor, which assigns the list before
 * init, fills the grid; the XML constructors show an empty grid.
 */
package com.pelvara.design.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情输入栏
 */
public class EmoteInputView extends LinearLayout implements AdapterView.OnItemClickListener {

    private EmoticonsEditText mEEtView;
    private boolean mIsSelectedDefault;
    /**
     * Shared with the adapter, so grid click positions index straight into this list.
     */
    private List<Emoticon> mEmoticons_Zem = new ArrayList<Emoticon>();

    public EmoteInputView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public EmoteInputView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public EmoteInputView(Context context, List<Emoticon> emot) {
        super(context);
        mEmoticons_Zem = emot;
        init();
    }

    public void init(){
        inflate(getContext(), R.layout.common_emotionbar, this);
        GridView gv = (GridView)this.findViewById(R.id.emotionbar_gv_display);
        gv.setOnItemClickListener(this);

        EmoteAdapter adapter = new EmoteAdapter(getContext(), mEmoticons_Zem);
        gv.setAdapter(adapter);

        mIsSelectedDefault = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell is always treated as delete. Other delete entries placed in the list
        // ("[删除]") are treated as delete too.
        if(position == mEmoticons_Zem.size() - 1 || "[删除]".equals(mEmoticons_Zem.get(position).text)) {  // 删除
            deleteEmotions();
        } else { // emoji
            String emotionFace = null;
            // The emoticon code is taken only while this flag is set; init sets it to true.
            if(mIsSelectedDefault) {
                emotionFace =  mEmoticons_Zem.get(position).text;
            }

            if(null != mEEtView && !TextUtils.isEmpty(emotionFace)) {
                int index = mEEtView.getSelectionStart();
                Editable editable = mEEtView.getText();
                editable.insert(index, emotionFace);
                // Setting the text again sends it through EmoticonsEditText.setText, which turns
                // codes into image spans. The cursor is then placed just after the inserted code:
                // for example, index 3 plus a 4-character code gives 7.
                mEEtView.setText(editable);
                Editable spanText = mEEtView.getText();
                if(spanText != null) {
                    Selection.setSelection((Spannable) spanText, index + emotionFace.length());
                }
            }
        }
    }

    public void setEditText(EmoticonsEditText et) {
        this.mEEtView = et;
    }

    /**
     * Deletes backwards from the cursor, treating a bracketed code as one unit.
     */
    public void deleteEmotions() {
        if(null != mEEtView) {
            int iCursorEnd = mEEtView.getSelectionStart();
            // At cursor 0 there is nothing before the cursor, so the text is left unchanged.
            if(iCursorEnd != 0){
                String textTemp = mEEtView.getText().toString();

                if(!TextUtils.isEmpty(textTemp)) {
                    String textFirst = textTemp.substring(0, iCursorEnd);
                    String textLast = textTemp.substring(iCursorEnd, textTemp.length());
                    String textConcerned = textTemp.substring(iCursorEnd - 1, iCursorEnd);

                    int iFirstIndex = textFirst.lastIndexOf("[");
                    // Searching textFirst without its final character finds any ']' that closes an
                    // earlier code.
                    int iLastIndex =  textFirst.substring(0 , textFirst.length() - 1).lastIndexOf("]");

                    // For "ab[xy]c" with the cursor at 6, textConcerned is ']', iFirstIndex is 2
                    // and iLastIndex is -1, so "[xy]" is removed, leaving "abc" with the cursor at
                    // 2. For "[a]]" with the cursor at 4, iLastIndex 2 exceeds iFirstIndex 0, so
                    // only the final ']' is removed.
                    if("]".equals(textConcerned) && iFirstIndex > iLastIndex && iFirstIndex != -1) {  // 删除表情
                        mEEtView.setText(textFirst.substring(0, iFirstIndex) + textLast);
                        Editable spanText = mEEtView.getText();
                        if(spanText != null) {
                            Selection.setSelection((Spannable) spanText, iFirstIndex);
                        }
                    } else {  // 删除单个文字
                        mEEtView.setText(textFirst.substring(0, iCursorEnd - 1) + textLast);
                        Editable spanText = mEEtView.getText();
                        if(spanText != null) {
                            Selection.setSelection((Spannable) spanText, iCursorEnd -1);
                        }
                    }
                }
            }
        }
    }
}
