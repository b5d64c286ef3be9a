/*
 * Implements a five-row picker wheel on a vertical LinearLayout. The rows are real child views,
 * rebuilt from the adapter whenever the current item or the adapter's data change. A vertical drag
 * sets a new current item, counted in whole rows from where the drag began, and a tap without a
 * drag clicks the row under the finger. Three listener lists hear of item changes, of scroll start
 * and end, and of clicks.
 */
package com.ralbedor.hirecab.Utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ralbedor.hirecab.Adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel view.
 * <p>
 * Shows the items of a WheelViewAdapter one above another, the current item in the middle row and the adapter's empty item past either end of the list. A vertical drag scrolls the wheel, a tap on a row clicks its item.
 */
public class WheelView extends LinearLayout {
	/** Count of visible rows */
	private static final int VISIBLE_ITEMS = 5;
	/** Row height used while the item views are not measured yet */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * Distance in pixels a finger may move before a touch counts as a drag rather than a tap.
	 */
	private int touchSlop;

	// Touch state
	private float startY;
	private int startItem;
	private boolean scrolling;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/** Rebuilds the rows, and keeps the current item in the list, when the adapter's data change */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// rebuildItems comes first because setCurrentItem returns early when the item is
			// unchanged. setCurrentItem then clamps the item if the list shrank, so item 7 of a
			// list cut to 5 items becomes 4.
			rebuildItems();
			setCurrentItem(currentItem);
		}
	};

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the application environment
	 */
	public WheelView(Context context) {
		super(context);
		Initializer();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the application environment
	 * @param attrs
	 *            a collection of attributes
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initializer();
	}

	private void Initializer() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Gets view adapter
	 * 
	 * @return the view adapter
	 */
	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Sets view adapter. Usually new adapters contain different views, so the wheel is rebuilt.
	 * 
	 * @param viewAdapter
	 *            the view adapter
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			// The old adapter is unregistered so its data changes stop rebuilding this wheel.
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		viewAdapter.registerDataSetObserver(dataObserver);
		// Building the rows at once means a wheel with an adapter always has all five children.
		dataObserver.onChanged();
	}

	/**
	 * Gets current item
	 * 
	 * @return the current item index
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item, kept within the adapter's items. Notifies the changing listeners when it changes.
	 * 
	 * @param index
	 *            the item index
	 */
	public void setCurrentItem(int index) {
		// Clamped to 0..count-1: with 10 items, 12 becomes 9 and -3 becomes 0, and an empty
		// adapter gives 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** Adds wheel changing listener */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Removes wheel changing listener */
	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	/** Adds wheel scrolling listener */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Removes wheel scrolling listener */
	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	/** Adds wheel clicking listener */
	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** Removes wheel clicking listener */
	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	/** Puts the visible rows in the wheel: the current item in the middle, the empty item past either end */
	private void rebuildItems() {
		removeAllViews();
		int count = viewAdapter.getItemsCount();
		// Runs from currentItem-2 to currentItem+2. With item 0 current, the top two rows get the
		// empty item and the rest show items 0 to 2 where they exist.
		for (int index = currentItem - VISIBLE_ITEMS / 2; index <= currentItem + VISIBLE_ITEMS / 2; index++) {
			addView(index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : viewAdapter.getEmptyItem(null, this));
		}
	}

	/**
	 * Gets the height of a row from the current item's view, measuring it if it was not laid out yet.
	 * 
	 * @return the row height in pixels
	 */
	private int getItemHeight() {
		// Child 2 is the middle row, which holds the current item's view.
		View item = getChildAt(VISIBLE_ITEMS / 2);
		if (item.getMeasuredHeight() == 0) {
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		int height = item.getMeasuredHeight();
		// Falls back to 40dp, which is 80 pixels at density 2, when even measuring gives no
		// height.
		return height > 0 ? height : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	/**
	 * Scrolls the wheel by a vertical drag, dragging up moves to later items, and clicks the tapped item.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			startItem = currentItem;
			scrolling = false;
			// Returning true for the down event is what lets this view receive the following move
			// and up events.
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float dy = event.getY() - startY;
			if (!scrolling && Math.abs(dy) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				// Measured from startItem, not from the last move, so repeated moves don't
				// compound. With 80-pixel rows, a 170-pixel drag up gives dy of -170, which rounds
				// to -2 rows and moves two items later.
				setCurrentItem(startItem - Math.round(dy / getItemHeight()));
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// A tap at y 200 with 80-pixel rows hits row 2, the current item. Rows below the
				// fifth and empty rows past the list send no click.
				int row = (int) (event.getY() / getItemHeight());
				int index = currentItem - VISIBLE_ITEMS / 2 + row;
				if (row < VISIBLE_ITEMS && index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
		}
		return true;
	}
}
