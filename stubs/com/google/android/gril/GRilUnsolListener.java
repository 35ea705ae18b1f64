/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

/** Holds the listeners that the modem's unsolicited events are delivered to. */
public class GRilUnsolListener {
    private ImsCommandListener mImsCommandListener;
    private ModemInsightListener mModemInsightListener;

    public void setImsCommandListener(ImsCommandListener listener) {
        mImsCommandListener = listener;
    }

    public void setModemInsightListener(ModemInsightListener listener) {
        mModemInsightListener = listener;
    }

    /** The modem's side: where its IMS events go. */
    public ImsCommandListener getImsCommandListener() {
        return mImsCommandListener;
    }

    /** The modem's side: where its radio insight events go. */
    public ModemInsightListener getModemInsightListener() {
        return mModemInsightListener;
    }

    public interface ImsCommandListener {
        void onRegistrationStatus(RegistrationStatus result);

        void onImsCallInfo(ImsCallInfo result);

        void onLastCallFailCause(LastCallFailCause result);

        void onRtpQualityEvent(RtpQualityEvent result);

        void onImsCallRing(ImsCallRing result);

        void onImsCallModification(ImsCallModification result);
    }

    public interface ModemInsightListener {
        void onMarginalCoverageInfoChanged(MarginalCoverageInfo result);

        void onRadioLinkConditionChanged(RadioLinkConditionInfo result);

        void onCongestionStatusChanged(CongestionStatus result);

        void onLastCallKpiStatus(CallKpi result);
    }
}
