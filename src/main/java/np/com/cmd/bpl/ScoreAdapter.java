/*
 * Binds parallel string arrays, one entry per standings row, into list rows that show a rank, a
 * team name, four stat columns and a team icon. Every array is read at the same position, and the
 * row count comes from id. The icon URL is built from the "type" value in MainActivity.prefs and
 * that team's id, then loaded asynchronously by Picasso.
 */
package np.com.cmd.bpl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ScoreAdapter extends BaseAdapter {
 
    private String[] extras;
    private String[] id;
    private String[] name;
    private String[] remarks;
    private String[] mp;
	private String[] gf;
	private String[] ga;
	private String[] points;
   
    /**
     * Static, so each new adapter replaces it with the inflater of the most recent Activity.
     */
    private static LayoutInflater inflater=null;
   
   private Activity act;
 
    /**
     * The arrays are stored as given, with no length checks, and each is later indexed by row
     * position.
     */
    public ScoreAdapter(Activity a,  String[] id, String[] name, String[] extras, String[] mp, String[] gf, String[] ga,String[] points, String[] remarks) {
    	
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id = id;
		this.name = name;
		this.extras = extras;
		this.mp = mp;
		this.gf = gf;
		this.ga = ga;
        this.points = points;
		this.remarks= remarks;
		act=a;
		
    }
 
    @Override
    public int getCount() {
        // name, mp, gf, ga and points must each have at least this many entries, or getView throws
        // ArrayIndexOutOfBoundsException.
        return id.length;
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the row's data.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never used.
        View vi = inflater.inflate(R.layout.table_list, null);
       
        final ListHolder holder = new ListHolder();
        holder.team = (TextView)vi.findViewById(R.id.clubname);
        holder.mp = (TextView)vi.findViewById(R.id.mp);
        holder.gf = (TextView)vi.findViewById(R.id.gf);
        holder.ga = (TextView)vi.findViewById(R.id.ga);
        holder.pts = (TextView)vi.findViewById(R.id.pts);
        holder.icon = (ImageView) vi.findViewById(R.id.icon);
        holder.rank= (TextView) vi.findViewById(R.id.tableRank);
        
        String icon=null;
        // Any "type" other than "liga" or "laliga", including the default "def", falls through to
        // the bpl path. For example, type "laliga" and id "12" give .../laliga/team/live/12.png.
        if(MainActivity.prefs.getString("type", "def").equals("liga")){
        	icon="http://scores.example/liga/team/live/"+this.id[position]+".png";
        }else if(MainActivity.prefs.getString("type", "def").equals("laliga")){
        	icon="http://scores.example/laliga/team/live/"+this.id[position]+".png";
        }else{
        	icon = "http://scores.example/bpl/team/live/"+this.id[position]+".png";
        }   
        loadImage(icon, holder.icon);
        // Rank is position plus one, so the first array entry shows as 1 and the arrays' order is
        // the table order.
        holder.rank.setText((position+1)+"");
		holder.team.setText(this.name[position]);
		holder.mp.setText(this.mp[position]);
		holder.gf.setText(this.gf[position]);
		holder.ga.setText(this.ga[position]);
		holder.pts.setText(this.points[position]);	
		
				
		Log.v("TableData",this.name[position]+":"+
				this.mp[position]+":"+
				this.gf[position]+":"+
				this.ga[position]+":"+
				this.points[position]);
        // The holder is attached as the tag, but getView builds a new holder on every call.
        vi.setTag(holder);          
        return vi;
    }
   
    private void loadImage(String imgURL, ImageView imgView){
		// Both callbacks are empty, so a failed load leaves the ImageView unchanged.
		Picasso.with(act).load(imgURL).into(imgView, new Callback() {
		    @Override
		    public void onSuccess() {
		    }

		    @Override
		    public void onError() {}
		});
	}
    /**
     * Holds the row's views; getView fills it once per inflated row.
     */
    public static class ListHolder{
    	TextView team;
        TextView mp;
        TextView gf;
        TextView ga;
        TextView pts;
        TextView rank;
        ImageView icon;
    }
}
