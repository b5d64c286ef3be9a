/*
 * Tests WheelView with a five-item adapter of 100 px rows, recording every change, scroll and
 * click callback in events so that each test can check their order. setUp wires one listener of
 * each kind, and touch() feeds raw motion events at x 10 to onTouchEvent. The tests check the item
 * moves made by set, drag and tap, and that the current item stays within the items even when the
 * list shrinks.
 */
package com.ralbedor.hirecab.Utility;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbedor.hirecab.Adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	/** Rows 100 px high showing the items' text, an empty text past the ends */
	static class TextAdapter extends DataSetObservable implements WheelViewAdapter {
		/**
		 * A mutable list, so a test can remove an item and then tell the wheel with notifyChanged.
		 */
		List<String> items = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E"));

		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView text = new TextView(parent.getContext());
			text.setHeight(100);
			// The index must be within items; positions past either end use getEmptyItem instead.
			text.setText(items.get(index));
			return text;
		}

		public int getItemsCount() {
			return items.size();
		}

		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView text = new TextView(parent.getContext());
			text.setHeight(100);
			return text;
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are kept by DataSetObservable, so notifyChanged reaches the wheel.
			registerObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			unregisterObserver(observer);
		}
	}

	WheelView wheel;
	/**
	 * JUnit makes a new test instance per test, so the adapter and events start fresh each time.
	 */
	TextAdapter adapter = new TextAdapter();
	List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add("changed " + oldValue + " " + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("finished " + w.getCurrentItem());
			}
		});
		wheel.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView w, int itemIndex) {
				events.add("clicked " + itemIndex);
			}
		});
	}

	void touch(int action, float y) {
		// A zero-time event at x 10 and the given y; each call makes a new event.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void setDragAndTapCallTheListeners() {
		// Moving from 0 to 1 fires "changed 0 1" without any scroll events.
		wheel.setCurrentItem(1);
		touch(MotionEvent.ACTION_DOWN, 250);
		// A 200 px drag up over 100 px rows moves two items, from 1 to 3, between the started and
		// finished events.
		touch(MotionEvent.ACTION_MOVE, 50); // two rows up: two items later
		touch(MotionEvent.ACTION_UP, 50);
		touch(MotionEvent.ACTION_DOWN, 150);
		// A move of only 2 px counts as a tap and not a scroll, so no scroll events follow the
		// click.
		touch(MotionEvent.ACTION_UP, 152); // second row, one above the current item
		assertEquals(Arrays.asList("changed 0 1", "started", "changed 1 3", "finished 3", "clicked 2"), events);
		// Child 2 shows the current item, here D at index 3.
		assertEquals("D", ((TextView) wheel.getChildAt(2)).getText().toString());
	}

	@Test
	public void noCurrentItemPastEitherEnd() {
		// -1 is held at 0, which is already current, so no change is recorded.
		wheel.setCurrentItem(-1);
		assertEquals(0, wheel.getCurrentItem());
		// Above the first item the wheel shows an empty row.
		assertEquals("", ((TextView) wheel.getChildAt(1)).getText().toString());
		assertEquals("A", ((TextView) wheel.getChildAt(2)).getText().toString());
		// 5 is held at 4, the last item, recording "changed 0 4".
		wheel.setCurrentItem(5);
		assertEquals(4, wheel.getCurrentItem());
		// Removing the current last item and notifying moves the current item to the new last, 3,
		// recording "changed 4 3".
		adapter.items.remove(4);
		adapter.notifyChanged();
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("D", ((TextView) wheel.getChildAt(2)).getText().toString());
		assertEquals(Arrays.asList("changed 0 4", "changed 4 3"), events);
	}
}
