/*
 * Keeps the row header's text view, found once by id when the holder is built, for the adapter to
 * set on each bind.
 */
package ca.lannorel.mailinglist.tableview.holder;

import android.view.View;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * A row header of the table: the row's number.
 */
public class RowHeaderViewHolder extends AbstractViewHolder {

    public final TextView row_header_textview;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        row_header_textview = (TextView) itemView.findViewById(R.id.row_header_textview);
    }
}
