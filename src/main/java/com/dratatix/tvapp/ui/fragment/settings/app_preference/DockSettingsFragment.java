/*
 * Shows two radio buttons seeded from the stored preference. The choice is applied only when
 * Continue is pressed: the preference is written, home is opened and this activity is finished.
 */
package com.dratatix.tvapp.ui.fragment.settings.app_preference;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.dratatix.tvapp.util.PreferenceUtils;

/**
 * App preferences page: turns the docked player on or off. The choice is stored as the string
 * "true"/"false" under pref_key_is_dock_enabled. MainActivity reads it when it is created, so
 * Continue restarts home, as the display-language page does.
 */
public class DockSettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dock_settings, container, false);
        final RadioButton dockOn = view.findViewById(R.id.dock_settings_on);
        RadioButton dockOff = view.findViewById(R.id.dock_settings_off);
        Button continueButton = view.findViewById(R.id.dock_settings_continue);

        // Hides the progress bar of the settings menu fragment in
        // settings_child_fragment_container. If that container holds no such fragment, the cast or
        // the call throws and the exception is ignored, so the page still builds.
        try {
            ((ParentLeftMenuFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.settings_child_fragment_container)).hideProgressBar();
        } catch (Exception e) {
        }

        final PreferenceUtils preferenceUtils = PreferenceUtils.instance(getActivity());
        // The comparison ignores case, so "TRUE" also means on. Any other stored string checks the
        // off button.
        boolean enabled = preferenceUtils.getStringPreference(Constants.PREF_KEY_IS_DOCK_ENABLED).equalsIgnoreCase("true");
        dockOn.setChecked(enabled);
        dockOff.setChecked(!enabled);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dockOn is read, so "false" is stored whenever on is not checked.
                preferenceUtils.setStringPreference(Constants.PREF_KEY_IS_DOCK_ENABLED, dockOn.isChecked() ? "true" : "false");
                // Home is opened before finishing, so MainActivity is created again and reads the
                // new value. Finishing removes this page from the back stack.
                NavigationUtils.navigateToHome(getActivity());
                getActivity().finish();
            }
        });
        // Focus starts on Continue, so a single D-pad press saves the shown choice.
        continueButton.requestFocus();
        return view;
    }
}
