package ca.lannorel.mailinglist.manageList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.aq;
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
import ca.lannorel.mailinglist.utils.PremiumUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that lists the mailing lists, marks one as the default (active) list kept in shared
 * preferences, and handles rename, delete, email-all and sort.
 */
public class ShowListsFragment extends Fragment {

    private final String tag = "ShowListsFragment";
    //our recyclerview
    private RecyclerView recyclerView;
    /**
     * Also created in a(Bundle); the view step only replaces it when the recycler view has no
     * layout manager yet.
     */
    private RecyclerView.i layoutManager;
    private ShowListsAdapter adapter;
    private OnFragmentInteractionListener listener;
    private RealmProvider realmProvider;
    private List<MailingList> lists;

    public ShowListsFragment() {
        // Required empty public constructor
    }

    public static ShowListsFragment newInstance() {
        return new ShowListsFragment();
    }

    /**
     * Builds the adapter and its action listener once, before any view exists, so the same adapter
     * survives view re-creation.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        //initializing our adapter and setting our layoutManager
        adapter = new ShowListsAdapter(null, m());

        adapter.setListener(new ShowListsAdapter.OnListActionListener() {
            @Override
            public void onListSelected(MailingList list) {
                if (listener != null) {
                    listener.onListSelected(list);
                }
            }

            @Override
            public void onDefaultListSelected(MailingList list) {
                // The chosen list becomes the default before the event is logged, so the stored id
                // is set even if tracking fails.
                saveDefaultList(list.getId());
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(PremiumUtils.isAdFree(m())));
                attrs.put("ListName", list.getName());
                Analytics.getInstance().trackEvent("ChangeDefaultList", attrs);
            }

            @Override
            public void onEmailAll(String mailingListId) {
                Log.d(tag, "Starting email all function");
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(PremiumUtils.isAdFree(m())));
                Analytics.getInstance().trackEvent("SelectEmailAll", attrs);

                startEmailAll(mailingListId);
            }

            @Override
            public void onRenameList(MailingList list, int position) {
                showRenameDialog(list, position);
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(PremiumUtils.isAdFree(m())));
                attrs.put("ListName", list.getName());
                Analytics.getInstance().trackEvent("RenameList", attrs);
            }

            @Override
            public void onDeleteList(MailingList list, int position) {
                // The dialog only queues the deletion; the activity call and the event run right
                // away, before the user confirms or cancels.
                showDeleteDialog(list, position);
                ((ManageListActivity) o()).o();
                Map<String, String> attrs = new HashMap<>();
                attrs.put("IsPremium", Boolean.toString(PremiumUtils.isAdFree(m())));
                attrs.put("ListName", list.getName());
                Analytics.getInstance().trackEvent("DeleteList", attrs);
            }

            @Override
            public void onActiveListSelected(MailingList list) {
                if (listener != null) {
                    listener.onListIdSelected(list.getId());
                }
            }

            // Opens the add-entry screen for the default list; with no default stored the activity
            // is still started, just without a "listId" extra.
            @Override
            public void onActiveCleared() {
                Intent intent = new Intent(m(), AddEntryActivity.class);
                String listId = getDefaultListId();
                if (listId != null) {
                    intent.putExtra("listId", listId);
                } else {
                    Log.e(tag, "No default list selected - what do we do now?");
                }
                // Request code 5001 tells this result apart from the email-all request, 5004.
                startActivityForResult(intent, 5001);
            }
        });
        layoutManager = new LinearLayoutManager(o());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        o().setTitle(a(R.string.nav_item_home));
        return inflater.inflate(R.layout.fragment_show_lists, container, false);
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {


        //getting our recyclerview
        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Only set a layout manager when none is attached, so a manager already in place is not
        // replaced.
        if (recyclerView.getLayoutManager() == null) {
            layoutManager = new LinearLayoutManager(o());
            recyclerView.setLayoutManager(layoutManager);
        }

        // The adapter is attached before loadLists, so the callback's refresh updates a bound
        // view.
        recyclerView.setAdapter(adapter);


        //loading the lists to display
        loadLists();
    }

    /**
     * The host context has to implement both OnFragmentInteractionListener and RealmProvider;
     * otherwise attaching fails at once with a RuntimeException.
     */
    @Override
    public void a(Context context) {
        super.a(context);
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

    /**
     * Clears the host references on detach, so callbacks must not use listener or realmProvider
     * after this point.
     */
    @Override
    public void e() {
        super.e();
        listener = null;
        realmProvider = null;
    }

    @Override
    public void f(boolean isVisibleToUser) {
        super.f(isVisibleToUser);
        // Runs the resume step only when the fragment becomes visible and is also added.
        if (isVisibleToUser && v()) {
            Log.d("Visible hint", "in visibleHint ()");
            A();
        }
    }

    @Override
    public void A() {
        super.A();

        if (!y())
            return;

    }


    /**
     * position is the adapter row to refresh once the database rename succeeds.
     */
    private void showRenameDialog(final MailingList mailingList, final int position) {

        final android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(o());
        builder.b("Enter a new name for the list");

        final EditText editText = new EditText(o());
        final aq.a_2 params = new aq.a_2(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(params);
        builder.a(a(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String listName = editText.getText().toString();
                // An empty name keeps the dialog open and shows a toast instead; only a non-empty
                // name triggers the rename.
                if (listName != null && !listName.isEmpty()) {
                    renameList(mailingList, listName, position);
                    dialog.dismiss();
                } else {
                    Toast.makeText(o(), "Please enter a valid list name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.b(a(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final android.support.v7.app.d alertDialog = builder.b();
        alertDialog.a(editText);
        alertDialog.show();

    }

    /**
     * Asks before deleting. The default list can only be deleted when it is the only list left,
     * and then the stored default is cleared first.
     */
    private void showDeleteDialog(final MailingList mailingList, final int position) {
        final android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(o());
        builder.b(a(R.string.dialog_delete) + " " + mailingList.getName() + "?");
        builder.a(a(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String listId = mailingList.getId();
                // Reads the stored default afresh at click time, because it may have changed since
                // the dialog opened.
                if (getDefaultListId() != null && getDefaultListId().equals(listId)) {
                    if (adapter.getItemCount() > 1) {
                        Toast.makeText(m(), "Cannot delete active list! Set another list as ACTIVE and try again.", Toast.LENGTH_LONG).show();
                    } else {
                        // The default is cleared before the delete, so no stored id points at a
                        // removed list.
                        saveDefaultList(null);
                        deleteList(listId, position);
                    }
                    dialog.dismiss();
                } else {
                    deleteList(listId, position);
                    dialog.dismiss();
                }

            }
        });
        builder.b(a(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.b().show();
    }

    /**
     * The row is removed from the adapter only when the database reports success; on error the
     * list stays on screen unchanged.
     */
    private void deleteList(String listId, final int position) {
        DbHelper.getInstance2().deleteMailingList(realmProvider.getCurrentRealm(), listId, new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                adapter.removeItem(position);
            }

            @Override
            public void onError(Object object) {

            }
        });
    }

    private void renameList(final MailingList mailingList, String name, final int position) {
        DbHelper.getInstance2().renameMailingList(realmProvider.getCurrentRealm(), mailingList, name, new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                // The row is redrawn only when the database reports success; on error the old name
                // stays.
                adapter.updateItem(position);
            }

            @Override
            public void onError(Object object) {

            }
        });
    }


    /**
     * Loads every list from the current realm. When no default is stored yet, the first list
     * becomes the default and is saved.
     */
    private void loadLists() {
        DbHelper.getInstance2().getMailingLists(realmProvider.getCurrentRealm(), new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object object) {
                lists = (List<MailingList>) object;

                String active = getDefaultListId();
                // With an empty or null result no default is chosen, and active stays null.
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

            }
        });
    }

    /**
     * A null id only logs; no activity is started in that case.
     */
    private void startEmailAll(String listId) {
        Intent intent = new Intent(o(), EmailAllActivity.class);
        if (listId != null) {
            intent.putExtra("mailingListId", listId);
            startActivityForResult(intent, 5004);
        } else {
            Log.e(tag, "No list selected - what do we do now?");
        }
    }

    /**
     * A null or empty id removes the key instead of storing an empty value, so getDefaultListId
     * returns null afterwards. commit() writes synchronously, so the value is in place before the
     * method returns.
     */
    private void saveDefaultList(String listId) {
        SharedPreferences sharedPreferences = o().getSharedPreferences(a(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        if (listId != null && !listId.isEmpty()) {
            sharedPreferences.edit().putString(a(R.string.shared_preference_default_list), listId).commit();
        } else {
            sharedPreferences.edit().remove(a(R.string.shared_preference_default_list)).commit();
        }
    }

    private String getDefaultListId() {
        SharedPreferences sharedPreferences = o().getSharedPreferences(a(R.string.shared_preference_file_key), Context.MODE_PRIVATE);
        return sharedPreferences.getString(a(R.string.shared_preference_default_list), null);
    }

    /**
     * Offers ascending or descending order and reloads the sorted lists from the database; with no
     * loaded lists it only shows a toast.
     */
    public void sortLists() {
        Log.d(tag, "Sort by selected");
        if(lists != null && !lists.isEmpty()){

            CharSequence[] sort_items = new CharSequence[]{"Ascending", "Descending"};
            android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(m());

            // Set the dialog title
            builder.a("Sort Lists")
                    // set single choice items
                    .a(sort_items, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })

                    // Set the action buttons
                    .a("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // The selection is read from the dialog's list view when OK is
                            // pressed, so the empty item listener does not need to track it.
                            ListView listView = ((android.support.v7.app.d) dialog).a();
                            int selectedPosition = listView.getCheckedItemPosition();

                            // Any position other than 1 (Descending), including no selection,
                            // sorts ascending.
                            boolean isDescending = selectedPosition == 1;

                            DbHelper.getInstance2().getSortedMailingLists(realmProvider.getCurrentRealm(), isDescending, new DbHelper.DbCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    lists = (List<MailingList>) object;
                                    adapter.setLists(lists);
                                    adapter.refresh();
                                }

                                @Override
                                public void onError(Object object) {

                                }
                            });

                        }
                    });


            builder.c();
        } else {
            Toast.makeText(m(), "No lists to sort", Toast.LENGTH_LONG).show();
        }


    }

    public interface OnFragmentInteractionListener {
        void onListSelected(MailingList list);

        void onListIdSelected(String id);
    }

}
