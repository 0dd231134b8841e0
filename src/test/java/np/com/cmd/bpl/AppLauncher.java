/*
 * Drives the app through Host in one run: it opens MainActivity, taps a league in the options menu
 * and takes the activity that the tap starts. Then, for pages 0 to 3, it swipes, waits up to ten
 * seconds and prints the page title, followed by the rows, the loaded news address or the toast
 * text. toasts counts the toasts already seen, so an old toast cannot end the wait on a later
 * page.
 */
package np.com.cmd.bpl;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, the host, as a user opens it, picks the league given as
 * -Dleague (bpl, liga or laliga) from the options menu, swipes through the four pages of the
 * relaunched app and prints what each shows. Not part of the tests: the README gives the command
 * that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = Host.open();
        int toasts = ShadowToast.shownToastCount(); // "Not Available" toasts so far
        String league = System.getProperty("league", "bpl");
        // Any value other than liga or laliga, or no value at all, picks the BPL item.
        activity = Host.pickLeague(activity, league.equals("liga") ? R.id.action_liga
                : league.equals("laliga") ? R.id.action_laliga : R.id.action_bpl);
        for (int position = 0; position < 4; position++) {
            Fragment page = Host.page(activity, position);
            System.out.println("== " + activity.mViewPager.getAdapter().getPageTitle(position));
            if (position == 3) {
                // The news page holds a WebView rather than a list, so the wait is for a loaded
                // address; after a timeout getUrl can still be null, and null is printed.
                Host.await(() -> MainActivity.NewsFragment.web_view.getUrl() != null, 10000);
                System.out.println(MainActivity.NewsFragment.web_view.getUrl());
                continue;
            }
            ListView list = Host.list(page);
            int toastsBefore = toasts;
            Host.await(() -> list.getAdapter() != null || ShadowToast.shownToastCount() > toastsBefore, 10000);
            if (list.getAdapter() == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                toasts++;
                continue;
            }
            ListAdapter rows = list.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                System.out.println(Host.rowText(rows.getView(i, null, list)));
            }
        }
    }
}
