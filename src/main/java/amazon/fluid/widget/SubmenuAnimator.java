package amazon.fluid.widget;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * Overridden animation manager that lets us indicate whether the submenu is going forward or backward
 * through the submenu tree.
 */
class SubmenuAnimator extends BaseItemAnimator {
    // How wide the animations should run, as a % of the parent layout
    private static final float WIDTH_MULTIPLIER = 0.25f;

    // True if currently animating forward in the tree; changed to be the same as mNewForward
    private boolean mForward = true;
    /**
     * Copied into mForward only in dispatchFinished. A direction change requested mid-run
     * therefore does not flip animations already under way.
     */
    private boolean mNewForward = true;

    /**
     * Sets the direction list children will move when columns are added or removed.
     *
     * @param forward True if columns are added for going in the forward direction, or false if the new columns
     *                were in the previous (back) traversal
     */
    public void setForward(boolean forward) {
        mNewForward = forward;
    }

    @Override
    protected void dispatchFinished() {
        super.dispatchFinished();
        mForward = mNewForward;
    }

    @Override
    protected void animateAddImpl(final ArrayList<RecyclerView.ViewHolder> addAnimations,
                                  final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        addAnimations.add(holder);
        // Determine width from parent
        float amount = (float) ((View) view.getParent()).getWidth() * WIDTH_MULTIPLIER;
        ViewCompat.setTranslationX(view, mForward ? amount : -1f * amount);
        ViewCompat.setAlpha(view, 0);

        animation.translationX(0).alpha(1).setDuration(getAddDuration())
                .setListener(new VpaListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        animateAddReset(holder);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                        addAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override
    protected void animateAddReset(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 1);
        ViewCompat.setTranslationX(holder.itemView, 0);
    }

    @Override
    protected void animateRemoveImpl(
            final ArrayList<RecyclerView.ViewHolder> removeAnimations,
            final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Removed items move opposite to added ones. Going forward they slide left to -amount;
        // going back they slide right.
        float amount = -1 * (float) ((View) view.getParent()).getWidth() * WIDTH_MULTIPLIER;
        float translation = mForward ? amount : -1f * amount;
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        animation.setDuration(getRemoveDuration()).translationX(translation).alpha(0)
                .setListener(new VpaListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchRemoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        animateRemoveReset(holder);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animation.setListener(null);
                        // Restores full alpha and zero translation after removal, so a reused
                        // holder is not left invisible and offset.
                        animateAddReset(holder);
                        dispatchRemoveFinished(holder);
                        removeAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
        removeAnimations.add(holder);
    }

    @Override
    protected void animateRemoveReset(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 0);
        // A cancelled removal leaves the view hidden and offset. The offset is based on the root
        // view's width, not the parent's; a root 1000 px wide gives -250.
        ViewCompat.setTranslationX(holder.itemView,
                -1 * holder.itemView.getRootView().getWidth() * WIDTH_MULTIPLIER);
    }
}
