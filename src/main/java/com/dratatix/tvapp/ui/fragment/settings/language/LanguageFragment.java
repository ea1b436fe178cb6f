/*
 * Builds one check box per entry of the SDK's content language list and keeps the boxes in
 * languageBoxes in the same order. saveLanguages relies on that order to pair box i with language
 * i. The ticked state comes from matching names against the comma-separated preferred language
 * string. Continue writes the ticked names back in the same form, so a later visit ticks the same
 * boxes, and posts their codes as JSON when a user is logged in. The screen type from the
 * arguments decides whether the activity closes afterwards.
 */
package com.dratatix.tvapp.ui.fragment.settings.language;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.managers.User.UserManager;
import com.evberen.ottsdk.model.user.ContentLanguage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content languages: one check box per language of the configuration, the preferred ones ticked.
 * Continue stores the ticked names as the preferred languages and, for a signed-in user, sends
 * their codes to the server. From settings the screen stays; otherwise it goes home.
 */
public class LanguageFragment extends BaseFragment {
    private Activity mActivity;
    private View view;
    private ScreenType mScreenType;
    /**
     * Parallel to languages: index i of both lists refers to the same language.
     */
    private final List<CheckBox> languageBoxes = new ArrayList<>();
    private List<ContentLanguage> languages;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        try {
            // If the arguments are missing or reading them throws, the type falls back to
            // SETTINGS, the mode in which the screen stays open after saving.
            mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
        } catch (Exception e) {
            mScreenType = ScreenType.SETTINGS;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_language, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBasicViews(view);
        LinearLayout languageList = view.findViewById(R.id.language_list);
        languages = OttSDK.getInstance().getApplicationManager().getContentLanguages();
        // A null list from the SDK becomes empty, giving a screen with no boxes; Continue then
        // stores an empty string.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        String preferred = OttSDK.getInstance().getPreferenceManager().getPreferedeLanguages();
        // Matching is by exact name: "A,B" ticks the boxes named A and B, and a stored name with
        // surrounding spaces matches none.
        List<String> preferredNames = Arrays.asList(preferred == null ? new String[0] : preferred.split(","));
        // Cleared before refilling, so the indices restart at zero when the view is built again.
        languageBoxes.clear();
        for (ContentLanguage language : languages) {
            CheckBox box = (CheckBox) LayoutInflater.from(mActivity).inflate(R.layout.item_language, languageList, false);
            box.setText(language.getName());
            box.setChecked(preferredNames.contains(language.getName()));
            languageList.addView(box);
            languageBoxes.add(box);
        }
        Button action_continue = view.findViewById(R.id.action_continue);
        action_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguages();
            }
        });
    }

    private void saveLanguages() {
        List<String> names = new ArrayList<>(), codes = new ArrayList<>();
        // Walks both lists by index, which holds because onActivityCreated added one box per
        // language, in order.
        for (int i = 0; i < languages.size(); i++) {
            if (languageBoxes.get(i).isChecked()) {
                names.add(languages.get(i).getName());
                codes.add(languages.get(i).getCode());
            }
        }
        PreferenceManager preferenceManager = OttSDK.getInstance().getPreferenceManager();
        // Stored locally first, for guests too, and whatever the outcome of the server call below.
        preferenceManager.setPreferedLanguages(TextUtils.join(",", names));
        if (preferenceManager.getLoggedUser() != null) {
            try {
                // Sends for example {"languages":"x,y"} when the ticked languages have the codes x
                // and y.
                String preferences = new JSONObject().put("languages", TextUtils.join(",", codes)).toString();
                OttSDK.getInstance().getUserManager().updateUserPreferences(preferences, new UserManager.UserCallback<String>() {
                    @Override
                    public void onSuccess(String message) {
                    }

                    @Override
                    public void onFailure(com.evberen.ottsdk.model.Error error) {
                        // Only failures are shown; success is silent.
                        Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception ignored) {
            }
        }
        // Any screen type other than SETTINGS opens home and closes this activity. In settings the
        // user stays on the page.
        if (mScreenType != ScreenType.SETTINGS) {
            NavigationUtils.navigateToHome(mActivity);
            mActivity.finish();
        }
    }
}
