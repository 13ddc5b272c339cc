// Replacement for the infinite scroll view library, which no registry serves: a row of equal items that wraps
// round, follows a horizontal drag and, for each whole item the drag passes, calls onScrollerStepped(int) of the
// activity that holds it, found by name as android:onClick finds its method: 1 for a drag to the left, -1 for
// one to the right.
package com.precisosol.infinitescrollview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PSInfiniteScrollView extends ViewGroup {

	private final PSSize itemSize;
	private final ArrayList<MyCloneableView> items = new ArrayList<MyCloneableView>();
	// How far the row has moved to the right, and how far the drag went since the last step
	private int offset = 0;
	private int drag = 0;
	private float lastX;

	public PSInfiniteScrollView(Context context, PSSize itemSize) {
		super(context);
		this.itemSize = itemSize;
	}

	public void addItem(MyCloneableView item) {
		items.add(item);
		addView(item, new LayoutParams(itemSize.width, itemSize.height));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(itemSize.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemSize.height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(items.size() * itemSize.width, widthMeasureSpec),
				resolveSize(itemSize.height, heightMeasureSpec));
	}

	// Each item sits at its place in the row moved by the offset, wrapped into [-width, rowWidth - width),
	// so that the row never ends in either direction.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int rowWidth = items.size() * itemSize.width;
		for (int i = 0; i < items.size(); ++i) {
			int x = ((i * itemSize.width + offset) % rowWidth + rowWidth) % rowWidth;
			if (x >= rowWidth - itemSize.width) {
				x -= rowWidth;
			}
			items.get(i).layout(x, 0, x + itemSize.width, itemSize.height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getX() - lastX);
			lastX += dx;
			offset += dx;
			drag += dx;
			while (drag <= -itemSize.width) {
				drag += itemSize.width;
				step(1);
			}
			while (drag >= itemSize.width) {
				drag -= itemSize.width;
				step(-1);
			}
			requestLayout();
			break;
		}
		return true;
	}

	private void step(int jump) {
		try {
			getContext().getClass().getMethod("onScrollerStepped", int.class).invoke(getContext(), jump);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
