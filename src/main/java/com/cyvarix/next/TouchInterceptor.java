/*
 * Turns a list into a drag-to-reorder list by taking over any gesture that starts on a row's drag
 * handle. onInterceptTouchEvent decides whether a drag begins, and onTouchEvent then feeds each
 * move to dragTo. The drag state is just two positions: where the row came from and where it would
 * land. markDraggedRow and dispatchDraw redraw from that state after every change and layout, and
 * stopDragging resets it before any listener runs.
 */
package com.cyvarix.next;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A drag starts when a touch goes down on the
 * visible drag handle of a row (the view R.id.dragicon inside it); while the finger moves, the
 * dragged row is dimmed and a line marks where it will land, and the list scrolls when the
 * finger nears its top or bottom edge. Lifting the finger calls the DropListener with the row's
 * old and new positions; lifting it outside the list's width calls the RemoveListener instead.
 * The listeners change the data: this view moves nothing itself.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	private float mPixelDensity = 1;

	/** Position the drag started from, or INVALID_POSITION when no drag is going on. */
	private int mSrcDragPos = INVALID_POSITION;
	/** Position the dragged row would be dropped at now. */
	private int mDragPos = INVALID_POSITION;

	private final Paint mDropLinePaint = new Paint();

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDropLinePaint.setColor(Color.RED);
	}

	/**
	 * Density of the display, used to size the touch slop around the drag handle, the drop line
	 * and the scroll step.
	 */
	public void setPixelDensity(float pixelDensity) {
		mPixelDensity = pixelDensity;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a drop listener no drag ever starts, and the list behaves as a plain ListView.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnum = pointToPosition(x, y);
			if (itemnum != INVALID_POSITION && isOnDragHandle(itemnum, x)) {
				startDragging(itemnum);
				// Taken from here on: the rest of the gesture comes to onTouchEvent.
				return true;
			}
			// A touch going down anywhere but a handle clears any drag left over from an earlier
			// gesture.
			stopDragging();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag going on, scrolling, clicks and flings stay with ListView.
		if (mSrcDragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			dragTo(y);
			break;
		case MotionEvent.ACTION_UP:
			dragTo(y);
			// Both positions are read after the final dragTo and before stopDragging resets them
			// to INVALID_POSITION.
			int from = mSrcDragPos;
			int to = mDragPos;
			// Only the horizontal position decides removal, so lifting above or below the list
			// still counts as a drop.
			boolean outside = x < 0 || x >= getWidth();
			// State is cleared before the listeners run, so a listener that changes the data and
			// lays the list out again sees no drag going on.
			stopDragging();
			if (outside) {
				if (mRemoveListener != null) {
					mRemoveListener.remove(from);
				}
			} else if (mDropListener != null && to != INVALID_POSITION) {
				mDropListener.drop(from, to);
			}
			break;
		default:
			// ACTION_CANCEL and anything else ends the drag without a drop.
			stopDragging();
			break;
		}
		// Every event of a drag is consumed, the lift included, so no row click fires.
		return true;
	}

	/**
	 * True when x falls within the horizontal extent of the row's visible drag handle, widened by
	 * 8 dp on each side so that a small icon is easy to hit. A row without a visible handle cannot
	 * be dragged.
	 */
	private boolean isOnDragHandle(int position, int x) {
		// Children are indexed from the first visible row, so the position minus
		// getFirstVisiblePosition gives the child; a row scrolled out of view returns null.
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null)
			return false;

		View handle = item.findViewById(R.id.dragicon);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;

		Rect r = new Rect();
		// The drawing rectangle is in the handle's own coordinates, and the offset call moves it
		// into the row's coordinates.
		handle.getDrawingRect(r);
		if (handle != item && item instanceof ViewGroup) {
			((ViewGroup) item).offsetDescendantRectToMyCoords(handle, r);
		}

		int slop = (int) (8 * mPixelDensity);
		int xInItem = x - item.getLeft();
		// At density 2 the slop is 16 px, so a handle spanning 400 to 448 in the row accepts x
		// from 384 up to 463.
		return xInItem >= r.left - slop && xInItem < r.right + slop;
	}

	private void startDragging(int position) {
		mSrcDragPos = position;
		mDragPos = position;

		// keep a scrolling parent from taking the gesture over
		ViewParent parent = getParent();
		if (parent != null) {
			// This request holds for the rest of the current gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		markDraggedRow();
		invalidate();
	}

	private void stopDragging() {
		if (mSrcDragPos == INVALID_POSITION)
			return;
		mSrcDragPos = INVALID_POSITION;
		mDragPos = INVALID_POSITION;
		markDraggedRow();
		invalidate();
	}

	/**
	 * Moves the drop target to the row under y. Above the first row or below the last the target
	 * is that row; over a divider it stays where it was. Near the top or bottom sixth of the list
	 * the list scrolls one step.
	 */
	private void dragTo(int y) {
		int count = getCount();
		if (count == 0 || getChildCount() == 0)
			return;

		// Sampling at the list's horizontal middle means the finger's own x never changes the
		// target.
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos == INVALID_POSITION) {
			if (y < getChildAt(0).getTop()) {
				pos = getFirstVisiblePosition();
			} else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
				pos = getLastVisiblePosition();
			}
		}
		if (pos != INVALID_POSITION) {
			// Clamped so that the target is always a valid adapter position.
			mDragPos = Math.max(0, Math.min(pos, count - 1));
		}

		int step = (int) (8 * mPixelDensity);
		int height = getHeight();
		// On a 600 px list the scroll bands are y below 100 and y above 500. At density 2 each
		// call scrolls 16 px, so the list keeps scrolling only while move events keep arriving.
		if (y < height / 6 && getFirstVisiblePosition() > 0) {
			scrollListBy(-step);
		} else if (y > height * 5 / 6 && getLastVisiblePosition() < count - 1) {
			scrollListBy(step);
		}
		markDraggedRow();
		invalidate();
	}

	/**
	 * Dims the row being dragged and shows every other row at full opacity. Runs after each
	 * layout too, since recycled rows change position.
	 */
	private void markDraggedRow() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			// Every visible child is set each time, because a recycled row may still carry 0.5
			// from the row it showed before.
			getChildAt(i).setAlpha(first + i == mSrcDragPos ? 0.5f : 1f);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		markDraggedRow();
	}

	/**
	 * Draws the drop line: above the target row when the row moves up, below it when it moves
	 * down, which is where the dropped row will stand.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// No line is drawn while the target is the source row, since dropping there would change
		// nothing.
		if (mSrcDragPos == INVALID_POSITION || mDragPos == INVALID_POSITION || mDragPos == mSrcDragPos)
			return;

		View target = getChildAt(mDragPos - getFirstVisiblePosition());
		// The target row may have scrolled out of view, and then no line is drawn.
		if (target == null)
			return;

		float half = 1.5f * mPixelDensity;
		// Moving row 2 to row 5 puts the line under row 5, and moving it to row 0 puts it above
		// row 0. At density 2 the line is 6 px thick.
		int lineY = mDragPos < mSrcDragPos ? target.getTop() : target.getBottom();
		canvas.drawRect(target.getLeft(), lineY - half, target.getRight(), lineY + half, mDropLinePaint);
	}
}
