/*
 * Handles its own scrolling: the wheel's position is currentItem plus scrollOffset. Drags from the
 * GestureDetector go through scrollBy, which folds whole item heights into currentItem. Flings run
 * a Scroller that computeScroll drains into scrollBy, and justify snaps to the nearest item when
 * motion ends. Every change passes through setCurrentItem, which clamps the index and notifies
 * listeners. setViewAdapter must come before setCurrentItem or any touch, because setCurrentItem
 * reads the adapter's count.
 */
package com.pribenor.changoapp.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical wheel drawing its adapter's item views, the current item in the middle band.
 * Dragging, flinging or tapping an item changes the current item.
 */
public class WheelView extends View {
    /**
     * The preferred height is five item heights.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * Height of the tallest item, set in onMeasure. It is 0 before measuring or with no items, and
     * touch and drawing stop while it is 0.
     */
    private int itemHeight;
    // Pixels the wheel is dragged past the current item, positive towards later items.
    private int scrollOffset;
    /**
     * Scroller y already applied; computeScroll passes on only the difference.
     */
    private int lastScrollY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint bandPaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-clamps when the count shrinks and notifies listeners; for example, a day wheel
            // going from 31 to 28 items moves index 30 to 27.
            setCurrentItem(currentItem);
        }
    };

    public WheelView(Context context) {
        super(context);
        bandPaint.setColor(0x332E64FE);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling at once.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves to later items.
                scrollBy((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at 0 with the velocity negated, so an upward fling also moves to later
                // items. The bounds are effectively open; at the ends, scrollBy holds the wheel at
                // the first or last item.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                scrollOffset = 0;
                // Counts rows from the centre, rounded. In a 200 px view with itemHeight 40, a tap
                // at y 175 gives (175 - 100) / 40 = 1.875, which moves two items on.
                setCurrentItem(currentItem + Math.round((e.getY() - getHeight() / 2f) / itemHeight));
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        // Observers sit only on the current adapter, so an old adapter's changes no longer move
        // this wheel.
        viewAdapter.registerDataSetObserver(dataObserver);
        setCurrentItem(currentItem);
        // Item sizes come from the adapter, so the wheel must be measured again.
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index, kept within the adapter's items, and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int old = currentItem;
        // With an empty adapter the upper bound is -1, and max then gives 0. Listeners hear only
        // real changes.
        currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (currentItem != old) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void scrollBy(int dy) {
        scrollOffset += dy;
        // Integer division truncates toward zero, so only whole items move. Offset 95 with
        // itemHeight 40 gives 2 steps and leaves 15; -95 gives -2 and leaves -15.
        int steps = scrollOffset / itemHeight;
        scrollOffset -= steps * itemHeight;
        setCurrentItem(currentItem + steps);
        // No negative remainder is allowed at the first item and no positive one at the last, so
        // the wheel cannot be dragged past either end.
        if ((currentItem == 0 && scrollOffset < 0) || (currentItem == viewAdapter.getItemsCount() - 1 && scrollOffset > 0)) {
            scrollOffset = 0;
        }
        invalidate();
    }

    // Settles on the item nearest the middle band.
    private void justify() {
        // More than half an item away moves one item that way: with itemHeight 40, offset 25 moves
        // to the next item and offset 15 stays.
        int step = Math.abs(scrollOffset) > itemHeight / 2 ? Integer.signum(scrollOffset) : 0;
        scrollOffset = 0;
        setCurrentItem(currentItem + step);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter or a measured item height, touches are ignored and passed on.
        if (viewAdapter == null || itemHeight == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector reports true on up only for a tap or a fling. A plain drag ending with no
        // fling running snaps here; a fling snaps later in computeScroll.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Applies only the movement since the last frame. scrollBy's invalidate brings the
            // next frame, so the fling keeps going until the scroller finishes.
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        itemHeight = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; viewAdapter != null && i < viewAdapter.getItemsCount(); i++) {
            // Every item is built with no parent and measured at unspecified size; the widest
            // width and tallest height are kept.
            View item = viewAdapter.getItem(i, null, null);
            item.measure(unspecified, unspecified);
            width = Math.max(width, item.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null || itemHeight == 0) {
            return;
        }
        // Top of the middle band, where the current item sits when scrollOffset is 0.
        int bandTop = (getHeight() - itemHeight) / 2;
        canvas.drawRect(0, bandTop, getWidth(), bandTop + itemHeight, bandPaint);
        // Rows drawn on each side: half the rows that fit, plus two to cover partly scrolled rows
        // at the edges. A 200 px view with 40 px items gives 200 / 40 / 2 + 2 = 4.
        int range = getHeight() / itemHeight / 2 + 2;
        int first = Math.max(0, currentItem - range);
        int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + range);
        for (int i = first; i <= last; i++) {
            // Item views are built fresh for every draw and laid out at the full width and
            // itemHeight.
            View item = viewAdapter.getItem(i, null, null);
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            // Item i sits (i - currentItem) rows from the band, moved up by scrollOffset. With
            // bandTop 80, itemHeight 40 and offset 10, item currentItem + 1 is drawn at 110.
            canvas.translate(0, bandTop + (i - currentItem) * itemHeight - scrollOffset);
            item.draw(canvas);
            canvas.restore();
        }
    }
}
