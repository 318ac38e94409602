/*
 * Robolectric tests for the Parameter settings hub, its Dry run, Pressure and Voltage screens, and
 * the Smart screen, all for North Farm. Each screen first shows the values from the unit's first
 * packet; the comments give those values. The test then sets values with Steps.pick or setText,
 * taps a send button or a switch, and answers the confirm dialog through tapAndAnswer.
 * Steps.assertSent checks the exact ordered commands for "MC1001". Reopening a screen or swiping
 * to refresh must then show what the unit reported back, overwriting any value typed in before.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrorel.mconproject.Steps.text;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.syrorel.mconproject.settings.DryRunSetting;
import com.syrorel.mconproject.settings.MainSetting;
import com.syrorel.mconproject.settings.PressureSetting;
import com.syrorel.mconproject.settings.VoltageSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import standin.AppHost;

/** Parameter, its Dry run, Pressure and Voltage screens, and Smart, against North Farm (MC1001). */
@RunWith(RobolectricTestRunner.class)
public class ParameterSettingsTest {

    /**
     * Kept in a field so a test can reopen a screen from the same settings hub after sending.
     */
    private MainSetting hub;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private MainSetting hub() {
        // Every call opens the unit again and returns a new settings hub.
        return Steps.openSettings(Steps.openUnit("9876543210", "North Farm"));
    }


    /**
     * Taps the view, then answers its confirm dialog with the given button label.
     */
    private static void tapAndAnswer(Activity screen, int id, String answer) {
        screen.findViewById(id).performClick();
        Steps.answer(answer);
    }

    @Test
    public void parameterSendsItsSettingsAndOpensDryRunPressureAndVoltage() {
        hub = hub();
        Activity parameter = Steps.open(hub, R.id.parameterLlId);
        Spinner tankMode = parameter.findViewById(R.id.tankSpinnerId);
        Switch sump = parameter.findViewById(R.id.sumpSWID);
        // packet 1: tank 1-3-0-1, star delta 05-03, temperature 1-450-380, power factor 1-0.85
        assertTrue(((Switch) parameter.findViewById(R.id.tankSWID)).isChecked());
        assertEquals("Automatic", tankMode.getSelectedItem());
        assertTrue(sump.isChecked());
        assertEquals("05", text(parameter, R.id.onRelayTimeETID));
        assertEquals("45.0", text(parameter, R.id.highTemperatureETID));
        assertEquals("38.0", text(parameter, R.id.lowTemperatureETID));
        assertEquals("0.85", text(parameter, R.id.powerFactorLimitETID));

        // Index 1 goes out as "ETC 2" and reads back as Semi-Automatic.
        tankMode.setSelection(1);
        AppHost.idleFor(100);
        tapAndAnswer(parameter, R.id.tanksendBtnID, "OK");
        // Cancel leaves the switch checked and sends nothing; the OK after it sends "DSUMP".
        tapAndAnswer(parameter, R.id.sumpSWID, "Cancel");
        assertTrue(sump.isChecked());
        tapAndAnswer(parameter, R.id.sumpSWID, "OK");
        // The whole parts 7 and 4 are shown with two digits and sent as "SDL 07 04".
        Steps.pick(parameter.findViewById(R.id.onRelayTimeETID), 7, 0);
        Steps.pick(parameter.findViewById(R.id.offRelayTimeETID), 4, 0);
        tapAndAnswer(parameter, R.id.startDeltaSendBtnID, "OK");
        // 50 and 5 make 50.5, sent as tenths padded to four digits, "0505"; 40 and 0 give "0400".
        Steps.pick(parameter.findViewById(R.id.highTemperatureETID), 50, 5);
        Steps.pick(parameter.findViewById(R.id.lowTemperatureETID), 40, 0);
        tapAndAnswer(parameter, R.id.temperatureSendBtnID, "OK");
        // Turning the power factor limit off sends "DPFS".
        tapAndAnswer(parameter, R.id.powerFactorLimitSWID, "OK");
        // the limit goes back as the unit reports it
        tapAndAnswer(parameter, R.id.powerFactorSendBtnID, "OK");
        // After sending the reported 0.85 as "PFL 085", picking 90 gives 0.90, sent as "PFL 090".
        Steps.pick(parameter.findViewById(R.id.powerFactorLimitETID), 90, 0);
        tapAndAnswer(parameter, R.id.powerFactorSendBtnID, "OK");

        // The commands must appear in exactly this order, one for each confirmed send or toggle;
        // Cancel adds none.
        Steps.assertSent("MC1001", "ETC 2", "DSUMP", "SDL 07 04", "TEMPL 0505 0400", "DPFS", "PFL 085", "PFL 090");
        // opened again, the screen shows what the unit reports now
        Activity again = Steps.open(hub, R.id.parameterLlId);
        assertEquals("Semi-Automatic", ((Spinner) again.findViewById(R.id.tankSpinnerId)).getSelectedItem());
        assertFalse(((Switch) again.findViewById(R.id.sumpSWID)).isChecked());
        assertEquals("07", text(again, R.id.onRelayTimeETID));
        assertEquals("04", text(again, R.id.offRelayTimeETID));
        assertEquals("50.5", text(again, R.id.highTemperatureETID));
        assertFalse(((Switch) again.findViewById(R.id.powerFactorLimitSWID)).isChecked());
        assertEquals("0.90", text(again, R.id.powerFactorLimitETID));
        // Each of the three rows on the parameter screen opens its own activity.
        assertTrue(Steps.open(again, R.id.dryRunMsTVID) instanceof DryRunSetting);
        assertTrue(Steps.open(again, R.id.pressureSettingMsTVID) instanceof PressureSetting);
        assertTrue(Steps.open(again, R.id.voltageSettingMsTVID) instanceof VoltageSetting);
    }

