/*
 * Watches touches passing through a RecyclerView and, when a gesture detector sees a single tap
 * over a row, reports that row's view and adapter position without consuming the touch.
 */
package com.zenroro.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports a tap on a RecyclerView row with the row's adapter position. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // onSingleTapUp returning true is what makes detector.onTouchEvent report the up event of
        // a tap.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Only events over a row are fed to the detector.
        if (child != null && detector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION, a row leaving or not yet laid out, is skipped.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position);
        }
        // Returning false means the list never intercepts, so it still scrolls and rows get their
        // own touches; hence onTouchEvent is empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
