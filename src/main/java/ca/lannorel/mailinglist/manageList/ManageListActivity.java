/*
 * Hosts two slots: a main slot showing the lists, one list's rows, a column editor or settings,
 * and a banner slot. It opens a Realm for its whole lifetime and lends it to fragments through
 * RealmProvider. Choosing a list or a list id replaces the main slot and pushes onto the back
 * stack. Each back-stack change re-runs onPrepareOptionsMenu, which shows only the menu group
 * matching the fragment found by tag. Menu items either start other activities or call into the
 * fragment currently in the main slot.
 */
package ca.lannorel.mailinglist.manageList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.ads.ShowAdsFragment;
import ca.lannorel.mailinglist.createList.CreateListActivity;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.exportList.ExportListActivity;
import ca.lannorel.mailinglist.importContacts.ImportContactsActivity;
import ca.lannorel.mailinglist.importList.ImportListActivity;
import ca.lannorel.mailinglist.inAppBilling.BillingHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.settings.SettingsFragment;

import io.realm.Realm;

/**
 * The program's start: shows the mailing lists (or one list's entries) above the banner, and its
 * menu reaches the other screens.
 */
public class ManageListActivity extends AppCompatActivity implements RealmProvider,
        ShowListsFragment.OnFragmentInteractionListener, ShowListRowsFragment.OnFragmentInteractionListener {

    /**
     * The Realm shared with the fragments, opened in onCreate and closed in onDestroy.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened before super.onCreate, which may re-create fragments that read the Realm.
        DbHelper.initialize(this.getApplicationContext());
        realm = Realm.getDefaultInstance();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_list);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The menu follows the screen shown: the lists or one list's entries.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
            }
        });

        // Only on a fresh start. After a re-creation, the fragments the manager restores are kept
        // instead of being replaced.
        if (savedInstanceState == null) {
            // The lists screen is the root and is not put on the back stack, so pressing back from
            // it leaves the activity.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_holder, ShowListsFragment.newInstance(), "SHOW_LISTS")
                    .replace(R.id.ads_fragment_holder, new ShowAdsFragment(), "SHOW_ADS")
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The isClosed check keeps close from running on a Realm that is already closed.
        if (!realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public Realm getRealm() {
        // Each call takes a new default instance and stores it in the field, so getCurrentRealm
        // and onDestroy then work with that latest instance.
        realm = Realm.getDefaultInstance();
        return realm;
    }

    @Override
    public Realm getCurrentRealm() {
        return realm;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu follows which tagged fragments exist. On the root screen none of the three tags
        // is found, so only the lists group shows. After onListSelected, SHOW_LIST_ROWS is found,
        // so the list-rows group shows and the lists group hides.
        boolean showingRows = getSupportFragmentManager().findFragmentByTag("SHOW_LIST_ROWS") != null;
        boolean editingColumns = getSupportFragmentManager().findFragmentByTag("EDIT_LIST") != null;
        boolean showingSettings = getSupportFragmentManager().findFragmentByTag("SETTINGS") != null;
        // While settings are shown, the lists group is hidden as well.
        menu.setGroupVisible(R.id.group_lists, !showingRows && !editingColumns && !showingSettings);
        menu.setGroupVisible(R.id.group_edit_list, editingColumns);
        menu.setGroupVisible(R.id.group_list_rows, showingRows);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (item.getItemId()) {
            case R.id.action_create_list:
                startActivity(new Intent(this, CreateListActivity.class));
                return true;
            case R.id.action_import_list:
                startActivity(new Intent(this, ImportListActivity.class));
                return true;
            case R.id.action_import_contacts:
                startActivity(new Intent(this, ImportContactsActivity.class));
                return true;
            case R.id.action_export_list:
                startActivity(new Intent(this, ExportListActivity.class));
                return true;
            // The cast expects the lists fragment to be present; its menu group is visible only
            // when none of the other three tags is found.
            case R.id.action_sort_lists:
                ((ShowListsFragment) fragmentManager.findFragmentByTag("SHOW_LISTS")).sortLists();
                return true;
            // Reachable only while SHOW_LIST_ROWS exists, since its group is hidden otherwise.
            case R.id.action_add_entry:
                ((ShowListRowsFragment) fragmentManager.findFragmentByTag("SHOW_LIST_ROWS")).showAddEntryDialog();
                return true;
            case R.id.action_add_column:
                ((EditListFragment) fragmentManager.findFragmentByTag("EDIT_LIST")).showAddColumnDialog();
                return true;
            // Settings goes on the back stack, so back returns to the screen it replaced.
            case R.id.action_settings:
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_holder, SettingsFragment.newInstance(), "SETTINGS")
                        .addToBackStack(null)
                        .commit();
                return true;
            default:
                // action_sort_by goes on to ShowListRowsFragment
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListSelected(MailingList list) {
        setTitle(list.getName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, ShowListRowsFragment.newInstance(list.getId()), "SHOW_LIST_ROWS")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onListIdSelected(String id) {
        // The EDIT_LIST tag is what makes onPrepareOptionsMenu show the add-column group.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, EditListFragment.newInstance(id), "EDIT_LIST")
                .addToBackStack(null)
                .commit();
    }

    // The store answers at once, so the fragment needs no activity result passed on
    public void launchPurchase(Fragment fragment, BillingHelper billingHelper, String productId, int requestCode,
                               BillingHelper.OnIabPurchaseFinishedListener listener) {
        billingHelper.launchPurchaseFlow(this, productId, requestCode, listener);
    }

    // A new banner fragment shows or collapses the banner as the ad-free state now is
    public void refreshAds() {
        // Committed without the back stack, so back never brings an older banner back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ads_fragment_holder, new ShowAdsFragment(), "SHOW_ADS")
                .commit();
    }

    // Called once ad-free time is earned: the new banner fragment collapses
    public void hideAds() {
        refreshAds();
    }
}
