/*
 * Shows the license text as styled HTML and reports back whether the user ticked the agreement
 * checkbox. The click flag flips on each checkbox tap, and the Next button returns it as the
 * boolean extra click with RESULT_OK, which RegistrationActivity reads under request code 1.
 * Leaving with Back sets no result, so the caller receives RESULT_CANCELED and its checkbox stays
 * as it was.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class TermsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts false and flips on every checkbox tap, so two taps give false again; it tracks taps,
     * not the checkbox's checked state.
     */
    private boolean click= false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_screen);
        initializeViews();
    }

    //    initialize all views
    private void initializeViews(){
        Button nextBtn = (Button) findViewById(R.id.terms_nextBtn);
        TextView termsTxt = (TextView)findViewById(R.id.terms_txt);
        // On screen, line breaks come from the p and br tags; the newline escapes inside the
        // string are treated as plain whitespace by Html.fromHtml.
        String styledText = "<p>Thank you for choosing Stockwise . <br />\n" +
                "<br />\n" +
                "<b>PLEASE READ THIS END USER SOFTWARE LICENSE AGREEMENT AND TERMS OF SERVICE (\"LICENSE\") CAREFULLY BEFORE CLICKING THE \"ACCEPT\" BUTTON \n" +
                "OR DOWNLOADING OR USING Stockwise MOBILE APPLICATION (THE \"MOBILE APPLICATION\") ACCOMPANYING THIS LICENSE.\n" +
                " BY CLICKING THE \"ACCEPT\" BUTTON OR DOWNLOADING OR USING Stockwise MOBILE APPLICATION, \n" +
                " YOU ARE ENTERING INTO AND AGREEING TO BE BOUND BY THE TERMS OF THIS LICENSE AND THE TERMS.</b></p>" +
                "<p><b>IF YOU DO NOT AGREE TO THE TERMS OF THIS LICENSE, DO NOT CLICK THE \"ACCEPT\" BUTTON AND YOU MAY NOT USE Stockwise MOBILE APPLICATION \n" +
                "TO WHICH THIS LICENSE APPLIES.</b></p>" +

                "\n\n<p><b>1.</b> <b>GENERAL</b></p>\n" +
                
                "\n<p><b>1.1.</b> Stockwise Mobile Application and Services accompanying this License are licensed not sold, \n" +
                "to you (“<b>You</b>” or “<b>Your</b>”) by Stockwise Ltd. \n" +
                "\n" +
				"A service firm doing business as Northwind Apps \n" +
                " for use strictly in accordance with the terms and conditions of this License and the\n" +
                " applicable usage rules established by any third party mobile device platform or service\n" +
                " provider or the third party from whom You are downloading this Mobile Application (as defined in section 1.2) \n" +
                " that relate to Your Mobile Device (as defined in section 2.1) (\"<b>Usage Rules</b>\"), which are incorporated herein by reference. \n" +
                " Certain Usage Rules are described in Section 19 of this License, however it is Your responsibility to determine what Usage Rules \n" +
                " apply to Your use of the Mobile Application and Services, as they may be applicable to You depending on (i) Your Mobile Device, \n" +
                " (ii) the method by which You downloaded the Mobile Application or accessed the preloaded Mobile Application, and (iii) the third\n" +
                " party from whom You downloaded the Mobile Application or accessed the preloaded Mobile Application</p>" +
                
                "\n\n<strong>Entire Agreement</strong><br />" +
                "\nThese terms and conditions are the entire agreement between the user and Stockwise and \n" +
                "supersedes any prior understandings or agreements (written or oral). <br />\n<br />" +
                "\n<strong>Copyright Notice</strong><br />" +
				"\nCopyright © 2011 Stockwise Ltd ALL RIGHTS RESERVED.";

        // Html.fromHtml turns the markup into bold and paragraph spans, and the SPANNABLE buffer
        // type lets the view keep them as spans.
        termsTxt.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        CheckBox acceptedTerms = (CheckBox) findViewById(R.id.terms_i_agreeCheckbox);

        acceptedTerms.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.terms_i_agreeCheckbox :
                // A toggle rather than a read of isChecked, so the result depends on counting taps
                // from the starting false.
                click=!click;
                break;

            case R.id.terms_nextBtn :
                //go back to last activity
                Intent returnIntent = new Intent();
                // The extra key must stay click, the name RegistrationActivity reads; RESULT_OK is
                // sent whether or not the box was ticked.
                returnIntent.putExtra("click",click);
                setResult(RESULT_OK,returnIntent);
                finish();
                break;
        }
    }
}
