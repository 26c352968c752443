/*
 * Shows a splash screen that animates two images, then picks the next screen once the fade on the
 * name image ends. At that point GlobalSettings is loaded, and its strSIMCard_Number decides where
 * to go: an empty value opens Start and anything else opens MainActivity. The splash activity
 * finishes in both cases, so Back does not return to it.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.qualevo.teplocomgsm10.R;

public class SplashScreen extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splach_screen);
        setTheme(R.style.CustomSplashTheme);

        context = this;

        ImageView logo = findViewById(R.id.logo_bast_iv);
        ImageView name = findViewById(R.id.name_bast_iv);

        Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.translate);
        Animation nameAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);

        logo.startAnimation(logoAnim);
        name.startAnimation(nameAnim);

        // Only nameAnim has a listener, so routing waits on that animation alone; how long
        // logoAnim runs has no effect on when the screen leaves.
        nameAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GlobalSettings global;
                global=new GlobalSettings(getBaseContext());
                global.loadData();

                // Only an exactly empty number leads to Start. The field must not be null here,
                // since equals is called on it.
                if (global.strSIMCard_Number.equals("")){
                    Intent intent = new Intent(context, Start.class);
                    startActivity(intent);
                    finish();
                } else{
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
