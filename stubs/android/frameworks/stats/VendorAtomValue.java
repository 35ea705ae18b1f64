// Stand-in for the platform stats HAL's vendor atom value union, which no registry serves; called
// members only (int values).
package android.frameworks.stats;

public class VendorAtomValue {
    private int mIntValue;

    public static VendorAtomValue intValue(int value) {
        VendorAtomValue atomValue = new VendorAtomValue();
        atomValue.mIntValue = value;
        return atomValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
