/*
 * Adapts ItemTouchHelper's drag callbacks to a RowMoveListener: after a long press a row can be
 * dragged up or down, and each move is passed on as a pair of adapter positions.
 */
package ca.lannorel.mailinglist.manageList;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move; EditListFragment passes its EditListAdapter here.
     */
    private final RowMoveListener listener;

    public ItemTouchHelperCallback(RowMoveListener listener) {
        this.listener = listener;
    }

    // long press drag enabled
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    // swipe disabled
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // movement flags
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags are vertical only, which matches the vertical LinearLayoutManager list.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe directions are reported here, but isItemViewSwipeEnabled() returns false, so swiping is never started.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions are read with getAdapterPosition at the moment of each move; returning true
        // tells ItemTouchHelper that the move was accepted.
        listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        listener.onSwiped(viewHolder.getAdapterPosition());
    }

}
