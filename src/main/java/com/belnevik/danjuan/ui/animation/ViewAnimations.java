package com.belnevik.danjuan.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animation definitions applied on View objects.
 * <p/>
 */
public class ViewAnimations {

    //Smooth In/Out Animations

    /**
     * Slide in a view from a given direction
     *
     * @param view
     * @param direction
     */
    public static void slideIn(final View view, final int direction) {
        slideIn(view, direction, 500);
    }

    /**
     * Slide in a view from a given direction
     *
     * @param view
     * @param direction
     * @param duration
     */
    public static void slideIn(final View view, final int direction, int duration) {
        ObjectAnimator animator = null;
        switch (direction) {
            // Direction codes: 0 is top to bottom, 1 is bottom to top, 2 is left to right, 3 is
            // right to left. Any other value does nothing.
            case 0: // Top to bottom
                // Uses the current size. A view not yet laid out has size 0, so it animates from 0
                // and shows no slide.
                animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { -view.getHeight(), 0 });
                break;
            case 1: // Bottom to top
                animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { view.getHeight(), 0 });
                break;
            case 2: // Left to right
                animator = ObjectAnimator.ofFloat(view, "translationX", new float[] { -view.getWidth(), 0 });
                break;
            case 3: // Right to left
                animator = ObjectAnimator.ofFloat(view, "translationX", new float[] { view.getWidth(), 0 });
                break;
        }
        if (animator != null) {
            animator.setDuration(duration);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    // Moves the view to its start offset before making it visible, so it never
                    // flashes at its final position for a frame.
                    switch (direction) {
                        case 0: // Top to bottom
                            view.setTranslationY(-view.getHeight());
                            break;
                        case 1: // Bottom to top
                            view.setTranslationY(view.getHeight());
                            break;
                        case 2: // Left to right
                            view.setTranslationX(-view.getWidth());
                            break;
                        case 3: // Right to left
                            view.setTranslationX(view.getWidth());
                            break;
                    }
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Also runs after cancel, per Animator semantics, so the view ends visible
                    // either way.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

            });
            animator.start();
        }
    }

    /**
     * Slide out a view in a given direction
     *
     * @param view
     * @param direction
     */
    public static void slideOut(final View view, final int direction) {
        slideOut(view, direction, 500);
    }

    /**
     * Slide out a view in a given direction
     *
     * @param view
     * @param direction
     * @param duration
     */
    public static void slideOut(final View view, final int direction, int duration) {
        ObjectAnimator animator = null;
        switch (direction) {
            case 0: // Top to bottom
                // Offsets mirror slideIn: the view leaves toward the named edge. It is GONE when
                // the animation ends or is cancelled.
                animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0, view.getHeight() });
                break;
            case 1: // Bottom to top
                animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0, -view.getHeight() });
                break;
            case 2: // Left to right
                animator = ObjectAnimator.ofFloat(view, "translationX", new float[] { 0, view.getWidth() });
                break;
            case 3: // Right to left
                animator = ObjectAnimator.ofFloat(view, "translationX", new float[] { 0, -view.getWidth() });
                break;
        }
        if (animator != null) {
            animator.setDuration(duration);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

            });
            animator.start();
        }
    }

    /**
     * Shakes the view in the given direction
     *
     * @param view
     * @param direction
     */
    public static void shake(final View view, final int direction) {
        // Defaults: 30 px intensity, 50 ms per swing, 3 repeats.
        shake(view, direction, 30);
    }

    /**
     * Shakes the view in the given direction
     *
     * @param view
     * @param direction
     * @param intensity
     */
    public static void shake(final View view, final int direction, int intensity) {
        shake(view, direction, intensity, 50);
    }

    /**
     * Shakes the view in the given direction
     *
     * @param view
     * @param direction
     * @param intensity
     * @param duration
     */
    public static void shake(final View view, final int direction, int intensity, int duration) {
        shake(view, direction, intensity, duration, 3);
    }

    /**
     * Shakes the view in the given direction
     *
     * @param view
     * @param direction
     * @param intensity
     * @param duration
     * @param nShakes
     */
    public static void shake(final View view, final int direction, int intensity, int duration, int nShakes) {
        Animation shake = null;
        // 0 shakes horizontally. Any other value shakes vertically. Both move toward negative,
        // leftward or upward.
        if (direction == 0) {
            shake = new TranslateAnimation(0, -intensity, 0, 0);
        } else {
            shake = new TranslateAnimation(0, 0, 0, -intensity);
        }
        shake.setDuration(duration);
        // REVERSE with nShakes repeats plays nShakes + 1 passes in total, alternating out and
        // back. With 3, it ends displaced.
        shake.setRepeatCount(nShakes);
        shake.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shake);
    }

    /**
     * Pulsing Animation. Useful for attention calls.
     *
     * @param view
     */
    public static void pulse(final View view) {
        pulse(view, 500, 1);
    }

    /**
     * Pulsing Animation. Useful for attention calls.
     *
     * @param view
     * @param duration
     */
    public static void pulse(final View view, int duration, int times) {
        // Grows from nothing to full size around the center.
        scale(view, 0, 1, 0, 1, duration, times);
    }

    /**
     * Scales the view around its center.
     *
     * @param view
     * @param duration
     */
    public static void scale(final View view, float fromX, float toX, float fromY, float toY, int duration, int times) {
        ScaleAnimation anm = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anm.setDuration(duration);
        // A value of 1 or less plays once. Greater values set the repeat count, so the animation
        // runs times + 1 passes in total; 2 gives three passes.
        if (times > 1)
            anm.setRepeatCount(times);
        view.startAnimation(anm);
    }

}
