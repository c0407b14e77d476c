/*
 * Callback that EventBus.dispatch calls for each message whose code the listener registered for.
 */
package com.fenvolio.wxapp.v2.campus.event;

public interface EventListener {
    void onEvent(final EventMessage eventMessage);
}
