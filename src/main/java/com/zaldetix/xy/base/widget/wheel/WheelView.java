package com.zaldetix.xy.base.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.zaldetix.xy.base.widget.wheel.adapter.WheelAdapter;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Vertical picker wheel. The current item sits in the middle between two lines with
 * visibleItems / 2 items above and below it; dragging or flinging moves the items and the wheel
 * settles on the item nearest the middle, telling the changed listeners.
 */
public class WheelView extends View {
	/** Default count of visible items */
	private static final int DEF_VISIBLE_ITEMS = 5;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;

	private WheelAdapter viewAdapter;
	/** Item views of the adapter, made when first drawn */
	private final SparseArray<View> itemViews = new SparseArray<>();

	private WheelScroller scroller;
	/** Distance the items are moved down from their rest position, in pixels */
	private int scrollingOffset;

	private final ArrayList<OnWheelChangedListener> changedListeners = new ArrayList<>();

	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new WheelScroller(context, scrollingListener);
		linePaint = new Paint();
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(DensityUtils.dpToPx(1));
		int[] shadowColors = new int[]{0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF};
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
	}

	private final WheelScroller.ScrollingListener scrollingListener = new WheelScroller.ScrollingListener() {
		@Override
		public void onScrollingStarted() {
		}

		@Override
		public void onScroll2(int distance) {
			doScroll(distance);
			int height = getHeight();
			if (scrollingOffset > height) {
				scrollingOffset = height;
				scroller.stopScroll();
			} else if (scrollingOffset < -height) {
				scrollingOffset = -height;
				scroller.stopScroll();
			}
		}

		@Override
		public void onScrollingFinished() {
			scrollingOffset = 0;
			invalidate();
		}

		@Override
		public void onJustify() {
			// Moves the rest of the offset back so the current item ends in the middle.
			if (Math.abs(scrollingOffset) > 1) {
				scroller.startScroll(scrollingOffset, 0);
			}
		}
	};

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void addChangedListener(OnWheelChangedListener listener) {
		changedListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item without animation. An index outside the adapter is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changedListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, null);
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View first = getItemView(0);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		if (itemHeight <= 0) {
			itemHeight = DensityUtils.dpToPx(36);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Moves the items by delta pixels. Each whole item passed makes the next item current; at
	 * either end the items keep moving but the current item stays.
	 */
	private void doScroll(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();

		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			count++;
		} else if (pos < itemCount - 1 && fixPos < 0) {
			pos++;
			count--;
		}

		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		// The offset left over after moving count items.
		scrollingOffset = offset - count * itemHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int top = (height - itemHeight) / 2;

		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int half = visibleItems / 2 + 1;
			int itemCount = viewAdapter.getItemsCount();
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				if (i < 0 || i >= itemCount) {
					continue;
				}
				View view = getItemView(i);
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, itemHeight);
				canvas.save();
				canvas.translate(0, top + (i - currentItem) * itemHeight + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}

		// the lines around the current item
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
		// faded items above and below
		topShadow.setBounds(0, 0, width, top);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, top + itemHeight, width, height);
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}
}
