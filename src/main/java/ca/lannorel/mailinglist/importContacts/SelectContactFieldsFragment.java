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

import com.b.a.a.b_2;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.a_2;
import com.stepstone.stepper.d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first import step, where the user chooses which contact fields to bring over before the
 * contacts are read.
 */
public class SelectContactFieldsFragment extends Fragment implements a_2 {

    private final String tag = SelectContactFieldsFragment.class.getSimpleName();

    private StepDataManager dataManager;

    private SelectContactFieldsAdapter adapter;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private List<b_2.b_3> selectableFields;

    private List<b_2.b_3> selectedFields = new ArrayList<>();

    public static SelectContactFieldsFragment newInstance() {
        return new SelectContactFieldsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof StepDataManager)) {
            // The host activity also serves as the shared store that carries data between the
            // import steps.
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
        // The lists must exist before the adapter is built, because the adapter keeps the
        // selectable list it is given.
        initFieldLists();

        adapter = new SelectContactFieldsAdapter(selectableFields, new SelectContactFieldsAdapter.FieldSelectionListener() {
            @Override
            public void onFieldSelectionChanged(int position, b_2.b_3 field, boolean isSelected) {
                if (isSelected) {
                    // A check event on a field that is already selected must not add it a second
                    // time.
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
        selectableFields = new ArrayList<>();
        selectableFields.addAll(Arrays.asList(
                b_2.b_3.DisplayName,
                b_2.b_3.Email,
                b_2.b_3.PhoneNumber,
                b_2.b_3.Address,
                b_2.b_3.Note)
        );

        // All fields start selected, which matches the check boxes that start checked.
        selectedFields = new ArrayList<>();
        selectedFields.addAll(selectableFields);

        //Always add contactID, but it is not a user selectable field
        selectedFields.add(b_2.b_3.ContactId);
    }

    @Override
    public d d() {
        return null;
    }

    @Override
    public void a(final StepperLayout.g callback) {
        // The progress message stays visible until the loader thread posts its result back.
        callback.a().a("Reading contacts, please wait ...");

        // 1001: loading failed, 1002: contacts loaded
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1002:
                        // The selected fields and the loaded contacts are stored under keys that
                        // the next step reads back.
                        dataManager.put("contactfields", selectedFields);
                        dataManager.put("contacts", msg.obj);

                        // The progress indicator is hidden before moving to the next step.
                        callback.a().e();
                        callback.b();
                        break;
                    case 1001:
                        Map<String, String> params = new HashMap<>();
                        params.put("Exception", msg.obj.toString());
                        Analytics.getInstance().trackEvent("ImportContactsError", params);
                        showImportError();
                        break;
                    default:
                        Log.d(tag, "Unknown message: " + getMessageName(msg));
                        break;
                }
            }
        };

        // The loader runs off the main thread, and its result comes back through the main-looper
        // handler so that UI work stays on the main thread.
        Thread loadContacts = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<b_2> contacts = ContactsLoader.loadContacts();
                    handler.obtainMessage(1002, contacts).sendToTarget();

                } catch (Exception ex) {
                    Log.e(tag, ex.getMessage());

                    Map<String, String> params = new HashMap<>();
                    params.put("Exception", ex.getMessage());
                    Analytics.getInstance().trackEvent("ImportContactsError", params);
                    handler.obtainMessage(1001, ex).sendToTarget();
                }
            }
        });

        loadContacts.start();
    }

    @Override
    public void a(StepperLayout.e callback) {

    }

    @Override
    public void a(StepperLayout.c callback) {

    }

    @Override
    public void aj() {
        @SuppressWarnings("unchecked")
        Object fields = dataManager.get("contactfields");
        if (fields != null) {
            // Restores the selection saved by an earlier visit to this step. The unchecked cast
            // assumes that only a List of fields was stored under this key.
            selectedFields = (List<b_2.b_3>)fields;
        } else {
            selectedFields = new ArrayList<>();
            selectedFields.addAll(selectableFields);
        }
    }

    @Override
    public void a(@NonNull d error) {
        Toast.makeText(m(), error.a(), Toast.LENGTH_SHORT).show();
    }

    private void showImportError() {
        new AlertDialog.Builder(new ContextThemeWrapper(this.o(), R.style.AppTheme))
                .b("Error: Importing contacts failed. Please contact us to get help!")
                .a("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .c();
    }
}
