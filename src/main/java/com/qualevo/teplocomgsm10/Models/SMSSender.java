/*
 * Builds controller commands of the form PROG:KEY=value; and sends each one as a single SMS to the
 * SIM number stored in GlobalSettings. The public senders differ only in the key, and each goes
 * through send, which loads the settings again on every call, so a changed number takes effect
 * right away. No sent or delivery intents are passed, so callers get no report of success.
 */
package com.qualevo.teplocomgsm10.Models;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;

public class SMSSender {
    /**
     * Private, so the class is used only through its static methods.
     */
    private SMSSender() {
    }

    public static void sendTO(String value, Context context) {
        // For example sendTO("21", ctx) sends "PROG:TO=21;", the same ';'-ended KEY=value form
        // that findPattern reads.
        send("PROG:" + "TO=" + value + ";", context);
    }

    public static void sendTK(String value, Context context) {
        send("PROG:" + "TK=" + value + ";", context);
    }

    public static void sendTMAX(String value, Context context) {
        send("PROG:" + "TMAX=" + value + ";", context);
    }

    public static void sendTMIN(String value, Context context) {
        send("PROG:" + "TMIN=" + value + ";", context);
    }

    public static void sendTU(String value, Context context) {
        send("PROG:" + "TU=" + value + ";", context);
    }

    public static void sendUPR(String value, Context context) {
        send("PROG:" + "UPR=" + value + ";", context);
    }

    public static void sendU220(String value, Context context) {
        send("PROG:" + "U220=" + value + ";", context);
    }

    public static void sendVHOD(String value, Context context) {
        send("PROG:" + "VHOD=" + value + ";", context);
    }

    public static void sendREG(String value, Context context) {
        send("PROG:" + "REG=" + value + ";", context);
    }

    public static void sendN2(String value, Context context) {
        send("PROG:" + "N2=" + value + ";", context);
    }

    public static void sendN3(String value, Context context) {
        send("PROG:" + "N3=" + value + ";", context);
    }

    private static void send(String msg, Context context) {
        GlobalSettings gs = new GlobalSettings(context);
        gs.loadData();
        String sNumber = gs.strSIMCard_Number;

        SmsManager.getDefault().sendTextMessage(sNumber, null, msg, null, null);
        Log.e("LOG_TAG", "Отправили - " + msg + " | на номер: " + sNumber);
    }
}
