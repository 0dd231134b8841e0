package np.com.cmd.bpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsActionBarFourPagesAndSendsAnalytics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getActionBar().isShowing());
        assertEquals("BPL", activity.getActionBar().getTitle());
        PagerAdapter pages = activity.mViewPager.getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals("MATCHES", pages.getPageTitle(0));
        assertEquals("SCORES", pages.getPageTitle(1));
        assertEquals("STANDINGS", pages.getPageTitle(2));
        assertEquals("NEWS", pages.getPageTitle(3));
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .map(log -> log.msg).collect(Collectors.joining("\n"));
        assertTrue(hits, hits.contains("&cd=Home Screen") && hits.contains("&ec=Match Screen"));
    }

    @Test
    public void pickingALeagueStoresItAndRelaunchesWithItsFeeds() throws Exception {
        try (LocalFeed feed = new LocalFeed()) {
            MainActivity relaunched = Host.pickLeague(Host.open(), R.id.action_laliga);

            assertEquals("laliga", MainActivity.prefs.getString("type", null));
            assertTrue(Host.await(() -> feed.asked.contains("/laliga/json.php?query=match"), 15000));
            assertTrue(relaunched.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        }
    }
}
