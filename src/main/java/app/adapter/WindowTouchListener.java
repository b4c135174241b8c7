/*
 * Turns touch events on a window view into press, long-press, move/resize, release and
 * double-click callbacks on a WindowActionListener. DOWN records the view's tagged VideoWinStruct,
 * the press point and the edge or corner hit, then posts a long-press task 600 ms ahead. MOVE
 * cancels that task after 8 px of travel and, for a selected movable window, passes new bounds to
 * onResize. UP either posts a double-click task, when the last two presses on the same item came
 * under 300 ms apart, or posts a single-click task that reports only if a resize happened.
 */
package app.adapter;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.model.ScreenRect;
import app.model.win.VideoWinStruct;
import app.util.ScreenUtils;

public class WindowTouchListener implements View.OnTouchListener {
    /**
     * Must be set through setCallback before the first DOWN, because DOWN calls it without a null
     * check and would throw NullPointerException.
     */
    WindowActionListener callback;
    /**
     * Raw screen position of the latest DOWN or MOVE; computeBounds measures its delta from here.
     */
    private int startX;
    private int startY;
    private int rawX;
    private int rawY;
    /**
     * Raw position of the press itself, kept for the whole gesture and used only by hasMoved.
     */
    private int downX;
    private int downY;

    /**
     * Right and bottom limits for bounds: the screen width, and the screen height less 72 px.
     * setScreenBounds can replace them.
     */
    private int maxRight = ScreenUtils.getScreenWidth();
    private int maxBottom = ScreenUtils.getScreenHeight() - 72;
    /**
     * Width and height of the edge band used by resolveEdge. They start at 20 and are recomputed
     * only for sides longer than 60 px.
     */
    private int edgeWidth = 20;
    private int edgeHeight = 20;
    private View currentView;
    private VideoWinStruct currentItem;
    private boolean moved = false;
    /**
     * Incremented on each press and zeroed by a move past the threshold, a cancel, a single-click
     * release or a long press. DoubleClickTask fires only while it is exactly 1.
     */
    private int clickCount = 0;
    /**
     * Times of the last two presses. UP compares them to detect a double click.
     */
    private long lastTouchTime;
    private long previousTouchTime;
    /**
     * Items under the last two presses, compared by reference, so a double click must land twice
     * on the same object.
     */
    private VideoWinStruct lastItem;
    private VideoWinStruct previousItem;
    /**
     * Created on the constructing thread's Looper, so all three tasks run on that thread, and the
     * constructor needs a thread with a Looper such as the UI thread.
     */
    private Handler handler = new Handler();
    private SingleClickTask singleClickTask;
    private DoubleClickTask doubleClickTask;
    private LongPressTask longPressTask;
    /**
     * Edge code from resolveEdge at the press. It chooses the computeBounds branch for every MOVE
     * of that gesture.
     */
    private int dragEdge;

    /**
     * 设置窗口操作回调接口
     */
    public void setCallback(WindowActionListener listener) {
        this.callback = listener;
    }

    /**
     * Values are taken as given; the 72 px subtraction applied to the default bottom limit is not
     * applied here.
     */
    public void setScreenBounds(int width, int height) {
        maxRight = width;
        maxBottom = height;
    }

