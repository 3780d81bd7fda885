/*
 * Forwards process lifecycle events to FcmMessageService: ON_START calls onMoveToForeground and
 * ON_STOP calls onMoveToBackground. When a MethodCallsLogger is given, each call runs only if the
 * logger approves it; all other events do nothing.
 */
package com.belvidex.AcademiaCorpoMente.fcm;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class FcmMessageService_LifecycleAdapter implements GeneratedAdapter {

    final FcmMessageService mReceiver;

    FcmMessageService_LifecycleAdapter(FcmMessageService receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no handlers for any-event dispatch, so that pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
