package com.cydeno.vst;

import static org.junit.Assert.assertEquals;

import com.cydeno.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the splash screen's three routes by stored flags; J2: the six tutorial pages by taps. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndTutorialTest {

    @Test
    public void newUserGoesToTheTutorial() {
        assertEquals(TutorialPhase1Activity.class, App.routeFromSplash());
    }

    @Test
    public void storedLoginGoesToLogin() {
        SharedPreferencesUtil.setBooleanPreferences(App.context(), "vst_login", true);
        assertEquals(LoginActivity.class, App.routeFromSplash());
    }

    @Test
    public void rememberedOrFacebookUserGoesToMain() {
        SharedPreferencesUtil.setBooleanPreferences(App.context(), "vst_login", true);
        SharedPreferencesUtil.setBooleanPreferences(App.context(), "vst_facebook_user", true);
        assertEquals(MainActivity.class, App.routeFromSplash());
    }

    @Test
    public void tapsLeadThroughTheSixPagesToLogin() {
        assertEquals(LoginActivity.class, App.startToLogin().getClass());
    }
}
