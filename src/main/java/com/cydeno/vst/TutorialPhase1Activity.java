/*
 * Runs the first tutorial screen: a character slides in with a speech bubble, a tap swaps in a
 * second character and message, and a further tap plays an exit animation and opens
 * TutorialPhase2Activity. The layout stays unclickable until the opening animation has finished,
 * and count records whether the first tap has happened. startSecondAnimation turns clicks off
 * again so no taps are taken during the exit. The finish at its end removes this screen from the
 * back stack.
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

public class TutorialPhase1Activity extends AppCompatActivity implements View.OnClickListener {
    private Animation animationCenterToLeft,animationLeft,animationSlideUp,animationRight,animationCenterToRight;
    private TextView textHello;
    private RelativeLayout dialogHello,tutorial1_Layout;
    private ImageView characterManHello,characterManAccount;
    /**
     * 0 before the first tap and 1 after it; the second tap turns clicks off, so it never goes
     * higher.
     */
    private int count=0;
    // our onCreate method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_phase_1);
        initializeViews();
        startFirstAnimation(); // Start first transaction
    }

    // this method to display and run the second animation with it's text
    private void startSecondAnimation(){
        tutorial1_Layout.setClickable(false);
        // The bubble's exit starts from this animation's start callback, so character and bubble
        // leave together.
        characterManAccount.startAnimation(animationCenterToLeft);
        animationCenterToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { dialogHello.startAnimation(animationCenterToRight);}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next screen is started before this one hides its views and finishes.
                startActivity(new Intent(TutorialPhase1Activity.this,TutorialPhase2Activity.class));
                dialogHello.setVisibility(View.INVISIBLE);
                characterManAccount.setVisibility(View.INVISIBLE);
                finish();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }
    //  this method to display and run the first animation with it's text
    private void startFirstAnimation(){
       characterManHello.setVisibility(View.VISIBLE);

        // The bubble slides in from the right as soon as the character starts moving in from the
        // left.
        characterManHello.startAnimation(animationLeft);
        //  add a listener to run a dialog box for the first character
        animationLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dialogHello.setVisibility(View.VISIBLE);
                dialogHello.startAnimation(animationRight);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The greeting text appears only after the character arrives, with its own
                // scale-in animation.
                String styledText = "  Hello, <br/>  <b>Are You Ready! </b> <br/> <font color='black'> Lets Get started!</font>";
                textHello.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
                textHello.setVisibility(View.VISIBLE);
                textHello.startAnimation(animationSlideUp);
                // Taps are accepted only from here on, so the first tap cannot come before the
                // greeting appears.
                tutorial1_Layout.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // this method to initialize all views
    private void initializeViews(){
        textHello =(TextView)findViewById(R.id.txtHello);
        dialogHello =(RelativeLayout)findViewById(R.id.DialogHello);
        characterManHello =(ImageView)findViewById(R.id.characterManHello);
        characterManAccount=(ImageView)findViewById(R.id.characterManCreateAccount);
        tutorial1_Layout=(RelativeLayout)findViewById(R.id.phase1_layout);
        // animation for first character
        animationLeft= AnimationUtils.loadAnimation(this, R.anim.left_to_center_animation);
        animationRight = AnimationUtils.loadAnimation(this, R.anim.right_to_center_animation);
        // animation for text and second character
        animationSlideUp = AnimationUtils.loadAnimation(this, R.anim.scale);
        animationCenterToLeft = AnimationUtils.loadAnimation(this, R.anim.center_to_left_animation);
        animationCenterToRight = AnimationUtils.loadAnimation(this, R.anim.center_to_right_animation);

        tutorial1_Layout.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable; turning it off again
        // blocks taps until the first animation ends.
        tutorial1_Layout.setClickable(false);
    }
    // on click listener
    @Override
    public void onClick(View v) {
        //first click shows the account character and its text, the next one moves on
        if(count==0){
            //change images of character
            characterManHello .setVisibility(View.GONE);
            // The first tap only swaps the character and text with no animation; the exit waits
            // for the next tap.
            characterManAccount.setVisibility(View.VISIBLE);
            //change text box data
            String styledText = "  You have got <br/>  <b>$10,000</b><br/> in your account <br/> Check up the latest Hot Stock ";
            textHello.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
            count++;
        }
        else {
            startSecondAnimation();
        }

    }
}
