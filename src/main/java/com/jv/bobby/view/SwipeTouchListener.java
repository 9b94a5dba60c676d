/*
 * Follows one gesture at a time on the list. On down it records the row under the finger, but only
 * if the row has a position and the callback allows swiping it. On move it decides whether the
 * gesture is a sideways drag and takes it over. On up it resets the row and reports a long enough
 * drag by its direction. onInterceptTouchEvent returns true only once the drag is confirmed, and
 * RecyclerView then sends the rest of the gesture to onTouchEvent.
 */
package com.jv.bobby.view;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row of a RecyclerView be dragged sideways: a row that the callback allows to swipe and
 * that is let go past a third of its width ends in onSwipeLeft or onSwipeRight with its position.
 * A tap is left to the row's own click listener.
 */
public class SwipeTouchListener implements RecyclerView.OnItemTouchListener {

    public interface SwipeCallback {
        boolean canSwipe(int position);

        void onSwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onSwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final SwipeCallback callback;
    private final int touchSlop;

    /**
     * The touched row, or null when the gesture began off a row, on a row that may not be swiped,
     * or has ended; every later step checks it.
     */
    private View downView;
    private int downPosition;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeTouchListener(RecyclerView recyclerView, SwipeCallback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downView = rv.findChildViewUnder(event.getX(), event.getY());
                if (downView != null) {
                    downPosition = rv.getChildPosition(downView);
                    // Clearing downView here lets every later event of this gesture pass through
                    // untouched.
                    if (downPosition == RecyclerView.NO_POSITION || !callback.canSwipe(downPosition)) {
                        downView = null;
                    }
                }
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                // A drag starts only past the system touch slop and when it is more sideways than
                // vertical; with a 24 px slop, 30 px right and 10 px down starts it, while 30 px
                // right and 40 px down does not.
                if (downView != null && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                    // From here on the row follows the finger and the list no longer gets the gesture
                    swiping = true;
                    if (rv.getParent() != null) {
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    downView.setTranslationX(deltaX);
                }
                break;
            // Any other action before the drag is confirmed, such as up or cancel, drops the row,
            // so a tap reaches the row's click listener.
            default:
                downView = null;
                break;
        }
        return swiping;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        if (downView == null) {
            return;
        }
        float deltaX = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downView.setTranslationX(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                downView.setTranslationX(0);
                // The row snaps back before the callback runs; a 900 px wide row needs more than
                // 300 px of drag, and a positive distance means rightward.
                if (Math.abs(deltaX) > downView.getWidth() / 3f) {
                    // A one-element array holding the touched position, the form the callback
                    // takes.
                    int[] positions = new int[] { downPosition };
                    if (deltaX > 0) {
                        callback.onSwipeRight(recyclerView, positions);
                    } else {
                        callback.onSwipeLeft(recyclerView, positions);
                    }
                }
                downView = null;
                swiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downView.setTranslationX(0);
                downView = null;
                swiping = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
