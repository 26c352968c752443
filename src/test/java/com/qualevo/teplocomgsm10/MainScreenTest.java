/*
 * Drives MainActivity under Robolectric and checks what it shows and does: status rows built from
 * readings written through StorageManager, the toast and SMS permission request when no number is
 * saved, the confirm dialog in front of the refresh SMS, the screen behind each menu item, and
 * when the rating dialog appears. Shared setup comes from TestSupport. The last sent SMS is
 * cleared before every test, so lastSms sees only that test's message.
 */
package com.qualevo.teplocomgsm10;

import static com.qualevo.teplocomgsm10.TestSupport.NUMBER;
import static com.qualevo.teplocomgsm10.TestSupport.app;
import static com.qualevo.teplocomgsm10.TestSupport.grant;
import static com.qualevo.teplocomgsm10.TestSupport.idle;
import static com.qualevo.teplocomgsm10.TestSupport.lastSms;
import static com.qualevo.teplocomgsm10.TestSupport.saveNumber;
import static com.qualevo.teplocomgsm10.TestSupport.sms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualevo.teplocomgsm10.Activities.AboutCompanyActivity;
import com.qualevo.teplocomgsm10.Activities.AdditionalNumbersActivity;
import com.qualevo.teplocomgsm10.Activities.InstructionActivity;
import com.qualevo.teplocomgsm10.Activities.MainActivity;
import com.qualevo.teplocomgsm10.Activities.MessageBox;
import com.qualevo.teplocomgsm10.Activities.Start;
import com.qualevo.teplocomgsm10.Activities.StorageManager;
import com.qualevo.teplocomgsm10.Models.ExpandListGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void forgetSentSms() {
        // A null from lastSms later then means this test sent nothing.
        sms().clearLastSentTextMessageParams();
    }

    private static MainActivity main() {
        // setup takes the activity through create, start and resume, then makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The group values on screen: temperature row, boiler, mains, leak sensor. */
    static String[] rows(MainActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.exListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Sized by the adapter's group count, so an extra or missing group fails
        // assertArrayEquals.
        String[] values = new String[adapter.getGroupCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((ExpandListGroup) adapter.getGroup(i)).getValue();
        }
        return values;
    }

    private static void store(String upr, String u220, String vhod) {
        StorageManager storage = new StorageManager(app());
        // T2 and T1 are fixed at 21 and 45; callers vary only UPR, U220 and VHOD.
        storage.setT2_Value("21");
        storage.setT1_Value("45");
        storage.setUPR(upr);
        storage.setU220_Value(u220);
        storage.setVHOD_Value(vhod);
        // Saved before the activity reads it, which happens on create and on every setData call.
        storage.saveData();
    }

    @Test
    public void statusRowsComeFromStoredReadings() {
        saveNumber();
        store("NO", "OK", "NORMA");
        MainActivity activity = main();
        // Traced: T2 21 fills the first group, UPR "NO" becomes Выкл, and U220 "OK" and VHOD
        // "NORMA" both become ОК.
        assertArrayEquals(new String[]{"21", "Выкл", "ОК", "ОК"}, rows(activity));
        ExpandableListView list = activity.findViewById(R.id.exListView);
        // The first group's view shows both temperatures: 21 from T2 in the first text view and 45
        // from T1 in the second.
        android.view.View big = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("21", ((TextView) big.findViewById(R.id.group_value_tv_1)).getText().toString());
        assertEquals("45", ((TextView) big.findViewById(R.id.group_value_tv_2)).getText().toString());

        // Rewrites storage under the running activity. setData rereads it without a new create,
        // mapping UPR "1" to Вкл and both U220 "NO" and VHOD "AVARIA" to НЕ ОК.
        store("1", "NO", "AVARIA");
        assertEquals("Вкл", activity.setData().get(1).getValue());
        assertEquals("НЕ ОК", activity.setData().get(2).getValue());
        assertEquals("НЕ ОК", activity.setData().get(3).getValue());
    }

    @Test
    public void withoutNumberItToastsAndAsksForTheSmsPermissions() {
        // No saveNumber here, so the activity starts unregistered.
        MainActivity activity = main();
        assertEquals(activity.getString(R.string.main_activity_settings_send), ShadowToast.getTextOfLatestToast());
        // The three SMS permissions are requested together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Clicks refresh, checks the warning text of the confirm dialog and presses its positive
     * button; idle then runs whatever the click posted.
     */
    private static void refreshAndConfirm(MainActivity activity) {
        activity.findViewById(R.id.refresh_button2).performClick();
        // Taken from ShadowDialog and cast, because this is the support-library AlertDialog, not
        // android.app.AlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.main_activity_warning_send_mes),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void refreshConfirmedTextsAQuestionMarkToTheDevice() {
        saveNumber();
        grant(Manifest.permission.SEND_SMS);
        MainActivity activity = main();
        refreshAndConfirm(activity);
        // The refresh request is a single "?" sent to the saved number.
        assertEquals(NUMBER + ": ?", lastSms());
        assertEquals(activity.getString(R.string.main_activity_toast_mess_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithoutNumberOrSendPermissionSendsNothing() {
        grant(Manifest.permission.SEND_SMS);
        MainActivity activity = main();
        refreshAndConfirm(activity);
        // With the permission but no saved number, the click only toasts.
        assertEquals(activity.getString(R.string.main_activity_toast_put_SIM_number), ShadowToast.getTextOfLatestToast());

        // The permission is taken back and a number saved while the same activity stays open, so
        // the next click fails on the permission alone.
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        saveNumber();
        refreshAndConfirm(activity);
        assertNull(lastSms());
        // No SMS went out; instead the activity asked for permissions again, with request code
        // 111.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        MainActivity activity = main();
        // Each pair holds a menu item id and the activity that item must start.
        Object[][] items = {{R.id.action_item1, Start.class}, {R.id.action_item3, AboutCompanyActivity.class},
                {R.id.action_item4, InstructionActivity.class}, {R.id.action_item5, AdditionalNumbersActivity.class},
                {R.id.action_item2, MessageBox.class}};
        // Drops earlier starts so the next check sees only this click.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_item2);
        assertNull("the message log waits for READ_SMS", shadowOf(activity).getNextStartedActivity());
        // Granted here, so the message log item, checked last in the loop, now opens.
        grant(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        for (Object[] item : items) {
            shadowOf(activity).clickMenuItem((Integer) item[0]);
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateDialogFromTheSixteenthLaunchUntilAButtonIsPressed() {
        saveNumber();
        // Fifteen creates, for launches 1 to 15, show no rating dialog.
        for (int launch = 1; launch < 16; launch++) {
            Robolectric.buildActivity(MainActivity.class).create();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The sixteenth create shows it.
        Robolectric.buildActivity(MainActivity.class).create();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        // Pressing the negative button stops it: after reset clears the remembered dialog, the
        // seventeenth create shows none.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
