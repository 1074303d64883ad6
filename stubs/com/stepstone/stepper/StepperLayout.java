// Stand-in for material-stepper's com.stepstone.stepper.StepperLayout (the library is not served here).
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * Shows the step titles, the current step's fragment, and Back / Next buttons (Complete on the
 * last step). Next and Complete verify the step first; a BlockingStep moves on only through the
 * callback it is handed. Steps stay added once made, hidden while another one is current.
 */
public class StepperLayout extends FrameLayout {

    /**
     * Hears what happens in the stepper.
     */
    public interface StepperListener {

        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    /**
     * Handed to BlockingStep.onNextClicked: goToNextStep moves to the next step.
     */
    public class OnNextClickedCallback {

        public void goToNextStep() {
            if (mCurrentStepPosition < mAdapter.getCount() - 1) {
                selectStep(mCurrentStepPosition + 1);
            }
        }

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    /**
     * Handed to BlockingStep.onCompleteClicked: complete tells the listener onCompleted.
     */
    public class OnCompleteClickedCallback {

        public void complete() {
            mListener.onCompleted(mCompleteButton);
        }

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    /**
     * Handed to BlockingStep.onBackClicked: goToPrevStep moves back, or on the first step tells
     * the listener onReturn.
     */
    public class OnBackClickedCallback {

        public void goToPrevStep() {
            if (mCurrentStepPosition > 0) {
                selectStep(mCurrentStepPosition - 1);
            } else {
                mListener.onReturn();
            }
        }

        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    private static final StepperListener NO_LISTENER = new StepperListener() {
        @Override
        public void onCompleted(View completeButton) {
        }

        @Override
        public void onError(VerificationError verificationError) {
        }

        @Override
        public void onStepSelected(int newStepPosition) {
        }

        @Override
        public void onReturn() {
        }
    };

    private final LinearLayout mTabs;

    private final FrameLayout mStepContainer;

    private final Button mBackButton;

    private final Button mNextButton;

    private final Button mCompleteButton;

    private final LinearLayout mProgressOverlay;

    private final TextView mProgressMessage;

    private AbstractFragmentStepAdapter mAdapter;

    private StepperListener mListener = NO_LISTENER;

    private int mCurrentStepPosition;

    /**
     * The current step waits for its view before it hears onSelected.
     */
    private Fragment mPendingSelection;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        mTabs.setGravity(Gravity.CENTER);
        content.addView(mTabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mStepContainer = new FrameLayout(context);
        mStepContainer.setId(View.generateViewId());
        content.addView(mStepContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout navigation = new LinearLayout(context);
        navigation.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(navigation, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Back shows on every step in this stub, the first included, while material-stepper hides
        // it on the first step unless ms_showBackButtonOnFirstStep is set.
        mBackButton = new Button(context);
        // The button labels are fixed English text in this stub, while material-stepper takes them
        // from its string resources or from each step's StepViewModel.
        mBackButton.setText("Back");
        navigation.addView(mBackButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mNextButton = new Button(context);
        mNextButton.setText("Next");
        navigation.addView(mNextButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mCompleteButton = new Button(context);
        mCompleteButton.setText("Complete");
        navigation.addView(mCompleteButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mProgressOverlay = new LinearLayout(context);
        mProgressOverlay.setOrientation(LinearLayout.VERTICAL);
        mProgressOverlay.setGravity(Gravity.CENTER);
        mProgressOverlay.setBackgroundColor(Color.argb(200, 255, 255, 255));
        // swallows touches so the step cannot be used while busy
        mProgressOverlay.setClickable(true);
        mProgressOverlay.setVisibility(View.GONE);
        mProgressOverlay.addView(new ProgressBar(context));
        mProgressMessage = new TextView(context);
        mProgressMessage.setTextColor(Color.BLACK);
        mProgressOverlay.addView(mProgressMessage);
        addView(mProgressOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Step step = getCurrentStep();
                if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onBackClicked(new OnBackClickedCallback());
                } else {
                    new OnBackClickedCallback().goToPrevStep();
                }
            }
        });
        OnClickListener proceed = new OnClickListener() {
            @Override
            public void onClick(View button) {
                Step step = getCurrentStep();
                VerificationError error = step.verifyStep();
                if (error != null) {
                    step.onError(error);
                    mListener.onError(error);
                } else if (button == mCompleteButton && step instanceof BlockingStep) {
                    ((BlockingStep) step).onCompleteClicked(new OnCompleteClickedCallback());
                } else if (button == mCompleteButton) {
                    new OnCompleteClickedCallback().complete();
                } else if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onNextClicked(new OnNextClickedCallback());
                } else {
                    new OnNextClickedCallback().goToNextStep();
                }
            }
        };
        mNextButton.setOnClickListener(proceed);
        mCompleteButton.setOnClickListener(proceed);
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        mAdapter = adapter;
        adapter.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f == mPendingSelection) {
                    mPendingSelection = null;
                    ((Step) f).onSelected();
                }
            }
        }, false);

        mTabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each title becomes a plain numbered TextView in this stub, while material-stepper
            // draws its own tab views, or dots or a progress bar, as its stepper type says.
            TextView tab = new TextView(getContext());
            tab.setText((i + 1) + " " + adapter.getViewModel(i).getTitle());
            tab.setPadding(16, 16, 16, 16);
            mTabs.addView(tab);
        }
        selectStep(0);
    }

    public void setListener(StepperListener listener) {
        mListener = listener;
    }

    /**
     * Covers the stepper with a busy overlay showing the message.
     */
    public void showProgress(String progressMessage) {
        mProgressMessage.setText(progressMessage);
        mProgressOverlay.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgressOverlay.setVisibility(View.GONE);
    }

    private Step getCurrentStep() {
        return (Step) mAdapter.findStep(mCurrentStepPosition);
    }

    /**
     * Steps are swapped by hiding and showing fragments in one container in this stub, while
     * material-stepper pages through them in a ViewPager that the adapter feeds.
     */
    private void selectStep(int position) {
        FragmentManager fm = mAdapter.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment other = mAdapter.findStep(i);
            if (i != position && other != null) {
                transaction.hide(other);
            }
        }
        Fragment fragment = mAdapter.findStep(position);
        if (fragment == null) {
            fragment = (Fragment) mAdapter.createStep(position);
            transaction.add(mStepContainer.getId(), fragment, mAdapter.getTag(position));
        } else {
            transaction.show(fragment);
        }
        transaction.commitNow();
        mCurrentStepPosition = position;

        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        boolean last = position == mAdapter.getCount() - 1;
        mNextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        mCompleteButton.setVisibility(last ? View.VISIBLE : View.GONE);

        mListener.onStepSelected(position);
        if (fragment.getView() != null) {
            mPendingSelection = null;
            ((Step) fragment).onSelected();
        } else {
            mPendingSelection = fragment;
        }
    }
}
