/*
 * The drag state lives in fields shared by the touch, scroll and drawing callbacks.
 * selectedPosition marks a drag, floatingItem holds the snapshot, and fingerY holds the latest
 * finger height. onInterceptTouchEvent starts a drag on ACTION_DOWN over a visible handle, and
 * onTouchEvent moves and ends it. getItemOffsets hides the original row and onDrawOver paints the
 * snapshot. The listener receives only the two positions, so moving the data and notifying the
 * adapter is up to it.
 */
package com.pelnotra.bassbooster.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a RecyclerView's rows be reordered by dragging their handle (setDragHandleId). Added to
 * the list as item decoration, as touch listener and through getScrollListener as scroll
 * listener. While a row is dragged its place is left empty and a copy of it follows the finger;
 * near the top or bottom edge the list scrolls on. On release the listener gets the row's
 * adapter position and the position of the row under the finger.
 */
public class DragHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        /**
         * from and to are adapter positions. They are never equal and never NO_POSITION.
         */
        void onItemMove(int from, int to);
    }

    /**
     * The id looked up inside each row. A row can be dragged only where this view is visible and
     * under the finger.
     */
    private int dragHandleId;
    private OnItemMoveListener moveListener;
    /** Adapter position of the dragged row, NO_POSITION while nothing is dragged. */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * The dragged row drawn into a bitmap at press time. Later changes to the row do not show on
     * it.
     */
    private Bitmap floatingItem;
    /**
     * The copy keeps the row's left edge, and only its height follows the finger.
     */
    private int floatingLeft;
    /** Finger height minus the dragged row's top when the drag began. */
    private float touchOffsetY;
    private float fingerY;
    private final Paint paint = new Paint();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            // keeps the list scrolling while the finger rests near an edge
            if (selectedPosition != RecyclerView.NO_POSITION) {
                // Posted, so the next step runs after this scroll pass. Each scroll it causes
                // calls onScrolled again, so the list keeps moving while the finger rests in an
                // edge zone.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollNearEdge(recyclerView);
                    }
                });
            }
        }
    };

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setOnItemMoveListener(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() != MotionEvent.ACTION_DOWN) {
            // RecyclerView drops its touch listener after the ACTION_DOWN it took and offers the
            // next event here again: a drag goes on with it
            if (selectedPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            // This event, ACTION_UP included, is handled like any later one in the drag.
            onTouchEvent(rv, e);
            return true;
        }
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        if (item == null) {
            return false;
        }
        View handle = item.findViewById(dragHandleId);
        // A row without the handle, or with the handle hidden or gone, cannot be dragged.
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect handleRect = new Rect();
        // getDrawingRect gives the handle's bounds in its own coordinates. The next steps move
        // them into the row's coordinates and then the list's, where the touch point is.
        handle.getDrawingRect(handleRect);
        // When the handle is the row itself its rect is already in row coordinates. Otherwise the
        // row must be a ViewGroup for the cast.
        if (handle != item) {
            ((ViewGroup) item).offsetDescendantRectToMyCoords(handle, handleRect);
        }
        // Only vertical translation is added, so a row animating up or down is hit where it is
        // drawn. Example: handle rect (10,5)-(50,45) in a row at left 0, top 300, translationY -20
        // becomes (10,285)-(50,325).
        handleRect.offset(item.getLeft(), item.getTop() + (int) item.getTranslationY());
        if (!handleRect.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        selectedPosition = rv.getChildAdapterPosition(item);
        // When the row's adapter position is not known, no drag starts.
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        // max(..., 1) stops createBitmap from throwing on a row with zero width or height.
        floatingItem = Bitmap.createBitmap(Math.max(item.getWidth(), 1), Math.max(item.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(floatingItem));
        floatingLeft = item.getLeft();
        fingerY = e.getY();
        // Example: a touch at y=330 on a row whose top is 300 gives 30. onDrawOver then draws the
        // copy at fingerY - 30, keeping the grip point under the finger.
        touchOffsetY = e.getY() - item.getTop();
        // Runs getItemOffsets again for the rows, so the original row is hidden on the next
        // layout.
        rv.invalidateItemDecorations();
        // Returning true sends the rest of the gesture to onTouchEvent and keeps the list from
        // scrolling it itself.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        fingerY = e.getY();
        int action = e.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // Edge scrolling also runs on every move, so it starts as soon as the finger enters an
            // edge zone. invalidate redraws the copy at its new height.
            scrollNearEdge(rv);
            rv.invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = selectedPosition;
            // The target is taken at the release height, before the drag state is cleared.
            int to = positionUnderFinger(rv);
            selectedPosition = RecyclerView.NO_POSITION;
            // With the snapshot dropped and the decorations invalidated, getItemOffsets shows the
            // hidden row again.
            floatingItem = null;
            rv.invalidateItemDecorations();
            // CANCEL ends the drag without a move. So does releasing over the row's own place, or
            // where no position is known.
            if (action == MotionEvent.ACTION_UP && to != RecyclerView.NO_POSITION && to != from
                    && moveListener != null) {
                moveListener.onItemMove(from, to);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** The row under the finger; above the first row or below the last, that row. */
    private int positionUnderFinger(RecyclerView rv) {
        // The middle of the list's width is used, so the finger's x does not matter.
        View under = rv.findChildViewUnder(rv.getWidth() / 2f, fingerY);
        // Example: a finger at y=-10, above the first child, picks that child, and a finger below
        // the last child picks the last. With no children the result is NO_POSITION.
        if (under == null && rv.getChildCount() > 0) {
            View first = rv.getChildAt(0);
            under = fingerY < first.getTop() ? first : rv.getChildAt(rv.getChildCount() - 1);
        }
        return under == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(under);
    }

    private void scrollNearEdge(RecyclerView rv) {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Example: an 800 px list has 100 px edge zones at top and bottom and scrolls 25 px per
        // step.
        int edge = rv.getHeight() / 8;
        int step = Math.max(edge / 4, 1);
        if (fingerY < edge) {
            rv.scrollBy(0, -step);
        } else if (fingerY > rv.getHeight() - edge) {
            rv.scrollBy(0, step);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // the dragged row leaves its place empty while its copy follows the finger
        boolean dragged = selectedPosition != RecyclerView.NO_POSITION && parent.getChildAdapterPosition(view) == selectedPosition;
        // Visibility is set on every offset pass, so a recycled view that showed the dragged row
        // becomes visible again once it holds another row.
        view.setVisibility(dragged ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selectedPosition != RecyclerView.NO_POSITION && floatingItem != null) {
            // onDrawOver runs after the rows are drawn, so the copy lies on top of them.
            c.drawBitmap(floatingItem, floatingLeft, fingerY - touchOffsetY, paint);
        }
    }
}
