// Stand-in for evrencoskun TableView (com.evrencoskun.library:tableview 0.8.9.x, not served): lays out what its
// adapter (x2.a_2) holds as a table (the corner and column headers, then a row header and the cells of each row),
// building each view through the adapter's create and bind hooks, and tells the listener (b3.a_2) of taps and long
// presses on the cells and headers, beside the views' own click listeners.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import b3.a_2;
import z2.b_2;

public class TableView extends TableLayout {
    private x2.a_2<?, ?, ?> adapter;
    private a_2 listener;

    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(x2.a_2<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        layoutItems();
    }

    public void setTableViewListener(a_2 listener) {
        this.listener = listener;
    }

    public void layoutItems() {
        removeAllViews();
        List<?> columns = adapter.getColumnHeaders();
        List<?> rows = adapter.getRowHeaders();
        List<? extends List<?>> cells = adapter.getCells();
        if (columns == null || rows == null || cells == null) return;
        TableRow header = new TableRow(getContext());
        header.addView(adapter.e());
        for (int column = 0; column < columns.size(); column++) {
            RecyclerView.ViewHolder holder = adapter.j(header, adapter.c(column));
            adapter.k((b_2) holder, columns.get(column), column);
            final int at = column;
            watch(holder, () -> listener.d(holder, at), () -> listener.b(holder, at));
            header.addView(holder.itemView);
        }
        addView(header);
        for (int row = 0; row < rows.size(); row++) {
            TableRow line = new TableRow(getContext());
            RecyclerView.ViewHolder rowHeader = adapter.i(line, adapter.b(row));
            adapter.h((b_2) rowHeader, rows.get(row), row);
            final int r = row;
            watch(rowHeader, () -> listener.a(rowHeader, r), () -> listener.e(rowHeader, r));
            line.addView(rowHeader.itemView);
            for (int column = 0; column < cells.get(row).size(); column++) {
                RecyclerView.ViewHolder cell = adapter.d(line, adapter.a(column));
                adapter.g((b_2) cell, cells.get(row).get(column), column, row);
                final int c = column;
                watch(cell, () -> listener.f(cell, c, r), () -> listener.c(cell, c, r));
                line.addView(cell.itemView);
            }
            addView(line);
        }
    }

    /** Taps and long presses of the holder's view go to the listener; the view still gets the touch. */
    private void watch(RecyclerView.ViewHolder holder, Runnable tap, Runnable longPress) {
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) tap.run();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) longPress.run();
            }
        });
        holder.itemView.setOnTouchListener((v, event) -> detector.onTouchEvent(event) && false);
    }
}
