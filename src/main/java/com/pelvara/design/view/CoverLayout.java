/*
 * A RelativeLayout overlay that consumes every touch so views beneath it get none; when
 * cancellable, lifting a finger on it hides it with GONE. canCancle installs a new touch listener
 * each call, replacing the previous one, so the mode can change after construction.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CoverLayout extends RelativeLayout{


    public CoverLayout(Context context, boolean canCancel)  {
        super(context);
        canCancle(canCancel);

    }




    public void canCancle(boolean canCancle){
        if (canCancle){
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        CoverLayout.this.setVisibility(GONE);
                    }
                    // Consuming ACTION_DOWN too keeps the following events, including ACTION_UP,
                    // coming to this listener.
                    return true;
                }
            });
        }else {
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }


}
