package com.pelvara.design;

/**
 * The same throttled click as {@link SafeClickListener}, under the name some screens use:
 * taps within 600 ms of the last accepted one are dropped.
 */
public abstract class OnSingleClickListener extends SafeClickListener {
}
