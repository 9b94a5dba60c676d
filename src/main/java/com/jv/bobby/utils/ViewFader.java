/*
 * Hides or shows a view, either at once or with an alpha fade of the given duration, and runs the
 * callback when done. A null view, or one already in the target state, skips straight to the
 * callback. Hiding sets GONE, so the view also stops taking layout space.
 */
package com.jv.bobby.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewFader {

    public static void hide(final View view, boolean animated, long duration, final AnimationCallback callback) {
        if (view == null) {
            if (callback != null) {
                callback.onComplete();
            }

            return;
        }

        // INVISIBLE and GONE both count as already hidden.
        if (view.getVisibility() != View.VISIBLE) {
            if (callback != null) {
                callback.onComplete();
            }

            return;
        }

        if (animated) {
            // The view stays VISIBLE while it fades from full opacity to transparent, and becomes
            // GONE only when the animation ends.
            Animation animation = new AlphaAnimation(1.f, 0.f);
            animation.setDuration(duration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);

                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(animation);
        }
        else {
            view.setVisibility(View.GONE);

            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public static void show(final View view, boolean animated, long duration, final AnimationCallback callback) {
        if (view == null) {
            if (callback != null) {
                callback.onComplete();
            }

            return;
        }

        // Only VISIBLE counts as shown, so an INVISIBLE or GONE view gets shown.
        if (view.getVisibility() == View.VISIBLE) {
            if (callback != null) {
                callback.onComplete();
            }

            return;
        }

        if (animated) {
            Animation animation = new AlphaAnimation(0.f, 1.f);
            animation.setDuration(duration);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility turns VISIBLE when the fade-in starts, so the view appears at
                    // alpha 0 and rises to full opacity.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The callback runs only after the fade completes, not when it starts.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });

            view.startAnimation(animation);
        }
        else {
            // Without animation, the view and the callback are handled synchronously.
            view.setVisibility(View.VISIBLE);

            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
