/*
 * Checks three screens in a registered app. MessageBox lists the device's SMS from a content
 * provider and filters them by box. The about and instruction screens show their strings.
 * AdditionalNumbersActivity texts complete numbers and refuses incomplete ones or a missing
 * SEND_SMS permission. The @Before saves the number and clears the last sent SMS, so NUMBER is the
 * device in every test and lastSms sees only that test's message.
 */
package com.qualevo.teplocomgsm10;

import static com.qualevo.teplocomgsm10.TestSupport.NUMBER;
import static com.qualevo.teplocomgsm10.TestSupport.app;
import static com.qualevo.teplocomgsm10.TestSupport.grant;
import static com.qualevo.teplocomgsm10.TestSupport.lastSms;
import static com.qualevo.teplocomgsm10.TestSupport.saveNumber;
import static com.qualevo.teplocomgsm10.TestSupport.settings;
import static com.qualevo.teplocomgsm10.TestSupport.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.qualevo.teplocomgsm10.Activities.AboutCompanyActivity;
import com.qualevo.teplocomgsm10.Activities.AdditionalNumbersActivity;
import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.InstructionActivity;
import com.qualevo.teplocomgsm10.Activities.MessageBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smsstore.SmsStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void registered() {
        saveNumber();
        sms().clearLastSentTextMessageParams();
    }

    private static void store(String folder, String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", 1765000000000L);
        app().getContentResolver().insert(Uri.parse("content://sms/" + folder), values);
    }

    /**
     * Every row must show NUMBER as its address; the bodies come back joined with '|', e.g.
     * "TO=21;|?|".
     */
    private static String bodies(MessageBox box) {
        ListView list = box.findViewById(R.id.lvMsg);
        ListAdapter adapter = list.getAdapter();
        StringBuilder bodies = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes each row freshly inflated.
            View row = adapter.getView(i, null, list);
            assertEquals(NUMBER, ((TextView) row.findViewById(R.id.row_address_tv)).getText().toString());
            bodies.append(((TextView) row.findViewById(R.id.row_body_tv)).getText()).append('|');
        }
        return bodies.toString();
    }

    @Test
    public void messageLogListsTheDeviceMessagesAllInboxAndSent() {
        Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
        store("inbox", NUMBER, "TO=21;");
        store("sent", NUMBER, "?");
        // Comes from another number, so it must appear in none of the lists.
        store("inbox", "+79990000000", "привет");
        MessageBox box = Robolectric.buildActivity(MessageBox.class).setup().get();
        // The default view shows the device's inbox and sent messages together.
        assertEquals("TO=21;|?|", bodies(box));
        box.findViewById(R.id.btnInbox).performClick();
        assertEquals("TO=21;|", bodies(box));
        box.findViewById(R.id.btnSentBox).performClick();
        assertEquals("?|", bodies(box));
        // btnDraft brings back the combined list.
        box.findViewById(R.id.btnDraft).performClick();
        assertEquals("TO=21;|?|", bodies(box));
    }

    private static String allText(View view) {
        // A Button is a TextView too, so button labels count as text; each text ends with a
        // newline.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // Groups are walked depth-first in child order, and views that are neither add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void aboutAndInstructionShowTheirText() {
        AboutCompanyActivity about = Robolectric.buildActivity(AboutCompanyActivity.class).setup().get();
        String shown = allText(about.getWindow().getDecorView());
        // The collected text is the failure message, so a miss prints what was on screen.
        assertTrue(shown, shown.contains("О программе") && shown.contains(about.getString(R.string.about_text)));
        InstructionActivity instruction = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        shown = allText(instruction.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Инструкция") && shown.contains(instruction.getString(R.string.instruction_text)));
    }

    private static void send(AdditionalNumbersActivity screen, String first, String second) {
        ((MaskedEditText) screen.findViewById(R.id.first_number_input)).setText(first);
        ((MaskedEditText) screen.findViewById(R.id.second_number_input)).setText(second);
        screen.findViewById(R.id.send_numbers_btn).performClick();
    }

    @Test
    public void additionalNumbersAreSentToTheDevice() {
        GlobalSettings saved = settings();
        // Saved as "+79110000001" and shown as 9110000001, with the +7 stripped.
        saved.strFirstNumber = "+79110000001";
        saved.saveData();
        grant(Manifest.permission.SEND_SMS);
        AdditionalNumbersActivity screen = Robolectric.buildActivity(AdditionalNumbersActivity.class).setup().get();
        assertEquals("9110000001", ((MaskedEditText) screen.findViewById(R.id.first_number_input)).getRawText());

        send(screen, "9110000001", "9110000002");
        // Both fields were sent, but lastSms holds only the latest, N3, which goes out after N2.
        assertEquals(NUMBER + ": PROG:N3=+79110000002;", lastSms());
        send(screen, "9110000001", "");
        // With the second field empty, only N2 is sent.
        assertEquals(NUMBER + ": PROG:N2=+79110000001;", lastSms());
        assertEquals(screen.getString(R.string.main_activity_settings_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void additionalNumbersIncompleteOrWithoutPermissionSendNothing() {
        AdditionalNumbersActivity screen = Robolectric.buildActivity(AdditionalNumbersActivity.class).setup().get();
        // Before SEND_SMS is granted, even valid input only gets the permission toast.
        send(screen, "9110000001", "");
        assertEquals(screen.getString(R.string.main_activity_toast_give_SMS_perm), ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.SEND_SMS);
        // The cases are both fields empty, and a complete first field with a partial second.
        for (String[] fields : new String[][]{{"", ""}, {"9110000001", "91100"}}) {
            // Cleared so each assertion sees the toast from this click.
            ShadowToast.reset();
            send(screen, fields[0], fields[1]);
            assertEquals(screen.getString(R.string.additional_numbers_toast_enter_full), ShadowToast.getTextOfLatestToast());
        }
        // None of these clicks sent anything.
        assertNull(lastSms());
    }
}
