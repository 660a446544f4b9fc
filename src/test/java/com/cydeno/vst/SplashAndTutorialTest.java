package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydeno.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the splash screen's three routes by stored flags; J2: the six tutorial pages by taps. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndTutorialTest {

    private Class<?> routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        App.idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(true, splash.isFinishing());
        return App.classOf(next);
    }

    @Test
    public void newUserGoesToTheTutorial() {
        assertEquals(TutorialPhase1Activity.class, routeFromSplash());
    }

    @Test
    public void storedLoginGoesToLogin() {
        SharedPreferencesUtil.setBooleanPreferences(RuntimeEnvironment.getApplication(), "vst_login", true);
        assertEquals(LoginActivity.class, routeFromSplash());
    }

    @Test
    public void rememberedOrFacebookUserGoesToMain() {
        SharedPreferencesUtil.setBooleanPreferences(RuntimeEnvironment.getApplication(), "vst_login", true);
        SharedPreferencesUtil.setBooleanPreferences(RuntimeEnvironment.getApplication(), "vst_facebook_user", true);
        assertEquals(MainActivity.class, routeFromSplash());
    }

    @Test
    public void tapsLeadThroughTheSixPagesToLogin() {
        int[] layouts = {R.id.phase1_layout, R.id.phase2_layout, R.id.ManWithClockBackground,
                R.id.phase4Layout, R.id.phase4Layout, R.id.phase6Layout};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialPhase1Activity.class);
        for (int page = 0; page < layouts.length; page++) {
            Activity activity = Robolectric.buildActivity(App.classOf(intent).asSubclass(Activity.class), intent).setup().get();
            App.idle(3000);
            intent = App.tapUntilNextActivity(activity, layouts[page]);
        }
        assertEquals(LoginActivity.class, App.classOf(intent));
    }
}
