/*
 * A ListView with a pull-down refresh header and a pull-up load footer, both inflated in the
 * constructors and hidden by a negative top padding equal to their measured height. onScroll
 * records the first visible position; onTouchEvent uses it with the downward drag distance to
 * slide the header in and move pullState from 1 to 2, and releasing in state 2 enters state 3 and
 * posts a delayed message. onScrollStateChanged shows the footer when the last row is visible
 * during an upward drag, sets isLoade and posts the same message. After one second the shared
 * handler calls the listener, hides the header or footer again and resets the state.
 */
package com.example.ct.ctlibrary.my_view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ct.ctlibrary.R;
import com.example.ct.ctlibrary.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的listview
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Needed by initHead and initFoot to inflate layouts, so both constructors set it before
     * calling them.
     */
    private Context context;
    private ProgressBar iv_load, my_foot_proBar;
    private ImageView iv_first;
    private TextView lv_head_title, lv_head_date, my_foot_tv;

    //下拉刷新空间的高度
    private int measureHeight;

    /**
     * Pull states kept in pullState: 0 idle, 1 pulling, 2 pulled past the header height so
     * release refreshes, 3 refreshing until the handler message arrives.
     */
    private static final int PULLDOWM_REFRUSH = 1;
    private static final int DELATE_REFRUSH = 2;
    private static final int UP_REFRUSH = 3;
    /**
     * True from the moment the footer is shown until the handler hides it; it blocks a second load
     * from starting and holds back the header branch of the handler.
     */
    private boolean isLoade = false;
    /**
     * Both the refresh and the load post message 0 here after 1000 ms, so the handler chooses its
     * work from pullState and isLoade. If both are pending, the load branch runs first, and the
     * later message then resets the header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyLog.i("ct", "handler 开始刷新");
            if (pullState == UP_REFRUSH && isLoade == false) {
                //下拉刷新
                if (onRefrushListener != null) {
                    onRefrushListener.pullDownRefrush();
                }
                iv_first.setVisibility(android.view.View.GONE);
                iv_load.setVisibility(android.view.View.GONE);
                // Hiding the header and setting downY back to -1 means the next MOVE that arrives
                // without a DOWN takes its own position as the new anchor.
                listView_head_view.setPadding(0, -measureHeight, 0, 0);
                pullState = 0;
                downY = -1;
            }

            if (isLoade) {
                //上拉加载
                if (onRefrushListener != null) {
                    onRefrushListener.upLoadeRefrush();
                }
                MyLog.i("ct","lsitview_foot_root.setPadding");
                lsitview_foot_root.setPadding(0, -footMeasureHeight, 0, 0);
                isLoade = false;
            }
        }
    };
    /**
     * Only listView_head_view slides, through its top padding; lsitview_head_root is where
     * SetScrollView adds an extra view.
     */
    private LinearLayout listView_head_view, lsitview_head_root;
    private LinearLayout lsitview_foot_root;
    private int pullState = 0;
    /**
     * The list's first visible position as reported by onScroll. A pull-down starts only when this
     * is 0, and it stays -1 until the first onScroll call.
     */
    private int firstDownItem = -1;
    private int downY = -1, moveY;
    private OnRefrushListener onRefrushListener;
    private android.view.View footView;
    private int footMeasureHeight;
    /**
     * Shown while pulling and replaced with the current time each time a refresh starts.
     */
    private Date lastRefrushDate = new Date();

    public MyListView(Context context) {
        super(context);
        this.context = context;
        // Registering itself as the scroll listener is what keeps firstDownItem and the footer
        // trigger updated. Setting a different scroll listener later would stop both.
        setOnScrollListener(this);
        initHead();
        initFoot();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnScrollListener(this);

        initHead();
        initFoot();
    }

    /**
     * measure(0, 0) measures with an UNSPECIFIED spec, which gives the footer's natural height.
     * For example, a height of 60 px gives a padding of -60, which pulls the whole footer out of
     * sight.
     */
    private void initFoot() {
        footView = android.view.View.inflate(context, R.layout.my_listview_foot, null);
        my_foot_proBar = footView.findViewById(R.id.my_foot_proBar);
        my_foot_tv = footView.findViewById(R.id.my_foot_tv);
        lsitview_foot_root = footView.findViewById(R.id.lsitview_foot_root);
        lsitview_foot_root.measure(0, 0);
        footMeasureHeight = lsitview_foot_root.getMeasuredHeight();
        footView.setPadding(0, -footMeasureHeight, 0, 0);
        addFooterView(footView);
    }

    /**
     * This uses the same measure-then-negative-padding step as initFoot. Here the padding goes on
     * the inner listView_head_view, while the inflated root is added as the list header.
     */
    private void initHead() {
        android.view.View view = android.view.View.inflate(context, R.layout.my_listview_header, null);
        lsitview_head_root = view.findViewById(R.id.lsitview_head_root);
        listView_head_view = view.findViewById(R.id.listView_head_view);
        iv_first = view.findViewById(R.id.lv_head_firseim);
        iv_load = view.findViewById(R.id.lv_head_loadim);
        lv_head_title = view.findViewById(R.id.lv_head_title);
        lv_head_date = view.findViewById(R.id.lv_head_date);
        listView_head_view.measure(0, 0);
        measureHeight = listView_head_view.getMeasuredHeight();
        listView_head_view.setPadding(0, -measureHeight, 0, 0);
        addHeaderView(view);
    }

    private android.view.View scrollView;

    /**
     * 获取当前屏幕显示的ScrollView，进而判断是listView滑动事件还是ScrollView滑动事件
     *
     * @param view ；当前屏幕显示的ScrollView
     */
    public void SetScrollView(android.view.View view) {
        this.scrollView = view;
        // A view can have only one parent, so passing a view that is already attached elsewhere
        // makes addView throw IllegalStateException.
        lsitview_head_root.addView(view);
    }

    /**
     * 是否可以中断拦截事件
     */
    public static boolean canBeInterrupt = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MyLog.i("MyListView", "dispatchTouchEvent========");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The request always passes false, so a child can never stop this list from intercepting
        // touches.
        super.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * canBeInterrupt is static and shared by every instance; setting it to false stops every
     * MyListView from intercepting, leaving gestures to its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MyLog.i("MyListView", "onInterceptTouchEvent========" + canBeInterrupt);
        if (canBeInterrupt) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MyLog.i("MyListView", "onTouchEvent==============================");

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Anchors the drag at the touch-down point. The anchor is not cleared on UP; the
                // next DOWN or a finished refresh replaces it.
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                MyLog.i("MyListView", "onTouchEvent   MotionEvent.ACTION_MOVE");
                // When a child consumed the DOWN, the first MOVE becomes the anchor and the drag
                // distance starts at 0.
                if (downY == -1) {
                    downY = (int) ev.getY();
                    moveY = downY;
                } else {
                    moveY = (int) ev.getY();
                }
                // Positive when the finger has moved down from the anchor, in pixels.
                int panding = moveY - downY;

                int[] listViewLocation = new int[2];
                this.getLocationOnScreen(listViewLocation);
                int y = listViewLocation[1];
                if (scrollView != null) {
                    int[] ScrollLocation = new int[2];
                    scrollView.getLocationOnScreen(ScrollLocation);
                    int scrollY = ScrollLocation[1];

                    // When a scroll view is set and the list's top sits lower on screen than that
                    // view's top, the pull-down is skipped for this MOVE.
                    if (y > scrollY) {
                        //下面不需要做什么
                        break;//不需要执行下面的代码
                    }
                }


                //如果刷新当前不是刷新 并且如果是滑动到第一个item并且下滑
                if (pullState != DELATE_REFRUSH && pullState != UP_REFRUSH && panding > 0 && firstDownItem == 0) {
                    // Top padding equals drag distance minus header height. With a height of 100,
                    // a 40 px drag gives -60, so 40 px of the header shows; a 100 px drag gives 0
                    // and moves to state 2. Returning true keeps the list from scrolling on that
                    // event. Once in state 2 this block is skipped, so the header stops following
                    // the finger and release still refreshes even if the finger moves back up.
                    listView_head_view.setPadding(0, panding - measureHeight, 0, 0);
                    pullState = PULLDOWM_REFRUSH;
                    setCurrentState(pullState);
                    if (panding >= measureHeight) {
                        pullState = DELATE_REFRUSH;
                        setCurrentState(pullState);
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // Releasing in state 2 shows the whole header, switches to the refreshing look and
                // schedules the handler. Releasing in state 0 or 1 hides the header again. In
                // state 3 the header stays until the handler resets it.
                if (pullState == DELATE_REFRUSH) {
                    pullState = UP_REFRUSH;
                    listView_head_view.setPadding(0, 0, 0, 0);
                    setCurrentState(pullState);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else if (pullState != UP_REFRUSH) {
                    listView_head_view.setPadding(0, -measureHeight, 0, 0);
                }
                break;
        }
        // Apart from the early true at the threshold, every event still reaches ListView's own
        // scrolling.
        return super.onTouchEvent(ev);
    }

    /**
     * Changes only the header's text and icons. State 3 also stamps lastRefrushDate, so the next
     * pull shows when this refresh started.
     */
    private void setCurrentState(int pullState) {
        switch (pullState) {
            case PULLDOWM_REFRUSH:
                //下拉刷新
                lv_head_title.setText("上次刷新时间");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = sdf.format(lastRefrushDate);
                lv_head_date.setText(str);
                iv_first.setVisibility(android.view.View.VISIBLE);
                iv_load.setVisibility(android.view.View.GONE);
                break;
            case DELATE_REFRUSH:
                //释放刷新
                lv_head_title.setText("释放刷新");
                iv_first.setVisibility(android.view.View.VISIBLE);
                iv_load.setVisibility(android.view.View.GONE);
                break;
            case UP_REFRUSH:
                //刷新中
                lv_head_title.setText("刷新中...");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                lastRefrushDate = new Date();
                String str2 = sdf2.format(lastRefrushDate);
                lv_head_date.setText(str2);
                iv_first.setVisibility(android.view.View.GONE);
                iv_load.setVisibility(android.view.View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisable, int visibleItemCount, int totalItemCount) {
        firstDownItem = firstVisable;
        MyLog.i("MyListView"," onScroll  firstVisable Item=" + firstDownItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int ScrollState) {
        // Because a header and footer were added, the adapter is wrapped and its count includes
        // them. With nine titles the count is 11, so this fires when position 10, the footer, is
        // visible.
        if ((ScrollState == SCROLL_STATE_FLING ||ScrollState==SCROLL_STATE_TOUCH_SCROLL) && getLastVisiblePosition() == getAdapter().getCount() - 1   ) {
            MyLog.i("ct", "马上开始开始显示上拉加载");
            // The condition needs the last touch drag to have gone upward (moveY below downY) and
            // no load already in progress.
            if (isLoade == false && moveY -downY<0) {
                MyLog.i("ct","开始显示上拉加载");
                isLoade = true;
                //显示上拉加载
                lsitview_foot_root.setPadding(0, 0, 0, 0);
                handler.sendEmptyMessageDelayed(0, 1000);
                my_foot_tv.setText("加载中。。。");
            }
        }
    }

    /**
     * May be left unset or set to null; the handler checks for null before each callback.
     */
    public void setOnRefrushListener(OnRefrushListener onRefrushListener) {
        this.onRefrushListener = onRefrushListener;
    }

    /**
     * Both methods are called from the handler after the one-second delay, just before the header
     * or footer is hidden again.
     */
    public interface OnRefrushListener {
        //下拉刷新
        void pullDownRefrush();

        //上拉加载
        void upLoadeRefrush();
    }
}
