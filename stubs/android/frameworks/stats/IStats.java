// Stand-in for the platform stats HAL interface, which no registry serves; called members only.
package android.frameworks.stats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IStats extends IInterface {
    String DESCRIPTOR = "android.frameworks.stats.IStats";

    void reportVendorAtom(VendorAtom vendorAtom) throws RemoteException;

    abstract class Stub extends Binder implements IStats {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns null for a null binder, else the interface the binder holds locally. */
        public static IStats asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IStats) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
