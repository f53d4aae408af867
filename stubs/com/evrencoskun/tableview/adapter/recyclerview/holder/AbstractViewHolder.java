// Stand-in for evrencoskun TableView's AbstractViewHolder (com.evrencoskun.library:tableview 0.8.9.x, not served):
// a RecyclerView holder of one cell or header.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
