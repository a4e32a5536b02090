/*
 * Turns one press into a stream of clicks. RepeatTouchListener clicks on ACTION_DOWN and schedules
 * its repeat runnable on a main-looper Handler. That runnable reposts itself before each click
 * until ACTION_UP or ACTION_CANCEL removes it.
 */
package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {

    /**
     * Clicks once when pressed, then again every repeatIntervalMs after initialDelayMs, as long as
     * the finger stays down (e.g. a backspace that keeps deleting).
     */
    public static class RepeatTouchListener implements View.OnTouchListener {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int initialDelayMs;
        private final int repeatIntervalMs;
        private final View.OnClickListener clickListener;
        private View pressedView;

        /**
         * Reposts first, then clicks the view saved at ACTION_DOWN. With initialDelayMs 400 and
         * repeatIntervalMs 50, a held key clicks at 0, 400, 450, 500 ms and so on.
         */
        private final Runnable repeat = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, repeatIntervalMs);
                clickListener.onClick(pressedView);
            }
        };

        public RepeatTouchListener(int initialDelayMs, int repeatIntervalMs, View.OnClickListener clickListener) {
            this.initialDelayMs = initialDelayMs;
            this.repeatIntervalMs = repeatIntervalMs;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Drops any leftover repeat first, so a new press never runs two chains at
                    // once.
                    handler.removeCallbacks(repeat);
                    pressedView = view;
                    view.setPressed(true);
                    handler.postDelayed(repeat, initialDelayMs);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(repeat);
                    view.setPressed(false);
                    pressedView = null;
                    return true;
            }
            // Moves and other actions are consumed too, so the listener keeps the gesture, and
            // sliding off the view does not stop the repeats.
            return true;
        }
    }
}
