/*
 * Collects one snapshot of QNS network-selection state as plain mutable fields, then packs it into
 * a VendorAtom for the stats service. The snapshot covers the network capability, two qualified
 * RATs, the current transport, Wi-Fi calling settings, cellular and IWLAN types, restrictions,
 * signal figures, the IMS call, the slot, Wi-Fi link counters, marginal-coverage and radio-link
 * flags, and BLER status. Callers fill the fields through the setters and then call toVendorAtom,
 * which reads them back through the getters into 32 fixed value slots. Nothing is validated and
 * nothing is reset between uses. equals and hashCode cover all the fields, so two snapshots
 * holding the same values compare equal.
 */
package com.android.qns.atoms;

import android.frameworks.stats.VendorAtom;
import android.frameworks.stats.VendorAtomValue;
import android.hardware.google.pixel.vendor.PixelAtoms;

import com.android.statslib.AtomsInfoBase;

import java.util.Objects;

/**
 * Not synchronized, so a caller that sets fields on one thread and builds the atom on another must
 * order those calls itself.
 */
public class AtomsVendorQualifiedRatListChangedInfo extends AtomsInfoBase {
    /**
     * Goes to slot 0. Each field below is declared in the same order as its slot in toVendorAtom,
     * through slot 31, so a new field has to get a matching index there and also be added to
     * toString, equals and hashCode.
     */
    private int mNetCapability;
    private int mFirstQualifiedRat;
    private int mSecondQualifiedRat;
    private int mCurrentTransportType;
    /**
     * Stored as a boolean but sent as the int 1 or 0 in slot 4, because every slot is built with
     * VendorAtomValue.intValue.
     */
    private boolean mWfcEnabled;
    private int mWfcMode;
    private int mCellularNetworkType;
    private int mIwlanNetworkType;
    private int mRestrictionsOnWwan;
    private int mRestrictionsOnWlan;
    private int mSignalStrength;
    private int mSignalQuality;
    private int mSignalNoise;
    private int mIwlanSignalStrength;
    private int mUpdateReason;
    private int mImsCallType;
    private int mImsCallQuality;
    private int mSlotIndex;
    private int mPreciseCallState;
    private int mWifiTxLinkSpeed;
    private int mWifiRxLinkSpeed;
    private int mWifiFrequency;
    private int mWifiTxBad;
    private int mWifiTxRetries;
    private int mWifiTxSuccess;
    private int mWifiRxSuccess;
    /**
     * Sent as 1 or 0 in slot 26, next to its trigger event in slot 27.
     */
    private boolean mMarginalCoverage;
    private int mMarginalCoverageTriggerEvent;
    /**
     * Sent as 1 or 0 in slot 28, next to its degradation event in slot 29.
     */
    private boolean mRadioLinkDegraded;
    private int mRadioLinkDegradationEvent;
    private int mDownlinkBlerStatus;
    /**
     * Last field, at slot 31; it is why the value array in toVendorAtom has length 32.
     */
    private int mUplinkBlerStatus;

