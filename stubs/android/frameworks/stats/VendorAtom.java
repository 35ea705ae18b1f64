// Stand-in for the platform stats HAL's vendor atom parcelable, which no registry serves; called
// members only.
package android.frameworks.stats;

public class VendorAtom {
    public String reverseDomainName;
    public int atomId;
    public VendorAtomValue[] values;
}
