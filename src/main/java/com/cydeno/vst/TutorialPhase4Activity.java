/*
 * Runs the stock-news tutorial step as a chain of animations. The man slides in from the right,
 * and as that starts, the speech dialog gets its HTML text and slides in from the left. When the
 * man's slide ends, the text and button become visible and the button plays a scale animation. The
 * background layout stays non-clickable until that scale animation ends. A tap on the layout or
 * the button opens step 5 and finishes this activity. Each stage is started from the previous
 * animation's listener, not from timers, so the order depends on those callbacks.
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

public class TutorialPhase4Activity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout dialogStockHigher, phase4layout;
    private ImageButton stockHigherBtn;
    private TextView stockHigherTxt;
    private ImageView man;
    private Animation animationLeft, animationSlideUp,animationRight;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.tutorial_phase_4);
        initializeViews();
        startFirstAnimation();

    }

    /**
     * Second stage, called only from the end of the man's slide-in; it reveals the text and button
     * and unlocks the background tap once the button's animation ends.
     */
    private void startSecondAnimation() {
        stockHigherTxt.setVisibility(View.VISIBLE);
        stockHigherBtn.setVisibility(View.VISIBLE);

        stockHigherBtn.startAnimation(animationSlideUp);
        animationSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the background's clickable flag is changed here; the button's listener is
                // not gated by this flag.
                phase4layout.setClickable(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void startFirstAnimation() {
        // initializeViews already called setOnClickListener, which makes the layout clickable, so
        // this must come after it to block taps during the animations.
        phase4layout.setClickable(false);
        man.setVisibility(View.VISIBLE);
        man.startAnimation(animationRight);
        animationRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Html.fromHtml turns each <br/> into a line break, giving a three-line message;
                // SPANNABLE stores the result as a Spannable.
                String styledText = "  Hey!   <br/>    Great News!  <br/>  Google Stock is getting Higher!";
                stockHigherTxt.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
                dialogStockHigher.setVisibility(View.VISIBLE);
                // The dialog's slide starts at the same moment as the man's, so the two animations
                // overlap.
                dialogStockHigher.startAnimation(animationLeft);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startSecondAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void initializeViews() {
        man = (ImageView) findViewById(R.id.manTutorial4);
        dialogStockHigher = (RelativeLayout) findViewById(R.id.DialogStockHigher);
        stockHigherTxt = (TextView) findViewById(R.id.txtStockHigher);
        stockHigherBtn = (ImageButton) findViewById(R.id.stockHigherBtn);
        animationLeft = AnimationUtils.loadAnimation(this, R.anim.left_to_center_animation);
        animationRight = AnimationUtils.loadAnimation(this, R.anim.right_to_center_animation);
        animationSlideUp = AnimationUtils.loadAnimation(this, R.anim.scale);
        phase4layout = (RelativeLayout) findViewById(R.id.phase4Layout);

        // The layout and the button share one onClick, so either leads to step 5.
        phase4layout.setOnClickListener(this);
        stockHigherBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(TutorialPhase4Activity.this, TutorialPhase5Activity.class));
        finish();
    }
}
