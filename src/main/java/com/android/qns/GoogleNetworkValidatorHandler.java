/*
 * Dispatches the validator's three event codes on the looper passed in. A config load reloads the
 * listeners, a data connection state goes to each IMS or emergency helper whose APN types it
 * lists, and a poll runs the stats check for the helper carried in the message.
 */
package com.android.qns;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PreciseDataConnectionState;
import android.telephony.data.ApnSetting;

class GoogleNetworkValidatorHandler extends Handler {

    static final int EVENT_CARRIER_CONFIG_LOADED = 2002;
    static final int EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED = 2001;
    static final int EVENT_GET_DATA_CALL_STATS = 2000;

    final CellularNetworkValidator validator;

    public GoogleNetworkValidatorHandler(CellularNetworkValidator networkValidator, Looper looper) {
        super(looper);
        validator = networkValidator;
    }

    @Override
    public void handleMessage(Message msg) {
        validator.log("handleMessage: " +
                CellularNetworkValidator.networkValidatorEventToString(msg.what));
        switch (msg.what) {
            case EVENT_CARRIER_CONFIG_LOADED:
                validator.onConfigurationLoaded();
                break;
            case EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED:
                // The state arrives wrapped in the message's result object. One APN setting can
                // list both IMS and emergency, and then both helpers receive the same state.
                PreciseDataConnectionState dcState = (PreciseDataConnectionState) ((AsyncResult)msg.obj).result;
                for (int apnType : dcState.getApnSetting().getApnTypes()) {
                    if (apnType == ApnSetting.TYPE_IMS
                            || apnType == ApnSetting.TYPE_EMERGENCY) {
                        validator.mValidationHelperMap.get(apnType)
                                .setPreciseDataConnectionState(dcState);
                    }
                }
                break;
            case EVENT_GET_DATA_CALL_STATS:
                // The message object is the helper that queued the poll.
                validator.handleGetDataCallStats((NetworkValidationHelper) msg.obj);
                break;
            default:
                validator.log("Unhandled event = " + msg.what);
                break;
        }
    }
}
