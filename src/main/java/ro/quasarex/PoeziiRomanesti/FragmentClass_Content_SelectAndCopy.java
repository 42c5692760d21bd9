/*
 * Shows one poem as read-only but selectable text so the user can copy it, with zoom buttons that
 * change the text size and a select-all button. The poem object, its text and the starting size
 * are read only in onCreateView, so the setters must be called before the view is built.
 */
package ro.quasarex.PoeziiRomanesti;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ZoomControls;

public class FragmentClass_Content_SelectAndCopy extends Fragment 
{
	
	private View fragmentView = null;
	EditText editText;
	private PoemObjClass _poemObj;
	private String _poemText;
	/**
	 * Pixel size used only when the view is built; later zoom steps change the view directly and
	 * do not update this field.
	 */
	private float _textSize = 20;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		fragmentView = inflater.inflate(R.layout.layout_fragment_content_select_and_copy, container, false);
        setHasOptionsMenu(true);

        editText = (EditText) fragmentView.findViewById(R.id.editText_selectAndCopy_Poem);
        ZoomControls zoomControl = (ZoomControls) fragmentView.findViewById(R.id.zoomControls_selectAndCopy);
        Button btnSelectAll = (Button) fragmentView.findViewById(R.id.button_selectAndCopy_selectAll);
        
        zoomControl.setOnZoomInClickListener( onZoomInClick );
        zoomControl.setOnZoomOutClickListener( onZoomOutClick );
        btnSelectAll.setOnClickListener( onButtonSelectAllClick );
        
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
        // A null key listener blocks typing while the text can still be selected and copied.
        editText.setKeyListener(null);
	    String strContent = "";
	    // Author, title and poem text are shown only when both poem and text are set; otherwise
	    // the view holds just the fixed footer.
	    if (_poemObj != null && _poemText != null)
	    {
			strContent = _poemObj.getAuthor().getFirstANDLastName() + "\n" 	;
			strContent += _poemObj.getTitle() + "\n\n\n";
			strContent += _poemText + "\n\n\n";
		}
	    strContent += "*** Text copiat din\naplicatia Poezii Romanesti\nce ruleaza pe sistemul de operare\nAndroid ***";
        editText.setText(strContent);
        
        return fragmentView;
	}

	
	public void setPoemObj(PoemObjClass poemObj)
	{
		_poemObj = poemObj;
	}

	public void setPoemText(String poemText)
	{
		_poemText = poemText;
	}

	public void setTextSize(float textSize)
	{
		_textSize = textSize;
	}

		private OnClickListener onZoomInClick = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// getTextSize returns pixels, so each zoom step changes the size by exactly 10 px.
				// Zooming out stops before the size would reach zero.
				editText.setTextSize( TypedValue.COMPLEX_UNIT_PX ,  editText.getTextSize() + 10  );
			}
		};
		
		private OnClickListener onZoomOutClick = new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (editText.getTextSize() > 10)
					editText.setTextSize( TypedValue.COMPLEX_UNIT_PX ,  editText.getTextSize() - 10  );
			}
		};

		private OnClickListener onButtonSelectAllClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is requested after selectAll so the selection is shown and the copy
				// handles can be used.
				editText.selectAll();
		        editText.requestFocus();
		        editText.setFocusableInTouchMode(true);
			}};
			
}
