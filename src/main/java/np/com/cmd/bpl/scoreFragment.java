/*
 * Shows one league's match list in a swipe-to-refresh ListView. Each refresh reads the league from
 * the "type" preference in MainActivity.prefs, picks that league's match URL and starts a
 * DownloadTask. The task fetches the body off the main thread. Back on the main thread, it either
 * caches the body or, when the download returned null, swaps in that league's cached copy. It then
 * hands the string to onRefreshComplete, which parses the JSON array into parallel field arrays
 * and binds a LazyAdapter to the list.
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

public class scoreFragment extends Fragment {

    /**
     * Parallel arrays, one slot per match: index i in each holds the field of the same name from
     * the i-th JSON object. They are reallocated on every parse that reaches the loop.
     */
    String[] id,a_id,b_id,a_name,b_name,play,score_a,score_b,wins,est,remarks;

    String[] fakeTweets;
    private String[] fake_tweets2;
    String folder_type;
    String[] list;
    String[] pdflist;
    List<String> template;

    ListView mListView;

    private JSONArray JArray;

    SwipeRefreshLayout mSwipeRefreshLayout;
    String currentLeague = "bpl";

    /**
     * initiateRefresh overwrites this before each download, so this value only stands until the
     * first refresh.
     */
    public String PATH_CONTENT = "http://scores.example/bpl/json.php?query=match&where=1";

    static String LOG_TAG = "matchFragment";

    private LazyAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.match, container, false);

        // Both views looked up here are used by initiateRefresh and onRefreshComplete, so
        // onCreateView must run before any refresh starts.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Set up the color scheme for the SwipeRefreshLayout
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        mSwipeRefreshLayout.setRefreshing(false);

        mListView = (ListView) rootView.findViewById(R.id.match_listview);

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs the first load as soon as the view exists; after that, loads come only from the
        // swipe listener below.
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
        });
    }

    private void initiateRefresh() {
        Log.i(LOG_TAG, "initiateRefresh");

        mSwipeRefreshLayout.setRefreshing(false);
        // Any value other than "liga" or "laliga" selects the bpl URL. That includes the "def"
        // default when no league was saved. Example: an empty prefs file gives "def", so the bpl
        // match URL is used and onPostExecute uses the "bpl_score" cache key.
        currentLeague = MainActivity.prefs.getString("type", "def");

        /**
         * Pick the league's URL and execute the background task (AsyncTask) to load the matches.
         */
        if (currentLeague.equals("liga")) {
            PATH_CONTENT = "http://scores.example/liga/json.php?query=match&where=1";
        } else if (currentLeague.equals("laliga")) {
            PATH_CONTENT = "http://scores.example/laliga/json.php?query=match&where=1";
        } else {
            PATH_CONTENT = "http://scores.example/bpl/json.php?query=match&where=1";
        }

        // A new task is created per refresh because an AsyncTask instance can execute only once.
        // The result arrives later in onPostExecute on the main thread.
        new DownloadTask().execute(PATH_CONTENT);
    }

    /**
     * Called only from onPostExecute, so it runs on the main thread and may touch the list view. A
     * null result means neither the download nor the cache lookup produced a body.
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
                // Every array gets the JSON array's length, so "[]" yields zero-length arrays and
                // an adapter with no rows.
                id = new String[JArray.length()];
                a_id = new String[JArray.length()];
                b_id = new String[JArray.length()];
                a_name = new String[JArray.length()];
                b_name = new String[JArray.length()];
                play = new String[JArray.length()];
                score_a = new String[JArray.length()];
                score_b = new String[JArray.length()];
                wins = new String[JArray.length()];
                est = new String[JArray.length()];
                remarks = new String[JArray.length()];

                for (int i = 0; i < JArray.length(); i++) {
                    Log.i(LOG_TAG,"a_name::"+JArray.getJSONObject(i).getString( "a_name" ));
                    // getString throws when a key is missing, and the catch below then skips
                    // setAdapter, so the list keeps whatever adapter it already had.
                    id[i] = JArray.getJSONObject(i).getString("id");
                    a_id[i] = JArray.getJSONObject(i).getString("a_id");
                    b_id[i] = JArray.getJSONObject(i).getString("b_id");
                    a_name[i] = JArray.getJSONObject(i).getString("a_name");
                    b_name[i] = JArray.getJSONObject(i).getString("b_name");
                    play[i] = JArray.getJSONObject(i).getString("play");
                    score_a[i] = JArray.getJSONObject(i).getString("score_a");
                    score_b[i] = JArray.getJSONObject(i).getString("score_b");
                    wins[i] = JArray.getJSONObject(i).getString("wins");
                    est[i] = JArray.getJSONObject(i).getString("est");
                    remarks[i] = JArray.getJSONObject(i).getString("remarks");
                }

                // Arguments are positional, so this order, with wins before the two scores, must
                // match LazyAdapter's constructor. id and remarks are filled but not passed.
                mListAdapter = new LazyAdapter(getActivity(),a_id,b_id,a_name,b_name,play,wins,score_a,score_b,est);
                mListView.setAdapter(mListAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(),"Not Available",Toast.LENGTH_SHORT).show();
        }

        // Hides the refresh indicator on every path: success, parse error or the "Not Available"
        // toast.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private class DownloadTask extends AsyncTask<String, String, String> {

        //Override methods in AsyncTask

        @Override
        protected String doInBackground(String... uri) {
            // Runs on a background thread. Any failure, including a non-200 status, leaves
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
                    // Decodes the bytes with the platform default charset.
                    responseString = out.toString();
                    out.close();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Throwing here sends the non-200 case into the same IOException catch as
                    // network errors, so it also returns null.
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
                    MainActivity.prefs.edit ().putString("liga_score",result).apply();
                }else {
                    result = MainActivity.prefs.getString("liga_score",null);
                }
            } else if (currentLeague.equals("laliga")) {
                if(result != null){
                    MainActivity.prefs.edit ().putString("laliga_score",result).apply();
                }else {
                    result = MainActivity.prefs.getString("laliga_score",null);
                }
            }else {
                if(result != null){
                    MainActivity.prefs.edit ().putString("bpl_score",result).apply();
                }else {
                    result = MainActivity.prefs.getString("bpl_score",null);
                }
            }
            onRefreshComplete(result);
        }
    }
}
