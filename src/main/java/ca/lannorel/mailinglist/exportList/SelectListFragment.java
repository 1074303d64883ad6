/*
 * First step of the export wizard: it shows one radio button per mailing list that has rows and
 * records the chosen list's id under "mailingListId" in the host's shared map. Once the view
 * exists, loadMailingLists queries all lists through the activity's Realm and builds the buttons
 * in the DbHelper callback. The first list shown is checked and stored by default, which is why
 * verifyStep accepts without checking. Next advances to the options step, which reads the stored
 * id.
 */
package ca.lannorel.mailinglist.exportList;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.database.DbHelper;
import ca.lannorel.mailinglist.interfaces.RealmProvider;
import ca.lannorel.mailinglist.interfaces.StepDataManager;
import ca.lannorel.mailinglist.models.MailingList;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

public class SelectListFragment extends Fragment implements BlockingStep {

    private final String logTag = "SelectListFragment";

    // Bind UI
    @BindView(R.id.radioGroup) public RadioGroup mRadioGroup;

    // class members
    private StepDataManager stepDataManager;
    private RealmProvider realmProvider;

    /**
     * The full query result, including lists with no rows, which get no button.
     */
    private List<MailingList> mailingLists;

    public static SelectListFragment newInstance() {
        return new SelectListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export_step1, container, false);

        // Bind UI
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after ButterKnife has bound mRadioGroup in onCreateView, which the callback needs
        // when it adds the buttons.
        loadMailingLists();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ===== Initialize realm provider =====
        // Make sure that the container activity implement the callbacks
        if (!(context instanceof RealmProvider)) {
            // Both interfaces are checked here, so a wrong host fails as soon as the step is
            // attached.
            throw new RuntimeException(context.toString()
                    + " must implement RealmInstance");
        }
        realmProvider = (RealmProvider) context;

        // Make sure that the container activity implement the callbacks
        if (!(context instanceof StepDataManager)) {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }
        stepDataManager = (StepDataManager) context;
    }

    @Override
    public void onDetach() {
        // Only the Realm provider is cleared; stepDataManager still refers to the activity.
        super.onDetach();
        // Release the realm provider
        realmProvider = null;
    }

    private void loadMailingLists() {
        // Queries through the activity's current Realm; the result reaches onSuccess as a List of
        // MailingList, while onError ignores the failure and no buttons are added.
        DbHelper.getInstance().getMailingLists(realmProvider.getCurrentRealm(), new DbHelper.DbCallback() {
            @Override
            public void onSuccess(Object result) {
                mailingLists = (List<MailingList>) result;
                // The buttons go into this inner group, whose direct RadioButton children are
                // mutually exclusive; the inner group is then nested inside the bound mRadioGroup.
                RadioGroup verticalRadioGroup = new RadioGroup(getContext());
                int index = 0;
                // Only lists that have rows can be exported
                for (final MailingList mailingList : mailingLists) {
                    if (mailingList.getRowCount() > 0) {
                        RadioButton radioButton = new RadioButton(getContext());
                        // Ids count only the lists that are shown; for example, with lists A (no
                        // rows), B and C, B gets id 0 and C gets id 1.
                        radioButton.setId(index);
                        radioButton.setText(mailingList.getName());
                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Only the newly checked button stores its id; the button being
                                // unchecked also calls this listener, with false, and is ignored.
                                if (isChecked) {
                                    String mailingListId = mailingList.getId();
                                    stepDataManager.put("mailingListId", mailingListId);
                                }
                            }
                        });
                        verticalRadioGroup.addView(radioButton);
                        // If no list has rows, nothing is checked and no id is stored, so
                        // "mailingListId" stays unset for the next step.
                        if (index == 0) {
                            // Checking the first button triggers its change listener, which
                            // already stores the id; the explicit put below stores the same value.
                            radioButton.setChecked(true);
                            stepDataManager.put("mailingListId", mailingList.getId());
                        }
                        index++;
                    }
                }
                // The inner group is added once, after the loop has filled it.
                mRadioGroup.addView(verticalRadioGroup);
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Looks up the list in mailingLists using the checked id as a position.
                        stepDataManager.put("mailingListId", mailingLists.get(checkedId).getId());
                    }
                });
            }

            @Override
            public void onError(Object e) {

            }
        });
    }

    /**
     * Needs no extra work before advancing, since the selected id is already in the map.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Pass callback down to the stepper layout
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

    }

    @Override
    public VerificationError verifyStep() {
        // We don't have to check here since there is always a default selection
        return null;
    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // Ignore this, the export is completed in ListOptionsFragment
    }
}
