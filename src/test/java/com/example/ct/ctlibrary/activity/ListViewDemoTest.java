/*
 * Checks that the app's launch entry opens the list demo with the expected rows and with the
 * header and footer collapsed. start() builds the launch intent, loads the activity class it names
 * and drives it through setup; MyListViewTest also uses it for its own setup. The test then
 * unwraps the list's adapter and measures both extra views.
 */
package com.example.ct.ctlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.example.ct.ctlibrary.R;
import com.example.ct.ctlibrary.my_view.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The start: launches the demo as Android does, from the manifest's MAIN/LAUNCHER entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewDemoTest {

    public static Activity start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails with a ClassCastException if the launch component is not an Activity,
        // so a wrong launcher entry fails here rather than at the cast below.
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are inflated and laid out before any lookup.
        return Robolectric.buildActivity(screen, launch).setup().get();
    }

    @Test
    public void launcherOpensDemoListingTheTitlesWithHeaderAndFooterHidden() throws Exception {
        Activity activity = start();
        MyListView listView = (MyListView) activity.findViewById(R.id.list_view);

        // The list adapter is wrapped in a HeaderViewListAdapter because a header and a footer
        // were added; each count must be exactly one.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        assertEquals(1, adapter.getHeadersCount());
        assertEquals(1, adapter.getFootersCount());
        ListAdapter titles = adapter.getWrappedAdapter();
        String[] expected = {"单冲流量", "白名单管理", "白名单方案查询", "订单明细", "合同监控", "pic6", "pic7", "pic8", "pic9"};
        // The count check comes first, so extra or missing rows fail before any item comparison.
        assertEquals(expected.length, titles.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], titles.getItem(i));
        }

        assertEquals(0, shownHeight(activity.findViewById(R.id.listView_head_view)));
        assertEquals(0, shownHeight(activity.findViewById(R.id.lsitview_foot_root)));
    }

    private static int shownHeight(android.view.View view) {
        // A spec of 0 is UNSPECIFIED with size 0, so the view reports the height it wants given
        // its current padding; collapsed views must report zero.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }
}
