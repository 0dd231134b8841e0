/*
 * Shows the match list for the league chosen by the "type" preference, loading it as JSON over
 * HTTP. onViewCreated starts a first refresh and also runs initiateRefresh on each swipe.
 * initiateRefresh records currentLeague, picks the matching URL and starts a DownloadTask. The
 * task returns the body or null; onPostExecute caches a body under that league's key in
 * MainActivity.prefs, or falls back to the cached copy. onRefreshComplete then fills parallel
 * arrays from the JSON and gives them to a new LazyAdapter.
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

public class matchFragment extends Fragment {
	static String LOG_TAG= matchFragment.class.getSimpleName();
    /**
     * Parallel arrays: index i holds the fields of the i-th JSON object in the last parsed
     * response.
     */
    String[] id;
	String[] a_id;
	String[] b_id;
    String[] a_name;
	String[] b_name;
	String[] remarks;
	String[]  play;
    String[] score_a;
	String[] status;
	String[] score_b;
    String[] wins;
	String[] est;
    String[] list;
	String[] pdflist;
	List<String> template;
	String[] fakeTweets;
	private String[] fake_tweets2;
	String folder_type;
	SwipeRefreshLayout mSwipeRefreshLayout;
	ListView mListView;
	/**
	 * Set on each refresh and read again in onPostExecute to choose the cache key.
	 */
	String currentLeague = "bpl";
	private JSONArray JArray;
	private LazyAdapter mListAdapter;
	/**
	 * Overwritten on every refresh with the URL for the current league.
	 */
	public String PATH_CONTENT="http://scores.example/bpl/json.php?query=match";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment's container adds the returned view itself.
		View rootView = inflater.inflate(R.layout.match, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
				R.color.swipe_color_3, R.color.swipe_color_4);
		mSwipeRefreshLayout.setRefreshing(false);

		mListView = (ListView) rootView.findViewById(R.id.match_listview);
		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads once as soon as the view exists, before any swipe.
		initiateRefresh();
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
				initiateRefresh();
			}
		});

	}

	private void initiateRefresh() {
		Log.i(LOG_TAG, "initiateRefresh");
		// The indicator is also switched off in onRefreshComplete once the result has been
		// handled.
		mSwipeRefreshLayout.setRefreshing(false);
		// The default "def" matches neither league check, so it loads the bpl URL.
		currentLeague = MainActivity.prefs.getString("type", "def");
        if(currentLeague.equals("liga")){
        	PATH_CONTENT="http://scores.example/liga/json.php?query=match";
        }else if(currentLeague.equals("laliga")){
        	PATH_CONTENT="http://scores.example/laliga/json.php?query=match";
        }else{
        	PATH_CONTENT="http://scores.example/bpl/json.php?query=match";
        }
        // Creates a new task each time because an AsyncTask instance can be executed only once.
        new DownloadTask().execute(PATH_CONTENT);
	}

	/**
	 * Parses the downloaded match list and fills the ListView, then stops the
	 * SwipeRefreshLayout's refresh indicator.
	 */
	private void onRefreshComplete(String result) {

		Log.i(LOG_TAG, "onRefreshComplete::"+result);
		// A null result means the download failed and no cached copy existed for this league.
		if (!(result == null)) {

			try {
				// If parsing fails, JArray keeps the array from any earlier parse.
				JArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// All arrays are reallocated to the new response's length so indexes line up.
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
				status = new String[JArray.length()];
				for (int i = 0; i < JArray.length(); i++) {
					// getString throws JSONException when a key is missing. That ends the loop and
					// skips setting the adapter, so the previous list stays on screen.
					Log.i(LOG_TAG, "a_name::"+JArray.getJSONObject(i).getString("a_name"));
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
					status[i] = JArray.getJSONObject(i).getString("status");
				}			
					// A new adapter is built on every successful parse instead of updating the old
					// one.
					mListAdapter=new LazyAdapter(getActivity(), a_id, b_id, a_name, b_name, play, status, score_a, score_b, est);
					mListView.setAdapter(mListAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (getActivity() != null) {
			Toast.makeText(getActivity(), "Not Available", Toast.LENGTH_SHORT).show();
		}
		mSwipeRefreshLayout.setRefreshing(false);
	}

	private class DownloadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... uri) {
			// Runs on a background thread with a new client for each download.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response yields a body. Other statuses close the content and throw,
				// so the method returns null.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					// toString decodes the bytes with the platform default charset.
					responseString = out.toString();
					out.close();
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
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
			// The response is cached under the league it was requested for, even if another league
			// was picked while it downloaded.
			if(currentLeague.equals("liga")){
				// A successful body replaces the cached copy, and a failed download reads the last
				// cached one instead.
				if (!(result==null)){
					MainActivity.prefs.edit().putString("liga_match", result).apply();
				}else{
					result=MainActivity.prefs.getString("liga_match",null);
				}
			}else if(currentLeague.equals("laliga")){
				if (!(result==null)){
					MainActivity.prefs.edit().putString("laliga_match", result).apply();
				}else{
					result=MainActivity.prefs.getString("laliga_match",null);
				}
			}else {
				if (!(result==null)){
					MainActivity.prefs.edit().putString("bpl_match", result).apply();
				}else{
					result=MainActivity.prefs.getString("bpl_match",null);
				}
			}
			// onPostExecute runs on the UI thread, so onRefreshComplete can update the ListView
			// directly.
			onRefreshComplete(result);

		}
	}

}
