/*
 * Puts the item content and the holder side by side and scrolls the whole row horizontally to
 * uncover the holder. onRequireTouchEvent follows the drag with scrollTo and, on release, settles
 * through smoothScrollTo. computeScroll then steps that Scroller animation frame by frame. The
 * down coordinates, mDownScrollX and mDragging carry one gesture's state between events.
 */
package com.evvitor.helloandroid.List;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.syritor.R;

/**
 * A list row: the item's view and, to its right, the delete area R.id.holder, which a swipe to the
 * left scrolls into sight. SlideListView hands it the row's touches.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private final FrameLayout mViewContent;
	private final ViewGroup mHolder;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private OnSlideListener mOnSlideListener;
	private float mDownX, mDownY;
	/**
	 * Offset at ACTION_DOWN, which drags are measured from, so a row that was already open stays
	 * open until the finger moves right.
	 */
	private int mDownScrollX;
	private boolean mDragging;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.slide_view, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = (ViewGroup) findViewById(R.id.holder);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Closes the row. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	/**
	 * Animates from the current offset at 3 ms per pixel, so going from 150 to 200 takes 150 ms. A
	 * running animation is stopped first so two never fight over scrollX.
	 */
	public void smoothScrollTo(int destX, int destY) {
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), getScrollY(), destX - getScrollX(), destY - getScrollY(),
				Math.abs(destX - getScrollX()) * 3);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Follows a horizontal drag and, when the finger lifts, opens the row if more than half of the
	 * delete area shows, else closes it. Returns true while the touch is such a drag.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a settling animation so a new touch grabs the row where it currently is.
			mScroller.forceFinished(true);
			mDownX = event.getX();
			mDownY = event.getY();
			mDownScrollX = getScrollX();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			// A drag starts only past the touch slop and when the finger has moved more sideways
			// than vertically, which leaves vertical moves to the list.
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
				mDragging = true;
			}
			if (mDragging) {
				// The offset is clamped to 0..holder width: with width 200, a start of 0 and dx of
				// -150, the row scrolls to 150.
				scrollTo(Math.max(0, Math.min(mHolder.getWidth(), mDownScrollX - (int) dx)), 0);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// At 150 of 200 the row opens fully. At exactly 100 it closes, because the test is
			// strictly greater.
			boolean open = getScrollX() > mHolder.getWidth() / 2;
			smoothScrollTo(open ? mHolder.getWidth() : 0, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			}
			return true;
		default:
			return mDragging;
		}
	}
}