    @Test
    public void dryRunSendsItsSettingsAndRefreshesFromTheUnit() {
        Activity dry = Steps.open(Steps.open(hub(), R.id.parameterLlId), R.id.dryRunMsTVID);
        Switch sensing = dry.findViewById(R.id.dryRunSensingMSID), overload = dry.findViewById(R.id.overLoadSensingMSID);
        // packet 1: dry run 2.5-1.5, overload 25.0-18.0, resume 1-00:30, sensing 1-90, overload sensing 1-5
        assertEquals("2.5", text(dry, R.id.threePhaseDryRunETMSID));
        assertEquals("18.0", text(dry, R.id.twoPhaseOverloadETMSID));
        assertEquals("00:30", text(dry, R.id.dryResumingDelayETMSID));
        assertEquals("90", text(dry, R.id.drySensingDelayETMSID));
        assertTrue(sensing.isChecked());
        assertTrue(overload.isChecked());

        // 3.0 and 2.0 are sent in tenths padded to four digits, as "EDRS 0030 0020".
        Steps.pick(dry.findViewById(R.id.threePhaseDryRunETMSID), 3, 0);
        Steps.pick(dry.findViewById(R.id.twoPhaseDryRunETMSID), 2, 0);
        tapAndAnswer(dry, R.id.sendDryRunLevelBtnMSID, "OK");
        // Cancel leaves overload sensing on and sends nothing.
        tapAndAnswer(dry, R.id.overLoadSensingMSID, "Cancel");
        assertTrue(overload.isChecked());
        tapAndAnswer(dry, R.id.dryRunSensingMSID, "OK");
        // Hours 1 and minutes 15 are sent as "DRD 01 15" and read back as "01:15".
        Steps.pick(dry.findViewById(R.id.dryResumingDelayETMSID), 1, 15);
        tapAndAnswer(dry, R.id.sendDryResumingDelayBtnMSID, "OK");
        // A delay of 60 is sent padded to three digits, as "DR 060".
        Steps.pick(dry.findViewById(R.id.drySensingDelayETMSID), 60, 0);
        tapAndAnswer(dry, R.id.sendDrySensingDelayMSBtn, "OK");

        Steps.assertSent("MC1001", "EDRS 0030 0020", "DDRS", "DRD 01 15", "DR 060");
        // A value the unit never received is typed in so the refresh has to replace it with the
        // reported 3.0.
        Steps.pick(dry.findViewById(R.id.threePhaseDryRunETMSID), 9, 9);
        Steps.swipe(dry.findViewById(R.id.dryRefreshID));
        assertEquals("3.0", text(dry, R.id.threePhaseDryRunETMSID));
        assertEquals("2.0", text(dry, R.id.twoPhaseDryRunETMSID));
        assertFalse(sensing.isChecked());
        assertEquals("01:15", text(dry, R.id.dryResumingDelayETMSID));
        assertEquals("60", text(dry, R.id.drySensingDelayETMSID));
        // The refresh indicator must be off once the refresh has finished.
        assertFalse(((SwipeRefreshLayout) dry.findViewById(R.id.dryRefreshID)).isRefreshing());
    }

