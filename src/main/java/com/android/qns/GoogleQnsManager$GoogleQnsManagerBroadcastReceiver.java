package com.android.qns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class GoogleQnsManager$GoogleQnsManagerBroadcastReceiver extends BroadcastReceiver {
    final GoogleQnsManager manager;

    GoogleQnsManager$GoogleQnsManagerBroadcastReceiver(GoogleQnsManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(manager.TAG, "onReceive: " + intent);
        switch (action) {
            case "com.google.android.wfcactivation.TRY_WFC_CONNECTION":
                // Intents for another subscription are ignored. A missing SUB_ID gives -1, which
                // matches only if the slot lookup also returns -1.
                int subId = intent.getIntExtra("SUB_ID", -1);
                int sudId = QnsUtils.getSubId(manager.mContext, manager.mSlotId);
                if (subId != sudId) {
                    Log.d(manager.TAG, "Inent subId: " + subId + ", sudId: " + sudId);
                    return;
                }
                // Only TRY_STATUS 1 means trying, and a missing extra means not trying. A repeated
                // true status queues another timeout without removing the earlier one, so the
                // earliest still fires at 125 s.
                boolean status = intent.getIntExtra("TRY_STATUS", 0) == 1;
                manager.mEventProvider.notifyTryWfcConnectionState(status);
                if (status) {
                    manager.mHandler.sendEmptyMessageDelayed(100, 125000L);
                } else {
                    manager.mHandler.removeMessages(100);
                }
        }
    }
}
