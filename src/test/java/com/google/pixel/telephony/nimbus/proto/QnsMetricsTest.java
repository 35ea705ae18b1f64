/*
 * Checks the generated protobuf classes for the metrics. One test builds an EvaluationResult with
 * every field set and attaches it as the qnsMetrics extension of a ConnectivityEvent. It compares
 * the serialized bytes with a fixed hex string and checks that parsing them with the extension
 * registered gives back an equal event. The other test runs each enum's constants through
 * forNumber and its verifier, and also the numbers just outside them.
 */
package com.google.pixel.telephony.nimbus.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.telephony.data.ApnSetting;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

import org.junit.Test;

import java.util.HexFormat;
import java.util.function.IntFunction;

/** An evaluation result goes out as the QnsMetrics extension of a ConnectivityEvent. */
public class QnsMetricsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void connectivityEventCarriesEveryEvaluationResultValue() throws Exception {
        // The set fields are what the hex below must match. The two addSignalQuality calls fill a
        // repeated field, whose entries are written in the order they were added.
        EvaluationResult result = EvaluationResult.newBuilder()
                .setEvaluationReason(
                        EvaluationResult.EvaluationReason.EVALUATE_SPECIFIC_REASON_LOW_RTP_QUALITY)
                .setApnType(ApnSetting.TYPE_IMS)
                .setWlanDisallowedReason(
                        EvaluationResult.WlanDisallowedReason.WLAN_DISALLOWED_REASON_WFC_NOT_ENABLED)
                .setWwanDisallowedReason(EvaluationResult.WwanDisallowedReason
                        .WWAN_DISALLOWED_REASON_PREFERRED_MODE_WIFI_ONLY)
                .setWlanUnavailableReason(
                        EvaluationResult.UnavailableReason.UNAVAILABLE_REASON_NOT_AVAILABLE)
                .setWwanUnavailableReason(EvaluationResult.UnavailableReason
                        .UNAVAILABLE_REASON_NO_AVAILABLE_ALTERNATIVE_NETWORK)
                .setRestrictionBitmaskOnWlan(6)
                .setRestrictionBitmaskOnWwan(9)
                .setHandoverPolicyId(7)
                .addSignalQuality(SignalQuality.newBuilder()
                        .setAccessNetwork(SignalQuality.AccessNetwork.ACCESS_NETWORK_IWLAN)
                        .setMeasurementType(SignalQuality.MeasurementType.MEASUREMENT_TYPE_RSSI)
                        .setCurrentSignalQuality(45)
                        .build())
                .addSignalQuality(SignalQuality.newBuilder()
                        .setAccessNetwork(SignalQuality.AccessNetwork.ACCESS_NETWORK_NGRAN)
                        .setMeasurementType(SignalQuality.MeasurementType.MEASUREMENT_TYPE_SSSINR)
                        .setCurrentSignalQuality(20)
                        .build())
                .build();
        ConnectivityEvent event = ConnectivityEvent.newBuilder()
                .setExtension(QnsMetrics.qnsMetrics,
                        QnsMetrics.newBuilder().setEvaluationResult(result).build())
                .build();

        // HexFormat.of() formats in lower case with no separators, which is the form the expected
        // string uses.
        byte[] bytes = event.toByteArray();

        // Field 1033 holds QnsMetrics, whose field 1 holds the result: fields 1 to 9 by number,
        // then the two signal qualities (field 10) with their fields 1 to 3.
        assertEquals("ca40240a22" + "082010401804200228033005380640094807"
                + "520608051001182d" + "5206080610081814", HexFormat.of().formatHex(bytes));
        // Without this registration, parsing would keep field 1033 as unknown bytes rather than as
        // the extension, and the parsed event would not equal the built one.
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        registry.add(QnsMetrics.qnsMetrics);
        assertEquals(event,
                ConnectivityEvent.getDefaultInstance().getParserForType().parseFrom(bytes, registry));
    }

    @Test
    public void enumNumbersMapBackToTheirConstants() {
        assertNumbers(EvaluationResult.EvaluationReason.values(),
                EvaluationResult.EvaluationReason::forNumber,
                EvaluationResult.EvaluationReason.internalGetVerifier());
        assertNumbers(EvaluationResult.WlanDisallowedReason.values(),
                EvaluationResult.WlanDisallowedReason::forNumber,
                EvaluationResult.WlanDisallowedReason.internalGetVerifier());
        assertNumbers(EvaluationResult.WwanDisallowedReason.values(),
                EvaluationResult.WwanDisallowedReason::forNumber,
                EvaluationResult.WwanDisallowedReason.internalGetVerifier());
        assertNumbers(EvaluationResult.UnavailableReason.values(),
                EvaluationResult.UnavailableReason::forNumber,
                EvaluationResult.UnavailableReason.internalGetVerifier());
        assertNumbers(SignalQuality.AccessNetwork.values(), SignalQuality.AccessNetwork::forNumber,
                SignalQuality.AccessNetwork.internalGetVerifier());
        assertNumbers(SignalQuality.MeasurementType.values(),
                SignalQuality.MeasurementType::forNumber,
                SignalQuality.MeasurementType.internalGetVerifier());
    }

    /** Each constant comes back from its number; the numbers around them are unknown. */
    private static void assertNumbers(Internal.EnumLite[] constants,
            IntFunction<Internal.EnumLite> forNumber, Internal.EnumVerifier verifier) {
        // Starting at -1 makes the upper probe 0 if an enum had no constants. For constants
        // numbered 0 to 5, max ends at 5, so -1 and 6 are probed as unknown.
        int max = -1;
        for (Internal.EnumLite constant : constants) {
            // forNumber must return the very same constant object, not an equal copy, and the
            // verifier must accept each declared number.
            assertSame(constant, forNumber.apply(constant.getNumber()));
            assertTrue(verifier.isInRange(constant.getNumber()));
            max = Math.max(max, constant.getNumber());
        }
        // Only the two numbers just outside the range are probed; a gap between declared numbers
        // is not checked here.
        for (int unknown : new int[] {-1, max + 1}) {
            assertNull(forNumber.apply(unknown));
            assertFalse(verifier.isInRange(unknown));
        }
    }
}
