/*
 * Static helpers shared by the launcher and the tests, all run on Robolectric's main looper. open
 * or pickLeague gives an activity, page swipes to a position and gives its fragment, and list
 * finds that fragment's ListView. await polls for work the app finishes off the main thread, and
 * rowText flattens a row into one string that can be compared.
 */
package np.com.cmd.bpl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The host's part, as Robolectric plays it: opening the app, swiping, waiting for downloads. */
class Host {

    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a league from the options menu as a user would, and follows the relaunch. */
    static MainActivity pickLeague(MainActivity activity, int item) {
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
        // Robolectric only records the started intent; the activity it names is built here, so
        // callers must go on with the returned activity and not the old one.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
    }

    /** Swipes to the page and gives its fragment, once the pager has made it. */
    static Fragment page(MainActivity activity, int position) {
        activity.mViewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag has the form the support FragmentPagerAdapter gives its fragments; the result is
        // null if the pager has not made that page.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(
                page instanceof tableFragment ? R.id.score_listview : R.id.match_listview);
    }

    /** Runs the main looper until done holds, as the downloads finish on their own threads. */
    static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        // Each round, about 20 ms apart, drains the main looper so that callbacks posted by
        // background work run, and then checks done; returning false after millis lets the caller
        // assert on the result.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The texts that a row shows, in order, with " | " between them. */
    static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        collect(row, text);
        return text.length() == 0 ? "" : text.substring(3);
    }

    private static void collect(View view, StringBuilder text) {
        // Invisible and gone views, with all their children, are skipped, so the text is what a
        // user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(" | ").append(((TextView) view).getText().toString().replaceAll("\\s*\n", " "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
