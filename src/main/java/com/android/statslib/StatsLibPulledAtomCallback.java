package com.android.statslib;

/** Receives requested pulled atom data; StatsLib only creates it. */
class StatsLibPulledAtomCallback {
}
