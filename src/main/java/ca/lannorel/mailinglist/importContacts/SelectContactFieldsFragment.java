/*
 * First step of the import wizard: lets the user choose which contact fields to import, then loads
 * every contact off the main thread when Next is pressed. The adapter's listener keeps
 * selectedFields in step with the checkboxes. onNextClicked hands that list and the loaded
 * contacts to the host through StepDataManager, under "contactfields", "contacts" and
 * "allContacts". A background thread does the loading and reports back through a main-looper
 * Handler. The handler hides the progress indicator and then either advances the stepper or shows
 * an error dialog.
 */
package ca.lannorel.mailinglist.importContacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.lannorel.mailinglist.R;
import ca.lannorel.mailinglist.analytics.Analytics;
import ca.lannorel.mailinglist.util.ContactsLoader;
import ca.lannorel.mailinglist.interfaces.StepDataManager;

import com.github.tamir7.contacts.Contact;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactFieldsFragment extends Fragment implements BlockingStep {

    private final String tag = SelectContactFieldsFragment.class.getSimpleName();

    /**
     * The host activity, cast in onAttach; it holds the data shared between the wizard's steps.
     */
    private StepDataManager dataManager;

    private SelectContactFieldsAdapter adapter;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private List<Contact.Field> selectableFields;

    /**
     * Fields to import, passed on to the next step. Besides the checked fields it holds ContactId,
     * which no checkbox controls.
     */
    private List<Contact.Field> selectedFields = new ArrayList<>();

    public static SelectContactFieldsFragment newInstance() {
        return new SelectContactFieldsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later uses of dataManager can rely on the cast.
        if (!(context instanceof StepDataManager)) {
            throw new IllegalStateException("Activity must implement MaterialStepDataManager interface!");
        }

        dataManager = (StepDataManager) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_import_contacts_step1, container, false);

        ButterKnife.bind(this,v);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before the adapter is built, because the adapter takes selectableFields as its
        // row list.
        initFieldLists();

        adapter = new SelectContactFieldsAdapter(selectableFields, new SelectContactFieldsAdapter.FieldSelectionListener() {
            @Override
            public void onFieldSelectionChanged(int position, Contact.Field field, boolean isSelected) {
                if (isSelected) {
                    // Skips duplicates so each field appears once in the list.
                    if (!selectedFields.contains(field))
                        selectedFields.add(field);
                } else {
                    selectedFields.remove(field);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void initFieldLists() {
        // The five fields offered to the user, in the order their rows appear. ContactId is not
        // among them, so it can never be unchecked.
        selectableFields = new ArrayList<>();
        selectableFields.addAll(Arrays.asList(
                Contact.Field.DisplayName,
                Contact.Field.Email,
                Contact.Field.PhoneNumber,
                Contact.Field.Address,
                Contact.Field.Note)
        );

        // All offered fields start selected, matching the checkboxes, which also start checked.
        selectedFields = new ArrayList<>();
        selectedFields.addAll(selectableFields);

        //Always add contactID, but it is not a user selectable field
        selectedFields.add(Contact.Field.ContactId);
    }

    @Override
    public VerificationError verifyStep() {
        // Returning null means this step always passes verification; the loading happens in
        // onNextClicked.
        return null;
    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {
        // The progress indicator stays up until the handler receives a success or failure message.
        callback.getStepperLayout().showProgress("Reading contacts, please wait ...");

        // 1001: loading failed, 1002: contacts loaded
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1002:
                        dataManager.put("contactfields", selectedFields);
                        // Both keys get the same full list. The next step builds its table from
                        // "allContacts" and later narrows "contacts" to the contacts the user
                        // keeps.
                        dataManager.put("contacts", msg.obj);
                        dataManager.put("allContacts", msg.obj);

                        callback.getStepperLayout().hideProgress();
                        callback.goToNextStep();
                        break;
                    case 1001:
                        callback.getStepperLayout().hideProgress();
                        Map<String, String> params = new HashMap<>();
                        // msg.obj is the exception sent by the loader thread, so this records its
                        // toString.
                        params.put("Exception", msg.obj.toString());
                        Analytics.getInstance().trackEvent("ImportContactsError", params);
                        showImportError();
                        break;
                    default:
                        // Any other what code is only logged.
                        Log.d(tag, "Unknown message: " + getMessageName(msg));
                        break;
                }
            }
        };

        // Contacts load on their own thread; the result goes back as a message instead of touching
        // the UI from here.
        Thread loadContacts = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Contact> contacts = ContactsLoader.loadContacts();
                    handler.obtainMessage(1002, contacts).sendToTarget();

                } catch (Exception ex) {
                    // String.valueOf turns a null exception message into the text "null" before
                    // logging.
                    Log.e(tag, String.valueOf(ex.getMessage()));

                    Map<String, String> params = new HashMap<>();
                    params.put("Exception", ex.getMessage());
                    Analytics.getInstance().trackEvent("ImportContactsError", params);
                    // The exception itself travels as msg.obj so the handler can report it.
                    handler.obtainMessage(1001, ex).sendToTarget();
                }
            }
        });

        loadContacts.start();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

    }

    @Override
    public void onSelected() {
        // Runs when the stepper shows this step. It reuses the field list stored by an earlier
        // Next, or else rebuilds the default of all offered fields plus ContactId.
        @SuppressWarnings("unchecked")
        Object fields = dataManager.get("contactfields");
        if (fields != null) {
            selectedFields = (List<Contact.Field>)fields;
        } else {
            selectedFields = new ArrayList<>();
            selectedFields.addAll(selectableFields);
            selectedFields.add(Contact.Field.ContactId);
        }
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showImportError() {
        new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.AppTheme))
                .setMessage("Error: Importing contacts failed. Please contact us to get help!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
