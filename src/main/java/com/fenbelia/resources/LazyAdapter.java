/*
 * Binds a list of string-keyed maps to list rows, and picks one of three row layouts for each item
 * from its "type" and "itemtype" values: a logo row for documents, video, link and HTML items, a
 * dated row for messages and newsletters, or a thumbnail row. getView reads the map at its
 * position in data, clears whatever the recycled row showed before, then fills it. Thumbnail rows
 * start a background download, and the image lands only if the view's tag still holds the
 * requested URL. Filtering builds a new list from originalData on a worker thread, and
 * publishResults swaps it into data and notifies the list, so getCount and getView then see only
 * the matching rows.
 */
package com.fenbelia.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.SelfHelp;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The suppression covers the SimpleDateFormat in getView, which is built without an explicit
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class LazyAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    /**
     * data holds the rows currently shown and is replaced by every published filter result, while
     * originalData keeps the full list that filtering searches.
     */
    private ArrayList<HashMap<String, String>> data,originalData;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater=null;
 /**
  * Both fields are overwritten on every getView call, so they hold only the row bound most
  * recently.
  */
 ImageView  thumb_image;
 HashMap<String, String>  items;

    /**
     * Indexed by Calendar.MONTH, which starts at 0, so a month field of 0 picks "January" and 11
     * picks "December".
     */
    String[] monthName = {"January", "February",
            "March", "April", "May", "June", "July",
            "August", "September", "October", "November",
            "December"};

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        // The full list is kept here so filtering can always start from every item; until the
        // first filter result is published, data and originalData are the same list object.
        originalData = d;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads data rather than originalData, so after a filter this counts only the matching rows.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position itself, not the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final View vi = (convertView == null) ? inflater.inflate(R.layout.listlayout, null) : convertView;

        TextView title = (TextView)vi.findViewById(R.id.listTitle); // title
        TextView subtitle = (TextView)vi.findViewById(R.id.listSubTitle);  // subtitle
        TextView listData = (TextView)vi.findViewById(R.id.listData);     // url or content
        
        ImageView  pdfImageView = (ImageView) vi.findViewById(R.id.pdfImage);
        
        thumb_image = (ImageView) vi.findViewById(R.id.twitter_image); // thumb image
        ImageView msg_image = (ImageView) vi.findViewById(R.id.message_image); // unread marker image
        
        TextView dayText = (TextView)vi.findViewById(R.id.dayDateText);
        TextView monthText = (TextView)vi.findViewById(R.id.monthDateText);
        TextView yearText = (TextView)vi.findViewById(R.id.yearDateText);
        
        // position indexes the current data list, which may be a filtered subset.
        items = data.get(position);
        
        String itemType = items.get("type");
        String category = items.get("itemtype");
        
        // Missing keys become "", so the equals and matches checks below never see null.
        itemType = (itemType != null) ? itemType : "";
        category = (category != null) ? category : "";
        
        // A recycled row may have shown another kind of item, so its images, marker and dates
        // start blank; the tag lets only this item's thumbnail download fill the image.
        thumb_image.setImageDrawable(null);
        thumb_image.setTag(items.get("thumburl"));
        pdfImageView.setImageDrawable(null);
        msg_image.setImageResource(android.R.color.transparent);
        dayText.setText("");
        monthText.setText("");
        yearText.setText("");
        
        
        if(position%2 == 0)
        { 
           vi.setBackgroundColor(Color.TRANSPARENT);
        } else  {
           vi.setBackgroundColor(Color.TRANSPARENT);
        }
       
        // While SelfHelp.isFav is true, a row of no category and of a type other than VIDEO, LINK
        // or HTML takes this branch too and shows the PDF logo.
        if(itemType.equals("PDF") || SelfHelp.isFav && category.equals("") && !itemType.matches("VIDEO|LINK|HTML"))
		{
			vi.findViewById(R.id.thumbnail).setVisibility(View.GONE); // Hide Thumnail View
			
	        title.setText(items.get("title"));
	        title.setTextColor(Color.parseColor("#ffffff"));
	        
	        subtitle.setText(items.get("subtitle"));
	        subtitle.setTextColor(Color.parseColor("#ffffff"));
	        listData.setText(items.get("url"));
	        
	        pdfImageView.setImageResource(R.drawable.pdflogo);
	        
		} else if(itemType.equals("VIDEO")){
			
			vi.findViewById(R.id.thumbnail).setVisibility(View.GONE); // Hide Thumnail View
			
	        title.setText(items.get("title"));
	        title.setTextColor(Color.parseColor("#ffffff"));
	        subtitle.setText(items.get("subtitle"));
	        subtitle.setTextColor(Color.parseColor("#ffffff"));
	        listData.setText(items.get("url"));
	        
	        pdfImageView.setImageResource(R.drawable.videologo);
	        
		} else if(itemType.equals("LINK")){

			vi.findViewById(R.id.thumbnail).setVisibility(View.GONE); // Hide Thumnail View
			
	        title.setText(items.get("title"));
	        title.setTextColor(Color.parseColor("#ffffff"));
	        subtitle.setText(items.get("subtitle"));
	        subtitle.setTextColor(Color.parseColor("#ffffff"));
	        listData.setText(items.get("url"));
	        
	        pdfImageView.setImageResource(R.drawable.link);
			
		} else if(itemType.equals("HTML")){
			vi.findViewById(R.id.thumbnail).setVisibility(View.GONE); // Hide Thumnail View
			
	        title.setText(items.get("title"));
	        title.setTextColor(Color.parseColor("#ffffff"));
	        subtitle.setText(items.get("subtitle"));
	        subtitle.setTextColor(Color.parseColor("#ffffff"));
	        listData.setText(items.get("url"));
	        
	        pdfImageView.setImageResource(R.drawable.html);
			
		} else if(category.equals("MESSAGE")||category.equals("NEWSLETTER") )
		{
			vi.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE); // Show the date box

	        title.setText(items.get("title"));
	        listData.setText(items.get("content"));
	        subtitle.setTextColor(Color.parseColor("#ffffff"));
	        
	        if(category.equals("MESSAGE")) {
	        	dayText.setTextColor(Color.parseColor("#ffffff"));	
	        	monthText.setTextColor(Color.parseColor("#ffffff"));	
	        	yearText.setTextColor(Color.parseColor("#ffffff"));
	        	
	        	dayText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	        	monthText.setGravity(Gravity.CENTER);
	        	yearText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	        	
	        	subtitle.setText("Message");
	        	
			} else if(category.equals("NEWSLETTER")) {
				dayText.setTextColor(Color.parseColor("#ffffff"));	
	        	monthText.setTextColor(Color.parseColor("#ffffff"));	
	        	yearText.setTextColor(Color.parseColor("#ffffff"));
	        	
	        	dayText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	        	monthText.setGravity(Gravity.CENTER);
	        	yearText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	        	
	        	subtitle.setText("Newsletter");
			}
	        
	        // createddate must match this pattern, for example "04/07/2015 09:30 AM". If parsing
	        // fails, the day, month and year texts stay blank.
	        SimpleDateFormat sdFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
	        
	        try {
				final Calendar calendar = Calendar.getInstance();
				// Parsing uses the default time zone; the day text is the plain number, the month
				// is looked up in monthName, and the year is the full number.
				calendar.setTime(sdFormat.parse(items.get("createddate")));
				
				dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
	        	monthText.setText(String.valueOf(monthName[calendar.get(Calendar.MONTH)]));
	        	yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
				
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
	        
	        // A value of "true" shows the new-message marker, and any other value leaves the row
	        // transparent.
	        if(items.get("isUnread").equals("true")) {
	        	msg_image.setImageResource(R.drawable.newmessage);	
	        } else {
	        	msg_image.setImageResource(android.R.color.transparent);
	        }
	        
		} else {
			vi.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE); // Show Thumbnail View
	        // Setting all values in listview

	        title.setText(items.get("title"));
	        listData.setText(items.get("htmlcontent"));
	        
		    // A new task is started for each bind. The same URL was stored as the view's tag
		    // above, which lets the task tell whether the row still shows this item when it
		    // finishes.
		    new setLogoImage(thumb_image).execute(items.get("thumburl"));
		}
       
        
        return vi;
    }
    
    /**
     * Downloads one thumbnail off the UI thread and sets it on the ImageView passed to the
     * constructor.
     */
    private class setLogoImage extends AsyncTask<String, Void, Bitmap>{
    	private ImageView imv;
    	private String url;
    	
    	public setLogoImage(ImageView imv) {
    		this.imv = imv;
		}
 	   	
		protected Bitmap doInBackground(String... args) {
			// The URL is kept so that onPostExecute can compare it with the view's tag at delivery
			// time.
			url = args[0];
			try {
	            // Reads the whole response through URLConnection content handling and decodes it
	            // straight from the stream.
	            InputStream in = (InputStream)new URL(args[0]).getContent();
	            Bitmap bm = BitmapFactory.decodeStream(in);
	            in.close();
	            return bm;
	         } catch (MalformedURLException e) {
	            e.printStackTrace();
	         } catch (IOException e) {
	            e.printStackTrace();
	         }
	         // Returns null if the URL cannot be read or the stream does not decode to an image,
	         // so onPostExecute leaves the view unchanged; so does a row since bound to another item.
	         return null;
	     }

		protected void onPostExecute(Bitmap bm) {
			// The tag check drops results for views that were recycled to another item while the
			// download ran.
			if(bm!=null && url.equals(imv.getTag()))
	            {
				// Scales the image to a fixed 75 by 50 pixels without bitmap filtering, whatever
				// its original size.
				imv.setImageBitmap(Bitmap.createScaledBitmap(bm, 75, 50, false));
	            }
			}
}
      
    /**
     * Filters against originalData on the filter's worker thread, then publishes the result list to
     * the adapter.
     */
    private class CustomFilter extends Filter {

    	@Override
    	protected FilterResults performFiltering(CharSequence constraint) {
    		FilterResults results = new FilterResults();
    		// A null or empty constraint takes the else branch and returns a copy of every
    		// original item.
    		if (constraint!=null&&constraint.length()!=0) {
    			ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();
    			
    			for (int i = 0; i < originalData.size(); i++) {
    				// String.valueOf turns a missing value into the text "null", so a row without
    				// that key is still searched, just against that text.
    				String title = String.valueOf(originalData.get(i).get("title"));
    				String subtitle = String.valueOf(originalData.get(i).get("subtitle"));
    				String tags = String.valueOf(originalData.get(i).get("tags"));

    				// An item is kept if any of its three fields contains the constraint; the
    				// match is case-sensitive and substring based, so "pdf" does not match "PDF".
    				if (title.contains(constraint) || subtitle.contains(constraint) || tags.contains(constraint)) {
    					filterList.add(originalData.get(i));
    				}
    			}
    			results.values = filterList;
    			results.count = filterList.size();
    		} else {
    			// The copy means data stops being the same object as originalData once this result
    			// is published.
    			ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>(
						originalData);

				results.values = filterList;
				results.count = filterList.size();
    		}
    		return results;
    	}

    	@Override
    	protected void publishResults(CharSequence constraint,
    			FilterResults results) {
    		// Runs on the UI thread. data now points to the result list, and notifyDataSetChanged
    		// makes the list view call getCount and getView again.
    		data = (ArrayList<HashMap<String, String>>) results.values;
    		notifyDataSetChanged();
    	}
    }
    

	@Override
	public Filter getFilter() {
		// One filter is created on the first call and reused afterwards, so its results always go
		// to this adapter.
		if(mFilter == null){
            mFilter = new CustomFilter();
        }
		return mFilter;
	}
    
	private CustomFilter mFilter;

	
}
