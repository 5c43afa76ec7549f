/*
 * Routes each gesture through the SlideView row it began on. That row sees every event first, and
 * while it claims the gesture as a horizontal drag, the list itself only receives a cancel.
 */
package com.evvitor.helloandroid.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of layout main: it hands each touch to the SlideView row under the finger, so that a
 * horizontal swipe opens or closes that row; other touches scroll and click as in any ListView.
 */
public class SlideListView extends ListView {

	private SlideView mFocusedItemView;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// Every child must be a SlideView or this cast fails. getChildAt counts from the first
			// visible row, so position 12 with row 10 at the top is child 2.
			mFocusedItemView = position == INVALID_POSITION ? null
					: (SlideView) getChildAt(position - getFirstVisiblePosition());
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			// The copy is turned into a cancel so the ListView drops its pressed row and pending
			// click instead of scrolling along with the drag.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
