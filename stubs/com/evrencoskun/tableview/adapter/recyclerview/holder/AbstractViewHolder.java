// Stand-in for TableView's com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder (the TableView library is served by no registry here).
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
