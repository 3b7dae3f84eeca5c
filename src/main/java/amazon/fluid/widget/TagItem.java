package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Styleable Badge with support for custom delete action and delete icon.
 */
class TagItem extends LinearLayout {
    private final static int DEFAULT_DELETE_ICON_RES_ID = android.R.drawable.ic_input_delete;

    private final ImageButton mDeleteIcon;

    public TagItem(Context context) {
        this(context, null);
    }

    public TagItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_tagItemStyle);
    }

    public TagItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.f_filtersort_tag_icon, this);

        mDeleteIcon = (ImageButton) findViewById(R.id.f_tag_item_delete_icon);
        // Clicks on the icon go to the item's own click listener, so one listener
        // (setOnDeleteIconClickListener) handles taps on the icon and on the rest of the item.
        mDeleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        // We don't want the delete icon to get accessibility focus during
        // traversal.
        mDeleteIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_TagItem, defStyle, 0);

        // The TypedArray is recycled even if setting the icon throws.
        try {
            setDeleteIcon(a.getResourceId(R.styleable.f_TagItem_f_deleteIconSrc, DEFAULT_DELETE_ICON_RES_ID));
        } finally {
            a.recycle();
        }
    }

    public TagItem setDeleteIcon(int imageResource) {
        mDeleteIcon.setImageResource(imageResource);
        return this;
    }

    public TagItem setOnDeleteIconClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // A ViewGroup does not pass pressed state to clickable children, and the icon is
        // clickable, so its pressed state is set directly.
        mDeleteIcon.setPressed(pressed);
    }

    // Returns the index just before the delete icon, which is always the last child.
    private int indexBeforeLastChild() {
        return getChildCount() - 1;
    }

    // Returns the best index we can find to add a view at. Ensures that we
    // can't add after the last child, which is the delete image.
    private int bestIndexToAddChild(int preferredIndex) {
        final int finalChildIndex = indexBeforeLastChild();

        if (preferredIndex > finalChildIndex) {
            // can't insert view after the delete image, restrict to before
            return finalChildIndex;
        }

        return preferredIndex;
    }

    // Returns the best index we can find to remove a view at. Ensures that we
    // can't delete the last child, which is the delete image.
    private int bestIndexToRemoveChild(int preferredIndex) {
        // Any index at or past the delete icon, including out-of-range ones, gives -1, and the
        // removal is then silently skipped.
        final int finalChildIndex = indexBeforeLastChild();

        if (preferredIndex < finalChildIndex) {
            return preferredIndex;
        }

        // can't remove the delete image, return -1 to prevent action
        return -1;
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        // Keep the delete image as the last child
        return super.addViewInLayout(child, bestIndexToAddChild(index), params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params,
            boolean preventRequestLayout) {
        // Keep the delete image as the last child
        return super.addViewInLayout(child, bestIndexToAddChild(index), params, preventRequestLayout);

    }

    @Override
    public void addView(View child, int width, int height) {
        // Goes through addView(child, params) so the icon-last index rule applies, using default
        // LinearLayout params.
        final LinearLayout.LayoutParams lp = generateDefaultLayoutParams();
        lp.width = width;
        lp.height = height;
        addView(child, lp);
    }

    @Override
    public void addView(View child) {
        addView(child, /* where to add view in array */indexBeforeLastChild());
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, /* where to add view in array */indexBeforeLastChild(), params);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, /* where to add view in array */bestIndexToAddChild(index));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, /* where to add view in array */bestIndexToAddChild(index), params);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, bestIndexToAddChild(index), params);
    }
    
    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, bestCountForRemovingChildren(start, count));
    }
    
    private int bestCountForRemovingChildren(int start, int count) {
        final int finalChildIndex = indexBeforeLastChild();
        if (start + count <= finalChildIndex) {
            return count;
        }
        return finalChildIndex - start;
    }
    
    @Override
    public void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, bestCountForRemovingChildren(start, count));
    }

    // Never removes the delete image.
    @Override
    public void removeViewAt(int index) {
        final int best = bestIndexToRemoveChild(index);
        // An out-of-range index is ignored rather than throwing.
        if (best != -1) {
            super.removeViewAt(best);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Replace delete view after removing all views.
        removeView(mDeleteIcon);
        // super.removeAllViews() removed the icon too. Adding it back as the only child means
        // later additions land before it. It keeps its image and listener.
        addView(mDeleteIcon);
    }

    // Adds a child in layout at the end, with default layout params if it has none.
    protected boolean addViewInLayout(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            if (params == null) {
                throw new IllegalArgumentException("generateDefaultLayoutParams() cannot return null");
            }
        }
        // Index -1 appends. removeAllViewsInLayout calls this when the item is empty, and
        // preventRequestLayout suppresses a layout request.
        return addViewInLayout(child, -1, params, true);
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        // Replace delete view after removing all views.
        removeViewInLayout(mDeleteIcon);
        addViewInLayout(mDeleteIcon);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Set the contentDescription to be the concatenation of the
        // contentDescriptions (or texts) of its children.
        final StringBuilder sb = new StringBuilder();

        final int size = getChildCount();
        for (int i = 0; i < size; i++) {
            final View view = getChildAt(i);
            // A child's content description wins over its text. A non-text child without a
            // description adds nothing, and every part is followed by a space.
            CharSequence contentDescription = view.getContentDescription();
            if (!TextUtils.isEmpty(contentDescription)) {
                sb.append(contentDescription).append(" ");
            } else if (view instanceof TextView) {
                final TextView labelView = (TextView) view;
                final CharSequence text = labelView.getText();
                if (!TextUtils.isEmpty(text)) {
                    sb.append(text).append(" ");
                }
            }
        }

        info.setContentDescription(sb.toString());

    }

}
