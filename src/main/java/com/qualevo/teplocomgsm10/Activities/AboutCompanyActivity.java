/*
 * Shows a fixed screen with no state or input: it applies the app theme, inflates its layout and
 * puts the layout's toolbar in place of the action bar.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.qualevo.teplocomgsm10.R;

/**
 * About screen: the app's title and what it does, from string resources.
 */
public class AboutCompanyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before inflating, so the views take this theme.
        setTheme(R.style.NewCustomTheme);
        setContentView(R.layout.activity_about_company);
        Toolbar toolbar = findViewById(R.id.about_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.about_title);
    }
}
