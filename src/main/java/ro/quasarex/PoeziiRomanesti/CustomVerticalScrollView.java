package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The reader's vertical scroll view. It neither keeps a touch nor passes it to its children, so
 * every touch reaches the listener of the layout around it; the reading page then moves this view
 * itself, with scrollBy and fling.
 */
public class CustomVerticalScrollView extends ScrollView {
	public CustomVerticalScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    return false;
	}
}