    /**
     * 按下位置所在的边缘: 1 左上, 2 右上, 3 左下, 4 右下, 5 上, 6 下, 7 左, 8 右, 0 中间
     */
    private int resolveEdge(MotionEvent event, View view) {
        // The band is a third of the side, capped at 60. A 300 px side gives 100, capped to 60,
        // and a 120 px side gives 40. Sides of 60 px or less keep the previous band, which may
        // come from an earlier, larger view.
        if (view.getWidth() > 60) {
            edgeWidth = view.getWidth() / 3;
            if (edgeWidth > 60) {
                edgeWidth = 60;
            }
        }
        if (view.getHeight() > 60) {
            edgeHeight = view.getHeight() / 3;
            if (edgeHeight > 60) {
                edgeHeight = 60;
            }
        }

        // Corners are tested before sides, so a press inside both bands counts as a corner. When
        // bands overlap on a small view, the left corners win over the right ones.
        if (event.getX() <= edgeWidth && event.getY() <= edgeHeight) {
            return 1;
        } else if (event.getX() <= edgeWidth && event.getY() + edgeHeight >= view.getHeight()) {
            return 3;
        } else if (event.getX() + edgeWidth >= view.getWidth() && event.getY() <= edgeHeight) {
            return 2;
        } else if (event.getX() + edgeWidth >= view.getWidth() && event.getY() + edgeHeight >= view.getHeight()) {
            return 4;
        } else if (event.getY() <= edgeHeight) {
            return 5;
        } else if (event.getY() + edgeHeight >= view.getHeight()) {
            return 6;
        } else if (event.getX() <= edgeWidth) {
            return 7;
        } else if (event.getX() + edgeWidth >= view.getWidth()) {
            return 8;
        }
        return 0;
    }

    /**
     * Measured from the press, not from the previous MOVE event, because startX and startY are
     * reset on each move.
     */
    private boolean hasMoved() {
        // Either axis moving 8 px or more counts, for example a press at x 100 and a current x of
        // 108.
        return Math.abs(downX - rawX) >= 8 || Math.abs(downY - rawY) >= 8;
    }

