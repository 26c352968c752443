/*
 * Counts app launches in a private "rate_app" preferences file and, once enough launches have
 * passed since the first recorded launch, shows a dialog asking the user to rate the app in the
 * store. app_launched bumps the counters through one editor, passes that same editor to
 * showRateDialog, and commits it afterward. Either dialog button later sets the dontshowagain flag
 * through that editor, which stops all further counting and prompting.
 */
package com.qualevo.teplocomgsm10.Models;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.Toast;

public class AppRater {
    private final static String APP_TITLE = "Teplocom GSM";
    private final static String APP_PACKAGE_NAME = "com.qualevo.teplocomgsm10";

    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * The launch number at which the prompt first appears: the first launch counts as 1, so the
     * 16th launch shows it. Every later launch shows it again until a button sets dontshowagain,
     * because the count only grows past the threshold.
     */
    private final static int LAUNCH_UNTIL_PROMPT = 16;

    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

        // Once either button has stored dontshowagain, this returns before touching any counter,
        // so the counts stop changing.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();


        // A missing key reads as 0, so the very first launch stores 1.
        long launch_count = prefs.getLong("launch_count", 0)+1;
        editor.putLong("launch_count", launch_count);

        long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // A value of 0 means no first launch has been recorded yet; the timestamp is written once
        // and never overwritten.
        if (date_firstLaunch == 0){
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }


        if (launch_count >= LAUNCH_UNTIL_PROMPT){
            // With DAYS_UNTIL_PROMPT at 0 the added delay is 0 ms and only the launch count
            // decides.
            if(System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS)){
                // The dialog is shown before the commit below, and the clicks happen later, so a
                // button click commits the new count again along with the flag.
                showRateDialog(mContext, editor);
            }
        }

        // commit writes synchronously; the launch count and first-launch date are saved here
        // whether or not the dialog appeared.
        editor.commit();
    }

    /**
     * setCancelable(false) means only the two buttons can close the dialog, and both of them store
     * dontshowagain.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Спасибо за использование нашего бесплатного приложения! Teplocom GSM, будем признательны за позитивную оценку и комментарии.")
                .setTitle("Rate "+APP_TITLE)
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("Оставить отзыв", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market scheme opens the store page for this package; if no app
                            // handles it, startActivity throws ActivityNotFoundException and a
                            // toast is shown instead, with the flag already committed above.
                            intent.setData(Uri.parse("market://details?id="+APP_PACKAGE_NAME));
                            mContext.startActivity(intent);

                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "You have pressed Rate Now button", Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    }
                })

                .setNegativeButton("Нет, не могу!", new DialogInterface.OnClickListener() {
                    // Declining also sets the flag, so the user is not asked again.
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                        Toast.makeText(mContext, "You have pressed No, Thanks button", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
