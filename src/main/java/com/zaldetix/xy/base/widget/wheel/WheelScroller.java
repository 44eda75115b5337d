/*
 * Turns touch input into integer scroll deltas for a wheel. Drags on ACTION_MOVE go straight to
 * onScroll2. A fling starts Scroller.fling, and a Handler loop then reads the scroller each tick
 * and reports the change. When a scroll pass ends, onJustify runs and a justify pass starts on the
 * same loop. Once that pass finishes, onScrollingFinished fires. isScrolling pairs each
 * onScrollingStarted with a single onScrollingFinished.
 */
package com.zaldetix.xy.base.widget.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {

	/**
	 * Scrolling listener interface
	 */
	public interface ScrollingListener {
		/**
		 * Scrolling callback called when scrolling started
		 */
		void onScrollingStarted();

		/**
		 * Scrolling callback called on every scroll
		 * 
		 * @param delta
		 *            the scrolling delta
		 */
		void onScroll2(int delta);

		/**
		 * Scrolling callback called when scrolling finished
		 */
		void onScrollingFinished();

		/**
		 * This is called when a drag or fling pass ends, just before the justify loop is queued.
		 * If it calls startScroll, that animation runs under MESSAGE_JUSTIFY, because
		 * finishScrolling queues that kind afterwards.
		 */
		void onJustify();
	}

	/**
	 * The values 0 and 1 are the same literals that clearMessages removes, so the two must stay in
	 * sync.
	 */
	private final int MESSAGE_SCROLL = 0;
	private final int MESSAGE_JUSTIFY = 1;
	// Scrolling
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * This is the scroller's Y at the previous handler tick. It is reset to 0 before each fling or
	 * startScroll, since both animations start at Y 0.
	 */
	private int lastScrollY;
	/**
	 * This is the Y of the last touch that produced a delta. It is updated only when a whole pixel
	 * has moved, so small moves add up. For example, moves of 0.4 and then 0.7 pixels give a delta
	 * of 1 on the second move.
	 */
	private float lastTouchY;
	private boolean isScrolling;
	// Listener
	private ScrollingListener listener;
	// Context
	private Context context;
	private GestureDetector.SimpleOnGestureListener gestureListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param listener
	 *            the scrolling listener
	 */
	public WheelScroller(Context context, ScrollingListener listener) {
		gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The velocity sign is flipped and then flipped back by lastScrollY - currY in the
				// handler. A downward fling of +1000 makes currY fall, which gives positive
				// deltas, the same sign as a downward drag. The Y bounds are effectively
				// unbounded.
				scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -2147483647, Integer.MAX_VALUE);
				sendScrollMessage(MESSAGE_SCROLL);
				return true;
			}
		};
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press on, holding the finger still would stop GestureDetector from reporting
		// later events. Turning it off keeps fling detection working after a pause.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This must run before getCurrY, because it advances the animation to the current
			// time.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScroll2(delta);
			}
			// scrolling is not finished when it comes to final Y
			// so, finish it manually
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				currY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				// The message is reposted with the same what, so the loop keeps its kind, scroll
				// or justify, until the scroller finishes.
				handler.sendEmptyMessage(msg.what);
			} else if (msg.what == MESSAGE_SCROLL) {
				// A finished scroll pass moves on to justification, while a finished justify pass
				// reports the stop.
				finishScrolling();
			} else {
				notifyScrollStopped();
			}
		}
	};

	private void sendScrollMessage(int msgSetLeft) {
		// Clearing first keeps a single loop alive. Two queued messages would each repost
		// themselves and double the tick rate.
		clearMessages();
		handler.sendEmptyMessage(msgSetLeft);
	}

	private void clearMessages() {
		handler.removeMessages(0);
		handler.removeMessages(1);
	}

	/**
	 * Stops scrolling
	 */
	public void stopScroll() {
		// The running loop sees a finished scroller on its next tick. A scroll pass then goes to
		// justification, and a justify pass reports the stop.
		scroller.forceFinished(true);
	}

	/**
	 * Starts scrolling
	 * 
	 * @param distance
	 *            the scrolling distance
	 */
	public void startScroll(int distance, int duration) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A duration of 0 means the default of 400 ms. Start and end Y are relative, so only the
		// distance matters.
		scroller.startScroll(0, 0, 0, distance, duration != 0 ? duration : 400);
		sendScrollMessage(MESSAGE_SCROLL);
		startScrolling();
	}

	/**
	 * Sets interpolator for scroller
	 * 
	 * @param interpolator
	 *            the scroller interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// A new Scroller replaces the old one, so any animation running on the old scroller is
		// dropped.
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Handles Touch event
	 * 
	 * @param event
	 *            the motion event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int delta;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or justify loop at once and drops its pending ticks. No
			// finish callback fires here, so isScrolling keeps its value.
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			clearMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// perform scrolling
			delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				listener.onScroll2(delta);
				lastTouchY = event.getY();
			}
			break;
		}

		// On ACTION_UP, the detector returns true only when onFling handled it. A fling therefore
		// finishes through its own loop, and a plain release justifies right away.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishScrolling();
		}
		// Every event is reported as consumed, whatever its action.
		return true;
	}

	private void finishScrolling() {
		listener.onJustify();
		sendScrollMessage(MESSAGE_JUSTIFY);
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			listener.onScrollingStarted();
		}
	}

	/**
	 * This is the only place that clears isScrolling, so the next drag or scroll fires
	 * onScrollingStarted again.
	 */
	void notifyScrollStopped() {
		if (isScrolling) {
			listener.onScrollingFinished();
			isScrolling = false;
		}
	}
}
