/*
 * Pages its inflated children vertically, one full-height page at a time, measuring and laying out
 * only the current page and its two neighbours. scrollOffset is their displacement as a fraction
 * of the view height, positive moving them down, and onLayout turns it into pixels. A drag is
 * intercepted only once the current page cannot scroll further that way; onTouchEvent turns the
 * damped drag into an offset and, on release, moves to the next page, the previous one or back. A
 * ScrollAnimation drives the offset each frame and commits the page at its end, while the
 * animating flag blocks touch and further animations.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

public class VerticalPagerView extends ViewGroup {

  private enum PageingType {
    PAGE_NEXT, PAGE_PRE, PAGE_RELEASE
  }

  /**
   * Picks the view inside a page whose vertical scrollability decides whether a drag scrolls that
   * view or turns the page; the default returns the page itself.
   */
  public static interface ViewSelector {
    public View select(View parent, int page);
  }

  /**
   * Built in onFinishInflate, so children added later in code are never paged. Until then it is
   * empty and onLayout places no pages.
   */
  private ArrayList<View> childViews = new ArrayList<View>();

  private View previousView, currentView, nextView;

  private int overScrollThreshold, animDuration;

  /**
   * damp scales the drag before it becomes scrollOffset; dragStartY is the raw y where the page
   * drag began, with 0 meaning not yet set.
   */
  private float damp, scrollOffset, downY, dragStartY;

  private int currentPage;

  private boolean animating;

  private ViewSelector justifyScroll;

  private int touchSlop;

  private boolean isDragging;

  public VerticalPagerView(Context context) {
    this(context, null);
  }

  public VerticalPagerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalPagerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    justifyScroll = new ViewSelector() {
      public View select(View parent, int page) {
        return parent;
      }
    };
    this.overScrollThreshold = DensityUtils.dpToPx(80.0F);
    this.animDuration = 500;
    this.damp = 0.5f;
    this.animating = false;
    this.currentPage = 0;
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    isDragging = false;
  }

  /**
   * Indices outside the child list give null, so page 0 has no previous view and the last page has
   * no next view.
   */
  private void updatePageViews() {
    if (currentPage < childViews.size() && currentPage >= 0) {
      currentView = childViews.get(currentPage);
    } else {
      currentView = null;
    }

    if (currentPage - 1 < childViews.size() && (currentPage - 1) >= 0) {
      previousView = childViews.get(currentPage - 1);
    } else {
      previousView = null;
    }

    if (currentPage + 1 < childViews.size() && (currentPage + 1) >= 0) {
      nextView = childViews.get(currentPage + 1);
    } else {
      nextView = null;
    }
  }

  private void animateToNext(float startOffset) {
    if (animating) {
      return;
    }
    if (currentPage + 1 < childViews.size()) {
      ScrollAnimation job = new ScrollAnimation(PageingType.PAGE_NEXT,
          startOffset);
      job.setFillBefore(true);
      job.setFillAfter(true);
      // startOffset is negative here because the finger moved up, so a longer drag lengthens the
      // animation: an offset of -0.15 gives 500 × 1.15 = 575 ms.
      job.setDuration((int) (animDuration * (1 - startOffset)));
      this.startAnimation(job);
    }
  }

  private void setCurrentPage(int page) {
    currentPage = page;
    scrollOffset = 0f;
    requestLayout();
  }

  private void updateScroll(int page, float offset) {
    // Applies only with at least two pages, and refuses a positive offset on page 0 and a negative
    // one on the last page, so no missing page is pulled into view.
    if (childViews.size() > 1
        && (page != 0 || !(offset > 0)) && (page + 1 != childViews.size() || !(offset < 0))) {
      currentPage = page;
      scrollOffset = offset;
      requestLayout();
    }
  }

  private void animateToPrevious(float startOffset) {
    if (animating) {
      return;
    }
    if (currentPage - 1 >= 0) {
      ScrollAnimation job = new ScrollAnimation(PageingType.PAGE_PRE, startOffset);
      job.setFillBefore(true);
      job.setFillAfter(true);
      // Here the offset is positive, so a longer drag shortens the animation: 0.15 gives 425 ms.
      job.setDuration((int) (animDuration * (1 - startOffset)));
      this.startAnimation(job);
    }
  }

  private boolean canScrollDown() {
    updatePageViews();
    // This call also refreshes previousView and nextView, which onInterceptTouchEvent reads right
    // after.
    return currentView != null
        && ViewCompat.canScrollVertically(justifyScroll.select(currentView, currentPage), 1);
  }

  private void animateBack(float startOffset) {
    if (animating) {
      return;
    }
    ScrollAnimation job = new ScrollAnimation(PageingType.PAGE_RELEASE,
        startOffset);
    job.setFillBefore(true);
    job.setFillAfter(true);
    job.setDuration(animDuration);
    this.startAnimation(job);
  }

  private boolean canScrollUp() {
    updatePageViews();
    return currentView != null
        && ViewCompat.canScrollVertically(justifyScroll.select(currentView, currentPage), -1);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    childViews = new ArrayList<View>();
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      childViews.add(getChildAt(i));
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // While the current page can still scroll both ways, every gesture is left to the page's own
    // scrolling.
    if (canScrollUp() && canScrollDown()) {
      return false;
    }

    if (animating) {
      return false;
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downY = ev.getRawY();
        // Resetting dragStartY to 0 marks the drag start as unset, so the next handled move
        // records it anew.
        dragStartY = 0;
        isDragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (!canScrollUp() && previousView != null && ev.getRawY() - downY > 0) { // Finger moving down, previous page exists.
          if (!isDragging && ev.getRawY() - downY > touchSlop) {
            isDragging = true;
          }
        } else if (!canScrollDown() && nextView != null && downY - ev.getRawY() > 0) { // Finger moving up, next page exists.
          if (!isDragging && downY - ev.getRawY() > touchSlop) {
            isDragging = true;
          }
        }
    }
    // Once isDragging is true, this view takes over the gesture and later events go to
    // onTouchEvent.
    return isDragging;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (childViews != null) {
      updatePageViews();
      // With a height of 1000 and an offset of 0.15, the current page spans 150 to 1150, the
      // previous -850 to 150 and the next 1150 to 2150.
      int yTrans = (int) (getMeasuredHeight() * scrollOffset);

      if (currentView != null) {
        currentView.layout(0, yTrans, getMeasuredWidth(), getMeasuredHeight()
            + yTrans);
      }
      if (previousView != null) {
        previousView.layout(0, -getMeasuredHeight() + yTrans,
            getMeasuredWidth(), yTrans);
      }
      if (nextView != null) {
        nextView.layout(0, getMeasuredHeight() + yTrans, getMeasuredWidth(),
            getMeasuredHeight() * 2 + yTrans);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Both specs are forced to EXACTLY at the parent's offered size, so each page is measured to
    // fill this view.
    int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
        MeasureSpec.EXACTLY);
    int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
        MeasureSpec.EXACTLY);
    setMeasuredDimension(width, height);
    updatePageViews();
    if (currentView != null) {
      currentView.measure(width, height);
    }
    if (previousView != null) {
      previousView.measure(width, height);
    }
    if (nextView != null) {
      nextView.measure(width, height);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    if (canScrollUp() && canScrollDown()) {
      return false;
    }
    if (animating) return false;
    switch (e.getAction()) {
      case MotionEvent.ACTION_UP:
        // A release with no recorded start gives a distance of 0, which falls through to
        // animateBack.
        if (dragStartY == 0) {
          dragStartY = e.getRawY();
        }
        // The threshold is checked on raw pixel distance before damping, while each animation
        // starts from the same damped offset used during the drag.
        if (e.getRawY() - dragStartY > overScrollThreshold) {
          animateToPrevious(((e.getRawY() - dragStartY) / getMeasuredHeight()) * damp);
        } else if (dragStartY - e.getRawY() > overScrollThreshold) {
          animateToNext(((e.getRawY() - dragStartY) / getMeasuredHeight()) * damp);
        } else {
          animateBack(((e.getRawY() - dragStartY) / getMeasuredHeight()) * damp);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (!canScrollUp()) {
          if (dragStartY == 0) {
            dragStartY = e.getRawY();
          }
          // For example, a 300 px downward drag on a 1000 px view with damp 0.5 gives an offset of
          // 0.15.
          updateScroll(currentPage, ((e.getRawY() - dragStartY) / getMeasuredHeight()) * damp);
        } else if (!canScrollDown()) {
          if (dragStartY == 0) {
            dragStartY = e.getRawY();
          }
          updateScroll(currentPage, ((e.getRawY() - dragStartY) / getMeasuredHeight()) * damp);
        }
    }
    return isDragging;
  }

  /**
   * 对拉的运动幅度加以衰减(0-1之间)
   *
   * @param damp (1-不衰减)
   */
  public void setDamp(float damp) {
    this.damp = damp;
  }

  /**
   * 设置换页动画动画时间(默认500ms)
   *
   * @param milliseconds 单位为ms
   */
  public void setDuration(int milliseconds) {
    this.animDuration = milliseconds;
  }

  public void setIJustifyScroll(ViewSelector j) {
    justifyScroll = j;
  }

  /**
   * 设置过度拉(超过即可触发事件)
   *
   * @param distance 单位为px
   */
  public void setOverScroll(int distance) {
    this.overScrollThreshold = distance;
  }

  class ScrollAnimation extends Animation {
    private PageingType pageType;

    private float startOffset;

    ScrollAnimation(final PageingType pageType, float startOffset) {
      // Set in the constructor so animating is already true when startAnimation runs, blocking
      // touch and any second animation until onAnimationEnd clears it.
      animating = true;
      this.pageType = pageType;
      this.startOffset = startOffset;
      setInterpolator(new DecelerateInterpolator());
      setAnimationListener(new AnimationListener() {
        public void onAnimationEnd(Animation animation) {
          if (pageType == PageingType.PAGE_NEXT) {
            // setCurrentPage also resets the offset to 0, so the page that slid into view is laid
            // out at rest as the new current page.
            setCurrentPage(currentPage + 1);
          } else if (pageType == PageingType.PAGE_PRE) {
            setCurrentPage(currentPage - 1);
          } else {
            setCurrentPage(currentPage);
          }
          animating = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
      });
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      // The final frame is skipped because onAnimationEnd commits the final position through
      // setCurrentPage.
      if (interpolatedTime < 1f) {
        if (pageType == PageingType.PAGE_NEXT) {
          // Moves from startOffset toward -1, one full height up, so the next page slides into
          // place.
          updateScroll(currentPage,
              (startOffset - (startOffset + 1) * interpolatedTime));
        } else if (pageType == PageingType.PAGE_PRE) {
          updateScroll(currentPage,
              (startOffset + (1 - startOffset) * interpolatedTime));
        } else {
          // Shrinks startOffset linearly to 0, returning the current page to rest.
          updateScroll(currentPage, (startOffset * (1 - interpolatedTime)));
        }
      }
    }
  }
}