    @Override
    public VendorAtom toVendorAtom() {
        // Builds a new atom on every call, so an atom that was already returned does not change
        // when setters run later.
        VendorAtom atom = new VendorAtom();
        PixelAtoms.ReverseDomainNames.Builder builder = PixelAtoms.ReverseDomainNames.newBuilder();
        // Takes the reverse domain name from a freshly built, empty ReverseDomainNames message
        // through getPixel.
        atom.reverseDomainName = builder.build().getPixel();
        // Uses the fixed id from getStatsId, so every atom built here carries 100124 whatever the
        // field values are.
        atom.atomId = getStatsId();
        // The length must equal the number of slots written below. A write to index 32 would throw
        // ArrayIndexOutOfBoundsException, and a slot left unwritten would stay null in the array.
        VendorAtomValue[] vals = new VendorAtomValue[32];
        // Each value is read through its getter rather than the field, so a subclass that
        // overrides a getter changes what is emitted.
        vals[0] = VendorAtomValue.intValue(getNetCapability());
        vals[1] = VendorAtomValue.intValue(getFirstQualifiedRat());
        vals[2] = VendorAtomValue.intValue(getSecondQualifiedRat());
        vals[3] = VendorAtomValue.intValue(getCurrentTransportType());
        // Turns the flag into 1 when true and 0 when false. For example, setWfcEnabled(true) puts
        // 1 in slot 4.
        vals[4] = VendorAtomValue.intValue(getWfcEnabled() ? 1 : 0);
        vals[5] = VendorAtomValue.intValue(getWfcMode());
        vals[6] = VendorAtomValue.intValue(getCellularNetworkType());
        vals[7] = VendorAtomValue.intValue(getIwlanNetworkType());
        vals[8] = VendorAtomValue.intValue(getRestrictionsOnWwan());
        vals[9] = VendorAtomValue.intValue(getRestrictionsOnWlan());
        vals[10] = VendorAtomValue.intValue(getSignalStrength());
        vals[11] = VendorAtomValue.intValue(getSignalQuality());
        vals[12] = VendorAtomValue.intValue(getSignalNoise());
        vals[13] = VendorAtomValue.intValue(getIwlanSignalStrength());
        vals[14] = VendorAtomValue.intValue(getUpdateReason());
        vals[15] = VendorAtomValue.intValue(getImsCallType());
        vals[16] = VendorAtomValue.intValue(getImsCallQuality());
        vals[17] = VendorAtomValue.intValue(getSlotIndex());
        vals[18] = VendorAtomValue.intValue(getPreciseCallState());
        vals[19] = VendorAtomValue.intValue(getWifiTxLinkSpeed());
        vals[20] = VendorAtomValue.intValue(getWifiRxLinkSpeed());
        vals[21] = VendorAtomValue.intValue(getWifiFrequency());
        vals[22] = VendorAtomValue.intValue(getWifiTxBad());
        vals[23] = VendorAtomValue.intValue(getWifiTxRetries());
        vals[24] = VendorAtomValue.intValue(getWifiTxSuccess());
        vals[25] = VendorAtomValue.intValue(getWifiRxSuccess());
        // Uses the same boolean-to-int conversion as slot 4.
        vals[26] = VendorAtomValue.intValue(getMarginalCoverage() ? 1 : 0);
        vals[27] = VendorAtomValue.intValue(getMarginalCoverageTriggerEvent());
        // Uses the same conversion again, so the three boolean fields always go out as 0 or 1.
        vals[28] = VendorAtomValue.intValue(getRadioLinkDegraded() ? 1 : 0);
        vals[29] = VendorAtomValue.intValue(getRadioLinkDegradationEvent());
        vals[30] = VendorAtomValue.intValue(getDownlinkBlerStatus());
        vals[31] = VendorAtomValue.intValue(getUplinkBlerStatus());

        // Attaches the filled array only after all 32 slots are written, so the returned atom
        // holds the values as they were during this call.
        atom.values = vals;
        return atom;
    }

    public int getNetCapability() {
        return mNetCapability;
    }

    /**
     * Stores any int as is, with no range check. The same holds for every setter below, so an
     * out-of-range value reaches the atom unchanged.
     */
    public void setNetCapability(int netCapability) {
        mNetCapability = netCapability;
    }

    public int getFirstQualifiedRat() {
        return mFirstQualifiedRat;
    }

    public void setFirstQualifiedRat(int rat) {
        mFirstQualifiedRat = rat;
    }

    public int getSecondQualifiedRat() {
        return mSecondQualifiedRat;
    }

    public void setSecondQualifiedRat(int rat) {
        mSecondQualifiedRat = rat;
    }

    public int getCurrentTransportType() {
        return mCurrentTransportType;
    }

    public void setCurrentTransportType(int transportType) {
        mCurrentTransportType = transportType;
    }

    /**
     * Returns the raw flag. toString prints it as true or false, while toVendorAtom sends it as 1
     * or 0.
     */
    public boolean getWfcEnabled() {
        return mWfcEnabled;
    }

    public void setWfcEnabled(boolean wfcEnabled) {
        mWfcEnabled = wfcEnabled;
    }

