package com.cydeno.vst;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's route for a new user (SignInTest takes the other two); the six tutorial pages by taps. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndTutorialTest {

    @Test
    public void newUserGoesToTheTutorial() {
        assertEquals(TutorialPhase1Activity.class, App.routeFromSplash());
    }

    @Test
    public void tapsLeadThroughTheSixPagesToLogin() {
        assertEquals(LoginActivity.class, App.startToLogin().getClass());
    }
}
