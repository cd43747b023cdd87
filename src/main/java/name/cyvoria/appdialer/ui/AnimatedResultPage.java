/*
 * A row of result icons that animates icons sliding to their new places when its children change.
 * A caller invokes beginTransition before changing the children. That call records each icon's
 * horizontal center, keyed by the child's LaunchIcon tag, and registers a one-shot pre-draw
 * listener. On the next pre-draw the listener records the end positions and, if icons were
 * removed, pairs new icons with freed slots. For each icon with both positions it hides the real
 * view and slides a bitmap snapshot in the overlay from the old x to the new x. All slides run
 * together in one 200 ms set.
 */
package name.cyvoria.appdialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.cyvoria.appdialer.pro.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AnimatedResultPage extends LinearLayout {
    /**
     * Shared by every instance; each constructor replaces it with a new RectEvaluator, which
     * interpolates each edge of the Rect.
     */
    static TypeEvaluator<Rect> boundsEvaluator;
    private boolean animationEnabled;

    /**
     * Center x and child index of one icon before (start) and after (end) a change; a missing flag
     * stays true when the icon had no child in that capture.
     */
    static class IconBounds {
        public int endIndex = -1;
        public int endX;
        public boolean endMissing = true;
        public int startIndex = -1;
        public int startX;
        public boolean startMissing = true;
    }

    enum Capture {
        START,
        END
    }

    /**
     * Last started set, ended before a new set starts so that two slides never overlap on one
     * icon.
     */
    AnimatorSet runningAnimation = null;
    /**
     * Keyed by LaunchIcon, so the tag's equals and hashCode decide which old and new children
     * count as the same icon.
     */
    HashMap iconBoundsMap = new HashMap();
    /**
     * True when the end capture finds fewer children than there were at the start, for example 3
     * icons before and 2 after.
     */
    boolean hasRemovedIcons = false;

    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Removed first so the listener runs for one frame only.
            getViewTreeObserver().removeOnPreDrawListener(this);
            // By pre-draw the changed children are laid out, so these are the post-change
            // positions; this also adds an entry for every current child, so the map lookup below
            // never returns null.
            captureBounds(Capture.END);
            if (runningAnimation != null) {
                runningAnimation.end();
            }
            List animators = new ArrayList();
            if (hasRemovedIcons) {
                pairIconBounds();
            }
            for (int i = 0; i < getChildCount(); i++) {
                View icon = getChildAt(i);
                final View iconView = icon.findViewById(R.id.app_item);
                IconBounds bounds = (IconBounds) iconBoundsMap.get((LaunchIcon) icon.getTag());
                if (!bounds.startMissing) {
                    if (!bounds.endMissing) {
                        // Example: startX 300 and endX 100 give deltaX -200, so the start rect
                        // sits 200 px right of the view and the snapshot slides left.
                        int deltaX = bounds.endX - bounds.startX;
                        int[] windowLocation = new int[2];
                        getLocationInWindow(windowLocation);
                        int[] viewLocation = new int[2];
                        iconView.getLocationInWindow(viewLocation);
                        // Positions are made relative to this layout because the overlay draws in
                        // its host's coordinate space.
                        int viewTop = viewLocation[1] - windowLocation[1];
                        Bitmap b = Bitmap.createBitmap(iconView.getWidth(), iconView.getHeight(), Bitmap.Config.ARGB_8888);
                        iconView.draw(new Canvas(b));
                        final BitmapDrawable animateDrawable = new BitmapDrawable(getResources(), b);

                        // The real view stays hidden while its snapshot slides from the old position
                        iconView.setVisibility(View.INVISIBLE);

                        getOverlay().add(animateDrawable);

                        // Start rect: the view's rect relative to this layout, moved back by
                        // deltaX. endRect is the same rect without the shift.
                        Rect startRect = new Rect((viewLocation[0] - windowLocation[0]) - deltaX, viewTop, ((viewLocation[0] - windowLocation[0]) - deltaX) + iconView.getWidth(), viewTop + iconView.getHeight());
                        Rect endRect = new Rect(viewLocation[0] - windowLocation[0], viewTop, (viewLocation[0] - windowLocation[0]) + iconView.getWidth(), viewTop + iconView.getHeight());

                        Animator objectAnimator = ObjectAnimator.ofObject(animateDrawable, "bounds", boundsEvaluator, startRect, endRect);
                        // Fades the snapshot to 178 of 255 halfway through the slide and back to
                        // opaque.
                        Animator alphaAnimation = ObjectAnimator.ofInt(animateDrawable, "alpha", 255, 178, 255);
                        AnimatorSet iconAnimation = new AnimatorSet();
                        iconAnimation.playTogether(objectAnimator, alphaAnimation);
                        iconAnimation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Runs when the slide finishes or is ended early, so the real view
                                // always reappears.
                                getOverlay().remove(animateDrawable);
                                iconView.setVisibility(View.VISIBLE);
                            }
                        });
                        animators.add(iconAnimation);
                    }
                }
            }
            if (animators.size() != 0) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animators);
                set.setDuration(200);
                set.setInterpolator(new DecelerateInterpolator());
                set.start();
                runningAnimation = set;
            }
            // Returning true lets this frame draw, with the hidden views and their snapshots
            // already in place.
            return true;
        }
    }

    public AnimatedResultPage(Context context) {
        super(context);
        boundsEvaluator = new RectEvaluator();
    }

    public AnimatedResultPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boundsEvaluator = new RectEvaluator();
    }

    public AnimatedResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        boundsEvaluator = new RectEvaluator();
    }

    public final void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public final void clearIcons() {
        // Clears the icons with no start capture, so this change is not animated.
        removeAllViews();
        hasRemovedIcons = false;
    }

    private void captureBounds(Capture capture) {
        int iconCount = getChildCount();
        if (capture == Capture.END) {
            // Computed before the loop adds entries for new children, so the map size is still the
            // start count.
            hasRemovedIcons = iconCount < iconBoundsMap.size();
        }
        for (int i = 0; i < iconCount; i++) {
            View icon = getChildAt(i);
            View iconView = icon.findViewById(R.id.app_item);
            IconBounds bounds = getIconBounds((LaunchIcon) icon.getTag());
            if (capture == Capture.START) {
                bounds.startMissing = false;
                bounds.startX = getCenterX(iconView);
                bounds.startIndex = i;
            } else if (capture == Capture.END) {
                bounds.endMissing = false;
                bounds.endX = getCenterX(iconView);
                bounds.endIndex = i;
            }
        }
    }

    private IconBounds getIconBounds(LaunchIcon launchIcon) {
        IconBounds bounds = (IconBounds) iconBoundsMap.get(launchIcon);
        if (bounds != null) {
            return bounds;
        }
        bounds = new IconBounds();
        iconBoundsMap.put(launchIcon, bounds);
        return bounds;
    }

    /**
     * Window x of the view's center, for example left 40 and width 100 give 90.
     */
    private static int getCenterX(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[0] + (view.getWidth() / 2);
    }

    // Newly shown icons take the start position of the removed icon closest to their own index
    final void pairIconBounds() {
        // Removed icons (end missing) are stored at their start index; the array is as long as the
        // map, which has at least as many entries as there were children at the start.
        IconBounds[] removedBounds = new IconBounds[iconBoundsMap.size()];
        for (LaunchIcon launchIcon : (LaunchIcon[]) iconBoundsMap.keySet().toArray(new LaunchIcon[iconBoundsMap.size()])) {
            IconBounds iconBounds = (IconBounds) iconBoundsMap.get(launchIcon);
            if (iconBounds.endMissing) {
                removedBounds[iconBounds.startIndex] = iconBounds;
            }
        }
        for (LaunchIcon launchIcon : (LaunchIcon[]) iconBoundsMap.keySet().toArray(new LaunchIcon[iconBoundsMap.size()])) {
            IconBounds iconBounds = (IconBounds) iconBoundsMap.get(launchIcon);
            if (iconBounds.startMissing) {
                Integer closest = null;
                int chosen = -1;
                for (int i = 0; i < removedBounds.length; i++) {
                    IconBounds maybe = removedBounds[i];
                    if (maybe != null) {
                        // Ties keep the lower removed index, since only a strictly smaller
                        // distance replaces it: with removed slots 0 and 2 and a new icon at 1,
                        // slot 0 wins.
                        int diff = Math.abs(maybe.startIndex - iconBounds.endIndex);
                        if (closest == null || closest > diff) {
                            closest = diff;
                            chosen = i;
                        }
                    }
                }
                IconBounds chosenRemovedBounds = null;
                if (chosen >= 0) {
                    chosenRemovedBounds  = removedBounds[chosen];
                    // Emptying the slot gives each removed position to at most one new icon; new
                    // icons left unpaired keep startMissing and are not animated. Which new icon
                    // claims a slot first follows the HashMap's iteration order.
                    removedBounds[chosen] = null;
                }
                if (chosenRemovedBounds != null) {
                    iconBounds.startX = chosenRemovedBounds.startX;
                    iconBounds.startMissing = false;
                    iconBounds.startIndex = chosenRemovedBounds.startIndex;
                }
            }
        }
    }

    /**
     * Must run before the children change. Clearing the map leaves only the current children's
     * start positions. If animation is off or the observer is not alive, nothing is recorded and
     * the change is not animated.
     */
    public final void beginTransition() {
        if (animationEnabled) {
            iconBoundsMap.clear();
            captureBounds(Capture.START);
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.addOnPreDrawListener(new PreDrawListener());
            }
        }
    }
}
