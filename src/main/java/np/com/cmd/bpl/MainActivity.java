/*
 * Hosts a four-page swipe screen of match, score, standings and news pages, and owns the shared
 * preferences that record the chosen league. onCreate must run before any page is built, because
 * LazyAdapter and NewsFragment read the static prefs. Choosing a league from the menu stores it
 * and relaunches the app so every page reloads with the new value. The news page downloads a page
 * address for the current league in the background and shows it in a WebView, whose history the
 * back button also steps through.
 */
package np.com.cmd.bpl;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends FragmentActivity {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    /**
     * Static so fragments and LazyAdapter can read the league without a reference to the activity;
     * it stays null until onCreate runs.
     */
    public static SharedPreferences prefs;
    /**
     * Set by getItem, which the pager calls only when it creates a page, so it holds the last page
     * created rather than always the one on screen.
     */
    public int posViewer = 0;


    public void onBackPressed() {
        // Page 3 is the news page. There, back walks the WebView's history first and leaves the
        // activity only when no earlier page remains, which relies on NewsFragment having set the
        // static web_view.
        if (mViewPager.getCurrentItem() == 3) {
            if (NewsFragment.web_view.canGoBack())
                NewsFragment.web_view.goBack();
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#44445e")));

        // Private preferences file whose "type" key holds the league code read across the app.
        prefs = getSharedPreferences("np.com.cmd.bpl",Context.MODE_PRIVATE);

        mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        // A single screen-view hit is sent at startup, built from raw parameter keys rather than
        // MapBuilder.
        HashMap<String, String> hitParams = new HashMap<>();
        hitParams.put("&t", "appview");
        hitParams.put("&cd", "Home Screen");
        mGaTracker.send(hitParams);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

    }

    /**
     * Maps the four fixed positions to new fragments with empty argument bundles and sends one
     * analytics event each time a page is created. A page the pager still holds is not created
     * again, so revisiting it sends nothing.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            posViewer = position;
            if (position == 0) {
                mGaTracker.send(MapBuilder.createEvent("Match Screen", "App Used", "App Used", null).build());
                Fragment fragment = new matchFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                return fragment;
            } else if (position == 1) {
                mGaTracker.send(MapBuilder.createEvent("Score Screen", "App Used", "App Used", null).build());
                Fragment fragment = new scoreFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                return fragment;
            } else if (position == 2) {
                mGaTracker.send(MapBuilder.createEvent("Standings Screen", "App Used", "App Used", null).build());
                Fragment fragment = new tableFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                return fragment;
            } else {
                mGaTracker.send(MapBuilder.createEvent("News Screen", "App Used", "App Used", null).build());
                Fragment fragment = new NewsFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale; a position outside 0 to 3 returns
            // null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
            }
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Store the chosen league and restart the app so every screen reloads for it.
        int itemId = item.getItemId();
        // Any item other than the two matched ids stores "liga".
        if(itemId == R.id.action_bpl){
            prefs.edit().putString("type","bpl").apply();
            Log.v("type::",prefs.getString("type","def"));
        }else if(itemId == R.id.action_laliga) {
            prefs.edit().putString("type","laliga").apply();
            Log.v("type::",prefs.getString("type","def"));
        }else{
            prefs.edit().putString("type","liga").apply();
            Log.v("type::",prefs.getString("type","def"));
        }

        // The package's launch intent with FLAG_ACTIVITY_CLEAR_TOP brings the start screen up
        // again, so the pager and its fragments are built anew and read the new league.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        return true;
    }
    public static class NewsFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Static so onBackPressed can reach it; each new onCreateView replaces it.
         */
        public static WebView web_view;
        /**
         * Overwritten in onCreateView from the stored league before the download starts.
         */
        public String PATH_CONTENT = "http://matchfeed.example/bpl/json.php?query=news";
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.news,
                    container, false);
            web_view = (WebView) rootView.findViewById(R.id.pageView);

            // JavaScript and DOM storage are on and file access is off. The plain WebViewClient
            // keeps followed links inside this view instead of handing them to another app.
            web_view.getSettings().setJavaScriptEnabled(true);
            web_view.getSettings().setAllowFileAccess(false);
            web_view.getSettings().setDomStorageEnabled(true);

            web_view.getSettings().setLoadWithOverviewMode(true);
            web_view.setWebViewClient(new WebViewClient());

            web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            web_view.setPadding(0, 0, 0, 0);
            // Initial scale 1, together with the wide viewport and overview mode, opens the page
            // zoomed out to fit its width.
            web_view.setInitialScale(1);

            web_view.getSettings().setUseWideViewPort(true);

            web_view.setScrollbarFadingEnabled(false);
            web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            String typeString = MainActivity.prefs.getString("type","def");
            Log.v("typeGet::", typeString);

            // Same league mapping as the crest folders: "liga" and "laliga" by name, and bpl for
            // anything else, including "def".
            if(typeString.equals("liga")){
                PATH_CONTENT = "http://matchfeed.example/liga/json.php?query=news&v=201";
            }else if(typeString.equals("laliga")) {
                PATH_CONTENT = "http://matchfeed.example/laliga/json.php?query=news&v=201";
            }else{
                PATH_CONTENT = "http://matchfeed.example/bpl/json.php?query=news&v=201";
            }
            // The download runs off the main thread, and its result arrives in onRefreshComplete.
            new DownloadTask().execute(PATH_CONTENT);

            return rootView;
        }

        public void onRefreshComplete(String url) {
            // The server response is the address of the news page to show.
            Log.v("Response Url", "" + url);

            // A null result, from a failed or non-200 download, loads nothing. An empty body loads
            // a fixed fallback search page, and any other body loads only when its scheme is http
            // or https.
            if(url != null) {
                if(url.equals("")){
                    web_view.loadUrl("http://google.com/search?q=football+logo&espv=2&biw=1280&bih=699&tbm=nws&source=lnms&sa=X&ved=0CAgQ_AUoA2oVChMI69zJs8-YxwIVSBmOCh0IWQPr&dpr=1#tbm=nws&q=premier+league");
                } else if (isWebUrl(url)) {
                    web_view.loadUrl(url);
                }
            }

        }

        /**
         * Trims surrounding spaces before reading the scheme and compares without case, so HTTPS
         * passes and text with no scheme fails.
         */
        private static boolean isWebUrl(String url) {
            String scheme = Uri.parse(url.trim()).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }
        private class DownloadTask extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... uri) {
                Log.v("News Fragment", "doInBackground::" + uri[0]);

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response;
                String responseString = null;
                try {
                    // Only a 200 status reads the body, which ByteArrayOutputStream.toString
                    // decodes with the platform default charset.
                    response = httpclient.execute(new HttpGet(uri[0]));
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        responseString = out.toString();
                        out.close();
                    } else {
                        // Closes the connection.
                        response.getEntity().getContent().close();
                        // The thrown IOException is caught just below, so a non-200 status, like a
                        // network or protocol failure, ends with null being returned.
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                return responseString;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the WebView can be touched from here.
                onRefreshComplete(result);
            }
        }
    }

    /**
     * Shows the integer stored under ARG_SECTION_NUMBER. Arguments must be set before the view is
     * created, and a missing key shows 0.
     */
    public static class DummySectionFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main_dummy,
                    container, false);
            TextView dummyTextView = (TextView) rootView
                    .findViewById(R.id.section_label);
            dummyTextView.setText(Integer.toString(getArguments().getInt(
                    ARG_SECTION_NUMBER)));
            return rootView;
        }
    }
}
