package com.qualevo.teplocomgsm10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.StorageManager;
import com.qualevo.teplocomgsm10.Service.ServiceCommunicator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Shared steps of the tests: the saved device number, device SMS and what the app sent. */
final class TestSupport {
    static final String NUMBER = "+79001234567";

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every call builds and loads a new instance, so it sees only what was last saved.
     */
    static GlobalSettings settings() {
        GlobalSettings settings = new GlobalSettings(app());
        settings.loadData();
        return settings;
    }

    static StorageManager storage() {
        StorageManager storage = new StorageManager(app());
        storage.loadData();
        return storage;
    }

    static void saveNumber() {
        GlobalSettings settings = settings();
        settings.strSIMCard_Number = NUMBER;
        settings.saveData();
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Runs what is queued on the main looper, such as broadcast receivers and posted work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts ServiceCommunicator with the intent the activity asked to start it with. */
    static void startService(Activity activity) {
        // This takes the intent off the started-service queue, so a second call gives the next one
        // or null.
        Intent intent = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(ServiceCommunicator.class, intent).create().startCommand(0, 1);
    }

    /** Delivers one SMS as the phone does: an SMS_RECEIVED broadcast with its PDU. */
    static void deliver(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Only the "pdus" extra is set. The phone would also add the PDU format.
        intent.putExtra("pdus", new Object[]{pdu(from, text)});
        app().sendBroadcast(intent);
        idle();
    }

    /** An SMS-DELIVER PDU with an international sender address and a UCS-2 body. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drops the leading "+", so from must be an international number.
        String digits = from.substring(1);
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not octets.
        out.write(digits.length());
        out.write(0x91);
        // Digits go as swapped semi-octets with an F pad: "79001234567" becomes 97 00 21 43 65 F7.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding 0x08 for UCS-2.
        out.write(0x00);
        out.write(0x08);
        // The seven-octet service-centre timestamp.
        out.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The body length is written as a single octet, so a text must fit the 140 octets of one
        // UCS-2 SMS (70 UTF-16 units).
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The last SMS the app sent, as "number: text", or null. */
    static String lastSms() {
        ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
        return params == null ? null : params.getDestinationAddress() + ": " + params.getText();
    }
}
