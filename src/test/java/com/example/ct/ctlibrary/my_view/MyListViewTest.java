/*
 * Drives MyListView with synthetic touch events to test pull-down refresh, pull-up loading, the
 * scroll-view guard, touch interception and MyLog's tag filter. Each test starts the demo through
 * ListViewDemoTest.start() and installs a listener that only counts refresh callbacks. touch()
 * sends one event, then runs the main-looper work that is already due. Callbacks that the list
 * posts with a delay only run when a test advances the clock by a second, so tests can check the
 * state before and after.
 */
package com.example.ct.ctlibrary.my_view;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.ct.ctlibrary.R;
import com.example.ct.ctlibrary.activity.ListViewDemoTest;
import com.example.ct.ctlibrary.util.MyLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

    private Activity activity;
    private MyListView listView;
    private android.view.View head;
    /**
     * Incremented by the listener set in startDemo; they stay zero until a delayed callback has
     * run.
     */
    private int pullDowns, upLoads;
    /**
     * Each event moves this clock forward 100 ms, so successive events have increasing timestamps.
     */
    private long time;

    @Before
    public void startDemo() throws Exception {
        activity = ListViewDemoTest.start();
        listView = (MyListView) activity.findViewById(R.id.list_view);
        head = activity.findViewById(R.id.listView_head_view);
        listView.setOnRefrushListener(new MyListView.OnRefrushListener() {
            @Override
            public void pullDownRefrush() {
                pullDowns++;
            }

            @Override
            public void upLoadeRefrush() {
                upLoads++;
            }
        });
        time = SystemClock.uptimeMillis();
    }

    private void touch(int action, float y) {
        time += 100;
        // Down time and event time are both set to the new clock value; x is fixed at 100 and only
        // y changes.
        MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
        // idle() runs tasks that are due now but not delayed ones, so refresh callbacks remain
        // pending.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pullDownRefreshesOnlyWhenReleasedPastTheHeaderHeight() {
        // A negative top padding is what keeps the header hidden; its magnitude is the header
        // height.
        int hidden = head.getPaddingTop();
        assertTrue(hidden < 0);

        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 120);
        // The padding follows the drag: with hidden at -80, a 20 px drag gives -60.
        assertEquals(20 + hidden, head.getPaddingTop());
        touch(MotionEvent.ACTION_UP, 120);
        // A release short of the header height snaps back, and no callback arrives even after a
        // second.
        assertEquals(hidden, head.getPaddingTop());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pullDowns);

        touch(MotionEvent.ACTION_DOWN, 100);
        // This drags 10 px past the header height: with hidden at -80, y is 190, a 90 px drag.
        touch(MotionEvent.ACTION_MOVE, 100 - hidden + 10);
        assertEquals("释放刷新", text(R.id.lv_head_title));
        touch(MotionEvent.ACTION_UP, 100 - hidden + 10);
        assertEquals("刷新中...", text(R.id.lv_head_title));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.lv_head_loadim).getVisibility());
        assertEquals(0, head.getPaddingTop());
        // The header stays fully shown with a loading image until the delayed callback fires.
        assertEquals(0, pullDowns);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pullDowns);
        assertEquals(hidden, head.getPaddingTop());
    }

    @Test
    public void pullUpAtTheFooterLoadsOnceAtATime() {
        android.view.View foot = activity.findViewById(R.id.lsitview_foot_root);
        int hidden = foot.getPaddingTop();
        // The adapter count includes the header and footer, so the last position is the footer
        // row.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(listView.getAdapter().getCount() - 1, listView.getLastVisiblePosition());

        // The second identical 100 px upward drag happens while loading is already underway.
        for (int drag = 0; drag < 2; drag++) {
            touch(MotionEvent.ACTION_DOWN, 300);
            touch(MotionEvent.ACTION_MOVE, 250);
            touch(MotionEvent.ACTION_MOVE, 200);
            touch(MotionEvent.ACTION_UP, 200);
            assertEquals("加载中。。。", text(R.id.my_foot_tv));
            assertEquals(0, foot.getPaddingTop());
        }
        int started = 0;
        // Each start of a load writes one line under tag "ct"; a count of one shows the second
        // drag did not start another.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ct")) {
            if (item.msg.equals("开始显示上拉加载")) {
                started++;
            }
        }
        assertEquals(1, started);
        assertEquals(0, upLoads);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, upLoads);
        // Once the delayed upload callback has run, the footer collapses back to its hidden
        // padding.
        assertEquals(hidden, foot.getPaddingTop());
    }

    @Test
    public void pullIsSkippedWhileTheScrollViewIsAboveTheListTop() {
        android.view.View inner = new android.view.View(activity);
        inner.setMinimumHeight(200);
        // SetScrollView places the given view inside the header root, as the next assertion
        // checks.
        listView.SetScrollView(inner);
        assertEquals(activity.findViewById(R.id.lsitview_head_root), inner.getParent());

        // This scrolls the first row 50 px above the list top, so the drag below must leave the
        // header padding untouched.
        listView.setSelectionFromTop(0, -50);
        shadowOf(getMainLooper()).idle();
        int hidden = head.getPaddingTop();
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 100 - hidden + 10);
        assertEquals(hidden, head.getPaddingTop());
    }

    @Test
    public void childrenCannotStopInterceptionAndCanBeInterruptTurnsItOff() {
        // The listener consumes every event and records its action, showing which events reached
        // the row.
        android.view.View row = listView.getChildAt(1);
        final List<Integer> seen = new ArrayList<>();
        row.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                seen.add(event.getActionMasked());
                return true;
            }
        });
        float y = row.getTop() + row.getHeight() / 2f;

        touch(MotionEvent.ACTION_DOWN, y);
        // The row asks its parent not to intercept, yet the list still intercepts, so the row
        // receives CANCEL.
        row.getParent().requestDisallowInterceptTouchEvent(true);
        touch(MotionEvent.ACTION_MOVE, y + 100);
        assertEquals(MotionEvent.ACTION_CANCEL, (int) seen.get(seen.size() - 1));

        // canBeInterrupt is static and so shared across tests; the finally block restores it.
        MyListView.canBeInterrupt = false;
        try {
            touch(MotionEvent.ACTION_DOWN, y);
            touch(MotionEvent.ACTION_MOVE, y + 100);
            assertEquals(MotionEvent.ACTION_MOVE, (int) seen.get(seen.size() - 1));
        } finally {
            MyListView.canBeInterrupt = true;
        }
    }

    @Test
    public void myLogDropsOnlyTheMyListViewTag() {
        // ShadowLog captures android.util.Log calls, so the entry must appear under "ct" at INFO
        // level.
        MyLog.i("ct", "to log");
        MyLog.i("MyListView", "dropped");
        assertEquals("to log", ShadowLog.getLogsForTag("ct").get(0).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("ct").get(0).type);
        assertTrue(ShadowLog.getLogsForTag("MyListView").isEmpty());
    }
}
