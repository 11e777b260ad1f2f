/*
 * Gives each row view one shared click listener as the RecyclerView attaches it. A click is turned
 * into the row's adapter position and passed to whichever listener is set at that moment. Clicks
 * are dropped while no listener is set, and also when the row reports NO_POSITION.
 */
package com.torremex.www.gw.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: each attached row reports its adapter position.
 */
public class ItemClickSupport {
    private OnItemClickListener listener;

    private ItemClickSupport(RecyclerView recyclerView) {
        View.OnClickListener click = v -> {
            int position = recyclerView.getChildAdapterPosition(v);
            if (listener != null && position != RecyclerView.NO_POSITION)
                listener.onItemClicked(recyclerView, position, v);
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the row view already had.
                view.setOnClickListener(click);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
