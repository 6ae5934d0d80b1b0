/*
 * Builds a paged emotion panel from a list of group maps. Each group is split into pages of width
 * × height items. Each page becomes its own view, either an EmoteInputView page or an
 * ActionEmotionView grid, and all pages go into one pager in group order. The group strip, the
 * pager and the page indicator stay in step through two parallel lists: each group's page count
 * and the pager index of its first page. That way a selected page maps back to its group, and a
 * group tap jumps to that group's first page.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ViewPaperAdapter;
import com.pelvara.design.emoticon.EmoteInputView;
import com.pelvara.design.emoticon.EmoticonsEditText;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllEmotionInputView extends RelativeLayout {
    private EmotionGroupSelectView groupSelectView;
    private MyViewPager viewPager;
    private EmotionPagerIndicator indicator;
    private ViewPaperAdapter adapter;
    /**
     * Number of pages in each group, in group order.
     */
    public List<Integer> pageCountList = new ArrayList<Integer>();
    /**
     * Pager index of each group's first page, a running total of earlier pages. For example,
     * groups of 2, 3 and 1 pages give 0, 2 and 5.
     */
    public List<Integer> pageTotalCoutList = new ArrayList<Integer>();
    /**
     * Running page total, used to fill pageTotalCoutList.
     */
    private int pageTmpCount = 0;
    /**
     * One view per page, in pager order.
     */
    public List<View> viewList = new ArrayList<View>();
    /**
     * Icon and "new" bitmaps for each group, handed to the group strip.
     */
    private List<HashMap<String, Bitmap>> groupList = new ArrayList<HashMap<String,Bitmap>>();
    private EmoticonsEditText editText;
    private List<HashMap<String, Object>> data;
    private int currentGroup = 0;
    public static final int EMOTION = 0;
    public static final int ACTIONEMOTION = 1;
    private OnEmotionItemClickListener itemClickListener;

    public AllEmotionInputView(Context context) {
        super(context);
        init();
    }

    public AllEmotionInputView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }
    public AllEmotionInputView(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
        init();
    }
    private void init(){
       LayoutInflater.from(getContext()).inflate(R.layout.emotion_input_view, this);
        groupSelectView = (EmotionGroupSelectView)findViewById(R.id.bottomEmotionSelectView);
        viewPager = (MyViewPager)findViewById(R.id.viewpager);
        indicator = (EmotionPagerIndicator)findViewById(R.id.viewflowindic);
    }
    public void setData(List<HashMap<String, Object>> data, int row, int column, EmoticonsEditText editText){
        this.data = data;
        this.editText = editText;
        // Data must be generated first because generateView reads pageCountList.get(0); an empty
        // data list makes that call throw.
        generateData();
        generateView();
        invalidate();
    }
    private void generateView(){
        // The indicator starts on group 0: its page count, starting at pager page 0.
        indicator.onCountChange(pageCountList.get(0), 0);
        indicator.initData(viewPager, pageCountList.get(0), 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Finds the group whose range [start, start + count) holds page i. With starts 0,
                // 2, 5 and counts 2, 3, 1, page 4 lands in group 1. If no range matches, group
                // stays 0.
                int group = 0;
                for(int j=0;j<pageTotalCoutList.size();j++){
                    int pageTmp = pageTotalCoutList.get(j);
                    if(i < pageTmp + pageCountList.get(j) && i >= pageTotalCoutList.get(j)){
                        group = j;
                        break;
                    }
                }
                // Only a change of group updates the indicator and the strip, so swiping within
                // one group leaves them as they are.
                if(group != currentGroup){
                    indicator.onCountChange(pageCountList.get(group), pageTotalCoutList.get(group));
                    groupSelectView.setSelectItem(group);
                    currentGroup = group;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        groupSelectView.setOnItemClickListener(new EmotionGroupSelectView.OnGroupClickListener(){

            @Override
            public void onItemClick(int i) {
                // Jumps to the group's first page and resets the indicator there. currentGroup is
                // updated later by onPageSelected if the page actually changes.
                viewPager.setCurrentItem(pageTotalCoutList.get(i));
                indicator.onCountChange(pageCountList.get(i), pageTotalCoutList.get(i));
            }
        });

    }

    /**
     * Each group map supplies style, icon, new, width, height and data. Width is read as rowCount
     * and height as columnCount, and only their product is used. A group whose style is neither
     * EMOTION nor ACTIONEMOTION still adds an icon to the strip but adds no pages or counts.
     */
    private void generateData(){
        for(int i=0;i<data.size();i++){
            HashMap<String, Object> groupMap = data.get(i);
            HashMap<String, Bitmap> groupMap_ = new HashMap<String, Bitmap>();
            int style = (Integer)groupMap.get("style");
            Bitmap groupIcon = (Bitmap)groupMap.get("icon");
            Bitmap groupNew = (Bitmap)groupMap.get("new");
            groupMap_.put("icon", groupIcon);
            groupMap_.put("new", groupNew);
            groupList.add(groupMap_);
            int rowCount = (Integer)groupMap.get("width");
            int columnCount = (Integer)groupMap.get("height");
            if(style == EMOTION){
               final List pageList_ = (List)groupMap.get("data");
               // Ceiling division: 23 items at 3 × 7 = 21 per page gives (23 - 1) / 21 + 1 = 2
               // pages. An empty list gives (0 - 1) / 21 + 1 = 1, so one empty page.
               final int pageCount = (pageList_.size() - 1) / (rowCount * columnCount) + 1;
                pageCountList.add(pageCount);
                pageTotalCoutList.add(pageTmpCount);
                pageTmpCount = pageTmpCount + pageCount;
                for(int k=0;k<pageCount;k++){
                    List pageList = new ArrayList();
                    // Copies page k's slice, from k × size up to (k + 1) × size. The last page
                    // stops at the end of the list and can be shorter.
                    for(int m=0;m<rowCount*columnCount;m++){
                        if(k * rowCount * columnCount + m < pageList_.size()){
                            Object o = pageList_.get(k * rowCount * columnCount + m);
                            pageList.add(o);
                        }else {
                            continue;
                        }
                    }

                    // Emote pages write into the shared edit text.
                    EmoteInputView emoteInputView = new EmoteInputView(getContext(), pageList);
                    emoteInputView.setEditText(editText);
                    viewList.add(emoteInputView);

                }
            }else if(style == ACTIONEMOTION){
                List pageList_ = (List)groupMap.get("data");
                final int pageCount = (pageList_.size() - 1) / (rowCount * columnCount) + 1;
                pageCountList.add(pageCount);
                pageTotalCoutList.add(pageTmpCount);
                pageTmpCount = pageTmpCount + pageCount;
                for(int k=0;k<pageCount;k++){
                    // Final because the click listener below captures this page's own list.
                    final List pageList = new ArrayList();
                    for(int m=0;m<rowCount*columnCount;m++){
                        if(k * rowCount * columnCount + m < pageList_.size()){
                            Object o = pageList_.get(k * rowCount * columnCount + m);
                            pageList.add(o);
                        }else {
                            continue;
                        }
                    }
                    // Each page's listener captures its own list, so the grid's page-local index
                    // maps straight to an item.
                    ActionEmotionView actionEmotionView = new ActionEmotionView(getContext(), pageList);
                    actionEmotionView.setOnItemClickListener(new ActionEmotionView.OnActionEmotionClickListener() {
                        @Override
                        public void onItemClick(ActionEmotionView view, int index) {
                            // The index comes from the touch position and can point past the
                            // page's last item; such taps are ignored. itemClickListener must be
                            // set before the first tap.
                            if (index >= pageList.size()) {
                                return;
                            }
                            itemClickListener.onItemClick(ACTIONEMOTION, pageList.get(index));
                        }
                    });
                    viewList.add(actionEmotionView);
                }
            }
        }
        // The strip and pager get their data only after all groups are processed. Strip positions
        // then match indices in pageCountList and pageTotalCoutList whenever every group has one
        // of the two known styles.
        groupSelectView.setData(groupList);
        adapter = new ViewPaperAdapter(viewList);
        viewPager.setAdapter(adapter);
    }

    public interface OnEmotionItemClickListener{
        void onItemClick(int type, Object data);
    }
    public void setOnItemClickListener(OnEmotionItemClickListener listener){
        this.itemClickListener = listener;
    }

}
