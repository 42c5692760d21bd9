/*
 * Inflates the About layout without attaching it to the container, because the fragment manager
 * adds the returned view itself.
 */
package ro.quasarex.PoeziiRomanesti;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows what the application is and its version.
 */
public class FragmentClass_Content_About extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_fragment_content_about, container, false);
	}
}
