package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The reader's vertical scroll view. The reading page moves it itself, with scrollBy and fling.
 */
public class CustomVerticalScrollView extends ScrollView {
	public CustomVerticalScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
}
