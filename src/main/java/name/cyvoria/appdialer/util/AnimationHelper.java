/*
 * Builds a tilt-and-fade animation for a view, and sets a ripple radius through reflection.
 * createRotateAnimator returns the set at once but sets its pivot, duration and end listener and
 * starts it in a posted runnable, so these are only in place once that runnable has run.
 */
package name.cyvoria.appdialer.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AnimationHelper {

  /**
   * Create and start rotating animation on view before showing it
   * @param view view to rotate
   * @param rotationType 0 to show the view, 1 to hide it
   */
  public static Animator createRotateAnimator(boolean visibleAtStart, final View view, int rotationType, final int duration) {
    // With visibleAtStart true, the view stays hidden until just before the animation starts.
    if (visibleAtStart)
      view.setVisibility(View.INVISIBLE);
    final AnimatorSet animator;
    // Type 0 tilts from -15 to 0 degrees on the X axis while fading in from 0 to 1; type 1 tilts
    // from 0 to 30 while fading from 0.75 to 0.
    switch (rotationType) {
      case 0: // show motion
        animator = new AnimatorSet();
        animator.playTogether(
            ObjectAnimator.ofFloat(view, "rotationX", -15, 0),
            ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        break;
      case 1: //hide motion
        animator = new AnimatorSet();
        animator.playTogether(
            ObjectAnimator.ofFloat(view, "rotationX", 0, 30),
            ObjectAnimator.ofFloat(view, "alpha", 0.75f, 0));
        break;
      default:
        animator = null;
        break;
    }
    final float pivotXRatio = 0.5f;
    final float pivotYRatio = 0.5f;
    // Width and height are read in the posted runnable, after layout; with both ratios at 0.5, a
    // 200x80 view turns around (100, 40).
    view.post(new Runnable() { @Override public void run() {
      view.setPivotX(view.getWidth() * pivotXRatio);
      view.setPivotY(view.getHeight() * pivotYRatio);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // The view is set GONE at the end whenever visibleAtStart is false, whichever rotation
          // type ran.
          if (!visibleAtStart)
            view.setVisibility(View.GONE);
        }
      });
      animator.setDuration(duration);
      if (visibleAtStart)
        view.setVisibility(View.VISIBLE);
      animator.start();
    }});
    return animator;
  }

  /**
   * Stays null after a failed lookup, so the lookup is tried again on each call.
   */
  private static Method setMaxRadius;

  // Invoked reflectively and cached; any failure is ignored
  public static void setRippleMaxRadius (RippleDrawable drawable, int radius) {
    try {
      if (setMaxRadius == null)
        setMaxRadius = RippleDrawable.class.getMethod("setMaxRadius", int.class);
      setMaxRadius.invoke(drawable, radius);
    } catch (NoSuchMethodException e) {
    } catch (InvocationTargetException e) {
    } catch (IllegalAccessException e) {
    }
  }

}