    @Test
    public void pressureOpensAndSendsItsSettings() {
        Activity parameter = Steps.open(hub(), R.id.parameterLlId);
        Activity pressure = Steps.open(parameter, R.id.pressureSettingMsTVID);
        // the screen opens with no dialog over it
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Switch high = pressure.findViewById(R.id.highPressureSWMSID), low = pressure.findViewById(R.id.lowPressureSWMSID);
        // packet 1: high pressure 1-4.5, low pressure 1-1.0-30
        assertTrue(high.isChecked());
        assertEquals("4.5", text(pressure, R.id.setHighPressureETMSID));
        assertEquals("1.0", text(pressure, R.id.lowPressurePSETID));
        assertEquals("30", text(pressure, R.id.sensingDelayPSETID));

        // 2 and 5 make 2.5, sent as "PRL 025".
        Steps.pick(pressure.findViewById(R.id.setHighPressureETMSID), 2, 5);
        tapAndAnswer(pressure, R.id.sendHighPressureBtnMSID, "OK");
        tapAndAnswer(pressure, R.id.highPressureSWMSID, "Cancel");
        assertTrue(high.isChecked());
        tapAndAnswer(pressure, R.id.lowPressureSWMSID, "OK");
        // 0 and 8 make 0.8, sent as "LPRL 008".
        Steps.pick(pressure.findViewById(R.id.lowPressurePSETID), 0, 8);
        tapAndAnswer(pressure, R.id.sendLowPressureBtnMSID, "OK");
        // A delay of 45 is sent as "LPRD 045".
        Steps.pick(pressure.findViewById(R.id.sensingDelayPSETID), 45, 0);
        tapAndAnswer(pressure, R.id.sendSensingDelayBtnMSID, "OK");

        Steps.assertSent("MC1001", "PRL 025", "DLPR", "LPRL 008", "LPRD 045");
        // This value is never sent, so the refresh must restore 2.5.
        Steps.pick(pressure.findViewById(R.id.setHighPressureETMSID), 9, 0);
        Steps.swipe(pressure.findViewById(R.id.pressureRefreshID));
        assertEquals("2.5", text(pressure, R.id.setHighPressureETMSID));
        assertFalse(low.isChecked());
        assertEquals("0.8", text(pressure, R.id.lowPressurePSETID));
        assertEquals("45", text(pressure, R.id.sensingDelayPSETID));
        // an empty box, as before the unit's first packet, asks for its value
        for (int[] box : new int[][]{{R.id.setHighPressureETMSID, R.id.sendHighPressureBtnMSID},
                {R.id.lowPressurePSETID, R.id.sendLowPressureBtnMSID}, {R.id.sensingDelayPSETID, R.id.sendSensingDelayBtnMSID}}) {
            ((EditText) pressure.findViewById(box[0])).setText("");
            // Each empty box stops its own send button with the same toast.
            pressure.findViewById(box[1]).performClick();
            assertEquals("Please enter the field", Steps.lastToast());
        }
    }

