package com.android.statslib;

import android.util.Log;

import java.util.HashMap;

public class StatsLibStorage {
  private static final String LOG_TAG = StatsLib.class.getSimpleName();

  /** Map of stored atom information. */
  private final HashMap mInfos;

  /** Constructor for production of StatsLibStorage. */
  public StatsLibStorage() {
    mInfos = new HashMap<>();
    // Logs under StatsLib's tag, since LOG_TAG takes StatsLib's class name.
    log("created StatsLibStorage.");
  }

  /** Constructor for testing of StatsLibStorage. */
  protected StatsLibStorage(HashMap infos) {
    mInfos = infos;
    log("created StatsLibStorage for testing");
  }

  private void log(String s) {
    Log.d(LOG_TAG, s);
  }
}
