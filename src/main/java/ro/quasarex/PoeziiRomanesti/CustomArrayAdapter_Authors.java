/*
 * Fills the author list rows, each with a full name, a poem count, a checkbox and an optional
 * portrait. Three lists run in parallel by position. The display names handed to ArrayAdapter set
 * the row count, _authorsKey maps a row to the author fetched from the main activity's database,
 * and _checkBoxes holds each row's checked state. The shared click listener writes checkbox
 * changes back into _checkBoxes, and getSelectedAuthorsKey later pairs those flags with the keys.
 * getCheckBoxesArray hands out the live list, not a copy.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomArrayAdapter_Authors extends ArrayAdapter<String>
{
	private List<String> _authorsKey;
	private List<Boolean> _checkBoxes;
	private LayoutInflater inflater;
	private FragmentActivity_Main mainActivityObj = null;
	private UtilsClass ut = null;
	private Boolean showAuthorPicsInList;

	public CustomArrayAdapter_Authors(FragmentActivity_Main mainActivityObj, List<String> authorNamesForConstuctor,
			List<String> authorsKey, List<Boolean> checkBoxes) 
	{
		super(mainActivityObj, R.layout.layout_author_list_row, authorNamesForConstuctor);
		
		this.mainActivityObj = mainActivityObj;
		this.ut = new UtilsClass();
		_authorsKey = authorsKey;
		_checkBoxes = checkBoxes;
		
		//Get User settings
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
        // The setting is read once here, so a change to it shows only in an adapter built
        // afterwards.
        showAuthorPicsInList = preferences.getBoolean("authorPicsInList", true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	        
        View rowView = convertView;
        
        // reuse views
        if (rowView == null) 
        {
        	//inflate the row layout (layout_author_list_row)
            inflater = LayoutInflater.from(parent.getContext());
            // The layout is inflated only when no recycled row is passed in. A reused row still
            // carries its old text, check state and tag, so every view below is set again.
            rowView = inflater.inflate(R.layout.layout_author_list_row, parent, false);
        }
        
        //TextViews, CheckBox and ImageView from layout_author_list_row
        TextView tv_authorName = (TextView) rowView.findViewById(R.id.textView_authorName);
        TextView tv_nrOfPoems = (TextView) rowView.findViewById(R.id.textView_nrOfPoems);
        CheckBox cBox = (CheckBox) rowView.findViewById(R.id.checkBox_author);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_author_image);
        
        //get info from the author object
        AuthorObjClass currAuthor = mainActivityObj.getDB().getAuthorByAuthorKey(_authorsKey.get(position));
        tv_authorName.setText(currAuthor.getFirstANDLastName() + " ");
        tv_nrOfPoems.setText(String.valueOf(currAuthor.getNrOfPoems()));
        
        cBox.setChecked(_checkBoxes.get(position));
        // The tag holds the row position so the shared listener knows which entry of _checkBoxes
        // to update. Recycled rows get their new position here.
        cBox.setTag(position);
        
        if (showAuthorPicsInList)
        {
        	Bitmap poetBitmap = ut.getBitmapByPhotoFileName(mainActivityObj.getApplicationContext(), currAuthor.getImageFileName());
            if (poetBitmap != null) {
            	imageView.setImageBitmap(poetBitmap);
            } else {
            	imageView.setImageResource(R.drawable.icon_unknown_writer);
            }
        } else {
        	// The flag is fixed for the adapter's lifetime, so no row ever needs to be made
        	// visible again.
        	imageView.setVisibility(View.GONE);
        }
        
        cBox.setOnClickListener(onCheckBoxClick);
        return rowView;
	}
	
	/**
	 * One listener instance serves every row and relies on the position tag set in getView.
	 */
	private View.OnClickListener onCheckBoxClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            CheckBox cBox = (CheckBox) v;
            int tagNr = (Integer) cBox.getTag();
            Boolean newCBStatus = cBox.isChecked();
            _checkBoxes.set(tagNr, newCBStatus);
        }
    };
    
    public List<Boolean> getCheckBoxesArray(){ return _checkBoxes; }
    
    public void setCheck(int position, Boolean value){
    	_checkBoxes.set(position, value);
    }
    
    public void setCheckAll(Boolean value){
    	for (int i = 0; i < _checkBoxes.size(); i++){
    		_checkBoxes.set(i, value);
    	}
    }
    
    /**
     * Sets every box to the opposite of the first one's state. For example, [true, false, true]
     * becomes all false, and [false, true] becomes all true. An empty list is left alone.
     */
    public void selectDeselectAll(){
    	if (_checkBoxes.size() > 0){
        	setCheckAll(!_checkBoxes.get(0));
        }
    }
    
    /**
     * Walks the flags and takes the key at the same index, so both lists must stay index-aligned.
     * For example, flags [false, true] with keys [a, b] give [b].
     */
    public List<String> getSelectedAuthorsKey(){
    	List<String> selectedAuthors = new ArrayList<String>();
    	for (int i = 0, size = _checkBoxes.size(); i < size; i++){
    		if (_checkBoxes.get(i)){
    			selectedAuthors.add(_authorsKey.get(i));
    		}
    	}
    	return selectedAuthors;
    }

	/**
	 * Replaces only the key lookup. The row count still comes from the name list given to the
	 * constructor, so the new keys have to match it in order and length.
	 */
	public void setAuthorsKeyList(List<String> _authorsKey) {
		this._authorsKey = _authorsKey;
	}
	
	public void setCheckBoxes(List<Boolean> checkBoxes){
		_checkBoxes = checkBoxes;
	}
    
}
