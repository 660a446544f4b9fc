package com.cydeno.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a tap on a RecyclerView row into onItemClick(row, position). Made with no arguments it
 * is a "disabler": it keeps the list from scrolling and lets taps through.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;
    private float downY;

    public RecyclerItemTouchListener() {
    }

    public RecyclerItemTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (listener == null) {
            // a scroll starts only past the touch slop: smaller moves still belong to a tap
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downY = e.getY();
            }
            return e.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(e.getY() - downY) > ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
