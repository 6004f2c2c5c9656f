/*
 * A drag is in progress exactly while floatView is non-null. startDrag gets it from the
 * FloatViewManager, dragTo shifts it and tracks the row under the finger, and stopDrag hands it
 * back and reports dragFrom and dragTo. dragTo and stopDrag assume a drag is in progress, so
 * callers check isDragging first, as DragSortController does.
 */
package com.pribenor.changoapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place. A touch listener (DragSortController)
 * starts the drag; the dragged row follows the finger and the drop is reported to the
 * DropListener as (from, to) adapter positions. Reordering the data is the listener's job.
 */
public class DragSortListView extends ListView {
    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private View floatView;
    private int dragFrom;
    private int dragTo;
    /**
     * Touch y when the drag began; the float view is offset by how far the finger has moved since
     * then.
     */
    private int downY;

    public interface DropListener {
        void drop(int from, int to);
    }

    /** Gives the view that follows the finger while a row is dragged, and takes it back after. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    public boolean startDrag(int position, int y) {
        // Refusing here makes the controller return false, so the touch goes to normal list
        // handling.
        if (!dragEnabled || floatViewManager == null) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        // Both ends start at the touched row, so a drop without movement reports (p, p).
        dragFrom = dragTo = position;
        downY = y;
        // Keeps a scrolling parent from taking the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Moves the float view with the finger; the visible row under the finger becomes the drop place. */
    public void dragTo(int y) {
        // Example: down at y 200 and the finger now at 260, so the row is drawn 60 px lower.
        floatView.setTranslationY(y - downY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only visible children are tested. A finger above or below all of them leaves dragTo
            // at its last value.
            if (y >= child.getTop() && y < child.getBottom()) {
                dragTo = getFirstVisiblePosition() + i;
            }
        }
    }

    public void stopDrag(boolean drop) {
        // The translation is cleared before the view is handed back, because the float view may be
        // the real row.
        floatView.setTranslationY(0);
        floatViewManager.onDestroyFloatView(floatView);
        // Cleared before the drop callback, so isDragging is already false while the listener
        // reorders the data.
        floatView = null;
        if (drop && dropListener != null) {
            dropListener.drop(dragFrom, dragTo);
        }
    }
}
