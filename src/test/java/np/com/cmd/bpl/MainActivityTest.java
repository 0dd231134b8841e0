/*
 * Tests MainActivity as a whole: the action bar and four-page pager at start, the analytics hits
 * that the stub Tracker logs, a league pick from the options menu, and the back key on the news
 * page. Tests that touch the network open a LocalFeed in try-with-resources, so port 80 is freed
 * even when an assertion fails.
 */
package np.com.cmd.bpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.webkit.WebView;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsActionBarFourPagesAndSendsAnalytics() {
        MainActivity activity = Host.open();

        assertTrue(activity.getActionBar().isShowing());
        assertEquals("BPL", activity.getActionBar().getTitle());
        PagerAdapter pages = activity.mViewPager.getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals("MATCHES", pages.getPageTitle(0));
        assertEquals("SCORES", pages.getPageTitle(1));
        assertEquals("STANDINGS", pages.getPageTitle(2));
        assertEquals("NEWS", pages.getPageTitle(3));
        // The stub Tracker logs each hit under GoogleAnalytics; joining the logs lets one check
        // look for both the home screen name and the match-screen event category.
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .map(log -> log.msg).collect(Collectors.joining("\n"));
        assertTrue(hits, hits.contains("&cd=Home Screen") && hits.contains("&ec=Match Screen"));
    }

    @Test
    public void pickingALeagueStoresItAndRelaunchesWithItsFeeds() throws Exception {
        try (LocalFeed feed = new LocalFeed()) {
            MainActivity relaunched = Host.pickLeague(Host.open(), R.id.action_laliga);

            assertEquals("laliga", MainActivity.prefs.getString("type", null));
            // Nothing is answered, so the relaunched activity's request gets a 404, but LocalFeed
            // still records its laliga path.
            assertTrue(Host.await(() -> feed.asked.contains("/laliga/json.php?query=match"), 15000));
            assertTrue(relaunched.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        }
    }

    @Test
    public void backStepsTheNewsWebViewBackOnlyOnTheNewsPage() throws Exception {
        try (LocalFeed feed = new LocalFeed()) {
            feed.answers.put("/bpl/json.php?query=news&v=201", "https://news.example/bpl");
            MainActivity activity = Host.open();
            Host.page(activity, 3);
            WebView web = MainActivity.NewsFragment.web_view;
            assertTrue(Host.await(() -> web.getUrl() != null, 15000));
            // Robolectric's WebView keeps no real history; these three pushed entries give back
            // something to step through.
            for (String visited : new String[] {web.getUrl(), "https://news.example/a", "https://news.example/b"}) {
                shadowOf(web).pushEntryToHistory(visited);
            }

            activity.onBackPressed();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(activity.isFinishing());

            // Away from the news page, back finishes the activity and the goBack count stays at
            // one, even though the history is unchanged.
            Host.page(activity, 2);
            activity.onBackPressed();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertTrue(activity.isFinishing());
        }
    }
}
