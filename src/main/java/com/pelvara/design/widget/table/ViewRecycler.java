package com.pelvara.design.widget.table;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class ViewRecycler {
    /**
     * 用于存储Cell视图的栈
     */
    private Stack<View>[] pools;

    /**
     * One stack per view type. typeId must be in 0..typeCount-1, or push and pop throw
     * ArrayIndexOutOfBoundsException.
     */
    public ViewRecycler(int typeCount) {
        pools = new Stack[typeCount];
        for (int i = 0; i < typeCount; i++) {
            pools[i] = new Stack<View>();
        }
    }

    public void push(View view, int typeId) {
        pools[typeId].push(view);
    }

    /**
     * Returns null when no view of this type is pooled, so the caller must create a new one.
     */
    public View pop(int typeId) {
        try {
            return pools[typeId].pop();
        } catch (EmptyStackException e) {
            return null;
        }
    }
}