    /**
     * ScreenRect fields are used crosswise here: top holds x, left holds y, bottom holds the width
     * and right holds the height. The minimum size is 85 wide by 72 high, and positions are
     * clamped to maxRight and maxBottom.
     */
    private ScreenRect computeBounds(View view, MotionEvent event, int edge) {
        // dx and dy cover only the movement since the previous DOWN or MOVE, and they are added to
        // the view's current position and size.
        int dx = (int) event.getRawX() - startX;
        int dy = (int) event.getRawY() - startY;

        ScreenRect result = new ScreenRect();
        switch (edge) {
            // Dragging the top-left corner moves x and y and changes the size by the opposite
            // amount. For example, dx 10 on a view at x 100 with width 300 gives x 110 and width
            // 290. A negative position is taken out of the size, and a size below the minimum
            // pulls the position back so the bottom-right corner stays put.
            case 1: {
                result.bottom = view.getWidth() - dx;
                result.right = view.getHeight() - dy;
                result.top = view.getLeft() + dx;
                result.left = view.getTop() + dy;

                if (result.left < 0) {
                    result.right += result.left;
                    result.left = 0;
                }
                if (result.top < 0) {
                    result.bottom += result.top;
                    result.top = 0;
                }
                if (result.right < 72) {
                    result.left -= 72 - result.right;
                    result.right = 72;
                }
                if (result.bottom < 85) {
                    result.top -= 85 - result.bottom;
                    result.bottom = 85;
                }
                break;
            }
            // The width grows with dx and is clipped so that x plus width stays within maxRight.
            // The top edge follows dy as in the top-left case.
            case 2: {
                result.bottom = view.getWidth() + dx;
                result.right = view.getHeight() - dy;
                result.top = view.getLeft();
                result.left = view.getTop() + dy;

                if (result.left < 0) {
                    result.right += result.left;
                    result.left = 0;
                }
                if (result.top + result.bottom > maxRight) {
                    result.bottom = maxRight - result.top;
                }
                if (result.right < 72) {
                    result.left -= 72 - result.right;
                    result.right = 72;
                }
                if (result.bottom < 85) {
                    result.bottom = 85;
                }
                break;
            }
            // x follows dx as in the top-left case, and the height grows with dy, clipped to
            // maxBottom.
            case 3: {
                result.bottom = view.getWidth() - dx;
                result.right = view.getHeight() + dy;
                result.top = view.getLeft() + dx;
                result.left = view.getTop();

                if (result.top < 0) {
                    result.bottom += result.top;
                    result.top = 0;
                }
                if (result.left + result.right > maxBottom) {
                    result.right = maxBottom - result.left;
                }
                if (result.right < 72) {
                    result.right = 72;
                }
                if (result.bottom < 85) {
                    result.top -= 85 - result.bottom;
                    result.bottom = 85;
                }
                break;
            }
            // Only the size changes. Both sides are clipped to the screen first, then raised to
            // the minimums, so the minimums win when the two conflict.
            case 4: {
                result.bottom = view.getWidth() + dx;
                result.right = view.getHeight() + dy;
                result.top = view.getLeft();
                result.left = view.getTop();

                if (result.left + result.right > maxBottom) {
                    result.right = maxBottom - result.left;
                }
                if (result.top + result.bottom > maxRight) {
                    result.bottom = maxRight - result.top;
                }
                if (result.right < 72) {
                    result.right = 72;
                }
                if (result.bottom < 85) {
                    result.bottom = 85;
                }
                break;
            }
            // Only y and the height change. The height minimum pulls y back so the bottom edge
            // stays fixed.
            case 5: {
                result.bottom = view.getWidth();
                result.right = view.getHeight() - dy;
                result.top = view.getLeft();
                result.left = view.getTop() + dy;

                if (result.left < 0) {
                    result.right += result.left;
                    result.left = 0;
                }
                if (result.right < 72) {
                    result.left -= 72 - result.right;
                    result.right = 72;
                }
                break;
            }
            // The height minimum is applied before the screen clip, so here the screen limit wins.
            case 6: {
                result.bottom = view.getWidth();
                result.right = view.getHeight() + dy;
                result.top = view.getLeft();
                result.left = view.getTop();

                if (result.right < 72) {
                    result.right = 72;
                }
                if (result.left + result.right > maxBottom) {
                    result.right = maxBottom - result.left;
                }
                break;
            }
            // Only x and the width change. The width minimum pulls x back so the right edge stays
            // fixed.
            case 7: {
                result.bottom = view.getWidth() - dx;
                result.right = view.getHeight();
                result.top = view.getLeft() + dx;
                result.left = view.getTop();
                if (result.top < 0) {
                    result.bottom += result.top;
                    result.top = 0;
                }
                if (result.bottom < 85) {
                    result.top -= 85 - result.bottom;
                    result.bottom = 85;
                }
                break;
            }
            // The width minimum is applied before the clip to maxRight, so the screen limit wins.
            case 8: {
                result.bottom = view.getWidth() + dx;
                result.right = view.getHeight();
                result.top = view.getLeft();
                result.left = view.getTop();

                if (result.bottom < 85) {
                    result.bottom = 85;
                }
                if (result.top + result.bottom > maxRight) {
                    result.bottom = maxRight - result.top;
                }
                break;
            }
            // A press in the middle moves the window without resizing it, keeping each position
            // within 0 and the limit minus the size. For example, width 200, maxRight 1920 and an
            // attempted x of 1800 give 1720.
            default: {
                result.bottom = view.getWidth();
                result.right = view.getHeight();
                result.top = view.getLeft() + dx;
                result.left = view.getTop() + dy;

                if (result.top < 0) {
                    result.top = 0;
                }
                if (result.left < 0) {
                    result.left = 0;
                }
                if (result.left + result.right > maxBottom) {
                    result.left = maxBottom - result.right;
                }
                if (result.top + result.bottom > maxRight) {
                    result.top = maxRight - result.bottom;
                }
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // rawX and rawY are refreshed on every event so that hasMoved sees the latest position.
        currentView = view;
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The view's tag must be a VideoWinStruct, or the cast throws ClassCastException.
                // MOVE and the double-click callback use this item.
                currentItem = (VideoWinStruct) view.getTag();
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                downX = startX;
                downY = startY;

                dragEdge = resolveEdge(event, view);
                this.callback.onPress(currentItem, (int) event.getX(), (int) event.getY());

                // Shifts the current press into the previous slots before recording this one, for
                // the double-click test on UP.
                clickCount++;
                previousTouchTime = lastTouchTime;
                lastTouchTime = System.currentTimeMillis();
                previousItem = lastItem;
                lastItem = currentItem;
                // The long press fires 600 ms after the press unless a MOVE event 8 px or more
                // from the press, an earlier release or a cancel removes it.
                longPressTask = new LongPressTask();
                // only long click.
                handler.postDelayed(longPressTask, 600);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Passing the threshold cancels the pending long press and zeroes clickCount, so
                // this gesture cannot produce a double click.
                if (hasMoved()) {
                    handler.removeCallbacks(longPressTask);
                    clickCount = 0;
                }

                // Only a selected window with movable 1 is resized. moved records that so the
                // later single-click task reports it.
                if (currentItem.selected && currentItem.movable == 1) {
                    ScreenRect bounds = computeBounds(view, event, dragEdge);
                    this.callback.onResize(bounds);
                    moved = true;
                }
                // Resetting the start point makes the next delta cover only the movement since
                // this event. This runs even when no resize happened.
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release within 600 ms of the press removes the pending long press. After that,
                // the task has normally already run.
                if (System.currentTimeMillis() - lastTouchTime <= 600) {
                    handler.removeCallbacks(longPressTask);
                }
                // if action is double click.
                if ((lastTouchTime - previousTouchTime) < 300 && previousItem != null && lastItem == previousItem) {
                    // The double-click task runs through the handler once onTouch returns.
                    // Removing the pending single-click task means the first tap's delayed report
                    // never fires. clickCount is left at 1 for DoubleClickTask to check.
                    doubleClickTask = new DoubleClickTask();
                    handler.postDelayed(doubleClickTask, 0);
                    handler.removeCallbacks(singleClickTask);
                    return true;
                }
                // only one click.
                clickCount = 0;
                // Posted 300 ms ahead so a following double click can remove it in time.
                singleClickTask = new SingleClickTask();
                handler.postDelayed(singleClickTask, 300);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel drops the pending long press and the count, but leaves already posted
                // click tasks queued.
                handler.removeCallbacks(longPressTask);
                clickCount = 0;
                break;
            }
        }
        // Every action returns true, so the view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * Reports onSingleClick only if a resize happened since the last report, then clears moved. A
     * plain tap without a resize reports nothing.
     */
    private class SingleClickTask implements Runnable {

        @Override
        public void run() {
            if (moved) {
                callback.onSingleClick();
                moved = false;
            }
        }
    }


    /**
     * Fires only if clickCount is still 1, meaning no move, cancel or long press has reset it
     * since the second press. It reports the item under that press.
     */
    private class DoubleClickTask implements Runnable {

        @Override
        public void run() {
            if (clickCount == 1) {
                Log.e("WinOnTouchListener", "--> on double click");
                clickCount = 0;
                callback.onDoubleClick(currentItem);
            }
        }
    }


    /**
     * Zeroing clickCount stops a double-click task for the same press from firing after the long
     * press.
     */
    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            Log.e("WinOnTouchListener", "--> on long click");
            clickCount = 0;
            callback.onLongClick();

        }
    }

    /**
     * 窗口操作回调接口
     */
    public interface WindowActionListener {

        /**
         * 按下屏幕
         */
        void onPress(VideoWinStruct win, int x, int y);

        /**
         * 长按屏幕
         */
        void onLongClick();

        /**
         * 拖动窗口后抬起
         */
        void onSingleClick();

        /**
         * 双击屏幕
         */
        void onDoubleClick(VideoWinStruct win);

        /**
         * 窗口尺寸改变
         */
        void onResize(ScreenRect bounds);


    }
}