    public int getWfcMode() {
        return mWfcMode;
    }

    public void setWfcMode(int wfcMode) {
        mWfcMode = wfcMode;
    }

    public int getCellularNetworkType() {
        return mCellularNetworkType;
    }

    public void setCellularNetworkType(int cellularNetworkType) {
        mCellularNetworkType = cellularNetworkType;
    }

    public int getIwlanNetworkType() {
        return mIwlanNetworkType;
    }

    public void setIwlanNetworkType(int iwlanNetworkType) {
        mIwlanNetworkType = iwlanNetworkType;
    }

    public int getRestrictionsOnWwan() {
        return mRestrictionsOnWwan;
    }

    public void setRestrictionsOnWwan(int restrictionsOnWwan) {
        mRestrictionsOnWwan = restrictionsOnWwan;
    }

    public int getRestrictionsOnWlan() {
        return mRestrictionsOnWlan;
    }

    public void setRestrictionsOnWlan(int restrictionsOnWlan) {
        mRestrictionsOnWlan = restrictionsOnWlan;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        mSignalStrength = signalStrength;
    }

    public int getSignalQuality() {
        return mSignalQuality;
    }

    public void setSignalQuality(int signalQuality) {
        mSignalQuality = signalQuality;
    }

    public int getSignalNoise() {
        return mSignalNoise;
    }

    public void setSignalNoise(int signalNoise) {
        mSignalNoise = signalNoise;
    }

    public int getIwlanSignalStrength() {
        return mIwlanSignalStrength;
    }

    public void setIwlanSignalStrength(int iwlanSignalStrength) {
        mIwlanSignalStrength = iwlanSignalStrength;
    }

    public int getUpdateReason() {
        return mUpdateReason;
    }

    public void setUpdateReason(int updateReason) {
        mUpdateReason = updateReason;
    }

    public int getImsCallType() {
        return mImsCallType;
    }

    public void setImsCallType(int imsCallType) {
        mImsCallType = imsCallType;
    }

    public int getImsCallQuality() {
        return mImsCallQuality;
    }

