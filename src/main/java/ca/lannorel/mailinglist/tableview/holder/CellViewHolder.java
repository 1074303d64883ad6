/*
 * Holds a table cell's container, text, image and check box. Each is found by id once, when the
 * holder is created, so the adapter can fill them on every rebind without new lookups.
 */
package ca.lannorel.mailinglist.tableview.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * A table cell: MailingListTableAdapter shows its text, its image or its check box.
 */
public class CellViewHolder extends AbstractViewHolder {

    public final LinearLayout cell_container;
    public final TextView cell_textview;
    public final ImageView cell_image;
    public final CheckBox cell_checkbox;

    public CellViewHolder(View itemView) {
        super(itemView);
        // A cast throws at creation if the layout uses another widget type for one of these ids.
        cell_container = (LinearLayout) itemView.findViewById(R.id.cell_container);
        cell_textview = (TextView) itemView.findViewById(R.id.cell_textview);
        cell_image = (ImageView) itemView.findViewById(R.id.cell_image);
        cell_checkbox = (CheckBox) itemView.findViewById(R.id.cell_checkbox);
    }
}
