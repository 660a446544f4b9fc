/*
 * Shows the tutorial's reward scene. The man, the dialog and the money image each start an
 * entrance animation at once when the screen is created. The background layout accepts a tap only
 * after the money image's animation ends. That tap opens step 6 and finishes this activity.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialPhase5Activity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout dialogRich, phase5layout, imageMoney;

    private ImageView man;
    private Animation animationSliding, animationTop, animationRight;
    TextView txtStockRich;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_phase_5);
        initializeViews();

        // The <br/> splits the message into two lines once Html.fromHtml parses it.
        String styledText = " Congratulations  <br/>    Now You are Wealthier!";
        txtStockRich.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        startFirstAnimation();
    }

    private void startFirstAnimation() {
        // All three animations start together; only the money image's animation has a listener, so
        // its end alone decides when tapping is allowed.
        man.startAnimation(animationSliding);
        dialogRich.startAnimation(animationRight);
        imageMoney.startAnimation(animationTop);
        animationTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phase5layout.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void initializeViews() {
        imageMoney = (RelativeLayout) findViewById(R.id.rich_ImageMoney);
        man = (ImageView) findViewById(R.id.manTutorial5);
        dialogRich = (RelativeLayout) findViewById(R.id.DialogRich);
        animationSliding = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
        animationRight = AnimationUtils.loadAnimation(this, R.anim.right_to_center_animation);
        animationTop = AnimationUtils.loadAnimation(this, R.anim.top_to_center);
        phase5layout = (RelativeLayout) findViewById(R.id.phase4Layout);
        // Registering a click listener makes the view clickable, so the setClickable(false) below
        // must come after this call to keep early taps from skipping the animation.
        phase5layout.setOnClickListener(this);
        txtStockRich = (TextView) findViewById(R.id.txtStockRich);
        phase5layout.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        // Replaces this step with step 6; finish() keeps back navigation from returning here.
        startActivity(new Intent(TutorialPhase5Activity.this, TutorialPhase6Activity.class));
        finish();
    }
}
