/*
 * Edits four display preferences (poem font size, fit versus fixed size, fast scrolling, author
 * pictures in lists) and offers a button that deletes locally stored author images. Widgets are
 * filled from the default SharedPreferences when the view is built and written back in onStop, so
 * edits reach storage only when the fragment stops. The font-size seek bar is visible only while
 * the fixed-size option is checked.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

public class FragmentClass_Content_Settings extends Fragment 
{
	private FragmentActivity_Main mainActivityObj = null;
	private View fragmentView = null;
	
	SeekBar seekBarFontSize;
	RadioButton radio_FontSizeFit;
	RadioButton radio_FontSizeFixed;
	CheckBox checkBox_fastScroll;
	CheckBox checkBox_showAuthorPicsInList;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        fragmentView = inflater.inflate(R.layout.layout_fragment_content_settings, container, false);  	
        mainActivityObj = (FragmentActivity_Main) getActivity();

        radio_FontSizeFit = (RadioButton) fragmentView.findViewById(R.id.settings_radio_FontSizeFit);
        radio_FontSizeFixed = (RadioButton) fragmentView.findViewById(R.id.settings_radio_FontSizeFixed);
        seekBarFontSize = (SeekBar) fragmentView.findViewById(R.id.settings_seekBar_poemFontSize);
        checkBox_fastScroll = (CheckBox) fragmentView.findViewById(R.id.settings_checkBox_fastScroll);
        checkBox_showAuthorPicsInList = (CheckBox) fragmentView.findViewById(R.id.settings_checkBox_showAuthorPicsInList);
        Button deleteAuthorImages = (Button) fragmentView.findViewById(R.id.settings_button_deleteAuthorPicsCache);
        
        // Keeps the seek bar tied to the fixed-size radio: shown when it is checked, hidden when
        // it is cleared.
        radio_FontSizeFixed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
	    			seekBarFontSize.setVisibility(View.VISIBLE);
				else
	    			seekBarFontSize.setVisibility(View.GONE);
				}});
        
        deleteAuthorImages.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the cached author pictures at once, independent of the preferences saved
				// in onStop.
				UtilsClass ut = new UtilsClass();
				ut.deleteAllLocalImages(mainActivityObj.getApplicationContext());
		  		Toast.makeText(mainActivityObj, "Pozele stocate local au fost sterse", Toast.LENGTH_SHORT).show();
			}
			});
        
    	// Must run after every widget above is found, since each setter writes straight into a
    	// widget.
    	updateFromPrefs();
    	
        return fragmentView;
	}

	
	
	private void updateFromPrefs() 
	{
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
	  // Defaults apply when a key has never been saved; a font size of 35 puts the seek bar at
	  // progress 25.
	  setPoemFontSize(prefs.getInt("poemFontSize", 35 ));
	  setPoemFontSizeFit(prefs.getBoolean("poemFontSizeFit", true ));
	  setPoemFastScroll(prefs.getBoolean("poemFastScroll", true ));
	  setAuthorPicsInList(prefs.getBoolean("authorPicsInList", true ));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// All four values are written on every stop, changed or not, and commit writes them before
		// returning.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
		SharedPreferences.Editor myPrefEditor = prefs.edit();
		
		myPrefEditor.putInt("poemFontSize", getPoemFontSize() );
		myPrefEditor.putBoolean("poemFontSizeFit", getPoemFontSizeFit() );
		myPrefEditor.putBoolean("poemFastScroll", getPoemFastScroll() );
		myPrefEditor.putBoolean("authorPicsInList", getAuthorPicsInList() );
		myPrefEditor.commit();
	}


	
	
	// seek bar progress is the font size minus the minimum size of 10
	private int getPoemFontSize(){ return seekBarFontSize.getProgress() + 10; }
	/**
	 * A stored 35 sets progress 25, and getPoemFontSize turns that back into 35, so the round trip
	 * keeps the value.
	 */
	private void setPoemFontSize(int fontValue){ seekBarFontSize.setProgress(fontValue - 10) ; }
	
	private boolean getPoemFontSizeFit(){ return radio_FontSizeFit.isChecked(); }
	/**
	 * Sets the seek bar visibility here as well as checking a radio, so the bar matches the mode
	 * right after loading.
	 */
	private void setPoemFontSizeFit(boolean value)
	{
		if (value)
		{
			radio_FontSizeFit.setChecked(true);
			seekBarFontSize.setVisibility(View.GONE);
		}
		else
		{
	    	radio_FontSizeFixed.setChecked(true);
			seekBarFontSize.setVisibility(View.VISIBLE);
		}
	}
	
	private void setPoemFastScroll(boolean value){ checkBox_fastScroll.setChecked(value) ; }
	private boolean getPoemFastScroll(){ return checkBox_fastScroll.isChecked(); }

	private void setAuthorPicsInList(boolean value){ checkBox_showAuthorPicsInList.setChecked(value) ; }
	private boolean getAuthorPicsInList(){ return checkBox_showAuthorPicsInList.isChecked(); }
	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){ inflater.inflate(R.menu.menu_fragment_settings, menu); super.onCreateOptionsMenu(menu, inflater);}

	/**
	 * No menu item is handled here; every selection goes to the default handling.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {  return super.onOptionsItemSelected(item);}
 
}
