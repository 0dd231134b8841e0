/*
 * Shows one league's team table in a swipe-to-refresh ListView with a banner ad. Each refresh
 * reads the league from the "type" preference, picks that league's team URL, starts a DownloadTask
 * and reloads the ad. The task downloads off the main thread. Back on the main thread, it caches a
 * fresh body under the league's "_table" key, or substitutes the cached body when the download
 * returned null. It then passes the string to onRefreshComplete, which parses the JSON array into
 * parallel field arrays and binds a ScoreAdapter.
 */
package np.com.cmd.bpl;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class tableFragment extends Fragment {

	/**
	 * Parallel arrays, one slot per team: index i in each holds the field of the same name from
	 * the i-th JSON object, reallocated on every parse that reaches the loop.
	 */
	String[] id,name,extras,mp,gf,ga,points,remarks;

	String[] fakeTweets;
	private String[] fake_tweets2;
	String folder_type;
	String[] list;
	String[] pdflist;
	List<String> template;
	
	ListView mListView;

    private JSONArray JArray;
	/**
	 * Built once in onCreateView and reused for every later loadAd call in initiateRefresh.
	 */
	private AdRequest adRequest;
	private AdView adView;

	SwipeRefreshLayout mSwipeRefreshLayout;
	String currentLeague = "bpl";

    /**
     * initiateRefresh overwrites this before each download, so this value only stands until the
     * first refresh.
     */
    public String PATH_CONTENT = "http://scores.example/bpl/json.php?query=team";

    static String LOG_TAG = "matchFragment";

    private ScoreAdapter mListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.table, container, false);

        // The swipe layout, list and ad view found here are all dereferenced by initiateRefresh,
        // so onCreateView must run before any refresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Set up the color scheme for the SwipeRefreshLayout
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        mSwipeRefreshLayout.setRefreshing(false);

        mListView = (ListView) rootView.findViewById(R.id.score_listview);

        adView = (AdView) rootView.findViewById(R.id.addMain);
        adRequest = new AdRequest.Builder().build();

        // This first ad request is followed by another on every refresh, including the automatic
        // one in onViewCreated.
        adView.loadAd(adRequest);

		return rootView;
	}

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs the first load once the view exists; after that, loads come only from the swipe
        // listener below.
        initiateRefresh();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                     /**
                                                      * Called when a swipe gesture triggers a refresh.
                                                      */
                                                     @Override
                                                     public void onRefresh() {
                                                         Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");

                                                         // This method performs the actual data-refresh operation.
                                                         initiateRefresh();
                                                     }
                                                 }
        );
    }

    private void initiateRefresh() {
        Log.i(LOG_TAG, "initiateRefresh");

        mSwipeRefreshLayout.setRefreshing(false);
        // Any value other than "liga" or "laliga", including the "def" default when nothing was
        // saved, selects the bpl team URL. The bpl case then uses the "bpl_table" cache key in
        // onPostExecute.
        currentLeague = MainActivity.prefs.getString("type", "def");

        /**
         * Pick the league's URL and execute the background task (AsyncTask) to load the table.
         */
        if (currentLeague.equals("liga")) {
            PATH_CONTENT = "http://scores.example/liga/json.php?query=team";
        } else if (currentLeague.equals("laliga")) {
            PATH_CONTENT = "http://scores.example/laliga/json.php?query=team";
        } else {
            PATH_CONTENT = "http://scores.example/bpl/json.php?query=team";
        }

        // A new task per refresh, since an AsyncTask instance can execute only once. Its result
        // arrives later in onPostExecute on the main thread.
        new DownloadTask().execute(PATH_CONTENT);

        // Reloads the ad on every refresh, whether or not the table download later succeeds.
        adView.loadAd(adRequest);
    }

    /**
     * Called only from onPostExecute, so it runs on the main thread. A null result means neither
     * the download nor the cached copy produced a body.
     */
    private void onRefreshComplete(String result) {
        Log.i(LOG_TAG, "onRefreshComplete::" + result);
        if (result != null) {
            try {
                JArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // All eight arrays share the JSON array's length, so "[]" gives zero-length arrays
                // and an empty table.
                id = new String[JArray.length()];
                name = new String[JArray.length()];
                extras = new String[JArray.length()];
                mp = new String[JArray.length()];
                gf = new String[JArray.length()];
                ga = new String[JArray.length()];
                points = new String[JArray.length()];
                remarks = new String[JArray.length()];

                for (int i = 0; i < JArray.length(); i++) {
                    // getString throws on a missing key, and the catch below then skips
                    // setAdapter, leaving the list's previous adapter in place.
                    id[i] = JArray.getJSONObject(i).getString("id");
                    name[i] = JArray.getJSONObject(i).getString("name");
                    extras[i] = JArray.getJSONObject(i).getString("extras");
                    mp[i] = JArray.getJSONObject(i).getString("mp");
                    gf[i] = JArray.getJSONObject(i).getString("gf");
                    ga[i] = JArray.getJSONObject(i).getString("ga");
                    points[i] = JArray.getJSONObject(i).getString("points");
                    remarks[i] = JArray.getJSONObject(i).getString("remarks");
                }

                // Arguments are positional and must follow ScoreAdapter's constructor order, from
                // id through remarks.
                mListAdapter = new ScoreAdapter(getActivity(),id, name, extras, mp, gf, ga, points, remarks);
                mListView.setAdapter(mListAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(),"Not Available",Toast.LENGTH_SHORT).show();
        }

        // Clears the refresh indicator on every path: bound table, parse error or toast.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private class DownloadTask extends AsyncTask<String, String, String> {

        //Override methods in AsyncTask

        @Override
        protected String doInBackground(String... uri) {
            // Runs on a background thread. Every failure, including a non-200 status, leaves
            // responseString null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // Decodes the body with the platform default charset.
                    responseString = out.toString();
                    out.close();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Sends the non-200 case into the same IOException catch as network errors, so
                    // it also returns null.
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
            // Cache a fresh result under the league it was requested for, or fall back to that
            // league's cached one when the download failed
            if (currentLeague.equals("liga")) {
                if(result != null){
                    // apply() writes in the background. The "_table" suffix keeps these entries
                    // apart from the score fragment's "_score" ones.
                    MainActivity.prefs.edit ().putString("liga_table",result).apply();
                }else {
                    result = MainActivity.prefs.getString("liga_table",null);
                }
            } else if (currentLeague.equals("laliga")) {
                if(result != null){
                    MainActivity.prefs.edit ().putString("laliga_table",result).apply();
                }else {
                    result = MainActivity.prefs.getString("laliga_table",null);
                }
            }else {
                // Any league other than "liga" or "laliga" lands here, matching the bpl URL
                // fallback in initiateRefresh.
                if(result != null){
                    MainActivity.prefs.edit ().putString("bpl_table",result).apply();
                }else {
                    result = MainActivity.prefs.getString("bpl_table",null);
                }
            }
            onRefreshComplete(result);
        }
    }
}
