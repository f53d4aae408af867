// Stand-in for evrencoskun TableView's AbstractTableAdapter (com.evrencoskun.library:tableview 0.8.9.x, not served),
// under the name the minified build gave it. c: the context; h, i, j: the column headers, row headers and cells that
// t (setAllItems) hands over, after which the table view lays them out. The abstract members are the library's
// create/bind hooks: d/g cells, j/k column headers, i/h row headers, e the corner, a/c/b the item view types.
package x2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;

import java.util.List;

import z2.b_2;

public abstract class a_2<CH, RH, C> {
    protected final Context c;
    protected List<CH> h;
    protected List<RH> i;
    protected List<List<C>> j;
    private TableView tableView;

    public a_2(Context context) {
        this.c = context;
    }

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public void t(List<CH> columnHeaders, List<RH> rowHeaders, List<List<C>> cells) {
        this.h = columnHeaders;
        this.i = rowHeaders;
        this.j = cells;
        if (tableView != null) tableView.layoutItems();
    }

    public abstract RecyclerView.ViewHolder d(ViewGroup parent, int viewType);

    public abstract void g(b_2 holder, Object cellItem, int column, int row);

    public abstract int a(int column);

    public abstract RecyclerView.ViewHolder j(ViewGroup parent, int viewType);

    public abstract void k(b_2 holder, Object columnHeaderItem, int column);

    public abstract int c(int column);

    public abstract RecyclerView.ViewHolder i(ViewGroup parent, int viewType);

    public abstract void h(b_2 holder, Object rowHeaderItem, int row);

    public abstract int b(int row);

    public abstract View e();

    public List<CH> getColumnHeaders() {
        return h;
    }

    public List<RH> getRowHeaders() {
        return i;
    }

    public List<List<C>> getCells() {
        return j;
    }
}
