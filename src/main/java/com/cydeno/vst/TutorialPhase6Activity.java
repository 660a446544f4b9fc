/*
 * Runs the final tutorial step in three stages. First the dialog and the man slide in. When the
 * dialog's slide ends, its text is set and the finish button scales in, and its end makes the
 * background tappable. A tap on the background or the button runs the exit stage. That stage
 * slides the man down and the dialog out to the right, then opens the login screen and finishes
 * this activity. The stages are chained through animation listeners, so each starts only when the
 * previous callback fires.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialPhase6Activity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout phase6layout, dialogFinish;
    private ImageButton finishBtn;
    private ImageView man;
    private Animation animationSlideUp, animationRight, animationLeft, animationCenterToRight, animationCenterToBottom;
    TextView txtFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_phase_6);
        initializeViews();
        startFirstAnimation();
    }

    private void startFirstAnimation() {
        // Must follow initializeViews, whose setOnClickListener call made the layout clickable;
        // this blocks taps until the button animation ends.
        phase6layout.setClickable(false);
        dialogFinish.startAnimation(animationRight);
        man.startAnimation(animationLeft);
        // Only the dialog's animation drives the next stage; the man's slide runs alongside it
        // without a listener.
        animationRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Text is set only after the dialog has finished sliding in, so it appears in a
                // dialog that is already in place.
                String styledText = "  You Just Finished the Tutorial..    <br/>   Now Let's make it Real For You! ";
                txtFinish.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
                startSecondAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Exit stage. It disables both tap targets first, so repeated taps cannot restart the exit
     * animations while they run.
     */
    private void startThirdAnimation() {
        phase6layout.setClickable(false);
        finishBtn.setEnabled(false);
        man.startAnimation(animationCenterToBottom);
        dialogFinish.startAnimation(animationCenterToRight);
        // The man's slide down is the one that ends the tutorial; the dialog's exit animation has
        // no listener.
        animationCenterToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phase6layout.setClickable(true);
                // The login screen is launched before the views are hidden and the activity is
                // finished, so no tutorial view remains shown once this activity closes.
                startActivity(new Intent(TutorialPhase6Activity.this, LoginActivity.class));
                man.setVisibility(View.GONE);
                dialogFinish.setVisibility(View.GONE);
                finishBtn.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void startSecondAnimation() {
        finishBtn.setVisibility(View.VISIBLE);

        finishBtn.startAnimation(animationSlideUp);
        animationSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // From here a background tap is accepted; the finish button was made visible at
                // the start of this stage.
                phase6layout.setClickable(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void initializeViews() {
        animationCenterToBottom = AnimationUtils.loadAnimation(this, R.anim.center_to_bottom_animation);
        animationCenterToRight = AnimationUtils.loadAnimation(this, R.anim.center_to_right_animation);
        man = (ImageView) findViewById(R.id.manTutorial6);
        dialogFinish = (RelativeLayout) findViewById(R.id.DialogFinish);
        finishBtn = (ImageButton) findViewById(R.id.login);
        animationLeft = AnimationUtils.loadAnimation(this, R.anim.left_to_center_animation);
        animationRight = AnimationUtils.loadAnimation(this, R.anim.right_to_center_animation);
        animationSlideUp = AnimationUtils.loadAnimation(this, R.anim.scale);
        phase6layout = (RelativeLayout) findViewById(R.id.phase6Layout);
        phase6layout.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        txtFinish = (TextView) findViewById(R.id.txtFinish);
    }

    @Override
    public void onClick(View view) {
        startThirdAnimation();
    }
}
