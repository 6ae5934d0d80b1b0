package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An item animator whose added items slide in from, and whose removed items slide out to, an
 * offset given as a share of the list's size (for instance -1, 0 = one list width to the left);
 * moves and changes stay the default ones.
 */
abstract class SlideItemAnimator extends DefaultItemAnimator {

    protected final RecyclerView recyclerView;
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    SlideItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Where an added item starts, as {x, y} shares of the list size; null fades it in. */
    protected abstract float[] addFrom();

    /** Where a removed item goes, as {x, y} shares of the list size; null fades it out. */
    protected abstract float[] removeTo();

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        float[] from = addFrom();
        if (from == null) {
            return super.animateAdd(holder);
        }
        endAnimation(holder);
        final View view = holder.itemView;
        view.setTranslationX(from[0] * recyclerView.getWidth());
        view.setTranslationY(from[1] * recyclerView.getHeight());
        dispatchAddStarting(holder);
        running.add(holder);
        view.animate().translationX(0).translationY(0).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                        finish(holder);
                        dispatchAddFinished(holder);
                    }
                }).start();
        return false;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        float[] to = removeTo();
        if (to == null) {
            return super.animateRemove(holder);
        }
        endAnimation(holder);
        final View view = holder.itemView;
        dispatchRemoveStarting(holder);
        running.add(holder);
        view.animate().translationX(to[0] * recyclerView.getWidth()).translationY(to[1] * recyclerView.getHeight())
                .alpha(0).setDuration(getRemoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                        view.setAlpha(1);
                        finish(holder);
                        dispatchRemoveFinished(holder);
                    }
                }).start();
        return false;
    }

    private void finish(RecyclerView.ViewHolder holder) {
        running.remove(holder);
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (running.contains(item)) {
            item.itemView.animate().cancel();
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !running.isEmpty() || super.isRunning();
    }
}
