package com.android.statslib;

import android.frameworks.stats.IStats;
import android.frameworks.stats.VendorAtom;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.Optional;

/**
 * Sends vendor atoms to the IStats service from a dedicated handler thread, so callers of
 * writePushedAtoms do not wait on the service call.
 */
public class StatsLib {
  private static final String LOG_TAG = StatsLib.class.getSimpleName();

  /** Callback receives requested pulled atom data. */
  private final StatsLibPulledAtomCallback mStatsLibPulledAtomCallback =
      new StatsLibPulledAtomCallback();

  /** Handles writing pushed atoms on the background thread. */
  private final WritePushedAtomHandler mHandler;
  /**
   * Empty when the service is undeclared or could not be obtained; each report while empty retries
   * the lookup.
   */
  private Optional<IStats> mStatsServer;

  /** Constructor of StatsLib. */
  public StatsLib() {
    log("created StatsLib.");
    mStatsServer = getStatsService();
    // The thread must be started before getLooper(), which waits until the thread's looper is
    // ready.
    HandlerThread thread = new HandlerThread("StatsLibStorage");
    thread.start();
    mHandler = new WritePushedAtomHandler(thread.getLooper());
  }

  private Optional<IStats> getStatsService() {
    String name = IStats.DESCRIPTOR + "/default";
    // Checking the declaration first means an undeclared service yields empty at once instead of
    // waiting for it.
    if (!ServiceManager.isDeclared(name)) {
      loge("IStats is not registered");
      return Optional.empty();
    }
    // Blocks until the declared service is up; ofNullable turns a missing binder into empty.
    return Optional.ofNullable(IStats.Stub.asInterface(ServiceManager.waitForDeclaredService(name)));
  }

  private void reportVendorAtom(VendorAtom atom) {
    try {
      if (mStatsServer.isPresent()) {
        mStatsServer.get().reportVendorAtom(atom);
      } else {
        log("IStats service not connected");
        // One lookup per report; if it still fails, the atom is dropped without a log.
        mStatsServer = getStatsService();
        if (mStatsServer.isPresent()) {
          mStatsServer.get().reportVendorAtom(atom);
        }
      }
    } catch (RemoteException e) {
      // The atom is dropped and not retried; the next report looks the service up again.
      loge("Caught exception when trying to log metric to IStats service");
      mStatsServer = Optional.empty();
    }
  }

  /** Queues a pushed atom to be reported on the background thread. */
  public void writePushedAtoms(AtomsInfoBase info) {
    // Null is rejected here so the handler thread never receives a null atom.
    if (info == null) {
      loge("writePushedAtoms: info is null");
      return;
    }
    // The message code is never read; obj carries the atom. One thread drains the queue, so atoms
    // are reported in the order queued.
    mHandler.sendMessage(Message.obtain(mHandler, 0, info));
  }

  /** Reports a pushed atom to the IStats service. */
  protected void onWritePushedAtom(AtomsInfoBase info) {
    // Runs on the handler thread; subclasses may override this to change reporting.
    reportVendorAtom(info.toVendorAtom());
  }

  private class WritePushedAtomHandler extends Handler {
    public WritePushedAtomHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // Every message is treated as an atom, whatever its code.
      onWritePushedAtom((AtomsInfoBase) msg.obj);
    }
  }

  private void log(String s) {
    Log.d(LOG_TAG, s);
  }

  /**
   * Package-private and final so classes in this package share error logging.
   */
  final void loge(String s) {
    Log.e(LOG_TAG, s);
  }
}
