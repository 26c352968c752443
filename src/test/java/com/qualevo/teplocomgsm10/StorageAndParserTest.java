/*
 * Robolectric tests that GlobalSettings and StorageManager keep their values through saveData and
 * loadData, and that ResponseParser sends each part of a device reply to the right one. The
 * settings() and storage() helpers build a new instance and load it, so every check reads what was
 * saved, not a field of the same object. A reply starting with PROG: is treated as an echo and
 * goes to settings; plain readings go to storage with a time stamp.
 */
package com.qualevo.teplocomgsm10;

import static com.qualevo.teplocomgsm10.TestSupport.app;
import static com.qualevo.teplocomgsm10.TestSupport.settings;
import static com.qualevo.teplocomgsm10.TestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.StorageManager;
import com.qualevo.teplocomgsm10.Models.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageAndParserTest {

    private static void parse(String reply) {
        // The parser gets a StorageManager that has not been loaded, and the results are then read
        // back through newly loaded instances.
        new ResponseParser(new StorageManager(app()), reply, settings()).parseAndSave();
    }

    @Test
    public void settingsAndReadingsSurviveNewInstances() {
        GlobalSettings settings = settings();
        settings.strSIMCard_Number = "+79001234567";
        settings.strBalanceQuery = "100";
        settings.setREG = "2";
        settings.strSensor = "NZ";
        settings.saveData();
        StorageManager storage = storage();
        storage.setT1_Value("45");
        storage.setBalance("Баланс 10р");
        storage.saveData();

        GlobalSettings again = settings();
        assertEquals("+79001234567", again.strSIMCard_Number);
        assertEquals("100", again.strBalanceQuery);
        assertEquals("2", again.setREG);
        assertEquals("NZ", again.strSensor);
        // A setting that was never saved loads as an empty string.
        assertEquals("", again.strTMAX);
        assertEquals("45", storage().getT1_Value());
        assertEquals("Баланс 10р", storage().getBalance());
    }

    @Test
    public void anEchoGoesToSettingsAndAReadingToStorageWithItsTime() {
        // Under PROG:, TO and TK fill the settings fields strT1 and strT2 and leave the stored T1
        // reading empty.
        parse("PROG:TO=40;TK=15;TMAX=60;REG=2;U220=1;VHOD=NZ");
        GlobalSettings settings = settings();
        assertEquals("40", settings.strT1);
        assertEquals("15", settings.strT2);
        assertEquals("60", settings.strTMAX);
        assertEquals("2", settings.setREG);
        assertEquals("1", settings.strNetwork);
        assertEquals("NZ", settings.strSensor);
        assertEquals("", storage().getT1_Value());

        // REG without the PROG: prefix still goes to settings and leaves the other saved settings
        // as they were.
        parse("REG=1;");
        assertEquals("1", settings().setREG);
        assertEquals("40", settings().strT1);

        parse("PROG:SMSUPR=1;UPR=0;");
        assertEquals("1", settings().strSMSUPR);
        assertEquals("0", settings().strUPR);

        // Without PROG:, TO and TK become stored readings and settings keep the earlier echoed 40.
        parse("TO=21;TK=5");
        assertEquals("21", storage().getT1_Value());
        assertEquals("5", storage().getT2_Value());
        // The reading time must look like "yyyy-MM-dd HH:mm"; the actual value is the failure
        // message.
        assertTrue(storage().getT1_Time(), storage().getT1_Time().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("40", settings().strT1);
    }

    @Test
    public void extraNumbersAreStoredAndClearedByX() {
        parse("N2=+79110000001;N3=+79110000002;");
        assertEquals("+79110000001", settings().strFirstNumber);
        assertEquals("+79110000002", settings().strSecondNumber);
        // X clears only the number it is given, N2, and N3 stays.
        parse("N2=X;");
        assertEquals("", settings().strFirstNumber);
        assertEquals("+79110000002", settings().strSecondNumber);
    }

    @Test
    public void storageMapsMainsAndLeakValuesForDisplay() {
        // The setters take the device's raw tokens and the getters return display labels; an empty
        // value shows the undefined label.
        StorageManager storage = new StorageManager(app());
        String[][] mains = {{"OK", "НОРМА"}, {"NO", "НЕТ СЕТИ"}, {"", "Неопределено"}};
        for (String[] value : mains) {
            storage.setU220_Value(value[0]);
            assertEquals(value[1], storage.getU220_Value());
        }
        String[][] leak = {{"AVARIA", "ТРЕВОГА!"}, {"NORMA", "НОРМА"}, {"", "Неопределено"}};
        for (String[] value : leak) {
            storage.setVHOD_Value(value[0]);
            assertEquals(value[1], storage.getVHOD_Value());
        }
    }
}
