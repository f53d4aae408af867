// Stand-in for evrencoskun TableView's AbstractViewHolder (com.evrencoskun.library:tableview 0.8.9.x, not served),
// under the name the minified build gave it: a RecyclerView holder of one cell or header.
package z2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class b_2 extends RecyclerView.ViewHolder {
    public b_2(View itemView) {
        super(itemView);
    }
}
