package com.android.qns;

import android.content.Intent;

import com.google.android.gril.GRilManager;
import com.google.android.gril.ImsCallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run in Robolectric as telephony would: binds the service, creates slot 0's provider,
 * plays one modem event and one host broadcast, prints what the slot's listener received, then
 * closes the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class QnsStart {
    @Test
    public void start() throws Exception {
        QnsHost host = new QnsHost().start();
        System.out.println("Started slot " + QnsHost.SLOT + "; GRil connected: "
                + (GRilManager.getConnected() != null));

        ImsCallInfo callInfo = new ImsCallInfo();
        callInfo.slotId = QnsHost.SLOT;
        callInfo.callId = 1;
        callInfo.callType = 2; // video
        callInfo.callState = 0; // active
        host.modemIms().onImsCallInfo(callInfo);
        host.context.sendBroadcast(
                new Intent("com.google.android.wfcactivation.TRY_WFC_CONNECTION")
                        .putExtra("SUB_ID", QnsHost.SUB_ID)
                        .putExtra("TRY_STATUS", 1));
        host.idle();
        System.out.println("Call info received: "
                + host.received(AlternativeEventListener.EVENT_CALL_INFO_CHANGED));
        System.out.println("Try WFC connection state received: "
                + host.received(AlternativeEventListener.EVENT_TRY_WFC_CONNECTION_STATE_CHANGED));

        host.close();
        System.out.println("Closed slot " + QnsHost.SLOT + "; GRil disconnected: "
                + (GRilManager.getConnected() == null));
    }
}
