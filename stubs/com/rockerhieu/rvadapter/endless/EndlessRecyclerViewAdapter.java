/*
 * Stand-in for rv-adapter-endless (com.rockerhieu:rv-adapter-endless 1.2), which no registry
 * serves. It wraps an adapter and, while more data may come, adds a last row from the pending view
 * layout; when that row shows, it asks its listener for more. onDataReady(true) keeps the row for
 * the next page, onDataReady(false) removes it.
 */
package com.rockerhieu.rvadapter.endless;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PENDING = Integer.MIN_VALUE + 7;

    private final RecyclerView.Adapter wrapped;
    private final RequestToLoadMoreListener listener;
    private int pendingViewId;
    private boolean keepOnAppending = true;
    private boolean requested;

    public EndlessRecyclerViewAdapter(RecyclerView.Adapter wrapped, RequestToLoadMoreListener listener) {
        this.wrapped = wrapped;
        this.listener = listener;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setPendingViewId(int layoutId) {
        pendingViewId = layoutId;
    }

    /** Called when a requested page has been handled: true if more may come. */
    public void onDataReady(boolean keepOnAppending) {
        this.keepOnAppending = keepOnAppending;
        requested = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == wrapped.getItemCount() ? TYPE_PENDING : wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_PENDING) {
            return wrapped.onCreateViewHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(pendingViewId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_PENDING) {
            wrapped.onBindViewHolder(holder, position);
        } else if (!requested) {
            // Asked after the layout pass, since the listener may change the data at once.
            requested = true;
            holder.itemView.post(listener::onLoadMoreRequested);
        }
    }

    public interface RequestToLoadMoreListener {

        void onLoadMoreRequested();
    }
}
