/*
 * ListView with a pull-down header for refreshing and a footer for loading more. The header hides
 * behind a negative top padding equal to its height; at the top of the list, finger travel divided
 * by RATIO reveals it, moving state through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH, and
 * release in the last state calls the RefreshListener. Loading more is driven by a string tag on
 * the footer: MORE plus an idle scroll at the end runs the LoadListener and sets MORE_ING. Callers
 * end each round with onRefreshComplete or onLoadComplete.
 */
package com.taldatec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.yueta.R;

import java.util.Date;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
  /**
   * One state is shared by header and footer: while REFRESHING or LOADING, the touch handler
   * ignores pulls.
   */
  private final static int RELEASE_To_REFRESH = 0;
  private final static int PULL_To_REFRESH = 1;
  private final static int REFRESHING = 2;
  private final static int DONE = 3;
  private final static int LOADING = 4;

  // 实际的padding的距离与界面上偏移距离的比例
  private final static int RATIO = 3;

  private LayoutInflater inflater;
  Context context;
  private LinearLayout headView;

  private TextView headTipsText;
  private TextView headLastUpdatedText;
  private ImageView headArrow;
  private ProgressBar headProgressBar;
  private TextView loadMoreText;

  private RotateAnimation flipUpAnimation;
  private RotateAnimation flipDownAnimation;

  /**
   * Measured once in initView, before the header is attached, and used as the pull distance needed
   * to arm a refresh.
   */
  private int headHeight;
  private int headWidth;

  /**
   * Updated by onScroll; firstVisibleItem 0 means the header row is at the top, which gates
   * starting a pull.
   */
  private int firstVisibleItem;
  private int lastVisibleItem = 0;
  private int totalItemCount = 0;

  /**
   * isRecording marks that startY holds this gesture's start; isBack marks that the arrow was
   * flipped up, so dropping back to PULL_To_REFRESH plays the flip-down animation.
   */
  private boolean isRecording;
  private boolean isBack;
  private boolean isRefreshEnabled;// 是否支持下拉刷新

  // 用于保证startY的值在一个完整的touch事件中只被记录一次
  private int startY;
  /**
   * One of the five constants above; starts as DONE.
   */
  private int state;

  private RefreshListener refreshListener;
  private LoadListener loadListener;

  private View footerView;

  /**
   * Chooses the footer layout; only the constructor taking attributes reads it, so the others keep
   * the normal footer.
   */
  int footerType = 0;
  final int footerTypeNormal = 0;
  final int footerTypeSpace = 1;

  public PullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs,
        R.styleable.PullToRefreshListView);
    // Read from styleable index 0 before initView runs, which is what lets this constructor pick
    // the spaced footer.
    footerType = typedArray.getInt(0, footerTypeNormal);
    typedArray.recycle();
    this.context = context;
    initView(context);
  }

  public PullToRefreshListView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);

    this.context = context;
    initView(context);
  }

  public PullToRefreshListView(Context context) {
    super(context);

    this.context = context;
    initView(context);
  }

  private void initView(Context context) {
    // 顶部
    setCacheColorHint(context.getResources().getColor(R.color.transparent));
    inflater = LayoutInflater.from(context);
    headView = (LinearLayout) inflater.inflate(R.layout.head, null);

    headArrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);

    headProgressBar = (ProgressBar) headView
        .findViewById(R.id.head_progressBar);
    headTipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
    headLastUpdatedText = (TextView) headView
        .findViewById(R.id.head_lastUpdatedTextView);

    // The header is not attached yet, so it is measured by hand to learn its height before being
    // hidden.
    measureView(headView);
    headHeight = headView.getMeasuredHeight();
    headWidth = headView.getMeasuredWidth();

    // A negative top padding equal to the height pushes the header fully out of view; the DONE
    // state restores this.
    headView.setPadding(0, -1 * headHeight, 0, 0);
    headView.invalidate();
    // Added with no data and not selectable, so it is never clicked as a list item.
    addHeaderView(headView, null, false);
    setOnScrollListener(this);
    // 底部
    if (footerType == footerTypeNormal) {
      footerView = inflater.inflate(R.layout.simple_load_more_layout, null);
      loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
    } else {
      footerView = inflater.inflate(R.layout.simple_load_more_space_layout,
          null);
      loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
    }
    addFooterView(footerView);

    // The arrow turns to point the other way over 250 ms when the pull passes the threshold and
    // back over 200 ms; fillAfter keeps the end angle.
    flipUpAnimation = new RotateAnimation(0, -180,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipUpAnimation.setInterpolator(new LinearInterpolator());
    flipUpAnimation.setDuration(250);
    flipUpAnimation.setFillAfter(true);
    flipDownAnimation = new RotateAnimation(-180, 0,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    flipDownAnimation.setInterpolator(new LinearInterpolator());
    flipDownAnimation.setDuration(200);
    flipDownAnimation.setFillAfter(true);
    state = DONE;
    isRefreshEnabled = false;
  }

  /**
   * The width spec comes from parent size 0 and the layout width; the height is exact when the
   * layout gives a positive size, otherwise unspecified so the view takes its natural height.
   */
  private void measureView(View child) {
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null) {
      p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    if (lpHeight > 0) {
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
          MeasureSpec.EXACTLY);
    } else {
      childHeightSpec = MeasureSpec.makeMeasureSpec(0,
          MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);
  }

  /**
   * Applies the current state to the header views; only REFRESHING and DONE set the padding, while
   * the pulling states get theirs from onTouchEvent.
   */
  private void updateHeaderState() {
    switch (state) {
    case RELEASE_To_REFRESH:
      headArrow.setVisibility(View.VISIBLE);
      headProgressBar.setVisibility(View.GONE);
      headTipsText.setVisibility(View.VISIBLE);
      headLastUpdatedText.setVisibility(View.VISIBLE);
      headArrow.clearAnimation();
      headArrow.startAnimation(flipUpAnimation);
      headTipsText.setText(R.string.release_update);
      break;
    case PULL_To_REFRESH:
      headProgressBar.setVisibility(View.GONE);
      headTipsText.setVisibility(View.VISIBLE);
      headLastUpdatedText.setVisibility(View.VISIBLE);
      headArrow.clearAnimation();
      headArrow.setVisibility(View.VISIBLE);
      if (isBack) {
        isBack = false;
        headArrow.clearAnimation();
        headArrow.startAnimation(flipDownAnimation);
        headTipsText.setText(R.string.pull_down_update);
      } else {
        headTipsText.setText(R.string.pull_down_update);
      }
      break;

    case REFRESHING:
      // Zero padding keeps the header fully visible while the refresh runs.
      headView.setPadding(0, 0, 0, 0);
      headProgressBar.setVisibility(View.VISIBLE);
      headArrow.clearAnimation();
      headArrow.setVisibility(View.GONE);
      headTipsText.setText(R.string.loading);
      headLastUpdatedText.setVisibility(View.GONE);
      break;
    case DONE:
      headView.setPadding(0, -1 * headHeight, 0, 0);
      headProgressBar.setVisibility(View.GONE);
      headArrow.clearAnimation();
      headArrow.setImageResource(R.drawable.icon_pull_down);
      headTipsText.setText(R.string.pull_down_update);
      headLastUpdatedText.setVisibility(View.VISIBLE);
      break;
    }
  }

  /**
   * Tagging the footer MORE_ING stops onScrollStateChanged from starting another load until
   * onLoadComplete resets the tag.
   */
  private void onLoadMore() {
    state = LOADING;

    if (footerView != null) {
      footerView.setTag("MORE_ING");
    }
    if (loadListener != null) {
      loadListener.onLoadMore();
    }

  }

  /**
   * Also tags the footer MORE_ING, so load-more stays blocked during a refresh until
   * onLoadComplete sets the tag again.
   */
  private void onRefresh() {
    if (footerView != null) {
      footerView.setTag("MORE_ING");
    }
    if (refreshListener != null) {
      refreshListener.onRefresh();
    }

  }

  /**
   * Can be called from code to refresh without a pull; the header is shown at full height.
   */
  public void startRefreshing() {
    state = REFRESHING;
    updateHeaderState();
    onRefresh();
  }

  /**
   * Ends a load round: with bMore the footer is re-added if setAdapter removed it and tagged MORE,
   * otherwise it is tagged NOMORE and shows the end text.
   */
  public void onLoadComplete(boolean bMore) {
    state = DONE;
    if (loadMoreText != null) {
      loadMoreText.setText("上拉更多");
    }
    if (footerView != null) {
      if (bMore) {
        if (getFooterViewsCount() == 0) {
          addFooterView(footerView);
        }
        if (footerView != null)
          footerView.setTag("MORE");
      } else {
        footerView.setTag("NOMORE");
        if (loadMoreText != null)
          loadMoreText.setText("没有更多");
      }
    }

  }

  /**
   * Collapses the header and stamps the update time; the footer tag is left as it is.
   */
  public void onRefreshComplete() {
    state = DONE;
    headLastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
    updateHeaderState();
  }

  public boolean isRefreshing() {
    return (state == REFRESHING);
  }

  public boolean isLoadingMore() {
    return (state == LOADING);
  }

  public LoadListener getLoadListener() {
    return loadListener;
  }

  @Override
  public void onScroll(AbsListView view, int first, int count, int total) {
    firstVisibleItem = first;
    // lastVisibleItem is one past the last visible position, so it equals the total when the end
    // of the list, footer included, is on screen.
    lastVisibleItem = first + count;
    totalItemCount = total;
  }

  /**
   * The footer text follows its tag on each scroll state change; a MORE footer starts loading only
   * when scrolling stops at the end, for example first 5, count 5, total 10.
   */
  public void onScrollStateChanged(AbsListView v, int s) {
    if (footerView != null && footerView.getTag() != null) {
      String tag = footerView.getTag().toString();
      if (tag.equals("MORE")) {
        if (loadMoreText != null)
          loadMoreText.setText("上拉更多");
        if (s == OnScrollListener.SCROLL_STATE_IDLE
            && totalItemCount == lastVisibleItem) {
          if (loadMoreText != null)
            loadMoreText.setText("正在加载中...");
          onLoadMore();
        }
      } else if (tag.equals("MORE_ING")) {
        if (loadMoreText != null)
          loadMoreText.setText("正在加载中...");
      } else if (tag.equals("NOMORE")) {
        if (loadMoreText != null)
          loadMoreText.setText("没有更多");
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Pull handling runs only after setOnRefreshListener; the event always reaches ListView
    // afterwards, so normal scrolling keeps working.
    if (isRefreshEnabled) {
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Recording starts only when position 0, the header row, is the first item shown.
        if (firstVisibleItem == 0 && !isRecording) {
          isRecording = true;
          startY = (int) event.getY();
          Log.v("listview", "在down时候记录当前位置‘");
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Release from RELEASE_To_REFRESH starts the refresh; release from PULL_To_REFRESH just
        // collapses the header.
        if (state != REFRESHING && state != LOADING) {
          if (state == DONE) {
            // 什么都不做
          }
          if (state == PULL_To_REFRESH) {
            state = DONE;
            updateHeaderState();
          }
          if (state == RELEASE_To_REFRESH) {
            startRefreshing();
          }

        }
        isRecording = false;
        isBack = false;

        break;

      case MotionEvent.ACTION_MOVE:
        int tempY = (int) event.getY();
        // A gesture that reaches the top mid-scroll starts recording at that point instead of at
        // ACTION_DOWN.
        if (!isRecording && firstVisibleItem == 0) {
          Log.v("listview", "在move时候记录下位置");
          isRecording = true;
          startY = tempY;
        }
        // The checks below run in sequence, so one move can change state and update the padding in
        // the same event.
        if (state != REFRESHING && isRecording && state != LOADING) {
          // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
          // 可以松手去刷新了

          if (state == RELEASE_To_REFRESH) {
            // Holding the selection at 0 keeps the header in place while its padding changes,
            // instead of letting the list scroll.
            setSelection(0);

            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
            if (((tempY - startY) / RATIO < headHeight)
                && (tempY - startY) > 0) {
              // Pushed back under the threshold but still below the start point: return to
              // pulling.
              state = PULL_To_REFRESH;
              updateHeaderState();
            }
            // 一下子推到顶了
            else if (tempY - startY <= 0) {
              // Moved back to or above the start point: collapse the header.
              state = DONE;
              updateHeaderState();
            }
          }
          // 还没有到达显示松开刷新的时候
          if (state == PULL_To_REFRESH) {
            setSelection(0);

            // 下拉到可以进入RELEASE_TO_REFRESH的状态
            if ((tempY - startY) / RATIO >= headHeight) {
              // Armed once travel / RATIO reaches the header height: with headHeight 60 this takes
              // 180 px of travel.
              state = RELEASE_To_REFRESH;
              isBack = true;
              updateHeaderState();
            }
            // 上推到顶了
            else if (tempY - startY <= 0) {
              state = DONE;
              updateHeaderState();
            }
          }

          // done状态下
          if (state == DONE) {
            // Any downward travel from the start point begins a new pull.
            if (tempY - startY > 0) {
              state = PULL_To_REFRESH;
              updateHeaderState();
            }
          }

          // 更新headView的size
          if (state == PULL_To_REFRESH) {
            // The top padding rises from -headHeight as the finger moves: with headHeight 60 and
            // 90 px of travel it is -60 + 30 = -30.
            headView.setPadding(0, -1 * headHeight
                + (tempY - startY) / RATIO, 0, 0);

          }

          // 更新headView的paddingTop
          if (state == RELEASE_To_REFRESH) {
            // Past the threshold the padding turns positive and the header drops below its natural
            // spot: 240 px of travel with headHeight 60 gives 80 - 60 = 20.
            headView.setPadding(0, (tempY - startY) / RATIO - headHeight, 0, 0);
          }

        }
        break;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    // Stamps the time and removes the footer, tagging it MORE so that onLoadComplete(true) adds it
    // back.
    headLastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
    removeFooterView(footerView);
    if (footerView != null) {
      footerView.setTag("MORE");
    }
  }

  public void setOnLoadListener(LoadListener loadListener) {
    this.loadListener = loadListener;
  }

  /**
   * Setting a refresh listener is what enables pull-to-refresh; it stays enabled even when the
   * listener is null.
   */
  public void setOnRefreshListener(RefreshListener refreshListener) {
    this.refreshListener = refreshListener;
    isRefreshEnabled = true;
  }

}
