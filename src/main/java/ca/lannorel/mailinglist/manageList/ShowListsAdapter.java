/*
 * Binds MailingList objects to RecyclerView rows that show the list's name, date, entry count,
 * optional logo and an active/inactive marker. Taps on a row, on its active button and on its
 * popup menu become calls on OnListActionListener. Click listeners are attached once per holder in
 * inflateHolder, and each looks up its list by the holder's current adapter position at click
 * time, so they stay correct as holders are rebound. activeListId is the only selection state:
 * bindHolder compares each list's id against it, and activating a list updates it and redraws
 * every row. getItemCount turns any failure of the backing list into a zero count and an analytics
 * event.
 */
package ca.lannorel.mailinglist.manageList;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.models.Column;
import ca.lannorel.mailinglist.models.ColumnType;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.util.FormatUtils;
import ca.lannorel.mailinglist.util.SharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowListsAdapter extends RecyclerView.Adapter {

    private final String TAG = "ShowListsAdapter";
    private static int accentColor;

    private Context context;
    private List<MailingList> lists;
    /**
     * Receives every row action; it must be set through setListener before any row is clicked,
     * because the click handlers call it without a null check.
     */
    private OnListActionListener listener;
    /**
     * Id of the list shown as active; when it is null, bindHolder marks every row inactive.
     */
    private String activeListId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unconditional, so every holder must come from inflateHolder.
        bindHolder((ListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * The context is kept for binding text, colors and analytics.
     */
    public ShowListsAdapter(List<MailingList> lists, Context context) {
        this.lists = lists;
        this.context = context;

        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    public interface OnListActionListener {
        void onActiveCleared();
        void onListActivated(MailingList list);
        void onDeleteList(MailingList list, int idx);
        void onEditList(MailingList list);
        void onListSelected(MailingList list);
        void onEmailAll(String listId);
        void onRenameList(MailingList list, int idx);
    }

    public void setListener(OnListActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the id; rows already on screen change after the caller triggers a refresh.
     */
    public void setActiveListId(String listId) {
        this.activeListId = listId;
    }

    public void setLists(List<MailingList> lists) {
        // Replaces the data reference without notifying the view; call refresh afterwards to
        // redraw.
        this.lists = lists;
    }

    // The lists are live query results, so these only tell the view what changed.
    public void removeItem(int position) {
        // position is the item's index as it was before the removal.
        notifyItemRemoved(position);
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the concrete ListViewHolder so that onBindViewHolder can cast back to it.
     */
    public ListViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_show_lists_item_layout, parent, false);

        final ListViewHolder holder = new ListViewHolder(v);

        // Listeners are set here once rather than in bindHolder; each reads
        // holder.getAdapterPosition() when clicked, so a recycled holder acts on the list it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailingList list = lists.get(holder.getAdapterPosition());
                listener.onListSelected(list);
            }
        });

        holder.activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailingList list = lists.get(holder.getAdapterPosition());

                // Already active, clear it
                if (list.getId().equals(activeListId)){
                    // Pressing the button of the active list only calls onActiveCleared;
                    // activeListId and the row's look stay unchanged until setActiveListId and a
                    // refresh.
                    listener.onActiveCleared();
                } else {
                    listener.onListActivated(list);
                    activeListId = list.getId();
                    // Every row is redrawn because the previously active row must also switch back
                    // to INACTIVE.
                    notifyDataSetChanged();
                }
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show list item popup menu
                PopupMenu popup = new PopupMenu(v.getContext(), holder.menuButton);
                popup.inflate(R.menu.menu_showlists);

                // If list doesn't have a column of type Email, hide the Email List option
                MailingList list = lists.get(holder.getAdapterPosition());
                // The Email item stays visible only if the list has an EMAIL_ADDRESS column and at
                // least one row; an email column on an empty list still hides it.
                boolean hasEmails = false;
                for (Column column : list.getColumns()) {
                    if (ColumnType.EMAIL_ADDRESS.equals(column.getDataType())) {
                        if (list.getRowCount() > 0) {
                            hasEmails = true;
                            break;
                        }
                    }
                }

                if (!hasEmails) {
                    MenuItem item = popup.getMenu().findItem(R.id.action_email_all);
                    // findItem returns null when the menu has no such id, in which case hiding is
                    // skipped.
                    if (item != null)
                        item.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                Log.d(TAG, "Delete clicked!");
                                int index = holder.getAdapterPosition();
                                MailingList listToDelete = lists.get(index);
                                // Delete and rename pass the adapter index together with the list.
                                listener.onDeleteList(listToDelete, index);
                                break;
                            case R.id.action_edit:
                                Log.d(TAG, "Edit clicked!");
                                MailingList listToEdit = lists.get(holder.getAdapterPosition());
                                listener.onEditList(listToEdit);
                                break;
                            case R.id.action_email_all:
                                Log.d(TAG, "Email all clicked!");
                                MailingList listToEmail = lists.get(holder.getAdapterPosition());
                                listener.onEmailAll(listToEmail.getId());
                                break;
                            case R.id.action_rename:
                                Log.d(TAG, "Rename clicked!");
                                index = holder.getAdapterPosition();
                                MailingList listToRename = lists.get(index);
                                listener.onRenameList(listToRename, index);
                                break;
                        }
                        // Returns false for every item, the handled ones included.
                        return false;
                    }
                });
                // Show the popup
                popup.show();
            }
        });

        return holder;
    }

    public void bindHolder(final ListViewHolder holder, int position) {
        MailingList list = lists.get(position);
        // While activeListId is null, isActive is false for every row.
        Boolean isActive = activeListId != null && list.getId().equals(activeListId);

        holder.bind(list, isActive, context);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Any exception from lists.size() is logged and reported as a "RealmNull" event, and the
        // count stays 0, so the list shows no rows.
        try {
            if (lists != null)
                count = lists.size();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            reportRealmNull("getItemCount");
        }

        return count;
    }

    //-----------------------------------------------------------------------------------------
    // ViewHolder
    //-----------------------------------------------------------------------------------------

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        private final String TAG = "MailingListHolder";

        // Item views
        private FrameLayout listFrame;
        private TextView nameView;
        private TextView updatedView;
        private ImageView logoView;
        private TextView  sizeView;
        private ImageButton menuButton;
        /**
         * Public so the adapter's click setup can reach it; the private menuButton is also
         * reachable there because ListViewHolder is nested inside the adapter.
         */
        public TextView activeButton;

        public ListViewHolder(View v) {
            super(v);

            listFrame = (FrameLayout) v.findViewById(R.id.list_frame);
            nameView = (TextView) v.findViewById(R.id.list_name);
            updatedView = (TextView) v.findViewById(R.id.list_updated);
            sizeView = (TextView) v.findViewById(R.id.list_size);
            logoView = (ImageView) v.findViewById(R.id.customLogoImageView);
            menuButton = (ImageButton) v.findViewById(R.id.list_menu);
            activeButton = (TextView) v.findViewById(R.id.set_active);
        }

        public void bind(MailingList list, Boolean isActive, Context context) {

            nameView.setText(list.getName());

            // Date
            String date = context.getString(R.string.updated) + " " + FormatUtils.formatDate(list.getCreatedDate());
            // The date shown is the list's created date, formatted by FormatUtils and placed after
            // the "updated" string.
            updatedView.setText(date);

            // Size
            if (list.getRowCount() == 1) {
                sizeView.setText(String.valueOf(list.getRowCount()) + " " + context.getString(R.string.number_of_entries_one));
            } else {
                sizeView.setText(String.valueOf(list.getRowCount()) + " " + context.getString(R.string.number_of_entries));
            }

            // Custom logo
            if (list.getCustomLogoUri() != null && !list.getCustomLogoUri().isEmpty() && logoView != null) {
                Uri uri = Uri.parse(list.getCustomLogoUri());
                logoView.setImageURI(uri);
                logoView.setVisibility(View.VISIBLE);
            } else if (logoView != null) {
                logoView.setVisibility(View.GONE);
            }

            // Active? Show extra button to clear it
            if (isActive) {
                // Both branches set the background and button for the same recycling reason;
                // resource 0 removes the frame's background.
                listFrame.setBackgroundResource(R.drawable.ic_select_default);
                activeButton.setText(" ACTIVE ");
                activeButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                listFrame.setBackgroundResource(0);
                activeButton.setText(" INACTIVE ");
                activeButton.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    // Analytics
    //-----------------------------------------------------------------------------------------

    private void reportRealmNull(String details) {

        // Called from getItemCount with the calling method's name as Details, along with the
        // premium flag.
        Map<String, String> properties = new HashMap<>();
        properties.put("Details", details);
        properties.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(context)));
        Analytics.getInstance().trackEvent("RealmNull", properties);
    }
}
