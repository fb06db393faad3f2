/*
 * Leaves room above the first row of each group through getItemOffsets, then paints each visible
 * group's header over the list in onDrawOver. Both paths get header views from header(), which
 * creates, binds, caches by header id and measures them to the list's inner width. Headers are
 * drawn onto the canvas, not added as child views.
 */
package com.sellario.easyliao.view.contact.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws group headers (see StickyHeaderAdapter) above the first row of each group, leaving room for
 * them, and keeps the current group's header pinned at the top; the next group's header pushes it
 * up as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /**
     * Holders keyed by header id. Each is bound only once, when first created for its id, and
     * entries are never removed.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views that are being removed or are not yet bound have NO_POSITION and get no extra
        // space.
        int position = parent.getChildAdapterPosition(view);
        if (adapter != null && position != RecyclerView.NO_POSITION && isFirstOfGroup(position)) {
            // header() measures the view before returning it, so its height is already known here
            // on the first layout pass.
            outRect.top = header(parent, position).itemView.getHeight();
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (adapter == null) {
            return;
        }
        // Starting from NO_ID makes the first child draw a header, as long as no header id equals
        // NO_ID.
        long previousId = RecyclerView.NO_ID;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            // Later rows of a group that is already drawn are skipped. This relies on children
            // being visited in layout order, so that a group's rows are adjacent.
            if (id == previousId) {
                continue;
            }
            previousId = id;
            View header = header(parent, position).itemView;
            // Places the header in the gap reserved above the row by getItemOffsets.
            int top = child.getTop() - header.getHeight();
            // The first child may be in the middle of its group, so its header's computed top can
            // be above the list; clamping it to 0 pins it.
            if (i == 0) {
                // the first visible group's header stays at the top, pushed up by the next group's header
                top = Math.max(0, top);
                // The next group's header is drawn at next.getTop() - h, so the current header may
                // end no lower than that. For example, with h = 40 and the next group's row at 60,
                // top becomes at most -20, and the header slides half out.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                        top = Math.min(top, next.getTop() - 2 * header.getHeight());
                        break;
                    }
                }
            }
            // Saving and restoring keeps this translation from carrying over to later headers or
            // other drawing.
            int save = canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private boolean isFirstOfGroup(int position) {
        // Position 0 always starts a group.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private RecyclerView.ViewHolder header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View header = holder.itemView;
        // Inner width of the list, never negative.
        int width = Math.max(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), 0);
        // Measures only when the width changed or a layout was requested, so repeated calls in one
        // frame skip the work.
        if (header.getWidth() != width || header.isLayoutRequested()) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            // A fixed layout height is used exactly; otherwise the header is measured UNSPECIFIED
            // and gets its natural height.
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return holder;
    }
}
