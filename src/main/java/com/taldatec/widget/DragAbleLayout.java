/*
 * Horizontal pager that lays its children side by side, one page per view width, and moves between
 * them by scrolling itself. Touches are taken from children once a horizontal move passes the
 * system touch slop, then dragged with clamping to the first and last page. On release, fling
 * speed or the nearest page picks the target, which snapToScreen animates through the Scroller
 * that computeScroll drains each frame. currentScreen tracks the target page and notifiedScreen
 * the last page reported, so the screen-change listener fires once per change.
 */
package com.taldatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class DragAbleLayout extends ViewGroup
{
  private Scroller scroller;
  private float lastTouchX, lastTouchY;
  private VelocityTracker velocityTracker;
  /**
   * Rest means children keep the touches; scrolling means onInterceptTouchEvent takes them over
   * for this view.
   */
  private int dragState = TOUCH_STATE_REST;
  private int initialScreen = 0;
  /**
   * currentScreen is the page shown or being animated to; notifiedScreen is the last page handed
   * to the listener, kept apart so a snap back to the same page is not reported again.
   */
  private int currentScreen, notifiedScreen;
  /**
   * Minimum finger travel in pixels, scaled for the screen, before a move counts as a drag.
   */
  private int touchSlop;

  private static final int TOUCH_STATE_REST = 0;
  private static final int TOUCH_STATE_SCROLLING = 1;
  private OnScreenChangedListener onScreenChangedListener;

  public DragAbleLayout(Context context) {
    this(context, null);
  }

  public DragAbleLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DragAbleLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scroller = new Scroller(context);
    currentScreen = initialScreen;
    notifiedScreen = currentScreen;
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  /**
   * Picks the page whose midpoint the scroll offset has passed: with width 720 and scrollX 1000,
   * (1000 + 360) / 720 gives page 1.
   */
  public void snapToDestination() {
    final int screenWidth = getWidth();
    final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
    snapToScreen(destScreen);
  }

  /**
   * Clamps the page to the child range, then animates the remaining distance at 2 ms per pixel, so
   * a 720 px jump takes 1440 ms; nothing happens when the view already sits exactly on that page.
   */
  public void snapToScreen(int whichScreen)
  {
    whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    if (getScrollX() != (whichScreen * getWidth()))
    {
      final int delta = whichScreen * getWidth() - getScrollX();
      scroller.startScroll(getScrollX(), 0, delta, 0,
          Math.abs(delta) * 2);
      currentScreen = whichScreen;
      // Reports only when the page differs from the last one reported, which onTouchEvent resets
      // to the current page on each ACTION_DOWN.
      if( notifiedScreen != currentScreen )
      {
        notifiedScreen = currentScreen;
        if( onScreenChangedListener != null )
          onScreenChangedListener.onScreenChanged(currentScreen);
      }
      // The redraw triggers computeScroll, which drives the animation started above.
      invalidate();
    }
  }

  @Override
  public void computeScroll() {
    // Each frame copies the Scroller's position into the view and asks for another frame until the
    // animation finishes.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    }
  }

  public int getCurScreen() {
    return currentScreen;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    // Once a drag is in progress, further moves go straight to onTouchEvent without re-checking.
    if ((action == MotionEvent.ACTION_MOVE)
        && (dragState != TOUCH_STATE_REST)) {
      return true;
    }

    final float x = ev.getX();
    final float y = ev.getY();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = x;
        lastTouchY = y;
        // A touch landing while a snap animation still runs is taken at once, so the user can
        // catch the moving page.
        dragState = scroller.isFinished() ? TOUCH_STATE_REST
            : TOUCH_STATE_SCROLLING;
        break;
      case MotionEvent.ACTION_MOVE:
        // Only horizontal travel is checked, so vertical moves stay with the children.
        final int xDiff = (int) Math.abs(lastTouchX - x);
        if (xDiff > touchSlop)
          dragState = TOUCH_STATE_SCROLLING;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragState = TOUCH_STATE_REST;
        break;
    }
    return dragState != TOUCH_STATE_REST;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    // Children are placed left to right from x = 0 at their measured sizes and GONE children take
    // no space, so pages line up with snapToScreen's whichScreen * getWidth() only when each child
    // is as wide as this view.
    int childLeft = 0;
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View childView = getChildAt(i);
      if (childView.getVisibility() != View.GONE) {
        final int childWidth = childView.getMeasuredWidth();
        childView.layout(childLeft, 0, childLeft + childWidth,
            childView.getMeasuredHeight());
        childLeft += childWidth;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      // Each child receives this view's own measure specs unchanged.
      getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    }
    // Re-aligns the scroll to the current page whenever the width changes.
    scrollTo(currentScreen * width, 0);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The tracker lives for one gesture and is recycled on ACTION_UP or ACTION_CANCEL.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);

    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Starts this gesture's reporting from the current page and stops any running snap so the
        // finger takes over.
        notifiedScreen = currentScreen;
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        lastTouchX = x;
        break;

      case MotionEvent.ACTION_MOVE:
        // Keeps ancestors from taking over the touch stream once this view is dragging.
        getParent().requestDisallowInterceptTouchEvent(true);
        int deltaX = (int) (lastTouchX - x);
        lastTouchX = x;
        // Clamps the scroll to 0 through width * (childCount - 1): with width 720 and three pages
        // the limit is 1440, so scrollX 1400 plus a delta of 100 becomes a delta of 40.
        if (getScrollX() + deltaX > getWidth() * (getChildCount() - 1)) {
          // If the moving exceeds the last screen, move to the right
          // boundry
          deltaX = getWidth() * (getChildCount() - 1) - getScrollX();
        } else if (getScrollX() + deltaX < 0) {
          // If the moving exceeds the first screen, move to the left
          // boundry
          deltaX = -getScrollX();
        }
        scrollBy(deltaX, 0);
        break;
      case MotionEvent.ACTION_UP:
        final VelocityTracker velocityTrack = velocityTracker;
        // Velocity in pixels per second; positive means the finger moved right, toward the
        // previous page.
        velocityTrack.computeCurrentVelocity(1000);
        int velocityX = (int) velocityTrack.getXVelocity();

        // A fling faster than 600 px/s moves one page even when the drag covered less than half a
        // page; otherwise the nearest page wins.
        if (velocityX > 600 && currentScreen > 0) {
          // Fling enough to move left
          snapToScreen(currentScreen - 1);
        } else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
          // Fling enough to move right
          snapToScreen(currentScreen + 1);
        } else {
          snapToDestination();
        }

        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        dragState = TOUCH_STATE_REST;
        break;
      case MotionEvent.ACTION_CANCEL:
        snapToDestination();
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        dragState = TOUCH_STATE_REST;
        break;
    }
    return true;
  }

  /**
   * The listener receives the page index from snapToScreen and setToScreen; null clears it.
   */
  public void setOnScreenChangedListener(OnScreenChangedListener onScreenChangedListener) {
    this.onScreenChangedListener = onScreenChangedListener;
  }

  /**
   * Jumps to a page without animation, resets notifiedScreen and reports to the listener even when
   * the page is unchanged; the offset is which * getWidth(), so it needs a laid-out width.
   */
  public void setToScreen(int which) {
    which = Math.max(0, Math.min(which, getChildCount() - 1));
    currentScreen = which;
    notifiedScreen = currentScreen;
    scrollTo(which * getWidth(), 0);
    if(onScreenChangedListener != null)
      onScreenChangedListener.onScreenChanged(currentScreen);
  }
}
