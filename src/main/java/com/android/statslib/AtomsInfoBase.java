package com.android.statslib;

import android.frameworks.stats.VendorAtom;

public abstract class AtomsInfoBase {
  /** Convert this AtomsInfo as a VendorAtom. */
  public abstract VendorAtom toVendorAtom();
}
