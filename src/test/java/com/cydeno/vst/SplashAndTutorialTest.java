package com.cydeno.vst;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: a new user's route (SignInTest takes the other two); J2: the six tutorial pages by taps. */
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
