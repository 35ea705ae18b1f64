package com.android.qns.atoms;

import android.frameworks.stats.IStats;
import android.frameworks.stats.VendorAtom;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.qns.DataConnectionStatusTracker.DataConnectionState;
import com.android.qns.QnsConstants.WfcModePreference;
import com.android.qns.VendorAtomsLog;

import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Vendor atom statistics for QNS IMS recovery.
 *
 * @param isRecovered               Whether IMS is recovered
 * @param dataConnectionState       QNS data connection state
 * @param transportType             Transport type
 * @param wfcMode                   WFC Mode setting value
 * @param isRoaming                 Whether the UE is roaming
 * @param isCellularAvailable       Whether cellular is available
 * @param isIwlanAvailable          Whether IWLAN is available
 * @param networkValidationStatus   Network validation status
 * @param recoveryTimeGap           Recovery time gap
 * @param iwlanTemporaryBlockCount  IWLAN temporary block count
 * @param iwlanPermanentBlockCount  IWLAN permanent block count
 * @param pcscfAddressListSize      PCSCF address list size
 * @param pcscfAddressRetriedAmount PCSCF address retried amount
 * @param wfcFailureConfirmationBroadcastCount WFC failure confirmation broadcast count
 */
public record AtomsVendorQnsImsRecoveryInfo(
        boolean isRecovered,
        @DataConnectionState int dataConnectionState,
        int transportType,
        @WfcModePreference int wfcMode,
        boolean isRoaming,
        boolean isCellularAvailable,
        boolean isIwlanAvailable,
        int networkValidationStatus,
        int recoveryTimeGap,
        int iwlanTemporaryBlockCount,
        int iwlanPermanentBlockCount,
        int pcscfAddressListSize,
        int pcscfAddressRetriedAmount,
        int wfcFailureConfirmationBroadcastCount
) {

    /**
     * Builds one vendor atom from this record and sends it to the default IStats instance.
     * Failures are logged and never thrown to the caller, so a caller can report without handling
     * errors.
     */
    public void reportVendorAtom() {
        // The record fields are passed in their declared order after the fixed id and string.
        // Reordering them here changes which value lands in which atom field.
        VendorAtom vendorAtom =
                VendorAtomsLog.createVendorAtom(
                        100174,
                        "",
                        isRecovered,
                        dataConnectionState,
                        transportType,
                        wfcMode,
                        isRoaming,
                        isCellularAvailable,
                        isIwlanAvailable,
                        networkValidationStatus,
                        recoveryTimeGap,
                        iwlanTemporaryBlockCount,
                        iwlanPermanentBlockCount,
                        pcscfAddressListSize,
                        pcscfAddressRetriedAmount,
                        wfcFailureConfirmationBroadcastCount
                );
        // The service name is the IStats descriptor plus "/default", used by both the declaration
        // check and the lookup.
        final String name = IStats.DESCRIPTOR + "/default";
        // This only logs; the lookup below still runs.
        if (!ServiceManager.isDeclared(name)) {
            logError("IStats is not registered");
        }

        Optional<IStats> optionalIStats = Optional.ofNullable(IStats.Stub.asInterface(ServiceManager
                .waitForDeclaredService(name)));
        try {
            // With no service, the atom is dropped silently.
            if (optionalIStats.isEmpty()) {
                return;
            }
            optionalIStats.get().reportVendorAtom(vendorAtom);
        } catch (NoSuchElementException e) {
            logError("Unable to obtain IStats service.");
        } catch (RemoteException | SecurityException e) {
            logError("Failed to connect to IStats service.");
        } catch (Exception e) {
            // This catch-all keeps any other failure from reaching the caller.
            logError("Failed to log atom to IStats service.");
        }
    }

    private void logError(String errorMessage) {
        Log.e("AtomsVendorQnsImsRecoveryInfo", errorMessage);
    }
}
