package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout_Search extends LinearLayout{
	public CustomLinearLayout_Search(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public CustomLinearLayout_Search(Context context) {
	    super(context);
	}

	// Takes the focus on every touch so child views (e.g. a search view) lose it
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    requestFocus();
	    // Returns the parent's result, so touches still reach the children. Only the focus
	    // changes.
	    return super.onInterceptTouchEvent(ev);
	}
}
