/*
 * Plays the tutorial's clock scene. The three clock hands start their rotation animations as soon
 * as the screen is created. Two delayed callbacks on one Handler then swap the visible layouts,
 * the first after 3 seconds and the second after 5. A tap on the man-with-clock background opens
 * the next tutorial step and finishes this one. initializeViews must run before startAnimation and
 * before the delayed posts, because both read the views, animations and handler it assigns.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TutorialPhase3Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageView clockSecond, clockHour, clockMinute;
    private Animation clockTurnSecond, clockTurnMinute, clockTurnHour;
    private RelativeLayout tutoailPhase3Layout, clockLayout;
    private RelativeLayout tutoailPhase3Layout2;
    private RelativeLayout manWithClockBackground;
    private Handler handler;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_phase_3);
        initializeViews();
        startAnimation();
        // Both delays are measured from the same moment in onCreate, so this swap runs 3000 ms
        // after creation and the next one 2000 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tutoailPhase3Layout2.setVisibility(View.VISIBLE);
                tutoailPhase3Layout.setVisibility(View.GONE);
            }
        }, 3000);
        // At 5000 ms the clock is removed and the background that carries the click listener is
        // shown in its place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manWithClockBackground.setVisibility(View.VISIBLE);
                clockLayout.setVisibility(View.GONE);

            }
        }, 5000);
    }

    /**
     * Each hand gets its own animation resource, so each hand can turn at its own rate.
     */
    private void startAnimation() {
        clockSecond.startAnimation(clockTurnSecond);
        clockMinute.startAnimation(clockTurnMinute);
        clockHour.startAnimation(clockTurnHour);
    }


    private void initializeViews() {
        clockSecond = (ImageView) findViewById(R.id.handSecond);
        clockHour = (ImageView) findViewById(R.id.handHour);
        clockMinute = (ImageView) findViewById(R.id.handMinute);
        tutoailPhase3Layout = (RelativeLayout) findViewById(R.id.tutoailPhase3Layout);
        tutoailPhase3Layout2 = (RelativeLayout) findViewById(R.id.tutoailPhase3Layout2);
        clockLayout = (RelativeLayout) findViewById(R.id.clockLayout);
        manWithClockBackground = (RelativeLayout) findViewById(R.id.ManWithClockBackground);
        clockTurnMinute = AnimationUtils.loadAnimation(this, R.anim.clock_turn_minute);
        clockTurnHour = AnimationUtils.loadAnimation(this, R.anim.clock_turn_hour);
        clockTurnSecond = AnimationUtils.loadAnimation(this, R.anim.clock_turn_second);
        handler = new Handler();

        // This background is the only view in this screen with a listener, so it is the only way
        // forward to the next step.
        manWithClockBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish() drops this step from the back stack, so pressing back from step 4 does not
        // return here.
        startActivity(new Intent(this,TutorialPhase4Activity.class));
        finish();
    }
}
