// Stand-in for the device's header action bar widget (amazon.widget.HeaderActionBar): a title bar
// with an Up control, placed in layouts. Only the members the app calls.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal bar with an Up control and a title. A click on the Up control is reported to the
 * listener with the current navigation setting.
 */
public class HeaderActionBar extends LinearLayout {

    /** What the navigation control shows. */
    public enum NavigationSetting {
        UP,
        NONE
    }

    /** Receives clicks on the bar. */
    public interface OnHeaderActionBarClickListener {
        void onNavigationClick(NavigationSetting navigationSetting);

        void onActionClick(MenuItem item);
    }

    private final TextView mNavigationView;
    private final TextView mTitleView;
    private NavigationSetting mNavigationSetting = NavigationSetting.NONE;
    private OnHeaderActionBarClickListener mListener;

    public HeaderActionBar(final Context context) {
        this(context, null);
    }

    public HeaderActionBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mNavigationView = new TextView(context);
        mNavigationView.setText("\u2190");
        mNavigationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mNavigationView.setContentDescription("Navigate up");
        mNavigationView.setPadding(16, 8, 16, 8);
        mNavigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mListener != null) {
                    mListener.onNavigationClick(mNavigationSetting);
                }
            }
        });
        addView(mNavigationView);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setPadding(16, 8, 16, 8);
        addView(mTitleView);

        setNavigationSetting(NavigationSetting.NONE);
    }

    /**
     * Shows the Up control for UP and hides it for NONE.
     */
    public void setNavigationSetting(final NavigationSetting navigationSetting) {
        mNavigationSetting = navigationSetting;
        mNavigationView.setVisibility(navigationSetting == NavigationSetting.UP ? VISIBLE : GONE);
    }

    public void setOnHeaderActionBarClickListener(final OnHeaderActionBarClickListener listener) {
        mListener = listener;
    }

    public void setTitle(final CharSequence title) {
        mTitleView.setText(title);
    }
}
