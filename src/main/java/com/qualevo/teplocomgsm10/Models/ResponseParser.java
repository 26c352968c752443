/*
 * Parses text replies from the controller, which carry KEY=value pairs ended by ';', and stores
 * the values through StorageManager and GlobalSettings. parseAndSave is the entry point: replies
 * beginning with PROG: or REG go to updateCurrentSettings as controller settings, and all other
 * replies are read as sensor readings, extension numbers and balance text. Both paths load stored
 * data first, overwrite only the keys present in the reply and save at the end, so keys missing
 * from a reply keep their old values. findPattern performs every key lookup.
 */
package com.qualevo.teplocomgsm10.Models;

import android.util.Log;
import android.widget.Toast;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.StorageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResponseParser {
    protected StorageManager sm;
    protected GlobalSettings gs;
    protected String resp;
    /**
     * Captured once in the constructor, so every timestamp written by one parse shows the same
     * moment.
     */
    protected long time;

    public ResponseParser(StorageManager sMgr, String response, GlobalSettings setting) {
        sm = sMgr;
        gs = setting;
        resp = response;
        time = System.currentTimeMillis();
    }

    /**
     * Minute resolution: seconds are dropped from the stored times.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public void updateCurrentSettings() {
        sm.loadData();
        gs.loadData();
        String localResp = resp.replace("PROG:", "");

        // The controller's TO value goes to strT1 and TK to strT2.
        String str = findPattern("TO=", localResp);
        if (str != null) {
            gs.strT1 = str;
        }

        str = findPattern("TMAX=", localResp);
        if (str != null) {
            gs.strTMAX = str;
        }

        str = findPattern("TMIN=", localResp);
        if (str != null) {
            gs.strTMIN = str;
        }

        str = findPattern("TU=", localResp);
        if (str != null) {
            gs.strTU = str;
        }

        str = findPattern("TK=", localResp);
        if (str != null) {
            gs.strT2 = str;
        }

        // SMSUPR= is taken out first, so that UPR= is not found inside it.
        str = findPattern("UPR=", localResp.replace("SMSUPR=", ""));
        if (str != null) {
            gs.strUPR = str;
            sm.setUPR(str);
        }

        str = findPattern("REG=", localResp);
        if (str != null) {
            gs.setREG = str;
        }

        str = findPattern("SMSUPR=", localResp);
        if (str != null) {
            gs.strSMSUPR = str;
        }

        str = findPattern("U220=", localResp);
        if (str != null) {
            gs.strNetwork = str;
        }

        str = findPattern("VHOD=", localResp);
        if (str != null) {
            gs.strSensor = str;
        }

        // чтение с контроллера номера 1 добавочного
        str = findPattern("N2=", localResp);
        // Here N2 and N3 are stored as received, including "X"; only parseAndSave turns "X" into
        // an empty string.
        Log.v("ALARM", "str - " + str);
        if (str != null) {
            gs.strFirstNumber = str;
        }

        // чтение с контроллера номера 2 добавочного
        str = findPattern("N3=", localResp);
        Log.v("ALARM", "str - " + str);
        if (str != null) {
            gs.strSecondNumber = str;
        }

        // Both stores are saved even when no key matched, so the reloaded data is written back
        // unchanged.
        gs.saveData();
        sm.saveData();

    }

    public void parseAndSave() {
        sm.loadData();
//ответ, начинающийся с PROG: или REG, обрабатывается как текущие настройки
        if ((resp.startsWith("PROG:")) | (resp.startsWith("REG"))) {
            updateCurrentSettings();
        } else {


            // Each reading stores its value and its time together; for example "TO=21;TK=45;" sets
            // T1 to "21" and T2 to "45" with the same time, leaving U220 and VHOD untouched.
            String str = findPattern("TO=", resp);
            if (str != null) {
                sm.setT1_Value(str);
                sm.setT1_Time(sdf.format(new Date(time)));
            }

            str = findPattern("TK=", resp);
            if (str != null) {
                sm.setT2_Value(str);
                sm.setT2_Time(sdf.format(new Date(time)));
            }

            str = findPattern("U220=", resp);
            if (str != null) {
                sm.setU220_Value(str);
                sm.setU220_Time(sdf.format(new Date(time)));

                if (str.equals("1"))
                    sm.setACB("1");
            }

            str = findPattern("VHOD=", resp);
            if (str != null) {
                sm.setVHOD_Value(str);
                sm.setVHOD_Time(sdf.format(new Date(time)));
            }

            Log.d("Parser", "Response = " + resp);

            // Needs a ':' directly before UPR, and sets both ACB and UPR; the plain lookup below
            // still runs and sets UPR again.
            str = findPattern(":UPR=", resp);
            if (str != null) {
                sm.setACB(str);
                sm.setUPR(str);
                Log.d("Parser", "Pattern \":UPR=\" founded, str = " + str);
            }

            // For example "SMSUPR=1;UPR=0;" becomes "1;UPR=0;", so UPR gets "0" and not the SMSUPR
            // value.
            str = findPattern("UPR=", resp.replace("SMSUPR=", ""));
            if (str != null) {
                sm.setUPR(str);
                Log.d("Parser", "Pattern \"UPR=\" founded, str = " + str);
            }

            // чтение с контроллера номера 1 добавочного
            str = findPattern("N2=", resp);
            if (str != null) {
                // "X" from the controller means the slot is empty and is stored as an empty
                // string; each branch saves GlobalSettings right away, apart from the
                // StorageManager save at the end.
                if (str.equals("X")) {
                    Toast.makeText(sm.m_context, "Первый добавочный телефон отсутствует.", Toast.LENGTH_SHORT).show();
                    gs.strFirstNumber = "";
                    gs.saveData();
                } else {

                    Toast.makeText(sm.m_context, "Первый добавочный телефон:" + str + " добавлен.", Toast.LENGTH_SHORT).show();
                    gs.strFirstNumber = str;
                    gs.saveData();
                }
            }

            // чтение с контроллера номера 2 добавочного
            str = findPattern("N3=", resp);
            if (str != null) {
                if (str.equals("X")) {
                    Toast.makeText(sm.m_context, "Второй добавочный телефон отсутствует.", Toast.LENGTH_SHORT).show();
                    gs.strSecondNumber = "";
                    gs.saveData();
                }
                else {

                    Toast.makeText(sm.m_context, "Второй добавочный телефон:" + str +" добавлен.", Toast.LENGTH_SHORT).show();
                    gs.strSecondNumber = str;
                    gs.saveData();
                }
            }

            // Balance replies come in several spellings; any of them stores the whole reply text as
            // the balance, once, and only when a SIM number is set.
            if ((findPattern("Баланс", resp) != null || findPattern("balans", resp) != null
                    || findPattern("баланс", resp) != null || findPattern("Остаток", resp) != null
                    || findPattern("Balans", resp) != null || findPattern("остаток", resp) != null)
                    && !gs.strSIMCard_Number.equals("")) {

                // findPattern serves only as a contains check above: a keyword at the very end of
                // the reply yields "" rather than null, which still counts as found.
                sm.setBalance(resp);

                Toast.makeText(sm.m_context, "Баланс:" + resp, Toast.LENGTH_LONG).show();
            }

            sm.saveData();
        }

    }

    /**
     * Returns the text after the first occurrence of pattern, up to the next ';' or the end of
     * source, or null if either argument is null or the pattern is absent. For "TO=21;TK=45;" and
     * "TK=", the index is 6 + 3 = 9, it reads '4' and '5' and stops at the ';' at 11, giving "45".
     * A key with nothing after it gives "", not null, so callers store an empty value.
     */
    protected String findPattern(String pattern, String source) {
        if ((source == null) || (pattern == null))
            return null;

        int index = source.indexOf(pattern);

        if (index < 0)
            return null;


        index += pattern.length();

        String result = "";

        while (index < source.length()) {
            char c = source.charAt(index);
            if (c == ';')
                break;

            result += c;
            ++index;
        }

        return result;
    }
}
