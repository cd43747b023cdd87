/*
 * Animates views entering and leaving a transition scene as a circular reveal or its reverse. The
 * capture methods record each view's width and height alongside the values Visibility records
 * itself. onAppear uses the end snapshot and onDisappear uses the start snapshot, and both hand it
 * to createReveal. createReveal places the circle centre from the configured gravity and animates
 * the radius between zero and 1.2 times the larger of the two extents it uses.
 */
package name.cyvoria.appdialer.anim;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import java.util.Map;

/**
 * A transition which performs a reveal effect when the transitioning View is visible at the end
 * of the animation and a un-reveal when the View is gone.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RevealTransition extends Visibility {

    private static final String PROPNAME_WIDTH = "android:reveal:width";
    private static final String PROPNAME_HEIGHT = "android:reveal:height";
    private static final String[] PROPERTIES = {
            PROPNAME_WIDTH,
            PROPNAME_HEIGHT,
            "android:visibility:parent",
            "android:visibility:visibility",
            "android:visibility:screenLocation"
    };

    /**
     * Only CENTER, LEFT and TOP change the centre. Any other horizontal value puts it at the right
     * edge, and any other vertical value puts it at the bottom.
     */
    private int horizontalGravity = Gravity.CENTER;
    private int verticalGravity = Gravity.CENTER;

    public final void setGravity(int horizontal, int vertical) {
        horizontalGravity = horizontal;
        verticalGravity = vertical;
    }

    @Override public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        captureSize(transitionValues);
    }

    @Override public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        captureSize(transitionValues);
    }

    /**
     * These names are the keys the framework compares between start and end snapshots; the last
     * three are the ones Visibility records for itself.
     */
    @Override public String[] getTransitionProperties() {
        return PROPERTIES;
    }

    @Override public Animator onAppear(ViewGroup sceneRoot,
                                       View view,
                                       TransitionValues startValues,
                                       TransitionValues endValues) {
        // Mode 1 is the reveal: the radius grows from 0 to full size, measured on the end snapshot
        // where the view is shown.
        return createReveal(view, 1, endValues);
    }

    @Override public Animator onDisappear(ViewGroup sceneRoot,
                                          View view,
                                          TransitionValues startValues,
                                          TransitionValues endValues) {
        // Mode 2 is the un-reveal: the radius shrinks to 0, sized from the start snapshot because
        // the view may have no size once gone.
        return createReveal(view, 2, startValues);
    }

    private static void captureSize(TransitionValues transitionValues) {
        View view = transitionValues.view;
        // Size is stored only once the view has been laid out or has a nonzero dimension;
        // otherwise the keys stay absent and createReveal returns null.
        if (view.isLaidOut() || view.getWidth() != 0 || view.getHeight() != 0) {
            transitionValues.values.put(PROPNAME_WIDTH, view.getWidth());
            transitionValues.values.put(PROPNAME_HEIGHT, view.getHeight());
        }
    }

    private Animator createReveal(View view, int reveal, TransitionValues values) {
        Map<String, Object> map = values.values;

        if (map.get(PROPNAME_WIDTH) == null || map.get(PROPNAME_HEIGHT) == null) {
            // A null Animator means this view gets no animation.
            return null;
        }

        int viewWidth = (Integer) map.get(PROPNAME_WIDTH);
        int viewHeight = (Integer) map.get(PROPNAME_HEIGHT);

        // centered gravity also halves the size used for the radius below
        if (horizontalGravity == Gravity.CENTER) {
            viewWidth /= 2;
        }
        final int centerX = horizontalGravity == Gravity.LEFT
                ? 0
                : viewWidth;

        if (verticalGravity == Gravity.CENTER) {
            viewHeight /= 2;
        }
        final int centerY = verticalGravity == Gravity.TOP
                ? 0
                : viewHeight;

        // Example: a 200 by 100 view with centred gravity halves to 100 by 50, so the radius ends
        // at 120; with LEFT and TOP it keeps 200 by 100 and ends at 240.
        final int viewSize = (int) (Math.max(viewWidth, viewHeight) * 1.2);

        final int start = reveal == 1 ? 0 : viewSize;
        final int end = reveal == 1 ? viewSize : 0;

        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, start, end);
    }
}
