package com.dratatix.tvapp.ui.fragment.settings.language;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;

/**
 * Content languages (Settings tab "Languages", or after sign-up). First cut: a title and a
 * continue button, which after sign-up goes home; the language list needs the SDK's
 * ContentLanguage members (issue 12).
 */
public class LanguageFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_lang_layout, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.languages);
        String screenType = getArguments() == null ? null : getArguments().getString(Constants.SCREEN_TYPE);
        View continueButton = view.findViewById(R.id.app_lang_button);
        continueButton.setOnClickListener(v -> {
            if (ScreenType.SIGNUP.getValue().equals(screenType) && getActivity() != null) {
                NavigationUtils.navigateToHome(getActivity());
                getActivity().finish();
            }
        });
        continueButton.requestFocus();
        return view;
    }
}
