/*
 * Lists galleries that are loaded on a background thread and narrows the list as the user types
 * into a search box. onCreate wires up the search box, shows a progress dialog and starts a thread
 * that fills originalGalleries from GalleryManager. The UI thread then copies that into galleries,
 * the list the adapter was built over, and refreshes. Each text change runs the adapter's filter,
 * which snapshots originalGalleries under the adapter's mLock and keeps the items whose short
 * title contains the typed text. It then replaces the contents of galleries with the matches on
 * the UI thread, so clicks index into the filtered view.
 */
package net.renretra.gallery;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renretra.R;
import net.renretra.entities.gallery.Gallery;
import net.renretra.tools.ImageLoader;

public class GalleryActivity extends ListActivity {
    public Context mContext;
    /**
     * Displayed list: the adapter holds this same instance as mGalleries, so publishResults
     * rewrites it and click positions index into it.
     */
    private ArrayList<Gallery> galleries;
    /**
     * Full loaded set; every filter pass starts from it, so narrowing and then widening the query
     * brings items back.
     */
    private ArrayList<Gallery> originalGalleries;
    private GalleryAdapter adapter;
    private ProgressDialog mProgressDialog;
    
    private EditText filterText;
    /**
     * Last text of the search box; while it is empty the remove icon is hidden.
     */
    private String value = "";
    private Drawable keywordLeft;
    private Drawable removeIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleries);
        
        mContext = this;
        
        filterText = (EditText)findViewById(R.id.txt_gallery_search_box);
        filterText.addTextChangedListener(filterTextWatcher);
        
        // Keeps the left icon from the layout so it can be put back each time the right-hand
        // drawable is changed.
        keywordLeft = filterText.getCompoundDrawables()[0];
        removeIcon = getResources().getDrawable(R.drawable.remove_text);
        // setCompoundDrawables draws a drawable only within bounds it already has, so the icon is
        // given its intrinsic size here.
        removeIcon.setBounds(0, 0, removeIcon.getIntrinsicWidth(), removeIcon.getIntrinsicHeight());
        filterText.setCompoundDrawables(keywordLeft, null, value.equals("") ? null : removeIcon, null);
        
        
        filterText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no right drawable there is nothing to hit, so the touch is left alone.
                if (filterText.getCompoundDrawables()[2] == null) { return false; }
    
                // Acts only when the finger is lifted, once per tap.
                if (event.getAction() != MotionEvent.ACTION_UP) { return false; }
    
                // a tap on the remove icon clears the search box
                if (event.getX() > v.getWidth() - v.getPaddingRight() - removeIcon.getIntrinsicWidth()) {
                    // Hit area example: width 400, right padding 10 and icon width 30 accept taps
                    // with x above 360. Clearing the text fires the watcher, which refilters with
                    // an empty query and restores the full list.
                    filterText.setText("");
                    filterText.setCompoundDrawables(keywordLeft, null, null, null);
                }
               
                // Returning false lets the EditText handle the touch as usual, so cursor placement
                // and focus still work.
                return false;
            }
        });
                 
        // Cancelable, so the user can close it before loading ends; otherwise the loader's finally
        // block dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, "Yükleniyor...");
        mProgressDialog.setCancelable(true);   
        
        galleries = new ArrayList<Gallery>();
		originalGalleries = new ArrayList<Gallery>();
	    adapter = new GalleryAdapter(this.getApplicationContext(), R.layout.gallery_row, galleries);
	    // working on filtering
	    getListView().setTextFilterEnabled(true);
	 	// setting the row adopter
		getListView().setAdapter(adapter);
		
		// Loads off the UI thread. The adapter's list is filled and notified only on the UI thread,
		// in finally.
		new Thread(new Runnable() { 
            public void run() { 
                try { 
                	List<Gallery> loaded = new GalleryManager().getAllGalleries();
                	// Written under the adapter's lock because the filter copies originalGalleries
                	// under the same lock on its own worker thread.
                	synchronized (adapter.mLock) { originalGalleries.addAll(loaded); }
                } catch(Exception ex) {
                    // The finally block still runs after this return, so the dialog is dismissed
                    // and the list shows whatever originalGalleries holds, which is empty if
                    // loading threw before addAll.
                    return;
                } finally {
                	// List contents and notifyDataSetChanged must change on the UI thread, so the
                	// copy into galleries is posted there.
                	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							galleries.addAll(originalGalleries);
							mProgressDialog.dismiss();
							adapter.notifyDataSetChanged();
						}
		            });
                }
            } 
        }).start();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Detaches the watcher so text changes during teardown no longer reach the adapter's
    	// filter.
    	filterText.removeTextChangedListener(filterTextWatcher);
    	// Dismisses the dialog in case the activity ends while loading is still running.
    	mProgressDialog.dismiss();
    }

	private TextWatcher filterTextWatcher = new TextWatcher() {		
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The filter runs the query on its own worker thread, and the results arrive later in
			// publishResults.
			adapter.getFilter().filter(s);	
			
			value = filterText.getText().toString();
			
			// Shows the remove icon only while the box has text: typing 'a' adds it, and deleting
			// that letter removes it.
			filterText.setCompoundDrawables(keywordLeft, null, value.equals("") ? null : removeIcon, null);			
		}
	};
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the currently filtered list, not originalGalleries.
		Gallery gallery = this.galleries.get(position);
		
		Intent galleryDetailIntent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
		// Passes the gallery's id under the key "id"; the detail activity must read that same key.
		galleryDetailIntent.putExtra("id", gallery.getId());
		startActivity(galleryDetailIntent);
		
		super.onListItemClick(l, v, position, id);
	}
    
    /**
     * Adapter which uses R.layout.gallery_row as its view.
     */
    private class GalleryAdapter extends ArrayAdapter<Gallery> implements Filterable {
    	 /**
    	  * Guards the list copies made during filtering and the loading of originalGalleries.
    	  */
    	 private Object mLock = new Object();
    	 
    	 /**
    	  * Fetched once from the context's system service and reused for every row.
    	  */
    	 private LayoutInflater mInflater;

    	 /**
    	  * Same instance as the activity's galleries list, so clearing it here also clears the
    	  * displayed rows.
    	  */
    	 public ArrayList<Gallery> mGalleries;
    	
    	 private GalleryFilter mFilter;
    
    	  public GalleryAdapter(Context context, int textViewResourceId, ArrayList<Gallery> objects) {
    		 super(context, textViewResourceId, objects);
    		 mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		 mGalleries = objects; 
    	  }

    	  @Override
    	  public View getView(int position, View convertView, ViewGroup parent) {
    		  // A new row is inflated for every call instead of reusing convertView, so each row
    		  // gets its own views.
    		  View row = mInflater.inflate(R.layout.gallery_row, null);
        
    		  // Reads from ArrayAdapter's backing list, which is the shared galleries instance.
    		  Gallery gallery = super.getItem(position);
        
    		  TextView title = (TextView) row.findViewById(R.id.gallery_row_title);
    		  title.setText(gallery.getShortTitle());
    		  ImageView imgGallery = (ImageView) row.findViewById(R.id.gallery_row_image);
    		 
    		  ImageLoader.getInstance(true).load(imgGallery, gallery.getThumbnailURL(), true);
    		  
    		  LinearLayout titleBackground = (LinearLayout) row.findViewById(R.id.pnl_gallery_row_title_background);
    		  // Alpha 200 out of 255 leaves the title strip's background about 78% opaque.
    		  titleBackground.getBackground().setAlpha(200);

    		  return row;
    	  }
    	  
    	  @Override
    	  public Filter getFilter() {
    		  // Created once and reused, so every query goes through the same Filter instance.
    		  if (mFilter == null) {
    			  mFilter = new GalleryFilter();
    		  }

    		  return mFilter;
    	  }
	
    	  private class GalleryFilter extends Filter {
    		  private String tag = "Renretra";
    		  
    		  @Override
    		  protected FilterResults performFiltering(CharSequence constraint) {
    			  Log.i(tag, "mGalleries size: " + mGalleries.size());
    			  FilterResults results = new FilterResults();
        		 
    			
    			  if (mGalleries == null) {
    				  synchronized (mLock) {
    					  mGalleries = new ArrayList<Gallery>(galleries);
    				  }
    			  }
    			  
    			  // For an empty or null query, every loaded gallery is copied in order, so
    			  // clearing the box restores the full set.
    			  if (constraint == null || constraint.length() == 0) {
    				 synchronized (mLock) {
    					 ArrayList<Gallery> items = new ArrayList<Gallery>();
    					 items.addAll(originalGalleries); 
                         int count = items.size();
                         ArrayList<Gallery> newItems = new ArrayList<Gallery>(count);

                         for (int i = 0; i < count; i++) {
                             Gallery item = items.get(i);
                             newItems.add(item);
                         }
                         
                         Log.i(tag, "filtered size: " + newItems.size());
                         results.values = newItems;
                         results.count = newItems.size();
    				 }
    			  } else {
    				  // case-insensitive match on the short title
    				  String prefixString =  constraint.toString().toLowerCase();
    				  ArrayList<Gallery> items = new ArrayList<Gallery>();
    				  // Snapshots the list under the lock; the scan below then works on the copy
    				  // without holding the lock, so the loader thread is not blocked meanwhile.
    				  synchronized (mLock) { items.addAll(originalGalleries); }
    				  int count = items.size();
    				  
    				  ArrayList<Gallery> newItems = new ArrayList<Gallery>(count);
    				 
    				  for (int i = 0; i < count; i++) {
    					  Gallery item = items.get(i);
    					  String itemName = item.getShortTitle().toLowerCase();
    					  // Substring match, not prefix: the query 'art' matches the short titles
    					  // 'Art Walk' and 'Street art' alike.
    					  if (itemName.contains(prefixString)) {
    						  newItems.add(item);
    					  }
    				  } 
    				  Log.i(tag, "filtered size: " + newItems.size());
    				  results.values = newItems;
    				  results.count = newItems.size();
    			  }
        		  return results;
    		  }
    		  
    		  @Override
    		  @SuppressWarnings("unchecked")
    		  protected void publishResults(CharSequence constraint, FilterResults results) {
    			  // Runs on the UI thread; replacing the contents in place keeps the adapter and
    			  // galleries pointing at one list.
    			  mGalleries.clear();
    			  mGalleries.addAll((ArrayList<Gallery>) results.values);
    			  Log.i(tag, "results size: " + results.count);
    			  // A non-empty result redraws the rows, while zero matches calls
    			  // notifyDataSetInvalidated instead.
    			  if (results.count > 0) {
    				  notifyDataSetChanged();
    			  } else {
    				  notifyDataSetInvalidated();
    			  }
    		  }
    	  }
    }
}
