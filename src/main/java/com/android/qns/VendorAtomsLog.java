package com.android.qns;

import android.frameworks.stats.VendorAtom;
import android.frameworks.stats.VendorAtomValue;

/** Builds vendor atoms for the QNS atoms. */
public class VendorAtomsLog {
    /**
     * Builds a vendor atom whose values are the given ones in order. The atom carries ints, so a
     * boolean goes out as 1 for true and 0 for false.
     */
    public static VendorAtom createVendorAtom(int atomId, String reverseDomainName,
            Object... values) {
        VendorAtom atom = new VendorAtom();
        atom.reverseDomainName = reverseDomainName;
        atom.atomId = atomId;
        VendorAtomValue[] vals = new VendorAtomValue[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Boolean value) {
                vals[i] = VendorAtomValue.intValue(value ? 1 : 0);
            } else {
                vals[i] = VendorAtomValue.intValue((Integer) values[i]);
            }
        }
        atom.values = vals;
        return atom;
    }
}
