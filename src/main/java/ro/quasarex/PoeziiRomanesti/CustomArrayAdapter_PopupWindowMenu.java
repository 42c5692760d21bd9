/*
 * Fills popup menu rows from three lists indexed by position: title, detail text and icon resource
 * id. Only the title list, which ArrayAdapter holds, decides how many rows appear. The detail and
 * icon lists may be shorter; a missing entry is only logged, and that view keeps whatever the
 * recycled row showed.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomArrayAdapter_PopupWindowMenu extends ArrayAdapter<String>
{
	private static final String TAG = "PoeziiRomanesti";
	private List<String> _strTitleList = null;
	private List<String> _strDetailList = null;
	private List<Integer> _resImgList = null;
	private LayoutInflater inflater;
	
	public CustomArrayAdapter_PopupWindowMenu(Context context, List<String> titleList, List<String> detailList, List<Integer> resImgList)  
	{
		// The title list backs the adapter's count, while the detail and image lists are stored
		// through their setters.
		super(context, R.layout.layout_popup_menu_row, titleList);
		this._strTitleList = titleList;
		this.setStrDetailList(detailList);
		this.setResImgList(resImgList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	        
        View rowView = convertView;
             
        // A row is inflated only when none is recycled; otherwise the old row's views are reused
        // and overwritten below.
        if (rowView == null) 
        {
            inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.layout_popup_menu_row, parent, false);
        }
        
        TextView tv_title = (TextView) rowView.findViewById(R.id.textView_popup_menu_row_title);
        TextView tv_details = (TextView) rowView.findViewById(R.id.textView_popup_menu_row_details);
        ImageView img_MenuIcon = (ImageView) rowView.findViewById(R.id.imageView_popup_menu_image);
        
        
        if (position < _strTitleList.size()) {
        	tv_title.setText(_strTitleList.get(position));
        } else {
        	Log.w(TAG, "*** Position does NOT exist in _strTitleList !");
        }
        
        // With three titles but two details, row 2 sets its title, logs a warning here and keeps
        // the detail text of whatever row the view held before.
        if (position < getStrDetailList().size()) {
        	tv_details.setText(getStrDetailList().get(position));
        } else {
        	Log.w(TAG, "*** Position does NOT exist in _strDetailList !");
        }
        
        if (position < getResImgList().size()) {
        	img_MenuIcon.setImageResource(getResImgList().get(position));
        } else {
        	Log.w(TAG, "*** Position does NOT exist in _resImgList !");
        }
        
        // Tags the title with its position; nothing in this class reads the tag.
        tv_title.setTag(position);
        return rowView;
	}

	public List<Integer> getResImgList() {
		return _resImgList;
	}

	public void setResImgList(List<Integer> _resImgList) {
		this._resImgList = _resImgList;
	}

	public List<String> getStrDetailList() {
		return _strDetailList;
	}

	public void setStrDetailList(List<String> _strDetailList) {
		this._strDetailList = _strDetailList;
	}
}
