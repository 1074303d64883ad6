/*
 * Shows the user's mailing lists in a RecyclerView and turns each row action into a dialog, a
 * database call, an analytics event or a screen launch. The host activity must supply both the
 * interaction listener and the Realm source, and onAttach throws if it does not. onCreate builds
 * the adapter with no lists, onViewCreated attaches it and loads the lists through DbHelper, and
 * onResume refreshes it. The active list's id is kept in SharedPreferences and is read when
 * loading, deleting and adding entries, and written when a list is activated. DbHelper success
 * callbacks replace the shared lists field and push it into the adapter, while delete and rename
 * update only the affected row.
 */
package ca.lannorel.mailinglist.manageList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.addEntry.AddEntryActivity;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.emailAll.EmailAllActivity;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.util.SharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowListsFragment extends Fragment {

    private final String tag = "ShowListsFragment";
    //our recyclerview
    private RecyclerView recyclerView;
    /**
     * Replaced in onViewCreated when the RecyclerView arrives without a layout manager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private ShowListsAdapter adapter;
    private OnFragmentInteractionListener listener;
    private RealmProvider realmProvider;
    /**
     * Last result from DbHelper, replaced by both loading and sorting; sortLists refuses to run
     * while it is null or empty.
     */
    private List<MailingList> lists;

    public ShowListsFragment() {
        // Required empty public constructor
    }

    public static ShowListsFragment newInstance() {
        return new ShowListsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initializing our adapter and setting our layoutManager
        adapter = new ShowListsAdapter(null, getContext());

        // Row actions from the adapter land here; selection and edit go to the host, while the
        // rest are handled in this fragment.
        adapter.setListener(new ShowListsAdapter.OnListActionListener() {
            @Override
            public void onListSelected(MailingList list) {
                if (listener != null) {
                    listener.onListSelected(list);
                }
            }

            @Override
            public void onListActivated(MailingList list) {
                // Persisting the id makes this list the one loadLists marks as active and the one
                // the delete check protects.
                saveDefaultList(list.getId());
                Map<String, String> attrs = new HashMap<>();
                // Every tracked event carries whether the user is ad-free, read from SharedPrefs
                // at the moment of the action.
                attrs.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
                attrs.put("ListName", list.getName());
                Analytics.getInstance().trackEvent("ChangeDefaultList", attrs);
            }

            @Override
            public void onEmailAll(String mailingListId) {
                Log.d(tag, "Starting email all function");
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
                Analytics.getInstance().trackEvent("SelectEmailAll", attrs);

                startEmailAll(mailingListId);
            }

            @Override
            public void onRenameList(MailingList list, int position) {
                showRenameDialog(list, position);
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
                attrs.put("ListName", list.getName());
                Analytics.getInstance().trackEvent("RenameList", attrs);
            }

            @Override
            public void onDeleteList(MailingList list, int position) {
                // The dialog only asks; deletion happens when the user confirms. This event and
                // the one below are recorded when the dialog opens, whether or not the user
                // confirms.
                showDeleteDialog(list, position);
                ((ManageListActivity) getActivity()).supportInvalidateOptionsMenu();
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(SharedPrefs.isAdFree(getContext())));
                attrs.put("ListName", list.getName());
                Analytics.getInstance().trackEvent("DeleteList", attrs);
            }

            @Override
            public void onEditList(MailingList list) {
                if (listener != null) {
                    listener.onListIdSelected(list.getId());
                }
            }

            @Override
            public void onActiveCleared() {
                // Opens the add-entry screen with request code 5001; if no default list is saved,
                // the intent goes out without the listId extra.
                Intent intent = new Intent(getContext(), AddEntryActivity.class);
                String listId = getDefaultListId();
                if (listId != null) {
                    intent.putExtra("listId", listId);
                } else {
                    Log.e(tag, "No default list selected - what do we do now?");
                }
                startActivityForResult(intent, 5001);
            }
        });
        // onViewCreated creates a fresh manager whenever the RecyclerView has none, so this
        // instance is used only if that check finds one already set.
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.nav_item_home));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_show_lists, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        //getting our recyclerview
        recyclerView = view.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView its own size does not change with the adapter's contents, so item
        // changes do not force it to re-measure.
        recyclerView.setHasFixedSize(true);
        // The layout may already supply a manager; one is only created when it is missing.
        if (recyclerView.getLayoutManager() == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        // Loading runs after the adapter is attached, so the DbHelper callback can fill a list
        // that is already on screen.
        recyclerView.setAdapter(adapter);


        //loading the lists to display
        loadLists();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts happen at attach time so a host missing either interface fails at once
        // instead of at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof RealmProvider) {
            realmProvider = (RealmProvider) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RealmInstance");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the references keeps the fragment from holding the detached activity; the
        // selection callbacks null-check listener before using it.
        listener = null;
        realmProvider = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded stops this from running before attach; onResume then checks isResumed, so the
        // refresh only happens on a resumed fragment.
        if (isVisibleToUser && isAdded()) {
            Log.d("Visible hint", "in visibleHint ()");
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards the direct call from setUserVisibleHint, which can come while the fragment is
        // visible-hinted but not yet resumed.
        if (!isResumed())
            return;

        // Lists made, imported or filled on other screens show on return.
        adapter.refresh();
    }


    /**
     * Builds a dialog whose only body is an EditText; the typed name is read when OK is pressed.
     */
    private void showRenameDialog(final MailingList mailingList, final int position) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Enter a new name for the list");

        final EditText editText = new EditText(getActivity());
        final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(params);
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String listName = editText.getText().toString();
                // An empty name only shows a toast and nothing is renamed.
                if (listName != null && !listName.isEmpty()) {
                    renameList(mailingList, listName, position);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Please enter a valid list name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The EditText is set on the built dialog rather than the builder, and becomes the
        // dialog's content under the message.
        alertDialog.setView(editText);
        alertDialog.show();

    }

    /**
     * Asks before deleting and keeps the rule that the active list can only go when it is the last
     * list.
     */
    private void showDeleteDialog(final MailingList mailingList, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_delete) + " " + mailingList.getName() + "?");
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String listId = mailingList.getId();
                // Example: with three lists and the active one chosen, the toast is shown and
                // nothing is deleted; with one list left, the saved default is cleared first and
                // then the list is deleted, so no stale id remains.
                if (getDefaultListId() != null && getDefaultListId().equals(listId)) {
                    if (adapter.getItemCount() > 1) {
                        Toast.makeText(getContext(), "Cannot delete active list! Set another list as ACTIVE and try again.", Toast.LENGTH_LONG).show();
                    } else {
                        saveDefaultList(null);
                        deleteList(listId, position);
                    }
                    dialog.dismiss();
                } else {
                    // A list that is not the active one is deleted with no further checks.
                    deleteList(listId, position);
                    dialog.dismiss();
                }

            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * position is the adapter index captured when the dialog opened; on success only that row is
     * removed, without reloading from the database.
     */
    private void deleteList(String listId, final int position) {
        DbHelper.getInstance().deleteMailingList(realmProvider.getCurrentRealm(), listId, new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                adapter.removeItem(position);
            }

            @Override
            public void onError(Object object) {
                Toast.makeText(getContext(), "Error: The list could not be deleted. Please try again.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The database renames the model, and on success only the row at position is redrawn to show
     * the new name.
     */
    private void renameList(final MailingList mailingList, String name, final int position) {
        DbHelper.getInstance().renameMailingList(realmProvider.getCurrentRealm(), mailingList, name, new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                adapter.updateItem(position);
            }

            @Override
            public void onError(Object object) {
                Toast.makeText(getContext(), "Error: The list could not be renamed. Please try again.", Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Reads every list from the current Realm and decides which one is shown as active.
     */
    private void loadLists() {
        DbHelper.getInstance().getMailingLists(realmProvider.getCurrentRealm(), new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                // DbHelper hands back a plain Object, cast here to the list type it returns for
                // this query.
                lists = (List<MailingList>) object;

                String active = getDefaultListId();
                // When nothing is saved, the first list becomes the default and is persisted.
                // Example: lists A, B and no saved id give active A, which is written to
                // preferences before the adapter is told.
                if (active == null && lists != null && lists.size() > 0) {
                    active = lists.get(0).getId();
                    saveDefaultList(active);
                }

                adapter.setLists(lists);
                adapter.setActiveListId(active);
                adapter.refresh();
            }

            @Override
            public void onError(Object object) {
                Toast.makeText(getContext(), "Error: The lists could not be loaded. Please try again.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Opens the email-all screen with request code 5004, and only when a list id is given; a null
     * id is logged and nothing starts.
     */
    private void startEmailAll(String listId) {
        Intent intent = new Intent(getActivity(), EmailAllActivity.class);
        if (listId != null) {
            intent.putExtra("mailingListId", listId);
            startActivityForResult(intent, 5004);
        } else {
            Log.e(tag, "No list selected - what do we do now?");
        }
    }

    /**
     * A null or empty id removes the key instead of storing it. commit writes synchronously, so a
     * read right after sees the change.
     */
    private void saveDefaultList(String listId) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        if (listId != null && !listId.isEmpty()) {
            sharedPreferences.edit().putString(getString(R.string.shared_preference_default_list), listId).commit();
        } else {
            sharedPreferences.edit().remove(getString(R.string.shared_preference_default_list)).commit();
        }
    }

    /**
     * Returns null when no default list has been saved or it has been removed.
     */
    private String getDefaultListId() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        return sharedPreferences.getString(getString(R.string.shared_preference_default_list), null);
    }

    /**
     * Offers ascending or descending order by name from the database and replaces the shown lists
     * with the result; it needs lists already loaded.
     */
    public void sortLists() {
        Log.d(tag, "Sort by selected");
        if(lists != null && !lists.isEmpty()){

            CharSequence[] sort_items = new CharSequence[]{"Ascending", "Descending"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // Set the dialog title
            builder.setTitle("Sort Lists")
                    // set single choice items
                    .setSingleChoiceItems(sort_items, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })

                    // Set the action buttons
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            ListView listView = ((AlertDialog) dialog).getListView();
                            int selectedPosition = listView.getCheckedItemPosition();

                            // Any position other than 1, including Ascending, asks for ascending
                            // order.
                            boolean isDescending = selectedPosition == 1;

                            DbHelper.getInstance().getSortedMailingLists(realmProvider.getCurrentRealm(), isDescending, new DbHelper.DbCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    // The sorted result replaces the shared lists field, so later
                                    // sorts and the empty check use it; the active id in the
                                    // adapter is left as it was.
                                    lists = (List<MailingList>) object;
                                    adapter.setLists(lists);
                                    adapter.refresh();
                                }

                                @Override
                                public void onError(Object object) {
                                    Toast.makeText(getContext(), "Error: The lists could not be sorted. Please try again.", Toast.LENGTH_LONG).show();

                                }
                            });

                        }
                    });


            builder.show();
        } else {
            Toast.makeText(getContext(), "No lists to sort", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Callbacks the host activity must implement: onListSelected gets the whole list model,
     * onListIdSelected gets only the id from the edit action.
     */
    public interface OnFragmentInteractionListener {
        void onListSelected(MailingList list);

        void onListIdSelected(String id);
    }

}
