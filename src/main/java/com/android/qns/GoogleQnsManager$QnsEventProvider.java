package com.android.qns;

import android.telephony.data.ApnSetting;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Forwards listener requests to the manager. Each validation call needs mCellularNetworkValidator,
 * which only the first manager constructor creates.
 */
class GoogleQnsManager$QnsEventProvider extends AlternativeEventProvider {
    final GoogleQnsManager manager;

    GoogleQnsManager$QnsEventProvider(
            GoogleQnsManager manager,
            AlternativeEventListener listener,
            int slotId) {
        super(listener, slotId);
        this.manager = manager;
    }

    @Override
    public int requestNetworkValidation(int apnType) {
        Log.d(manager.TAG, "requestNetworkValidate: " + ApnSetting.getApnTypeString(apnType));
        if (manager.mCellularNetworkValidator != null) {
            return manager.mCellularNetworkValidator.requestNetworkValidation(apnType);
        } else {
            // No validator exists, so the request is refused with -1.
            return -1;
        }
    }

    @Override
    public void registerCellularNetworkValidationStatusChanged(
            int apnType, Executor executor, Consumer<Integer> statusListener) {
        // Without a validator the listener is never registered and gets no status updates.
        if (manager.mCellularNetworkValidator != null) {
            manager.mCellularNetworkValidator.registerCellularNetworkValidationStatusChanged(
                    apnType, executor, statusListener);
        }
    }

    @Override
    public void unregisterCellularNetworkValidationStatusChanged(int apnType) {
        if (manager.mCellularNetworkValidator != null) {
            manager.mCellularNetworkValidator
                    .unregisterCellularNetworkValidationStatusChanged(apnType);
        }
    }

    @Override
    public void setEmergencyPreciseCallState(int callState) {
        // Posted to the handler thread so this update and its evaluation are ordered with the
        // other events that change EmcInfo.
        manager.mHandler.post(
                () -> {
                    manager.mEmcInfo.setCallState(callState);
                    manager.evaluateEmcAccessNetwork();
                });
    }
}
