// Stand-in for evrencoskun TableView's AbstractTableAdapter (com.evrencoskun.library:tableview 0.8.9.x, not served):
// mContext, the context; mColumnHeaderItems, mRowHeaderItems, mCellItems: what setAllItems hands over, after which the
// table view lays them out. The abstract members are the library's create/bind hooks of the cells, the column headers,
// the row headers and the corner, and their item view types.
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {
    protected final Context mContext;
    protected List<CH> mColumnHeaderItems;
    protected List<RH> mRowHeaderItems;
    protected List<List<C>> mCellItems;
    private TableView tableView;

    public AbstractTableAdapter(Context context) {
        this.mContext = context;
    }

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        this.mColumnHeaderItems = columnHeaderItems;
        this.mRowHeaderItems = rowHeaderItems;
        this.mCellItems = cellItems;
        if (tableView != null) tableView.layoutItems();
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract int getCellItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition);

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition);

    public abstract int getRowHeaderItemViewType(int position);

    public abstract View onCreateCornerView();

    public List<CH> getColumnHeaders() {
        return mColumnHeaderItems;
    }

    public List<RH> getRowHeaders() {
        return mRowHeaderItems;
    }

    public List<List<C>> getCells() {
        return mCellItems;
    }
}
