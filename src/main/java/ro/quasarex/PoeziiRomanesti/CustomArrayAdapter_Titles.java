/*
 * Fills poem title rows with a title, an author name and a favorite checkbox, taken from parallel
 * lists indexed by position. The author-name list given to ArrayAdapter sets the row count; titles
 * and favorites are read at the same index, and a missing entry is only logged. Clicking a
 * favorite box updates the in-memory flag, marks the poem in the main activity's database object,
 * saves all local info, and shows a long toast confirming the addition or removal.
 */
package ro.quasarex.PoeziiRomanesti;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CustomArrayAdapter_Titles extends ArrayAdapter<String>
{
	private static final String TAG = "PoeziiRomanesti";
	private List<String> _poemKeys = null;
	private List<String> _poemTitles = null;
	private List<String> _authorNames = null;
	private List<Boolean> _favorites = null;
	private LayoutInflater inflater;
	private FragmentActivity_Main mainActivityObj = null;
	
	public CustomArrayAdapter_Titles(FragmentActivity_Main mainActivityObj, List<String> poemKeys, List<String> poemTitles, List<String> authorNames, List<Boolean> favorites)  
	{
		// The row count comes from authorNames, not from the titles or keys.
		super(mainActivityObj, R.layout.layout_title_list_row, authorNames);
		
		this.mainActivityObj = mainActivityObj;
		this._poemKeys = poemKeys;
		this._poemTitles = poemTitles;
		this._authorNames = authorNames;
		this._favorites = favorites;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	        
        View rowView = convertView;
             
        if (rowView == null) 
        {
            inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.layout_title_list_row, parent, false);
        }
        
        TextView tv_poemTitle = (TextView) rowView.findViewById(R.id.textView_titles_poemTitle);
        TextView tv_authorName = (TextView) rowView.findViewById(R.id.textView_titles_authorName);
        CheckBox cb_favorites = (CheckBox) rowView.findViewById(R.id.checkBox_titles_favorites);
                
        // With five names but four titles, row 4 logs a warning and its title view keeps the
        // recycled row's text.
        if (position < _poemTitles.size()) {
        	tv_poemTitle.setText(_poemTitles.get(position));
        } else {
        	Log.w(TAG, "*** Position does NOT exist in poemTitle !");
        }
        
        if (position < _authorNames.size()) {
        	tv_authorName.setText(_authorNames.get(position));
        } else {
        	Log.w(TAG, "*** Position does NOT exist in authorNames !");
        }
        
        if (position < _favorites.size()) {
        	cb_favorites.setChecked(_favorites.get(position));
        } else {
        	Log.w(TAG, "*** Position does NOT exist in favorites !");
        }
        
        // Position tags let the shared listener map a click back to list indexes; recycled rows
        // get theirs refreshed here.
        tv_poemTitle.setTag(position);
        cb_favorites.setTag(position);
        
        cb_favorites.setOnClickListener(onFavoritesClick);
        return rowView;
	}
	
	/**
	 * The flag list is updated first, so a redraw keeps the new state. After that, the poem object
	 * is changed and everything is written through the activity's application context.
	 */
	private View.OnClickListener onFavoritesClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            CheckBox cBox = (CheckBox) v;
            int tagNr = (Integer) cBox.getTag();
            Boolean newCBStatus = cBox.isChecked();
            _favorites.set(tagNr, newCBStatus);
            
            // When no key exists at this index, the favorite changes only in this list and nothing
            // is saved.
            if (tagNr < _poemKeys.size()){
            	String poemKey = _poemKeys.get(tagNr);
            	mainActivityObj.getDB().getPoemByPoemKey(poemKey).setFavorite(newCBStatus);
            	mainActivityObj.getDB().writeAllLocalInfo(mainActivityObj.getApplicationContext());
            	
        		//Show a message when the favorite status changes
        		if (newCBStatus) {
        			Toast.makeText(mainActivityObj, "Poezia a fost adaugata in lista de Favorite",  Toast.LENGTH_LONG).show();
        		} else {
        			Toast.makeText(mainActivityObj, "Poezia a fost eliminata din lista de Favorite",  Toast.LENGTH_LONG).show();
        		}
            } else {
            	Log.w(TAG, "*** Position does NOT exist in _poemKeys !");
            }
        }
    };

	public List<String> getPoemTitles() {
		return _poemTitles;
	}

	public void setPoemTitles(List<String> poemTitles) {
		this._poemTitles = poemTitles;
	}

	public List<String> getAuthorNames() {
		return _authorNames;
	}

	public void setAuthorNames(List<String> authorNames) {
		// Only the field is replaced. ArrayAdapter keeps counting the list passed to the
		// constructor, so the replacement must have the same length.
		this._authorNames = authorNames;
	}

	public List<Boolean> getFavorites() {
		return _favorites;
	}

	public void setFavorites(List<Boolean> _favorites) {
		this._favorites = _favorites;
	}

	public List<String> getPoemKeys() {
		return _poemKeys;
	}

	public void setPoemKeys(List<String> _poemKeys) {
		this._poemKeys = _poemKeys;
	}
}
