/*
 * Robolectric tests of incoming SMS: a message is delivered as an SMS_RECEIVED broadcast carrying
 * a PDU, and the tests check the stored readings, the main list, the posted notifications and the
 * toasts. Before each test the device number is saved, MainActivity is set up, and
 * ServiceCommunicator is started with the intent the activity asked for. Only messages from the
 * saved number have an effect, and an alert notification is posted only for a message that is just
 * the alert token.
 */
package com.qualevo.teplocomgsm10;

import static com.qualevo.teplocomgsm10.TestSupport.NUMBER;
import static com.qualevo.teplocomgsm10.TestSupport.app;
import static com.qualevo.teplocomgsm10.TestSupport.deliver;
import static com.qualevo.teplocomgsm10.TestSupport.saveNumber;
import static com.qualevo.teplocomgsm10.TestSupport.settings;
import static com.qualevo.teplocomgsm10.TestSupport.storage;
import static com.qualevo.teplocomgsm10.TestSupport.startService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.qualevo.teplocomgsm10.Activities.MainActivity;
import com.qualevo.teplocomgsm10.Activities.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiveTest {
    private MainActivity main;

    @Before
    public void showMainWithTheService() {
        saveNumber();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service intent is taken from the activity's started services, so this must follow
        // the activity's setup.
        startService(main);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aDeviceReplyUpdatesStorageAndTheShownList() {
        // Before any reply, the list shows an empty temperature and the default labels.
        assertArrayEquals(new String[]{"", "Вкл", "НЕ ОК", "НЕ ОК"}, MainScreenTest.rows(main));
        // A status reply stores TO as T1 and TK as T2; the list then shows TK (21) and the mapped
        // boiler, mains and sensor labels.
        deliver(NUMBER, "TO=45;TK=21;U220=OK;VHOD=NORMA;UPR=NO;");
        StorageManager storage = storage();
        assertEquals("45", storage.getT1_Value());
        assertEquals("21", storage.getT2_Value());
        assertArrayEquals(new String[]{"21", "Выкл", "ОК", "ОК"}, MainScreenTest.rows(main));
    }

    @Test
    public void anSmsFromAnotherNumberChangesNothing() {
        // Neither an alert nor a PROG echo from an unknown number reaches storage, settings or
        // notifications.
        deliver("+79990000000", ":VHOD=AVARIA;");
        deliver("+79990000000", "PROG:REG=1;TK=25;");
        assertEquals("Неопределено", storage().getVHOD_Value());
        assertEquals("", settings().setREG);
        assertEquals(0, notifications().size());
    }

    @Test
    public void alertsPostTheirNotifications() {
        // Each entry holds the message, the expected notification text and the notification id;
        // ids 101 and 102 are shared, so each row reads the latest notification posted under its
        // id.
        String[][] alerts = {{":VHOD=AVARIA;", "ПРОТЕЧКА! АВАРИЯ!", "101"},
                {"VHOD=NORMA;", "Датчик протечки! Норма!", "101"},
                {"U220=NO;", "СЕТЬ 220В! ОТСУТСТВУЕТ!", "102"},
                {"U220=OK;", "Сеть 220В! Норма!", "102"},
                {"AKB=0 INFORMATOR OTKL;", "Внимание отключение АКБ!", "101"},
                {":UPR=OK;", "Котёл Включен! Норма!", "102"},
                {":UPR=NO;", "Котёл Отключен! Норма!", "102"}};
        for (String[] alert : alerts) {
            deliver(NUMBER, alert[0]);
            Notification posted = notifications().getNotification(Integer.parseInt(alert[2]));
            // The message itself is the assertion label, so a failure names the alert that failed.
            assertEquals(alert[0], alert[1], posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // The last alert, :UPR=NO, also shows a boiler toast.
        assertEquals("Котёл - Откл.", ShadowToast.getTextOfLatestToast());

        // The balance text is stored unchanged, and the toast puts a prefix before it; the
        // all-capitals form is stored too.
        deliver(NUMBER, "Баланс 152.40 р.");
        assertEquals("Баланс 152.40 р.", storage().getBalance());
        assertEquals("Баланс:Баланс 152.40 р.", ShadowToast.getTextOfLatestToast());
        deliver(NUMBER, "БАЛАНС 99.10 р.");
        assertEquals("БАЛАНС 99.10 р.", storage().getBalance());

        // A PROG echo of U220 shows an on or off toast for the mains notice.
        deliver(NUMBER, "PROG:U220=1;");
        assertEquals("Оповещение Сети 220V - Вкл.", ShadowToast.getTextOfLatestToast());
        deliver(NUMBER, "PROG:U220=0;");
        assertEquals("Оповещение Сети 220V - Откл.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongMessageWithAnAlertTokenPostsNoAlert() {
        // Each of these messages holds an alert token among other values, so no notification is
        // posted, yet VHOD=AVARIA in the last one still sets the stored leak state to the alarm
        // label.
        deliver(NUMBER, ":VHOD=AVARIA;TO=21;TK=5;");
        deliver(NUMBER, "TO=21;TK=5;U220=NO;VHOD=NORMA;");
        deliver(NUMBER, "TO=21;TK=5;U220=1;VHOD=AVARIA;:UPR=OK;");
        assertEquals(0, notifications().size());
        assertEquals("ТРЕВОГА!", storage().getVHOD_Value());
    }
}
