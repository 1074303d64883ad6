/*
 * First wizard step, where the user names the list and, if ad-free, picks a cropped logo. The logo
 * button starts the crop screen from the activity, whose onActivityResult passes the result back
 * through the LogoSelectionListener this fragment registers. On Next, a non-empty name becomes a
 * new MailingList stored in the activity's data map, with the logo Uri stored next to it for
 * CustomizeListFragment. The name and logo survive recreation through instance state.
 */
package ca.lannorel.mailinglist.createList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.models.MailingList;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.util.SharedPrefs;

import com.squareup.picasso.Picasso;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.theartofdev.edmodo.cropper.CropImage;

public class ListNameFragment extends Fragment implements BlockingStep {
    private final String TAG = "ListNameFragment";

    /**
     * Filled in on every view creation; a saved name replaces it after recreation.
     */
    private final String DEFAULT_LIST_NAME = "My List";

    private StepDataManager dataManager;

    @BindView(R.id.list_name_text)
    public EditText mListName;

    @BindView(R.id.customLogoButton)
    public Button mCustomLogoButton;

    @BindView(R.id.customLogoDisabledText)
    public TextView mCustomLogoDisabledTextView;

    @BindView(R.id.customLogoImageView)
    public ImageView mLogoImageView;

    /**
     * Set only by the logo listener or by restored state; stays null if no logo was picked.
     */
    private Uri customLogoUri;

    public ListNameFragment() {
        // fragments need a public no-arg constructor
    }

    public static ListNameFragment newInstance() {
        return new ListNameFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof StepDataManager)) {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }
        this.dataManager = (StepDataManager) context;
    }

    /**
     * The cast requires CreateListActivity as host, which is stricter than the StepDataManager
     * check in onAttach; each view creation replaces any earlier listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set controller logo listener
        ((CreateListActivity)getActivity()).setLogoListener(new LogoSelectionListener() {
            @Override
            public void onLogoSelected(Uri newLogo) {
                customLogoUri = newLogo;
                // mLogoImageView is bound further down this method, before any crop result can
                // arrive.
                Picasso.with(getActivity()).load(newLogo).into(mLogoImageView);
            }
        });

        View view = inflater.inflate(R.layout.fragment_create_list_step1, container, false);
        ButterKnife.bind(this, view);
        mListName.setText(DEFAULT_LIST_NAME);

        if (savedInstanceState != null) {
            // A saved name replaces the default, and the saved logo URI is read
            // back.
            mListName.setText(savedInstanceState.getString("listName"));
            String savedLogo = savedInstanceState.getString("customLogo");
            if (savedLogo != null) {
                customLogoUri = Uri.parse(savedLogo);
                Picasso.with(getActivity()).load(customLogoUri).into(mLogoImageView);
            }
        }

        // disable custom logo for free users
        if (SharedPrefs.isAdFree(getContext())) {
            // Ad-free users get the button enabled with the notice hidden; other users see the
            // notice and cannot press the button.
            mCustomLogoDisabledTextView.setVisibility(View.INVISIBLE);
            mCustomLogoButton.setEnabled(true);
        } else {
            mCustomLogoDisabledTextView.setVisibility(View.VISIBLE);
            mCustomLogoButton.setEnabled(false);
        }
        return view;
    }

    @OnClick(R.id.customLogoButton)
    public void onClickCustomLogo() {
        // The activity's startActivityForResult keeps the request code as given, so
        // CreateListActivity's check for 203 matches.
        Intent intent = CropImage.activity(null)
                .getIntent(getContext());
        // 203: crop image request code handled by the activity
        getActivity().startActivityForResult(intent, 203);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreateView.
        outState.putString("listName", mListName.getText().toString());
        // The logo key is written only when a logo exists, so on restore savedLogo is null and no
        // image is loaded.
        if (customLogoUri != null) {
            outState.putString("customLogo", customLogoUri.toString());
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // create MailingList Object and store it for the next step
        String listName = mListName.getText().toString();

        // An empty name stops here without moving on; verifyStep supplies the message.
        if (!listName.isEmpty()) {
            // A new MailingList replaces any list stored by an earlier pass through this step.
            MailingList mailingList = new MailingList();
            mailingList.setName(listName);
            dataManager.put("mailingList", mailingList);
            if (customLogoUri != null) {
                // Stored as a Uri; saveMailingList in the next step turns it into a string.
                dataManager.put("customLogo", customLogoUri);
            }

            // go to next step
            callback.goToNextStep();
        }
    }

    /**
     * Back does nothing on the first step.
     */
    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
    }

    @Override
    public VerificationError verifyStep() {
        // Return null if the user is allowed to move to the next step, a VerificationError if not
        if (mListName.getText().toString().isEmpty()) {
            return new VerificationError("Please enter a list name");
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
