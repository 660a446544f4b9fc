/*
 * Plays a two-stage splash animation and then opens the next screen according to saved login
 * state. The green background slides in first; when that ends, start() hides it and the back
 * image, shows the translate layout and runs the second animation. The end of that animation reads
 * three boolean preferences to choose MainActivity, LoginActivity or the tutorial, and the splash
 * finishes itself so Back does not return to it.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydeno.util.SharedPreferencesUtil;

public class SplashScreenActivity extends AppCompatActivity {
    private Animation animationSliding;
    private Animation animationTransaction;
    private ImageView back , greenBackground , transactionImage ;
    RelativeLayout relativeLayout ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        initializeViews();
        startMoveAnimation();
    }

    // initialize all views
    private void initializeViews(){
        // Both animations are loaded once here and used by the two stages below.
        animationTransaction = AnimationUtils.loadAnimation(this, R.anim.translate);
        greenBackground = (ImageView) findViewById(R.id.greenbackgroundMove);
        back = (ImageView) findViewById(R.id.back);
        animationSliding = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center_splash);
        transactionImage = (ImageView) findViewById(R.id.zoomingBackground);
        relativeLayout = (RelativeLayout)findViewById(R.id.translateLayout);
    }

    private void startMoveAnimation() {
        greenBackground.startAnimation(animationSliding);
        animationSliding.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second stage waits for the first to end, so the two never overlap.
                start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    private void start(){
        // Swaps the first stage's views for the layout holding the zooming image before the second
        // animation runs.
        relativeLayout.setVisibility(View.VISIBLE);
        greenBackground.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        transactionImage.startAnimation(animationTransaction);
        animationTransaction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Either the remember-me or the social-login flag goes straight to MainActivity;
                // the single | reads both preferences but gives the same result as ||.
                if(SharedPreferencesUtil.getBooleanPreferences(SplashScreenActivity.this, "vst_remember_me") | SharedPreferencesUtil.getBooleanPreferences(SplashScreenActivity.this,"vst_facebook_user")){
                    startActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
                }else {
                    // Without those, a stored login flag opens LoginActivity; otherwise the
                    // tutorial starts.
                    if(SharedPreferencesUtil.getBooleanPreferences(SplashScreenActivity.this,"vst_login")){
                        startActivity(new Intent(SplashScreenActivity.this,LoginActivity.class));
                    }
                    else
                    startActivity(new Intent(SplashScreenActivity.this,TutorialPhase1Activity.class));
                }
                // Runs on all three routes, so the splash never stays on the back stack.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
