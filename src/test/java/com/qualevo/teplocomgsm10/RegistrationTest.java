/*
 * Checks the first-run path. SplashScreen routes to Start or MainActivity depending on whether a
 * number is saved. Start saves the entered number and balance code, clears both extra numbers and
 * dials the device, then opens MainActivity only once that call goes off-hook and back to idle.
 * Without CALL_PHONE it asks first and completes on the grant, and an incomplete field only
 * toasts.
 */
package com.qualevo.teplocomgsm10;

import static com.qualevo.teplocomgsm10.TestSupport.NUMBER;
import static com.qualevo.teplocomgsm10.TestSupport.app;
import static com.qualevo.teplocomgsm10.TestSupport.grant;
import static com.qualevo.teplocomgsm10.TestSupport.saveNumber;
import static com.qualevo.teplocomgsm10.TestSupport.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.MainActivity;
import com.qualevo.teplocomgsm10.Activities.SplashScreen;
import com.qualevo.teplocomgsm10.Activities.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Builds the splash, advances three seconds so its delayed start runs, and returns the intent
     * it started; the splash must be finishing by then.
     */
    private static Intent routeFromSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashRoutesToStartWithoutNumberAndToMainWithOne() {
        // Nothing is saved yet, so the route is Start; the same check after saveNumber gives
        // MainActivity.
        assertEquals(Start.class.getName(), routeFromSplash().getComponent().getClassName());
        saveNumber();
        assertEquals(MainActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    /**
     * Types raw digits into both masked fields and presses accept.
     */
    private static Start enter(String number, String code) {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ((MaskedEditText) start.findViewById(R.id.phone_input)).setText(number);
        ((MaskedEditText) start.findViewById(R.id.code_input)).setText(code);
        start.findViewById(R.id.accept_register_btn).performClick();
        return start;
    }

    private static void assertSavedAndDialed(Start start) {
        GlobalSettings saved = settings();
        assertEquals(NUMBER, saved.strSIMCard_Number);
        assertEquals("123", saved.strBalanceQuery);
        // The extra numbers are cleared on registration, whatever was saved before.
        assertEquals("", saved.strFirstNumber);
        assertEquals("", saved.strSecondNumber);
        Intent call = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The device's SIM number itself is dialed.
        assertEquals("tel:" + NUMBER, call.getDataString());
    }

    @Test
    public void registrationSavesDialsAndOpensMainAfterTheCall() {
        // Two extra numbers are saved first, so the empty values checked later show that
        // registration cleared them.
        GlobalSettings old = settings();
        old.strFirstNumber = "+79110000001";
        old.strSecondNumber = "+79110000002";
        old.saveData();
        grant(Manifest.permission.CALL_PHONE);

        // The ten digits typed become NUMBER, both in the settings and in the tel: URI.
        Start start = enter("9001234567", "123");
        assertSavedAndDialed(start);

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook alone starts nothing; the return to idle after it starts MainActivity and
        // finishes Start.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A fresh Start fills both fields back in from the saved settings.
        Start again = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals("9001234567", ((MaskedEditText) again.findViewById(R.id.phone_input)).getRawText());
        assertEquals("123", ((MaskedEditText) again.findViewById(R.id.code_input)).getRawText());
    }

    @Test
    public void withoutCallPermissionItAsksAndTheGrantSavesAndDials() {
        Start start = enter("9001234567", "123");
        // Nothing is saved until the permission arrives.
        assertEquals("", settings().strSIMCard_Number);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(start).getLastRequestedPermission().requestedPermissions);

        // Delivers the grant as the system would, with request code 1; saving and dialing then
        // happen.
        start.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertSavedAndDialed(start);
    }

    @Test
    public void anIncompleteFieldOnlyToasts() {
        grant(Manifest.permission.CALL_PHONE);
        // One case has a nine-digit number with a full code, the other a full number with a
        // two-digit code.
        for (String[] fields : new String[][]{{"900123456", "123"}, {"9001234567", "12"}}) {
            Start start = enter(fields[0], fields[1]);
            assertEquals("Введите номер Sim карты Теплокома и строку баланса", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(start).getNextStartedActivity());
            // Neither case saves a number or starts a call.
            assertEquals("", settings().strSIMCard_Number);
        }
    }
}
