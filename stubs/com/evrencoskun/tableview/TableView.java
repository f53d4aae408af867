// Stand-in for evrencoskun TableView (com.evrencoskun.library:tableview 0.8.9.x, not served): lays out what its
// adapter (AbstractTableAdapter) holds as a table (the corner and column headers, then a row header and the cells of each row),
// building each view through the adapter's create and bind hooks, and tells the listener (ITableViewListener) of taps and long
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

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

public class TableView extends TableLayout {
    private AbstractTableAdapter<?, ?, ?> adapter;
    private ITableViewListener listener;

    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        layoutItems();
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    public void layoutItems() {
        removeAllViews();
        List<?> columns = adapter.getColumnHeaders();
        List<?> rows = adapter.getRowHeaders();
        List<? extends List<?>> cells = adapter.getCells();
        if (columns == null || rows == null || cells == null) return;
        TableRow header = new TableRow(getContext());
        header.addView(adapter.onCreateCornerView());
        for (int column = 0; column < columns.size(); column++) {
            RecyclerView.ViewHolder holder = adapter.onCreateColumnHeaderViewHolder(header, adapter.getColumnHeaderItemViewType(column));
            adapter.onBindColumnHeaderViewHolder((AbstractViewHolder) holder, columns.get(column), column);
            final int at = column;
            watch(holder, () -> listener.onColumnHeaderClicked(holder, at), () -> listener.onColumnHeaderLongPressed(holder, at));
            header.addView(holder.itemView);
        }
        addView(header);
        for (int row = 0; row < rows.size(); row++) {
            TableRow line = new TableRow(getContext());
            RecyclerView.ViewHolder rowHeader = adapter.onCreateRowHeaderViewHolder(line, adapter.getRowHeaderItemViewType(row));
            adapter.onBindRowHeaderViewHolder((AbstractViewHolder) rowHeader, rows.get(row), row);
            final int r = row;
            watch(rowHeader, () -> listener.onRowHeaderClicked(rowHeader, r), () -> listener.onRowHeaderLongPressed(rowHeader, r));
            line.addView(rowHeader.itemView);
            for (int column = 0; column < cells.get(row).size(); column++) {
                RecyclerView.ViewHolder cell = adapter.onCreateCellViewHolder(line, adapter.getCellItemViewType(column));
                adapter.onBindCellViewHolder((AbstractViewHolder) cell, cells.get(row).get(column), column, row);
                final int c = column;
                watch(cell, () -> listener.onCellClicked(cell, c, r), () -> listener.onCellLongPressed(cell, c, r));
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
