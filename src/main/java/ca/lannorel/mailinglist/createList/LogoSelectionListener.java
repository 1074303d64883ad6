/*
 * Callback through which CreateListActivity hands the Uri of a cropped logo to ListNameFragment.
 */
package ca.lannorel.mailinglist.createList;

import android.net.Uri;

public interface LogoSelectionListener {
    void onLogoSelected(Uri newLogo);
}
