/*
 * Checks each page against answers that a fresh LocalFeed holds before the activity opens,
 * comparing rows flattened by Host.rowText. Each test runs with the default time zone set to
 * Asia/Kathmandu, which is restored afterwards, so kick-offs sent in US Eastern time give fixed
 * local times. match builds one match object as the feed sends it, and rows swipes to a list page
 * and waits for its adapter. The last tests follow failed downloads: the league's cached copy, the
 * Not Available toast, and failures after the activity is gone.
 */
package np.com.cmd.bpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The four pages, each filled from a feed on this machine, and the error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    static final String FEED = "/bpl/json.php?query=";
    /**
     * Play 1 with scores 2 and 1 for teams 1 and 2, which makes a finished match won by the first
     * side.
     */
    static final String FINISHED = match("1", "1", "2", "Arsenal", "Chelsea", "1", "2", "1", "2026-12-12 10:00:00", "FT");

    LocalFeed feed;
    /**
     * Read when JUnit makes the instance, before startFeed changes it, so stopFeed can put the
     * machine's own zone back.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void startFeed() throws IOException {
        feed = new LocalFeed();
        // Kathmandu is UTC+5:45 all year, so Eastern kick-offs move 10:45 ahead in winter and 9:45
        // ahead in summer.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
    }

    @After
    public void stopFeed() {
        feed.close();
        TimeZone.setDefault(zone);
    }

    static String match(String id, String aId, String bId, String aName, String bName, String play,
                        String scoreA, String scoreB, String est, String status) {
        return String.format("{\"id\":\"%s\",\"a_id\":\"%s\",\"b_id\":\"%s\",\"a_name\":\"%s\",\"b_name\":\"%s\","
                + "\"play\":\"%s\",\"score_a\":\"%s\",\"score_b\":\"%s\",\"wins\":\"\",\"est\":\"%s\","
                + "\"remarks\":\"\",\"status\":\"%s\"}", id, aId, bId, aName, bName, play, scoreA, scoreB, est, status);
    }

    /** Swipes to the list page and gives its rows once the download has filled it. */
    static View[] rows(MainActivity activity, int position) throws InterruptedException {
        ListView list = Host.list(Host.page(activity, position));
        assertTrue(Host.await(() -> list.getAdapter() != null, 15000));
        ListAdapter adapter = list.getAdapter();
        View[] rows = new View[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.getView(i, null, list);
        }
        return rows;
    }

    @Test
    public void matchesPageShowsFinishedLiveAndComingMatchesWithCrestsAndAd() throws InterruptedException {
        // Three states in one answer: finished (play 1), live (play 2, with a minute mark as its
        // status) and still to come (play 0, with no scores).
        feed.answers.put(FEED + "match", "[" + FINISHED + ","
                + match("2", "3", "4", "Liverpool", "Everton", "2", "1", "0", "2026-12-16 02:00:00", "67'") + ","
                + match("3", "4", "1", "Everton", "Arsenal", "0", "", "", "2026-12-20 10:00:00", "") + "]");

        View[] rows = rows(Host.open(), 0);

        assertEquals(3, rows.length);
        // A finished row shows Full Time and the local day; 10:00 Eastern in winter is 20:45 in
        // Kathmandu, which is still the same day.
        assertEquals("Arsenal | 2 | Full Time Sat, 12/12 | 1 | Chelsea", Host.rowText(rows[0]));
        // The side with more goals (here score_a, 2 against 1) is bold, and the other side has no
        // typeface of its own.
        assertEquals(Typeface.BOLD, ((TextView) rows[0].findViewById(R.id.teamname1)).getTypeface().getStyle());
        assertNull(((TextView) rows[0].findViewById(R.id.teamname2)).getTypeface());
        assertEquals("Liverpool | 1 | Live 67' | 0 | Everton", Host.rowText(rows[1]));
        assertEquals(0xFF93CF30, ((TextView) rows[1].findViewById(R.id.timeDate)).getCurrentTextColor());
        // A coming row shows the local time instead of scores: 10:00 Eastern in winter plus 10:45
        // gives 08:45 PM.
        assertEquals("Everton | Sun, 12/20 08:45 PM | Arsenal", Host.rowText(rows[2]));
        // The ad slot is gone in the live row and shown in the coming one, where the stub AdView's
        // grey background marks a loaded ad.
        assertEquals(View.GONE, rows[1].findViewById(R.id.addMain).getVisibility());
        View ad = rows[2].findViewById(R.id.addMain);
        assertTrue(ad.getVisibility() == View.VISIBLE && ad.getBackground() != null);
        // Crests are fetched from team/live/<team id>.png after the rows exist, so the test waits
        // for these requests separately.
        assertTrue(Host.await(() -> feed.asked.contains("/bpl/team/live/4.png")
                && feed.asked.contains("/bpl/team/live/1.png"), 15000));
    }

    @Test
    public void scoresPageShowsTheFinishedMatches() throws InterruptedException {
        feed.answers.put(FEED + "match&where=1", "[" + FINISHED + "]");

        View[] rows = rows(Host.open(), 1);

        assertEquals(1, rows.length);
        assertEquals("Arsenal | 2 | Full Time Sat, 12/12 | 1 | Chelsea", Host.rowText(rows[0]));
    }

    @Test
    public void standingsPageRanksTeamsInTheOrderGivenWithAnAd() throws InterruptedException {
        feed.answers.put(FEED + "team", "["
                + "{\"id\":\"6\",\"name\":\"Tottenham\",\"extras\":\"\",\"mp\":\"2\",\"gf\":\"5\",\"ga\":\"1\",\"points\":\"6\",\"remarks\":\"\"},"
                + "{\"id\":\"1\",\"name\":\"Arsenal\",\"extras\":\"\",\"mp\":\"2\",\"gf\":\"2\",\"ga\":\"2\",\"points\":\"3\",\"remarks\":\"\"}]");
        MainActivity activity = Host.open();

        View[] rows = rows(activity, 2);

        // Rows keep the feed's order, with the rank counted from 1, and the columns run mp, gf,
        // ga, points.
        assertEquals("1 | Tottenham | 2 | 5 | 1 | 6", Host.rowText(rows[0]));
        assertEquals("2 | Arsenal | 2 | 2 | 2 | 3", Host.rowText(rows[1]));
        // Asking for the current page gives back the same fragment; here the loaded ad sits in the
        // page's own view, not in a row.
        Fragment page = Host.page(activity, 2);
        assertTrue(page.getView().findViewById(R.id.addMain).getBackground() != null);
    }

    @Test
    public void newsPageLoadsTheAnsweredAddress() throws InterruptedException {
        feed.answers.put("/bpl/json.php?query=news&v=201", "https://news.example/bpl");

        Host.page(Host.open(), 3);

        assertTrue(Host.await(() -> "https://news.example/bpl".equals(MainActivity.NewsFragment.web_view.getUrl()), 15000));
    }

    @Test
    public void failedDownloadShowsTheLeaguesCachedCopyOrSaysNotAvailable() throws InterruptedException {
        // The stored league is liga and both leagues have a cached match list under
        // <league>_match, so the row shown proves that the stored league's cache is the one read.
        RuntimeEnvironment.getApplication().getSharedPreferences("np.com.cmd.bpl", Context.MODE_PRIVATE).edit()
                .putString("type", "liga")
                .putString("bpl_match", "[" + FINISHED + "]")
                .putString("liga_match", "[" + match("9", "11", "12", "Bayern", "Dortmund", "1", "3", "1", "2026-12-12 12:30:00", "FT") + "]")
                .commit();
        MainActivity activity = Host.open();

        View[] rows = rows(activity, 0);

        assertEquals("Bayern | 3 | Full Time Sat, 12/12 | 1 | Dortmund", Host.rowText(rows[0]));
        // The download was tried first, at the liga path; with no answer it got a 404, and the
        // cached copy was used instead.
        assertTrue(feed.asked.contains("/liga/json.php?query=match"));
        // The Scores page has no cached copy.
        ListView scores = Host.list(Host.page(activity, 1));
        assertTrue(Host.await(() -> "Not Available".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertNull(scores.getAdapter());
    }

    @Test
    public void newsAnswerThatIsEmptyOpensTheFallbackAndOneThatIsNoAddressIsIgnored() throws InterruptedException {
        // An empty answer sends the WebView to a search page instead of a news address.
        feed.answers.put("/bpl/json.php?query=news&v=201", "");
        Host.page(Host.open(), 3);
        assertTrue(Host.await(() -> String.valueOf(MainActivity.NewsFragment.web_view.getUrl())
                .startsWith("http://google.com/search?q=football+logo"), 15000));

        // An answer that is not an http address is only logged under Response Url, and the new
        // news page loads nothing.
        feed.answers.put("/bpl/json.php?query=news&v=201", "javascript:alert(1)");
        Host.page(Host.open(), 3);
        assertTrue(Host.await(() -> ShadowLog.getLogsForTag("Response Url").stream()
                .anyMatch(log -> log.msg.equals("javascript:alert(1)")), 15000));
        assertNull(MainActivity.NewsFragment.web_view.getUrl());
    }

    @Test
    public void kickOffAtNoonInSummerIsShownInLocalTimeAndOneThatCannotBeParsedAsEasternTime() throws InterruptedException {
        feed.answers.put(FEED + "match", "[" + match("3", "4", "1", "Everton", "Arsenal", "0", "", "", "2027-06-19 12:30:00", "") + ","
                + match("3", "4", "1", "Everton", "Arsenal", "0", "", "", "Saturday 3pm", "") + "]");

        View[] rows = rows(Host.open(), 0);

        // In summer Eastern time is UTC-4, so 12:30 there is 16:30 UTC, which is 22:15 in
        // Kathmandu.
        assertEquals("Everton | Sat, 06/19 10:15 PM | Arsenal", Host.rowText(rows[0]));
        assertEquals("Everton | Saturday 3pm (ET) | Arsenal", Host.rowText(rows[1]));
    }

    @Test
    public void downloadsThatFailAfterTheUserLeftShowNoToast() {
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are queued in downloads rather than run, so they can be started after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Host.page(app.get(), 2);
        app.pause().stop().destroy();

        // Run only now, against a feed with no answers, every download fails; the three list pages
        // each log onRefreshComplete::null, and none may show a toast.
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, ShadowLog.getLogsForTag("matchFragment").stream()
                .filter(log -> log.msg.equals("onRefreshComplete::null")).count());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
