/*
 * Lets the user enter up to two ten-digit numbers, with the +7 prefix implied, and texts them to
 * the device through SMSSender. onCreate wires the send button and then prefills both fields from
 * GlobalSettings. A click runs sendNumbers, which checks the SEND_SMS permission, validates both
 * fields together and calls sendN2 or sendN3 once for each complete field.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.qualevo.teplocomgsm10.Models.SMSSender;
import com.qualevo.teplocomgsm10.R;

/**
 * The device's two extra phone numbers: shows the ones it last reported and sends new ones as
 * "PROG:N2=…;" and "PROG:N3=…;".
 */
public class AdditionalNumbersActivity extends AppCompatActivity {
    /**
     * getRawText on these gives the typed characters without the mask, and that is what
     * sendNumbers counts.
     */
    MaskedEditText first_number_input, second_number_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.NewCustomTheme);
        setContentView(R.layout.activity_additional_numbers);
        Toolbar toolbar = findViewById(R.id.additional_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.additional_numbers_title);

        first_number_input = findViewById(R.id.first_number_input);
        second_number_input = findViewById(R.id.second_number_input);
        findViewById(R.id.send_numbers_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNumbers();
            }
        });
        loadData();
    }

    /**
     * Prefills the fields from saved settings, a "+7" number showing its ten digits.
     */
    protected void loadData() {
        GlobalSettings global = new GlobalSettings(this);
        global.loadData();
        // Only a leading +7 is dropped: "+79110000001" shows as 9110000001, any other saved form
        // shows unchanged, and an unsaved number leaves the field empty.
        first_number_input.setText(global.strFirstNumber.replaceFirst("^\\+7", ""));
        second_number_input.setText(global.strSecondNumber.replaceFirst("^\\+7", ""));
    }

    /**
     * Sends each field that holds ten digits; a field that is neither empty nor complete, or two
     * empty fields, only toast.
     */
    private void sendNumbers() {
        // Checked first, so without the permission the user sees this toast even when the fields
        // are valid.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.main_activity_toast_give_SMS_perm), Toast.LENGTH_LONG).show();
            return;
        }
        String first = first_number_input.getRawText();
        String second = second_number_input.getRawText();
        boolean firstOk = first.length() == 10, secondOk = second.length() == 10;
        // Passes when each field is empty or full and at least one is full: "9110000001" with ""
        // sends only N2, "" with "" fails the last test, and "9110000001" with "91100" fails the
        // second.
        if ((!firstOk && !first.isEmpty()) || (!secondOk && !second.isEmpty()) || (!firstOk && !secondOk)) {
            Toast.makeText(this, getString(R.string.additional_numbers_toast_enter_full), Toast.LENGTH_SHORT).show();
            return;
        }
        if (firstOk) {
            // The +7 is put back, so the device receives the full number.
            SMSSender.sendN2("+7" + first, this);
        }
        if (secondOk) {
            SMSSender.sendN3("+7" + second, this);
        }
        Toast.makeText(this, getString(R.string.main_activity_settings_send), Toast.LENGTH_LONG).show();
    }
}
