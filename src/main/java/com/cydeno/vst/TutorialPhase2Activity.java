/*
 * Shows the second tutorial screen: a character and speech bubble slide in, then a buy button
 * scales in, and a tap moves on to TutorialPhase3Activity. The steps run as a chain, with the
 * character's arrival starting the button animation and the end of the button animation making the
 * background layout clickable. Either the layout or the buy button leads on, and this screen
 * finishes so Back skips it.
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

public class TutorialPhase2Activity extends AppCompatActivity implements View.OnClickListener{
    private Animation animationLeft,animationRight,animationSlideUp ;
    private RelativeLayout dialogHello,phase2_layout;
    private ImageView characterManHello;
    private ImageButton buyButton;
    private TextView txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_phase_2);
        initializeViews();
        // The message is set before the animations so the bubble arrives already filled; the nbsp
        // entities indent the last line, where plain spaces would collapse.
        String styledText =" <b>Google's Stock </b> <br/>  price (<b>-0.94</b>) is low now but it's expected to be much <b> Higher</b> next day!<br/><br/> &nbsp; &nbsp; &nbsp; &nbsp; Harry Up...";
        txt.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        startFirstAnimation();
    }
    private void startFirstAnimation(){
        characterManHello.setVisibility(View.VISIBLE);

        characterManHello.startAnimation(animationLeft);
        // Character and bubble start together; only the character's animation has a listener, so
        // its end alone drives the next step.
        dialogHello.startAnimation(animationRight);
        txt.setVisibility(View.VISIBLE);
        dialogHello.setVisibility(View.VISIBLE);
        //  once the character arrives, show the buy button
        animationLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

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
    private void startSecondAnimation(){
        // The button is made visible only when its scale animation starts.
        buyButton.setVisibility(View.VISIBLE);
        buyButton.startAnimation(animationSlideUp);
        animationSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Background taps count only after the button has fully appeared.
                phase2_layout.setClickable(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void initializeViews(){
        dialogHello =(RelativeLayout)findViewById(R.id.DialogHello);
        characterManHello =(ImageView)findViewById(R.id.characterManLow);
        buyButton =(ImageButton)findViewById(R.id.buyBtn);
        // animation for frist character
        animationLeft= AnimationUtils.loadAnimation(this, R.anim.left_to_center_animation);
        animationRight = AnimationUtils.loadAnimation(this, R.anim.right_to_center_animation);
        // animation for buy button
        animationSlideUp=AnimationUtils.loadAnimation(this, R.anim.scale);

        phase2_layout=(RelativeLayout)findViewById(R.id.phase2_layout);
        phase2_layout.setOnClickListener(this);
        // The buy button's clickability is never turned off, so a tap on it leads on as soon as it
        // is visible, even mid-animation.
        buyButton.setOnClickListener(this);
        txt=(TextView)findViewById(R.id.txtHello);
        // Must come after setOnClickListener, which makes the view clickable; it keeps background
        // taps off until the buy button finishes appearing.
        phase2_layout.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Every click, from the layout or the button, goes to the same place, so the view is not
        // checked.
        startActivity(new Intent(this, TutorialPhase3Activity.class));
        finish();
    }
}
