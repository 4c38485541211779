/*
 * Detects horizontal swipes on a view and forwards them to a BaseStatsFragment, which also
 * receives every touch-down event through handleTouch. Start coordinates are stored on ACTION_DOWN
 * and compared with the coordinates at ACTION_UP; the vertical hooks only log.
 */
package com.tellaro.Util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tellaro.usage.BaseStatsFragment;

public class SwipeListener implements View.OnTouchListener {

    static final String TAG = SwipeListener.class.getName();

    private BaseStatsFragment baseStatsFragment;

    /**
     * Positions kept between the down and up events of one gesture; endX and endY are overwritten
     * on each pass through the ACTION_UP code.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public SwipeListener(BaseStatsFragment baseStatsFragment) {
        this.baseStatsFragment = baseStatsFragment;
    }

    public void onLeftToRightSwipe() {
        Log.d(TAG, "LeftToRightSwipe!");
        baseStatsFragment.onLeftToRightSwipe();
    }

    public void onRightToLeftSwipe() {
        Log.d(TAG, "RightToLeftSwipe!");
        baseStatsFragment.onRightToLeftSwipe();
    }

    public void onTopToBottomSwipe() {
        Log.d(TAG, "onTopToBottomSwipe!");
    }

    public void onBottomToTopSwipe() {
        Log.d(TAG, "onBottomToTopSwipe!");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();

                baseStatsFragment.handleTouch(event);

                // no break: falls through to the ACTION_UP handling
            }
            case MotionEvent.ACTION_UP: {
                endX = event.getX();
                endY = event.getY();

                // Positive distances mean the finger moved left or up; for example, a start x of
                // 300 and an end x of 150 give a distanceX of 150, which exceeds 100 and counts as
                // a right-to-left swipe. On the ACTION_DOWN pass the start equals the end, so the
                // distance is zero and false is returned.
                float distanceX = startX - endX;
                float distanceY = startY - endY;
                int minDistance = 100;
                if(Math.abs(distanceX) > minDistance) {
                    // A left-to-right or right-to-left swipe calls the fragment's hook of the
                    // same name.
                    if(distanceX < 0)
                        onLeftToRightSwipe();
                    else if(distanceX > 0)
                        onRightToLeftSwipe();
                    else if(Math.abs(distanceY) > minDistance) {
                        if(distanceY < 0)
                            onTopToBottomSwipe();
                        else if(distanceY > 0)
                            onBottomToTopSwipe();
                    }
                    else {
                        Log.d(TAG, "Swipe was only " + Math.abs(distanceX) + " long, need at least " + minDistance);
                        return false; // We don't consume the event
                    }
                }
                else {
                    Log.d(TAG, "Swipe was only " + Math.abs(distanceX) + " long, need at least " + minDistance);
                    return false; // We don't consume the event
                }
                // Returning true consumes the event only after a swipe hook has run.
                return true;
            }
        }
        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;

    }
}