    public void setImsCallQuality(int imsCallQuality) {
        mImsCallQuality = imsCallQuality;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    /**
     * Stores the value unchecked, so, for example, -1 is sent as -1 in slot 17.
     */
    public void setSlotIndex(int slotIndex) {
        mSlotIndex = slotIndex;
    }

    public int getPreciseCallState() {
        return mPreciseCallState;
    }

    public void setPreciseCallState(int preciseCallState) {
        mPreciseCallState = preciseCallState;
    }

    public int getWifiTxLinkSpeed() {
        return mWifiTxLinkSpeed;
    }

    public void setWifiTxLinkSpeed(int wifiTxLinkSpeed) {
        mWifiTxLinkSpeed = wifiTxLinkSpeed;
    }

    public int getWifiRxLinkSpeed() {
        return mWifiRxLinkSpeed;
    }

    public void setWifiRxLinkSpeed(int wifiRxLinkSpeed) {
        mWifiRxLinkSpeed = wifiRxLinkSpeed;
    }

    public int getWifiFrequency() {
        return mWifiFrequency;
    }

    public void setWifiFrequency(int wifiFrequency) {
        mWifiFrequency = wifiFrequency;
    }

    public int getWifiTxBad() {
        return mWifiTxBad;
    }

    public void setWifiTxBad(int wifiTxBad) {
        mWifiTxBad = wifiTxBad;
    }

    public int getWifiTxRetries() {
        return mWifiTxRetries;
    }

    public void setWifiTxRetries(int wifiTxRetries) {
        mWifiTxRetries = wifiTxRetries;
    }

    public int getWifiTxSuccess() {
        return mWifiTxSuccess;
    }

    public void setWifiTxSuccess(int wifiTxSuccess) {
        mWifiTxSuccess = wifiTxSuccess;
    }

    public int getWifiRxSuccess() {
        return mWifiRxSuccess;
    }

    public void setWifiRxSuccess(int wifiRxSuccess) {
        mWifiRxSuccess = wifiRxSuccess;
    }

    /**
     * Read by toVendorAtom for slot 26 and converted to 1 or 0 there.
     */
    public boolean getMarginalCoverage() {
        return mMarginalCoverage;
    }

    public void setMarginalCoverage(boolean marginalCoverage) {
        mMarginalCoverage = marginalCoverage;
    }

    public int getMarginalCoverageTriggerEvent() {
        return mMarginalCoverageTriggerEvent;
    }

    public void setMarginalCoverageTriggerEvent(int marginalCoverageTriggerEvent) {
        mMarginalCoverageTriggerEvent = marginalCoverageTriggerEvent;
    }

    public boolean getRadioLinkDegraded() {
        return mRadioLinkDegraded;
    }

    public void setRadioLinkDegraded(boolean radioLinkDegraded) {
        mRadioLinkDegraded = radioLinkDegraded;
    }

    public int getRadioLinkDegradationEvent() {
        return mRadioLinkDegradationEvent;
    }

    public void setRadioLinkDegradationEvent(int radioLinkDegradationEvent) {
        mRadioLinkDegradationEvent = radioLinkDegradationEvent;
    }

    public int getDownlinkBlerStatus() {
        return mDownlinkBlerStatus;
    }

    public void setDownlinkBlerStatus(int downlinkBlerStatus) {
        mDownlinkBlerStatus = downlinkBlerStatus;
    }

    /**
     * Read by toVendorAtom for the final slot, 31.
     */
    public int getUplinkBlerStatus() {
        return mUplinkBlerStatus;
    }

    public void setUplinkBlerStatus(int uplinkBlerStatus) {
        mUplinkBlerStatus = uplinkBlerStatus;
    }

    @Override
    public String toString() {
        // Prints each field by name in slot order, with booleans as true or false instead of the 1
        // or 0 the atom carries. It leaves out the stats id.
        return "AtomsVendorQualifiedRatListChangedInfo{" +
            "mNetCapability=" + mNetCapability +
            ", mFirstQualifiedRat=" + mFirstQualifiedRat +
            ", mSecondQualifiedRat=" + mSecondQualifiedRat +
            ", mCurrentTransportType=" + mCurrentTransportType +
            ", mWfcEnabled=" + mWfcEnabled +
            ", mWfcMode=" + mWfcMode +
            ", mCellularNetworkType=" + mCellularNetworkType +
            ", mIwlanNetworkType=" + mIwlanNetworkType +
            ", mRestrictionsOnWwan=" + mRestrictionsOnWwan +
            ", mRestrictionsOnWlan=" + mRestrictionsOnWlan +
            ", mSignalStrength=" + mSignalStrength +
            ", mSignalQuality=" + mSignalQuality +
            ", mSignalNoise=" + mSignalNoise +
            ", mIwlanSignalStrength=" + mIwlanSignalStrength +
            ", mUpdateReason=" + mUpdateReason +
            ", mImsCallType=" + mImsCallType +
            ", mImsCallQuality=" + mImsCallQuality +
            ", mSlotIndex=" + mSlotIndex +
            ", mPreciseCallState=" + mPreciseCallState +
            ", mWifiTxLinkSpeed=" + mWifiTxLinkSpeed +
            ", mWifiRxLinkSpeed=" + mWifiRxLinkSpeed +
            ", mWifiFrequency=" + mWifiFrequency +
            ", mWifiTxBad=" + mWifiTxBad +
            ", mWifiTxRetries=" + mWifiTxRetries +
            ", mWifiTxSuccess=" + mWifiTxSuccess +
            ", mWifiRxSuccess=" + mWifiRxSuccess +
            ", mMarginalCoverage=" + mMarginalCoverage +
            ", mMarginalCoverageTriggerEvent=" + mMarginalCoverageTriggerEvent +
            ", mRadioLinkDegraded=" + mRadioLinkDegraded +
            ", mRadioLinkDegradationEvent=" + mRadioLinkDegradationEvent +
            ", mDownlinkBlerStatus=" + mDownlinkBlerStatus + ", mUplinkBlerStatus="
                + mUplinkBlerStatus + '}';
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns early before the 32 field comparisons are made.
        if (this == o) {
            return true;
        }

        // The instanceof test also returns false for null. Because it accepts subclasses, a
        // subclass with extra state would still compare by these fields alone.
        if (!(o instanceof AtomsVendorQualifiedRatListChangedInfo)) {
            return false;
        }

        AtomsVendorQualifiedRatListChangedInfo that = (AtomsVendorQualifiedRatListChangedInfo) o;
        // Compares the fields directly, not through getters, so a subclass that overrides getters
        // is still compared on the stored values. Every comparison is ==, which is exact for the
        // ints and booleans stored here.
        return mNetCapability == that.mNetCapability
                && mFirstQualifiedRat == that.mFirstQualifiedRat
                && mSecondQualifiedRat == that.mSecondQualifiedRat
                && mCurrentTransportType == that.mCurrentTransportType
                && mWfcEnabled == that.mWfcEnabled && mWfcMode == that.mWfcMode
                && mCellularNetworkType == that.mCellularNetworkType
                && mIwlanNetworkType == that.mIwlanNetworkType
                && mRestrictionsOnWwan == that.mRestrictionsOnWwan
                && mRestrictionsOnWlan == that.mRestrictionsOnWlan
                && mSignalStrength == that.mSignalStrength && mSignalQuality == that.mSignalQuality
                && mSignalNoise == that.mSignalNoise
                && mIwlanSignalStrength == that.mIwlanSignalStrength
                && mUpdateReason == that.mUpdateReason
                && mImsCallType == that.mImsCallType
                && mImsCallQuality == that.mImsCallQuality
                && mSlotIndex == that.mSlotIndex
                && mPreciseCallState == that.mPreciseCallState
                && mWifiTxLinkSpeed == that.mWifiTxLinkSpeed
                && mWifiRxLinkSpeed == that.mWifiRxLinkSpeed
                && mWifiFrequency == that.mWifiFrequency
                && mWifiTxBad == that.mWifiTxBad
                && mWifiTxRetries == that.mWifiTxRetries
                && mWifiTxSuccess == that.mWifiTxSuccess
                && mWifiRxSuccess == that.mWifiRxSuccess
                && mMarginalCoverage == that.mMarginalCoverage
                && mMarginalCoverageTriggerEvent == that.mMarginalCoverageTriggerEvent
                && mRadioLinkDegraded == that.mRadioLinkDegraded
                && mRadioLinkDegradationEvent == that.mRadioLinkDegradationEvent
                && mDownlinkBlerStatus == that.mDownlinkBlerStatus
                && mUplinkBlerStatus == that.mUplinkBlerStatus;
    }

    @Override
    public int hashCode() {
        // Hashes the same field set that equals compares, so equal snapshots give equal hashes.
        // Objects.hash boxes all 32 values into a new varargs array on each call.
        return Objects.hash(mNetCapability, mFirstQualifiedRat, mSecondQualifiedRat,
            mCurrentTransportType, mWfcEnabled, mWfcMode, mCellularNetworkType,
            mIwlanNetworkType, mRestrictionsOnWwan, mRestrictionsOnWlan, mSignalStrength,
            mSignalQuality, mSignalNoise, mIwlanSignalStrength, mUpdateReason, mImsCallType,
            mImsCallQuality, mSlotIndex, mPreciseCallState, mWifiTxLinkSpeed, mWifiRxLinkSpeed,
            mWifiFrequency, mWifiTxBad, mWifiTxRetries, mWifiTxSuccess, mWifiRxSuccess,
            mMarginalCoverage, mMarginalCoverageTriggerEvent, mRadioLinkDegraded,
            mRadioLinkDegradationEvent, mDownlinkBlerStatus, mUplinkBlerStatus);
    }

    /**
     * A constant that does not come from any field, so it plays no part in equals or hashCode.
     * toVendorAtom copies it into atomId.
     */
    public int getStatsId() {
        return 100124;
    }
}
