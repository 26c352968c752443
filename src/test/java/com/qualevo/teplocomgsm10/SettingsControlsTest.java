/*
 * Robolectric tests that drive the settings rows of the main screen's expandable list and check
 * the SMS command each control sends to the saved device number. A row is built from a new
 * MainActivity after the thermostat mode has been saved, so the row shows that mode's controls. A
 * control is clicked, its number-picker or radio dialog is confirmed, and the result is read from
 * the shadow SmsManager as "number: text". Sending works only after SEND_SMS is granted or a
 * permission result allows it; otherwise the control shows a toast and sends nothing.
 */
package com.qualevo.teplocomgsm10;

import static com.qualevo.teplocomgsm10.TestSupport.NUMBER;
import static com.qualevo.teplocomgsm10.TestSupport.grant;
import static com.qualevo.teplocomgsm10.TestSupport.idle;
import static com.qualevo.teplocomgsm10.TestSupport.lastSms;
import static com.qualevo.teplocomgsm10.TestSupport.saveNumber;
import static com.qualevo.teplocomgsm10.TestSupport.settings;
import static com.qualevo.teplocomgsm10.TestSupport.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsControlsTest {

    @Before
    public void registered() {
        // Each expected SMS is addressed to NUMBER, so it must be saved as the device number
        // before any activity is built.
        saveNumber();
        // Without this, lastSms() could return a message sent before the test, and the assertNull
        // checks would not test the new sends.
        sms().clearLastSentTextMessageParams();
    }

    /** The child row of a group, as the list builds it, on a main screen shown in the given mode. */
    private static View child(String mode, int group) {
        // The mode is saved before the activity is set up, so the new activity reads it and builds
        // the row for that mode.
        GlobalSettings settings = settings();
        settings.setREG = mode;
        settings.saveData();
        return child(Robolectric.buildActivity(MainActivity.class).setup().get(), group);
    }

    private static View child(MainActivity activity, int group) {
        ExpandableListView list = activity.findViewById(R.id.exListView);
        // This asks for child 0 of the group with no view to reuse, so the adapter inflates a new
        // row; each settings group is checked through this one child row.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    /**
     * Opens the control's number dialog, sets the picker to value, presses OK and returns the SMS
     * that was sent, or null if none was sent.
     */
    private static String pick(View row, int id, int value) {
        row.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.dialog_number_picker)).setValue(value);
        dialog.findViewById(R.id.dialog_number_btn_ok).performClick();
        return lastSms();
    }

    /**
     * A radio of 0 leaves the dialog's default choice checked, e.g. the boiler dialog's default
     * sends UPR=0.
     */
    private static String choose(View row, int id, int radio) {
        row.findViewById(id).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (radio != 0) {
            ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Unlike pick, this runs the tasks queued on the main looper after the positive button is
        // pressed and before the last SMS is read.
        idle();
        return lastSms();
    }

    @Test
    public void thermostatRowFollowsTheModeAndSendsEachSetting() {
        // Without this grant, every control below would only show the permission toast.
        grant(Manifest.permission.SEND_SMS);
        // Mode "0" shows the mode label but no upper-threshold or inner-threshold control, so
        // findViewById returns null for both.
        View row = child("0", 0);
        assertEquals("без термостат.", ((TextView) row.findViewById(R.id.thermostating_type_tv)).getText().toString());
        assertNull(row.findViewById(R.id.upper_threshold_temp_view));
        assertNull(row.findViewById(R.id.informator_inner_threshold_view));
        // Each pick or choose replaces the last sent message, so each assertion sees only the
        // command from that control.
        assertEquals(NUMBER + ": PROG:REG=1;", choose(row, R.id.thermostating_type_view, R.id.termo_type2_rb));
        assertEquals(NUMBER + ": PROG:TK=12;", pick(row, R.id.threshold_temp_info_view, 12));
        assertEquals(NUMBER + ": PROG:TO=60;", pick(row, R.id.child_view2_fl, 60));

        // Mode "1" adds the upper and lower threshold controls, which send TMAX and TMIN.
        row = child("1", 0);
        assertEquals("по теплоносителю", ((TextView) row.findViewById(R.id.thermostating_type_tv)).getText().toString());
        assertNull(row.findViewById(R.id.informator_inner_threshold_view));
        assertEquals(NUMBER + ": PROG:TMAX=65;", pick(row, R.id.upper_threshold_temp_view, 65));
        assertEquals(NUMBER + ": PROG:TMIN=5;", pick(row, R.id.bottom_threshold_temp_view, 5));

        // Mode "2" shows the inner-threshold control (TU) instead of the upper threshold, and
        // picking the first radio sends REG=0.
        row = child("2", 0);
        assertNull(row.findViewById(R.id.upper_threshold_temp_view));
        assertEquals(NUMBER + ": PROG:TU=30;", pick(row, R.id.informator_inner_threshold_view, 30));
        assertEquals(NUMBER + ": PROG:REG=0;", choose(row, R.id.thermostating_type_view, R.id.termo_type1_rb));
    }

    @Test
    public void boilerMainsAndSensorControlsSendTheirCommands() {
        grant(Manifest.permission.SEND_SMS);
        // Groups 1 to 3 are the boiler, the mains notice and the leak sensor; the first two are
        // confirmed with their default radio choice.
        assertEquals(NUMBER + ": PROG:UPR=0;", choose(child("0", 1), R.id.boiler_frame, 0));
        assertEquals(NUMBER + ": PROG:U220=0;", choose(child("0", 2), R.id.notification_frame, 0));
        View sensor = child("0", 3);
        assertEquals(NUMBER + ": PROG:VHOD=NU;", choose(sensor, R.id.servotype_frame, R.id.radio_nr));
        assertEquals(NUMBER + ": PROG:VHOD=NZ;", choose(sensor, R.id.servotype_frame, R.id.radio_nz));
    }

    @Test
    public void withSendingRefusedAControlOnlyToasts() {
        // No permission is granted here, so both the number dialog and the radio dialog stop at
        // the toast.
        View row = child("0", 0);
        pick(row, R.id.threshold_temp_info_view, 12);
        assertEquals(row.getContext().getString(R.string.main_activity_toast_give_SMS_perm), ShadowToast.getTextOfLatestToast());
        choose(child("0", 3), R.id.servotype_frame, R.id.radio_nz);
        assertEquals(row.getContext().getString(R.string.main_activity_toast_give_SMS_perm), ShadowToast.getTextOfLatestToast());
        assertNull(lastSms());
    }

    @Test
    public void thePermissionResultAllowsOrRefusesSending() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};
        int granted = PackageManager.PERMISSION_GRANTED;
        // Request code 111 and the three SMS permissions are passed as the activity would get
        // them; this test never calls grant, so the send below depends only on this result.
        activity.onRequestPermissionsResult(111, asked, new int[]{granted, granted, granted});
        assertEquals(NUMBER + ": PROG:TK=12;", pick(child(activity, 0), R.id.threshold_temp_info_view, 12));

        sms().clearLastSentTextMessageParams();
        // Refusing only SEND_SMS is enough to show the toast right away and to block later sends.
        activity.onRequestPermissionsResult(111, asked, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertEquals(activity.getString(R.string.main_activity_toast_give_SMS_perm), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check prove that the pick itself showed a new toast.
        ShadowToast.reset();
        assertNull(pick(child(activity, 0), R.id.threshold_temp_info_view, 12));
        assertEquals(activity.getString(R.string.main_activity_toast_give_SMS_perm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boilerOutsideModeZeroOnlyToasts() {
        grant(Manifest.permission.SEND_SMS);
        View boiler = child("1", 1);
        // The latest dialog is taken before the click, so the equality check below shows the click
        // opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        boiler.findViewById(R.id.boiler_frame).performClick();
        assertEquals("В режиме термостатирования управление котлом недоступно!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(lastSms());
    }
}
