/*
 * Collects a SIM number and a three-character code, stores them through GlobalSettings and calls
 * that number. inits wires the button and the keyboard Done action to callInformator, then fills
 * both inputs from saved settings. callInformator checks the raw lengths and registers
 * EndCallListener. It then either saves and dials at once, or asks for CALL_PHONE, in which case
 * onRequestPermissionsResult saves and dials using the fields callInformator left. When the call
 * goes off-hook and returns to idle, the listener opens MainActivity and closes this screen.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.qualevo.teplocomgsm10.R;

public class Start extends Activity {

    String TAG="Start";
    Button accept_btn;
    MaskedEditText phone_input, code_input;
    private final int REQUEST_PERMISSION = 1;
    public String strNumberGSM, balanceCode;
    /**
     * Only an idle report that follows an off-hook report moves on to MainActivity, so the idle
     * state seen before dialing is ignored.
     */
    boolean wasCalled=false;
    /**
     * Built by callInformator and reused by onRequestPermissionsResult, so a later grant dials the
     * number entered before the request.
     */
    Intent dialIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.CustomSplashTheme);
        setContentView(R.layout.activity_start);
        inits();
    }

    private void inits() {
        phone_input = findViewById(R.id.phone_input);
        code_input = findViewById(R.id.code_input);
        accept_btn = findViewById(R.id.accept_register_btn);
        accept_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "number_et - " + phone_input.getRawText());
                Log.e(TAG, "balanse_et - " + code_input.getRawText());
                callInformator();
            }
        });
        loadData();

        phone_input.setOnEditorActionListener((v,actionId,event)->{
            if(actionId==EditorInfo.IME_ACTION_DONE){
                code_input.findFocus();
                return true;
            }
            return false;
        });

        // Done on the code field runs the same check and call as the accept button.
        code_input.setOnEditorActionListener((v,actionId,event)->{
            if(actionId==EditorInfo.IME_ACTION_DONE){
                code_input.findFocus();
                callInformator();
                return true;
            }
            return false;
        });


    }

    public void startActiv() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    protected void onDestroy() {
        super.onDestroy();
    }


    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Cuts the saved values back to what the masked inputs hold. For example, a stored number
     * +79161234567 becomes 9161234567 through substring(2,12), which drops the +7 that
     * callInformator adds. A stored code keeps its first three characters. Values of length 0 or 1
     * are skipped; longer values must reach 12 and 3 characters.
     */
    protected void loadData(){
        GlobalSettings global=new GlobalSettings(this);
        global.loadData();
        String number_str = global.strSIMCard_Number;
        String balance_str = global.strBalanceQuery;
        Log.e("LOG_TAG", "number - " + number_str);
        Log.e("LOG_TAG", "balance - " + balance_str);
        if (number_str.length()>1){
            number_str = number_str.substring(2,12);
            phone_input.setText(number_str);
        }
        if (balance_str.length()>1){
            balance_str = balance_str.substring(0,3);
            code_input.setText(balance_str);
        }
    }

    private void callInformator(){
        GlobalSettings global=new GlobalSettings(this);
        global.loadData();
        // Raw text excludes the mask characters, so exactly 10 digits and 3 code characters are
        // required. Otherwise a toast is shown and nothing is saved or dialled.
        if (phone_input.getRawText().length()==10 && code_input.getRawText().length()==3){
            strNumberGSM ="+7"+ phone_input.getRawText();
            balanceCode = code_input.getRawText();
            // The listener is registered before dialing, so it sees the off-hook state of the
            // coming call.
            EndCallListener callListener = new EndCallListener();
            TelephonyManager manager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            manager.listen(callListener,PhoneStateListener.LISTEN_CALL_STATE);
            String uri = "tel:" + strNumberGSM;
            dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

            int permissionCheck2 = ContextCompat.checkSelfPermission(Start.this, Manifest.permission.CALL_PHONE);
            // Without the permission nothing is saved yet; saving and dialing happen in
            // onRequestPermissionsResult after the user answers.
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED){
                showPermission();
            } else {
                // Settings are reloaded so that untouched fields keep their stored values. Saving
                // a new SIM number always empties the first and second numbers.
                global.loadData();
                global.strSIMCard_Number = strNumberGSM;
                global.strBalanceQuery = balanceCode;
                global.strFirstNumber="";
                global.strSecondNumber="";
                global.saveData();
                startActivity(dialIntent);
            }
        } else {
            Toast.makeText(this, "Введите номер Sim карты Теплокома и строку баланса", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the digits out of a masked string shaped like +7 (916) 123-45-67. Indices 4-6, 9-11,
     * 13-14 and 16-17 give 916, 123, 45 and 67, which returns +79161234567. The input needs at
     * least 18 characters.
     */
    String getCorrectNumber(String number){
        String block1 = number.substring(4,7);
        String block2 = number.substring(9,12);
        String block3 = number.substring(13,15);
        String block4 = number.substring(16,18);
        return "+7" + block1 + block2 + block3 + block4;
    }

    /**
     * Returns characters 1 to 3, so x123y yields 123.
     */
    String getBalanceCode(String balanceCode){
        return balanceCode.substring(1,4);
    }

    /**
     * Cuts the same blocks as getCorrectNumber and returns false when any space remains among the
     * digits.
     */
    boolean checkNumber(String number){
        String block1 = number.substring(4,7);
        String block2 = number.substring(9,12);
        String block3 = number.substring(13,15);
        String block4 = number.substring(16,18);
        String number_res = "+7" + block1 + block2 + block3 + block4;
        if (number_res.contains(" "))  {
            Log.e(TAG, "содержит пропуcки");
            return false;
        }
        else  {
            Log.e(TAG, "не содержит пропуcки");
            return true;
        }
    }

    boolean checkBalance(String balance){
        String balanceCode = balance.substring(1,4);
        if (balanceCode.contains(" "))  {
            Log.e(TAG, "содержит пропуcки");
            return false;
        }
        else  {
            Log.e(TAG, "не содержит пропуски");
            return true;
        }
    }



    /**
     * RINGING is only logged. OFFHOOK sets wasCalled, and the IDLE that follows starts
     * MainActivity with NEW_TASK and CLEAR_TOP and finishes this screen.
     */
    private class EndCallListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            if(TelephonyManager.CALL_STATE_RINGING == state){
                Log.i("LOG_TAG", "RINGING, number: " + incomingNumber);
            }
            if(TelephonyManager.CALL_STATE_OFFHOOK == state){
                Log.i("LOG_TAG", "OFFHOOK");
                wasCalled = true;
            }
            if(TelephonyManager.CALL_STATE_IDLE == state){
                Log.i("LOG_TAG", "IDLE");
                if (wasCalled){
                    wasCalled=false;
                    Intent intent=new Intent(Start.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Asks for the permission only on Android 6.0 and later; older versions grant it at install.
     */
    private void showPermission(){
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED )
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}
                        ,REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults){
        // An empty result array counts as a denial and shows the toast.
        switch(requestCode){
            case REQUEST_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GlobalSettings global=new GlobalSettings(this);
                    global.loadData();
                    global.strSIMCard_Number = strNumberGSM;
                    global.strBalanceQuery = balanceCode;
                    global.strFirstNumber="";
                    global.strSecondNumber="";
                    global.saveData();
                    startActivity(dialIntent);
                } else {
                    Toast.makeText(Start.this,"Для корректной работы приложения необходимо разрешить совершать звонки",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
