// Stand-in for the vendor atoms proto of the device, which no registry serves; called members only.
package android.hardware.google.pixel.vendor;

public final class PixelAtoms {
    public static final class ReverseDomainNames {
        public static Builder newBuilder() {
            return new Builder();
        }

        /** The pixel field's default domain name; no setter exists, so it is always this. */
        public String getPixel() {
            return "com.google.pixel";
        }

        public static final class Builder {
            public ReverseDomainNames build() {
                return new ReverseDomainNames();
            }
        }
    }
}
