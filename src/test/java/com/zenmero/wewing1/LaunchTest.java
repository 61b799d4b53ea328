/*
 * Robolectric tests of the app's start. On a first run SlideActivity, the launcher entry, shows a
 * two-page guide. Its button, visible only on the last page, clears the "first" flag and moves on
 * to WelcomeActivity, which stores the device ID and opens MainActivity on Config.LINK_URL. On
 * later runs, when the flag is already false, SlideActivity forwards straight to WelcomeActivity.
 * follow checks each hand-off and builds the next activity from the very intent that was started.
 */
package com.zenmero.wewing1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenmero.wewing1.activity.MainActivity;
import com.zenmero.wewing1.activity.SlideActivity;
import com.zenmero.wewing1.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Activity follow(Activity from, Class<? extends Activity> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        // Each step must both start the next activity and finish itself, so back never lands on
        // the guide or the welcome page again.
        assertTrue(from.isFinishing());
        System.out.println(from.getClass().getSimpleName() + " -> " + to.getSimpleName());
        // Building from the captured intent carries over whatever the sender put on it, the same
        // as a real launch.
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private void swipeTo(Activity slide, int page) {
        ((ViewPager) slide.findViewById(R.id.viewPager)).setCurrentItem(page);
        // The paused main looper is advanced by 150 ms, so the page change and the work it posts
        // have run before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** The start: the launcher's activity on a first run, through the guide to the main page. */
    @Test
    public void launcherReachesMainPage() throws Exception {
        // Permissions are granted first, because the welcome step reads the device ID, and that
        // needs a phone permission.
        TestSupport.grantManifestPermissions();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity slide = Robolectric.buildActivity(SlideActivity.class, launch).setup().get();
        assertEquals(SlideActivity.class.getName(), launch.getComponent().getClassName());
        swipeTo(slide, 1);
        slide.findViewById(R.id.btn_into).performClick();
        // The "first" flag in the "zenmero" preferences defaults to true and must be false once
        // the button has been pressed.
        assertTrue(!app.getSharedPreferences("zenmero", 0).getBoolean("first", true));

        Activity welcome = follow(slide, WelcomeActivity.class);
        assertEquals("860000000000001", app.getSharedPreferences("zenmero", 0).getString("imei", null));
        Activity main = follow(welcome, MainActivity.class);
        assertEquals(Config.LINK_URL, TestSupport.lastUrl(main));
        System.out.println("MainActivity loads " + TestSupport.lastUrl(main));
    }

    @Test
    public void guideShowsDotsAndButtonOnLastPage() {
        Activity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        ViewPager pager = slide.findViewById(R.id.viewPager);
        View button = slide.findViewById(R.id.btn_into);
        View curDot = slide.findViewById(R.id.cur_dot);
        // The guide has two pages with one dot each, and the enter button stays GONE until the
        // last page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) slide.findViewById(R.id.linear_dot)).getChildCount());
        assertEquals(View.GONE, button.getVisibility());

        swipeTo(slide, 1);
        assertEquals(View.VISIBLE, button.getVisibility());
        Animation move = curDot.getAnimation();
        move.initialize(1, 1, 1, 1);
        Transformation end = new Transformation();
        // The animation is read at 1000 ms past its start so the matrix holds its end state. The x
        // translation there must equal one dot width: one page moves the highlight by one dot.
        move.getTransformation(move.getStartTime() + 1000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        assertTrue(curDot.getWidth() > 0);
        assertEquals(curDot.getWidth(), values[Matrix.MTRANS_X], 0.01);

        swipeTo(slide, 0);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void laterRunGoesStraightToWelcome() {
        // This simulates a device that has already passed the guide.
        app.getSharedPreferences("zenmero", 0).edit().putBoolean("first", false).commit();
        Activity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(slide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slide.isFinishing());
    }
}
