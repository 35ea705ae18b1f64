package com.android.qns;

/**
 * Evaluates the qualified networks of an APN type. Its evaluation is not part of this code: only
 * the availability record that it hands to ImsRecoveryManager is.
 */
class AccessNetworkEvaluator {
    /** The availability of a transport; coverage 0 is home, 1 roaming. */
    record TransportTypeAvailabilityInfo(
            int transportType, boolean isAvailable, int coverage, boolean isCrossSimCalling) {}
}
