package com.pelvara.design.widget.calendar.layer;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the layers of one kind (months, weeks or day lists) the calendar has made, one for each
 * page, and knows which one is shown. Listeners hear of every layer made after they registered.
 */
public class LayerManager<T extends CalendarLayer> {

    /**
     * Makes the layer of a page and names the page a date belongs to.
     */
    public interface LayerFactory<T> {
        T create(CalendarInfo info);

        /** The page (cache key) of a date; dates on one page share a layer. */
        Object pageOf(CalendarInfo info);
    }

    private final LayerFactory<T> factory;
    private final Map<Object, T> cache = new HashMap<>();
    private final List<OnLayerCreateListener> listeners = new ArrayList<>();
    private T current;

    public LayerManager(LayerFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * The layer shown now.
     */
    public T getLayer() {
        return current;
    }

    /**
     * The layer made for the page of the given date, or null if there is none.
     */
    public T getLayerInCache(CalendarInfo info) {
        return cache.get(factory.pageOf(info));
    }

    public void registerOnLayerCreateListener(OnLayerCreateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Shows the layer of the page of info, making it first if needed; a new layer is announced to
     * the listeners when notify is true.
     */
    public T show(CalendarInfo info, boolean notify) {
        Object page = factory.pageOf(info);
        T layer = cache.get(page);
        if (layer == null) {
            layer = factory.create(info);
            cache.put(page, layer);
            current = layer;
            if (notify) {
                for (OnLayerCreateListener listener : new ArrayList<>(listeners)) {
                    listener.onAfterLayerCreate(info);
                }
            }
        }
        current = layer;
        return layer;
    }

    /**
     * Every layer made so far.
     */
    public List<T> getLayers() {
        return new ArrayList<>(cache.values());
    }

    /**
     * Drops the layers and the listeners.
     */
    public void clear() {
        cache.clear();
        listeners.clear();
        current = null;
    }
}
