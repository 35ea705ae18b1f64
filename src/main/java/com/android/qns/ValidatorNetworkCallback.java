/*
 * Tracks the network the validation helper uses. onAvailable stores the newest network, and onLost
 * clears it only when the lost network is still the stored one, so losing an older network leaves
 * a newer one in place.
 */
package com.android.qns;

import android.net.ConnectivityManager;
import android.net.Network;

/** Keeps the helper's network: set when it is available, cleared when it is lost. */
class ValidatorNetworkCallback extends ConnectivityManager.NetworkCallback {
    private final NetworkValidationHelper mHelper;

    ValidatorNetworkCallback(NetworkValidationHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onAvailable(Network network) {
        mHelper.validator.log("onAvailable: " + network);
        mHelper.mNetwork = network;
    }

    @Override
    public void onLost(Network network) {
        mHelper.validator.log("onLost: " + network);
        if (network.equals(mHelper.mNetwork)) {
            mHelper.mNetwork = null;
        }
    }
}
