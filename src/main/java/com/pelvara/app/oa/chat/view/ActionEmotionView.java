/*
 * Shows one page of action emotions as a four-column grid and separates quick taps from long
 * presses by timing. A quick down-up pair reports the touched cell index to the listener. A move
 * that arrives more than the threshold after the press opens a popup above the touched cell,
 * showing an animated preview loaded through Fresco. The popup follows the finger from cell to
 * cell and closes on release. While it is open, the shared MyViewPager.shouldInterruptTouch flag
 * is cleared, and the popup's dismiss listener sets it back to true.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class ActionEmotionView extends GridView{
    List<ActionEmotion> actionEmotionList;
    OnActionEmotionClickListener onItemClickListener;
    ActionEmotionAdapter adapter;
    View view;
    SimpleDraweeView draweeView;
    /**
     * Press threshold in milliseconds. An up sooner than this after the down counts as a tap, and
     * a move later than this opens the preview.
     */
    long millisecond = 500;
    PopupWindow popupWindow;
    long downTime = 0;
    long upTime = 0;
    View childView;
    /**
     * Index of the cell whose gif the preview shows, or -1 before any preview. It lets moves
     * within one cell skip reloading the gif.
     */
    int currentIndex = -1;

    public ActionEmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ActionEmotionView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }
    public ActionEmotionView(Context context, List<ActionEmotion> actionEmotionList) {
        super(context);
        this.actionEmotionList = actionEmotionList;
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setNumColumns(4);
        setCacheColorHint(getResources().getColor(R.color.black_0_percent));
        adapter = new ActionEmotionAdapter(getContext(), actionEmotionList);
        setAdapter(adapter);
        view = LayoutInflater.from(context).inflate(R.layout.action_emotion_preview, this, false);
        draweeView = (SimpleDraweeView) view.findViewById(R.id.actionEmotionPreview);
        // The popup is 150 by 158 dp. The 158 matches the upward offset used in showAtLocation, so
        // the preview's bottom edge sits on the cell's top edge. It is created non-focusable and
        // untouchable, so the grid keeps getting the moves that drive it.
        popupWindow = new PopupWindow(view, AndroidUtils.dipToPx(150), AndroidUtils.dipToPx(158), false);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyViewPager.shouldInterruptTouch = true;
            }
        });
    }

    /**
     * Converts dp to pixels using the display density. For example, 75 dp at density 2.0 gives 150
     * px.
     */
    private int dipToPixels(int dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN :{
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP:{
                upTime = System.currentTimeMillis();
                // Tap test: down at 1000 and up at 1300 gives 300, which is less than 500, so this
                // counts as a click. The index comes from the touch position and can point past
                // the page's last item.
                if(upTime - downTime < millisecond){
                    int index = getChildIndex(ev.getX(), ev.getY());
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(this, index);
                    }
                }
                // Any release closes the preview, and the dismiss listener then restores the pager
                // flag.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // getChildAt counts visible children, so an index past the last item gives null,
                // and the move returns before the grid handles it.
                int index = getChildIndex(ev.getX(), ev.getY());
                childView = getChildAt(index);
                if(childView == null){
                    return false;
                }
                // Here upTime just records the current time for the hold check below.
                upTime = System.currentTimeMillis();
                if(popupWindow.isShowing()){
                    // While the preview is open, only a move onto a different cell reloads the gif
                    // and re-anchors the popup. The -1 width and height keep its size. The move
                    // then returns before the grid's own handling.
                    if(currentIndex != index){
                        getGifBitmap(index);
                        int[] childLocation = new int[2];
                        childView.getLocationOnScreen(childLocation);
                        popupWindow.update(childView, -dipToPixels(75) / 2, 0, -1, -1);
                        currentIndex = index;
                    }
                    return false;
                }else {
                    // A hold counts only once more than 500 ms have passed since the down. At
                    // density 2.0 the popup opens 75 px left of and 316 px above the cell's screen
                    // position.
                    if(upTime - downTime > millisecond){
                        getGifBitmap(index);
                        int[] childLocation = new int[2];
                        childView.getLocationOnScreen(childLocation);
                        popupWindow.showAtLocation(childView, Gravity.NO_GRAVITY, childLocation[0] - dipToPixels(75) / 2, childLocation[1] - dipToPixels(158));
                        MyViewPager.shouldInterruptTouch = false;
                        currentIndex = index;
                    }
                    break;
                }
            }
        }
        result = super.onTouchEvent(ev);
        return result;
    }

    private int getChildIndex(float rawX, float rawY){
        // Maps a touch to a cell by assuming a 4 by 2 grid that fills the view. For example, in a
        // 400 by 200 view, the touch (250, 150) gives column 2 and row 1, so index 6.
        int x = (int)(rawX * 4 / getWidth());
        int y = (int)(rawY * 2 / getHeight());
        return 4 * y + x;
    }
    /**
     * Gives the preview view a new Fresco controller for the item's gif URL with autoplay on. This
     * replaces the previous controller, so only the latest cell's request drives the view.
     */
    private void getGifBitmap(int index){
        ActionEmotion actionEmotion = actionEmotionList.get(index);
        Uri uri = Uri.parse(actionEmotion.getGifUrl());
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setImageRequest(imageRequest).build();
        draweeView.setController(draweeController);
    }
    /**
     * Closes the preview outside the touch flow. The dismiss listener then restores the pager
     * flag.
     */
    public void closePoputWindow(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    public void setOnItemClickListener(OnActionEmotionClickListener listener){
        this.onItemClickListener = listener;
    }

    public interface OnActionEmotionClickListener{
        void onItemClick(ActionEmotionView view, int index);
    }

    /**
     * Bounds-checked lookup: a negative index, or one at or past the list size, returns null
     * instead of throwing.
     */
    public ActionEmotion getActionEmotionFromIndex(int index){
        if(index < 0 || index >= actionEmotionList.size()){
            return null;
        }else {
            return actionEmotionList.get(index);
        }

    }
}
