/*
 * Turns raw list touches into calls on a DragSortListView. A down event can start a drag through
 * onDragHandle and startDrag, and later moves go to dragTo. Up or cancel ends the drag with
 * stopDrag, and only up counts as a drop. As the FloatViewManager, it lends the touched row itself
 * as the float view and restores its alpha afterwards.
 */
package com.pribenor.changoapp.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch listener for a DragSortListView: a touch down on a row's visible drag handle starts
 * dragging that row, when sorting is enabled. The dragged row itself is the float view, shown
 * half transparent. The project never enables removal, so the remove settings are only kept.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    /**
     * Mode values for setDragInitMode and setRemoveMode; a drag starts only while dragInitMode is
     * ON_DOWN.
     */
    private static final int ON_DOWN = 0;
    private static final int FLING_REMOVE = 1;
    private final DragSortListView listView;
    private int dragHandleId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int dragInitMode = ON_DOWN;
    private int removeMode = FLING_REMOVE;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int position = listView.pointToPosition(x, y);
            // The checks short-circuit in order, so onDragHandle runs only for a real row and
            // startDrag only when the touch is on the handle. Returning false leaves the event to
            // the list's own handling.
            return sortEnabled && dragInitMode == ON_DOWN && position != AdapterView.INVALID_POSITION
                    && onDragHandle(position, x, y) && listView.startDrag(position, y);
        case MotionEvent.ACTION_MOVE:
            if (listView.isDragging()) {
                listView.dragTo(y);
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (listView.isDragging()) {
                // Cancel ends the drag without a drop, so the data keeps its order.
                listView.stopDrag(event.getAction() == MotionEvent.ACTION_UP);
                return true;
            }
            return false;
        default:
            // Other actions, such as extra pointers, are consumed only while a drag is in
            // progress.
            return listView.isDragging();
        }
    }

    private boolean onDragHandle(int position, int x, int y) {
        // The child index is the adapter position minus the first visible position; for example,
        // position 12 with first visible 10 is child 2.
        View handle = listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        // Moves the handle's own rectangle into list coordinates, so it can be compared with the
        // touch point.
        listView.offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains(x, y);
    }

    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // The row itself becomes the float view, so translating it moves the real row; the 0.6
        // alpha marks it as dragged.
        row.setAlpha(0.6f);
        return row;
    }

    public void onDestroyFloatView(View floatView) {
        // Undoes the alpha that was set when the float view was created.
        floatView.setAlpha(1f);
    }
}