    @Test
    public void voltageSendsItsLimitsAndAlert() {
        Activity voltage = Steps.open(Steps.open(hub(), R.id.parameterLlId), R.id.voltageSettingMsTVID);
        Switch alert = voltage.findViewById(R.id.motorControlVSSWID);
        // packet 1: voltage 1-340-460-300-480
        assertTrue(alert.isChecked());
        assertEquals("340", text(voltage, R.id.lowVoltageThreePhaseVSETID));
        assertEquals("480", text(voltage, R.id.highVoltageTwoPhaseVSETID));

        ((EditText) voltage.findViewById(R.id.lowVoltageThreePhaseVSETID)).setText("350");
        ((EditText) voltage.findViewById(R.id.highVoltageThreePhaseVSETID)).setText("450");
        ((EditText) voltage.findViewById(R.id.lowVoltageTwoPhaseVSETID)).setText("310");
        ((EditText) voltage.findViewById(R.id.highVoltageTwoPhaseVSETID)).setText("470");
        // The four limits go out in the order the boxes were filled: low and high three-phase,
        // then low and high two-phase.
        tapAndAnswer(voltage, R.id.sendVSBtnID, "OK");
        tapAndAnswer(voltage, R.id.motorControlVSSWID, "Cancel");
        assertTrue(alert.isChecked());
        // OK turns the alert off and sends "DLHVF".
        tapAndAnswer(voltage, R.id.motorControlVSSWID, "OK");

        Steps.assertSent("MC1001", "LHV 350 450 310 470", "DLHVF");
        ((EditText) voltage.findViewById(R.id.highVoltageTwoPhaseVSETID)).setText("999");
        // The typed 999 was never sent, so the refresh restores the reported 470.
        Steps.swipe(voltage.findViewById(R.id.voltageRefreshID));
        assertFalse(alert.isChecked());
        assertEquals("350", text(voltage, R.id.lowVoltageThreePhaseVSETID));
        assertEquals("470", text(voltage, R.id.highVoltageTwoPhaseVSETID));
    }

    @Test
    public void smartRowShowsWithTheSmartViewAndSendsItsLimits() {
        MainPage mainPage = Steps.openUnit("9876543210", "North Farm");
        // Smart View is turned on before the settings open, so the smart row is visible.
        shadowOf(mainPage).clickMenuItem(R.id.smartViewMenuID);
        hub = Steps.openSettings(mainPage);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.smartLlId).getVisibility());
        Activity smart = Steps.open(hub, R.id.smartLlId);
        // packet 1: smart PF 1-85-88-90-92-95, smart dry 1, dry-overload 2.5-25.0 above 460 V ... 2.1-21.0 below 340 V
        assertTrue(((Switch) smart.findViewById(R.id.smartSensingSWID)).isChecked());
        assertEquals("0.85", text(smart, R.id.above460VETID));
        assertEquals("0.95", text(smart, R.id.below340ETID));
        assertEquals("2.5", text(smart, R.id.smartDryAbove460VETID));
        assertEquals("21.0", text(smart, R.id.smartOverBelow340VETID));

        // 0.80 replaces only the first limit; all five limits are sent together as "SPFLALL 080
        // 088 090 092 095".
        Steps.pick(smart.findViewById(R.id.above460VETID), 80, 0);
        tapAndAnswer(smart, R.id.smartSensingSendBtnID, "OK");
        smart.findViewById(R.id.smartSensingSWID).performClick();
        // Back on the confirm dialog, followed by Cancel, leaves smart sensing on and sends no
        // command.
        ShadowDialog.getLatestDialog().onBackPressed();
        Steps.answer("Cancel");
        assertTrue(((Switch) smart.findViewById(R.id.smartSensingSWID)).isChecked());
        tapAndAnswer(smart, R.id.smartDrySWID, "OK");
        // Only the first dry value changes to 3.0 and is sent as "0030"; the other nine values go
        // out as the unit reported them.
        Steps.pick(smart.findViewById(R.id.smartDryAbove460VETID), 3, 0);
        tapAndAnswer(smart, R.id.smartDrySensingSendBtnID, "OK");

        Steps.assertSent("MC1001", "SPFLALL 080 088 090 092 095", "DSDRS",
                "SDROLALL 0030 0250 0024 0240 0023 0230 0022 0220 0021 0210");
        // Reopened from the same hub, the Smart screen shows the values the unit reported after
        // the sends.
        Activity again = Steps.open(hub, R.id.smartLlId);
        assertEquals("0.80", text(again, R.id.above460VETID));
        assertFalse(((Switch) again.findViewById(R.id.smartDrySWID)).isChecked());
        assertEquals("3.0", text(again, R.id.smartDryAbove460VETID));
    }
}
