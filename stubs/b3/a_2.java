// Stand-in for evrencoskun TableView's ITableViewListener (com.evrencoskun.library:tableview 0.8.9.x, not served),
// under the name the minified build gave it. f/c: a cell tapped/long pressed; d/b: a column header tapped/long
// pressed; a/e: a row header tapped/long pressed.
package b3;

import androidx.recyclerview.widget.RecyclerView;

public interface a_2 {
    void f(RecyclerView.ViewHolder cellView, int column, int row);

    void c(RecyclerView.ViewHolder cellView, int column, int row);

    void d(RecyclerView.ViewHolder columnHeaderView, int column);

    void b(RecyclerView.ViewHolder columnHeaderView, int column);

    void a(RecyclerView.ViewHolder rowHeaderView, int row);

    void e(RecyclerView.ViewHolder rowHeaderView, int row);
}
