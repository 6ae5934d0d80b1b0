/*
 * Keeps the listeners that a broadcast receiver subclass notifies. addListener drops null but
 * keeps duplicates, so a listener added twice is called twice.
 */
package com.pelvara.lib.sdk.listener.receiver;

import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReceiver<T> extends BroadcastReceiver{

    protected List<T> listeners;

    public BaseReceiver() {
        listeners = new ArrayList<T>();
    }

    public void addListener(T listener) {
        if (listener == null) {
            return;
        }

        this.listeners.add(listener);
    }
}
