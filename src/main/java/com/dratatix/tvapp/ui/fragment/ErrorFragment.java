/*
 * Error page built on BaseFragment: it shows the message passed in its arguments, and retry
 * navigates along the path also passed in its arguments, then removes whatever fragment occupies
 * the main browse container.
 */
package com.dratatix.tvapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;

public class ErrorFragment extends BaseFragment {

    public ErrorFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.error_fragment, container, false);
        initBasicViews(view);
        // Arguments must be set and carry INPUT_STRING; with no arguments this line throws.
        updateErrorMessage(getArguments().getString(Constants.INPUT_STRING));
        return view;
    }

    public void updateErrorMessage(String errorMessage) {
        showBaseErrorLayout(true, errorMessage, "", new ErrorCallback() {
            @Override
            public void onRetryClicked() {
                // By now the base class has already hidden the panel and shown the spinner;
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                NavigationUtils.performItemClickNavigation(getActivity(), getArguments().getString(Constants.NAV_FROM_PATH));
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager.findFragmentById(R.id.main_browse_fragment) != null) {
                    fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.main_browse_fragment)).commitAllowingStateLoss();
                }
            }
        });
    }
}
