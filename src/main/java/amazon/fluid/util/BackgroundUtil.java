package amazon.fluid.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public final class BackgroundUtil {

    /**
     * One scratch rect is shared by every call to avoid allocating, so calls must not overlap;
     * they are expected on the UI thread, as Views require.
     */
    private static final @NonNull Rect TMP_RECT = new Rect();

    private BackgroundUtil() {
    }

    public static void setBackground(@NonNull View view, @Nullable Drawable background) {
        // Padding of a View may be reset based on the padding of its background.
        // In order to prevent unexpected behavior, cache off current padding values
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackground(background);

        if (background != null) {
            Rect rect = TMP_RECT;
            background.getPadding(rect);

            // If the provided background has no padding then ensure the view padding is also unchanged
            if (!((rect.left != 0) | (rect.top != 0) | (rect.right != 0) | (rect.bottom != 0))) {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

}
