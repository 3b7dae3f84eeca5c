/*
 * Starts ListAnimationUtil.animateRemoveItem on two ListViews at once. Once the animations have
 * had time to end, it checks that both lists are enabled and that neither removed row still holds
 * transient state. Each list has its own Rows adapter, so a removal on one cannot touch the
 * other's data. The main looper is idled once to lay the lists out, and again for two seconds of
 * virtual time to let the removals finish.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UI library's animated row removal, on lists laid out in an activity. */
@RunWith(RobolectricTestRunner.class)
public class ListAnimationUtilTest {

    /** Rows with stable ids that the removal takes out by position. */
    private static class Rows extends BaseAdapter implements ListAnimationUtil.RemoveItemAdapter {
        /**
         * Each adapter starts with ids 1, 2 and 3, and these values also serve as the item ids.
         */
        private final List<Long> mIds = new ArrayList<>(Arrays.asList(1L, 2L, 3L));

        @Override public int getCount() { return mIds.size(); }
        @Override public Object getItem(int position) { return mIds.get(position); }
        @Override public long getItemId(int position) { return mIds.get(position); }
        /**
         * Stable ids let a ListView track rows by id rather than by position while items are being
         * removed.
         */
        @Override public boolean hasStableIds() { return true; }
        /**
         * notifyDataSetChanged makes the ListView lay out the shorter list after the id is
         * dropped.
         */
        @Override public void remove(int position) { mIds.remove(position); notifyDataSetChanged(); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView row = new TextView(parent.getContext());
            row.setText("row " + mIds.get(position));
            // Three rows of 100 fit in a list 400 tall, so all of them are laid out and
            // getChildAt(0) is the row for id 1.
            row.setHeight(100);
            return row;
        }
    }

    @Test
    public void removalsOnTwoListsAtOnceReenableBothAndReleaseTheRemovedRows() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final ListView first = new ListView(activity);
        final ListView second = new ListView(activity);
        for (ListView list : new ListView[] {first, second}) {
            list.setAdapter(new Rows());
            content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        }
        activity.setContentView(content);
        // Runs the layout pass so that each list has child views for the test to remove.
        shadowOf(Looper.getMainLooper()).idle();

        final View firstRemoved = first.getChildAt(0);
        final View secondRemoved = second.getChildAt(0);
        // Both removals start before any time passes, so their animations overlap, which is the
        // case under test.
        ListAnimationUtil.animateRemoveItem(first, firstRemoved);
        ListAnimationUtil.animateRemoveItem(second, secondRemoved);
        // Advances the main looper's virtual clock by two seconds, running every frame and end
        // callback due in that span; a removal that takes longer would fail the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue("first list enabled", first.isEnabled());
        assertTrue("second list enabled", second.isEnabled());
        assertFalse(firstRemoved.hasTransientState());
        assertFalse(secondRemoved.hasTransientState());
    }
}
