/*
 * Shows a fixed screen with no state of its own, built in the same steps as the about screen:
 * theme, layout, toolbar as action bar, then title.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.qualevo.teplocomgsm10.R;

/**
 * Instruction screen: a scrollable text on how to use the app.
 */
public class InstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.NewCustomTheme);
        setContentView(R.layout.activity_instruction);
        Toolbar toolbar = findViewById(R.id.instruction_toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, so the title appears on that toolbar.
        setTitle(R.string.instruction_title);
    }
}
