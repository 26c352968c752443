/*
 * Application subclass that keeps process-wide state in memory: the controller phone number and
 * the balance text, plus the system vibrator, which is fetched once in onCreate. The two strings
 * start null, are never persisted here and are lost when the process ends.
 */
package com.qualevo.teplocomgsm10.Models;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Vibrator;

public class MySinglton extends Application {

    private String MyNumberPhoneGSM;
    private String MyBalans;
    private Vibrator Vibro;

    @SuppressLint("MissingSuperCall")
    public void onCreate() {
// получаем объект vibrator
        Vibro = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }



    public String getNumberPhoneGSM() {
        return MyNumberPhoneGSM;
    }

    public void setNumberPhoneGSM(String value) {
        this.MyNumberPhoneGSM = value;
    }


    public String getBalans() {
        return MyBalans;
    }

    public void setBalans(String value) {
        this.MyBalans = value;
    }

    public Vibrator getVibrator() {
        return Vibro;
    }


}
