/*
 * Feeds a list of football fixtures to a ListView, building each row from the same index of nine
 * parallel string arrays handed to the constructor. getView picks one of three row styles from the
 * play code and converts the New York kickoff time to the device's zone. It fetches both team
 * crests through Picasso from a folder chosen by the league stored in MainActivity.prefs, and
 * shows a banner ad only on the final row.
 */
package np.com.cmd.bpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LazyAdapter extends BaseAdapter {

    private Activity act;
    /**
     * Static, so each new adapter replaces the inflater for every instance, and getView uses
     * whichever one was set last.
     */
    private static LayoutInflater inflater = null;
    /**
     * Parallel arrays: index i of each describes the same fixture, so every array must be at least
     * as long as id1, which alone sets the row count.
     */
    private String title1[], id1[],id2[], play[], status[], score1[], score2[], time[], title2[];

    /********* Constructor **********/
    public LazyAdapter(Activity a, String[] id1_, String[] id2_, String[] title1_, String[] title2_, String[] play_, String[] status_, String[] score1_, String[] score2_, String[] time_) {

        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        title1 = title1_;
        title2 = title2_;
        id1 = id1_;
        id2 = id2_;
        play = play_;
        status = status_;
        score1 = score1_;
        score2 = score2_;
        time = time_;
        act = a;

    }

    public int getCount() {
        return id1.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh row, so settings such as a bold name or the live text colour
        // never carry over from another fixture.
        View vi = inflater.inflate(R.layout.item_list, null);
        ListHolder holder = new ListHolder();
        holder.title1 = (TextView) vi.findViewById(R.id.teamname1);
        holder.title2 = (TextView) vi.findViewById(R.id.teamname2);
        holder.time = (TextView) vi.findViewById(R.id.timeDate);
        // The default caption is the local kickoff time; the finished and live branches below
        // overwrite it.
        holder.time.setText(convertEdtToLocalTime(time[position]));
        holder.icon1 = (ImageView) vi.findViewById(R.id.icon1);
        holder.icon2 = (ImageView) vi.findViewById(R.id.icon2);

        holder.score1 = (TextView) vi.findViewById(R.id.score1);
        holder.score2 = (TextView) vi.findViewById(R.id.score2);

        holder.score1.setVisibility(View.INVISIBLE);
        holder.score2.setVisibility(View.INVISIBLE);

        holder.addMain = (AdView)vi.findViewById(R.id.addMain);

        // Play code "1" is a finished match: scores are shown, the winner's name is bolded and the
        // caption becomes Full Time above the local date.
        if(play[position].equals("1")){

            holder.title1.setText(title1[position]);
            holder.title2.setText(title2[position]);
            holder.score1.setText(score1[position]);
            holder.score2.setText(score2[position]);

            holder.score1.setVisibility(View.VISIBLE);
            holder.score2.setVisibility(View.VISIBLE);

            // Equal scores match neither branch, so a draw leaves both names in normal weight; 2
            // and 2 bolds nothing, while 3 and 1 bolds title1.
            if(Integer.parseInt(score1[position]) > Integer.parseInt(score2[position])){
                holder.title1.setTypeface(null, Typeface.BOLD);
            } else if(Integer.parseInt(score1[position]) < Integer.parseInt(score2[position])) {
                holder.title2.setTypeface(null, Typeface.BOLD);
            }

            holder.time.setText("Full Time \n"+ convertEdtToLocalDate(time[position]));
            holder.time.setTypeface(null, Typeface.BOLD);

        } else if(play[position].equals("2")){

            // Code "2" is a live match: the caption becomes Live above the status text, drawn in
            // green.
            holder.title1.setText(title1[position]);
            holder.title2.setText(title2[position]);
            holder.score1.setText(score1[position]);
            holder.score2.setText(score2[position]);

            holder.score1.setVisibility(View.VISIBLE);
            holder.score2.setVisibility(View.VISIBLE);

            holder.time.setText("Live\n"+ status[position]);
            holder.time.setTextColor(Color.parseColor("#93CF30"));

        } else {
            // Any other code is an unplayed fixture, showing only the names and the kickoff
            // caption set earlier.
            holder.title1.setText(title1[position]);
            holder.title2.setText(title2[position]);
        }

        String URL1,URL2;

        // The stored league picks the crest folder. "liga" and "laliga" each have their own, and
        // anything else, including the "def" fallback when nothing is stored, uses the bpl folder;
        // the file name is the team id.
        if(MainActivity.prefs.getString("type","def").equals("liga")){
            URL1 = "http://matchfeed.example/liga/team/live/"+id1[position]+".png";
            URL2 = "http://matchfeed.example/liga/team/live/"+id2[position]+".png";
        }else if(MainActivity.prefs.getString("type","def").equals("laliga")){
            URL1 = "http://matchfeed.example/laliga/team/live/"+id1[position]+".png";
            URL2 = "http://matchfeed.example/laliga/team/live/"+id2[position]+".png";
        }else{
            URL1 = "http://matchfeed.example/bpl/team/live/"+id1[position]+".png";
            URL2 = "http://matchfeed.example/bpl/team/live/"+id2[position]+".png";
        }

        loadImage(URL1, holder.icon1);
        loadImage(URL2, holder.icon2);

        // Only the last row, where position + 1 equals getCount(), shows and loads the banner ad;
        // with 10 fixtures that is position 9.
        if (position + 1 == getCount()) {
            holder.addMain.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            holder.addMain.loadAd(adRequest);
        }

        vi.setTag(holder);

        return vi;
    }

    public static class ListHolder {
        TextView score1, score2, title1, title2, time;
        ImageView icon1,icon2;
        AdView addMain;
    }

    /**
     * Parses the text as yyyy-MM-dd HH:mm:ss in New York time, then reformats it in the device's
     * default zone and locale as weekday, month/day and 12-hour time. For example, 10:00:00 New
     * York summer time shows as 03:00 PM on a device set to London summer time. Null input returns
     * an empty string, and unparseable input comes back unchanged with " (ET)" appended.
     */
    private String convertEdtToLocalTime(String pubDate){
        Log.v("Tage::",pubDate);
        String localPubDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            if (pubDate != null) {
                Date date = sdf.parse(pubDate);
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MM/dd hh:mm a");
                localPubDate = sdf1.format(date);
            }
        } catch (ParseException e) {
            Log.e("error::", e.toString());
            localPubDate = pubDate +" (ET)";
        }

        return localPubDate;
    }

    /**
     * Same parsing and fallbacks as convertEdtToLocalTime, but the output keeps only the weekday
     * and month/day, for the finished-match caption.
     */
    private String convertEdtToLocalDate(String pubDate){
        Log.v("Tage::",pubDate);
        String localPubDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            if (pubDate != null) {
                Date date = sdf.parse(pubDate);
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MM/dd");
                localPubDate = sdf1.format(date);
            }
        } catch (ParseException e) {
            Log.e("error::", e.toString());
            localPubDate = pubDate +" (ET)";
        }

        return localPubDate;
    }

    /**
     * Picasso loads the image asynchronously into the view, and both callbacks are empty, so
     * nothing extra happens on success or failure.
     */
    private void loadImage(String imgURL, ImageView imgView) {
        Picasso.with(act).load(imgURL).into(imgView, new Callback() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onError() {

            }
        });
    }
}
