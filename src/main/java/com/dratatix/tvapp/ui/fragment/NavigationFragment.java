/*
 * Turns a page code passed in the arguments into a page navigation: it reads the target code and
 * extras in onActivityCreated, then either builds a TV-guide page locally or asks the OTT SDK
 * media manager for the page content. Every path ends in NavigationUtils.performPageNavigation,
 * except an HTTP 401 failure, which shows a session-expired dialog instead. targetPage, extraInfo
 * and mContext are set before any request, and the asynchronous callbacks and the retry callback
 * read them.
 */
package com.dratatix.tvapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.enums.PageType;
import com.dratatix.tvapp.ui.interfaces.DialogListener;
import com.dratatix.tvapp.ui.interfaces.ErrorCallback;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageInfo;

import java.util.HashMap;

public class NavigationFragment extends BaseFragment {

    /**
     * Starts empty, so when no code is passed the SDK is asked for an empty code.
     */
    private String targetPage = "";
    private String extraInfo = "";
    /**
     * Captured in onActivityCreated; the callbacks test it together with getActivity() to drop
     * late results.
     */
    private FragmentActivity mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_fragment, container, false);
        // Keeps this instance across configuration changes, so the fields set below survive.
        setRetainInstance(true);
        OttSDK.getInstance();
        initBasicViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(Constants.MENU_ITEM_CODE))
                targetPage = arguments.getString(Constants.MENU_ITEM_CODE);
            if (arguments.containsKey(Constants.EXTRAS))
                extraInfo = arguments.getString(Constants.EXTRAS);
        }

        showProgress(true);
        // Matches either spelling in any case, for example "TVGuide", without a network request.
        if (targetPage.equalsIgnoreCase("tvguide")
                || targetPage.equalsIgnoreCase("tv_guide")) {
            // Only the code is set on the page info, so the page type passed on is whatever
            // PageInfo reports for that alone.
            ContentPage contentPage = new ContentPage();
            PageInfo pageInfo = new PageInfo();
            pageInfo.setCode("tv_guide");
            contentPage.setInfo(pageInfo);
            NavigationUtils.performPageNavigation(mContext, contentPage, contentPage.getPageInfo().getPageType(), extraInfo, targetPage);
        } else
            getNextPageResponse();
    }

    /**
     * Fetches the content for targetPage; also re-run by the retry callback with the same code.
     */
    private void getNextPageResponse()
    {
        OttSDK.getInstance().getMediaManager().getPageContent(targetPage, new MediaCatalogManager.MediaCatalogCallback<ContentPage>() {
            @Override
            public void onSuccess(ContentPage response) {
                // The response can arrive after the fragment has left its activity; navigating
                // then is skipped.
                if (getActivity() == null || mContext == null)
                    return;
                NavigationUtils.performPageNavigation(mContext, response, response.getPageInfo().getPageType(), extraInfo, targetPage);
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                if (getActivity() == null || mContext == null)
                    return;
                // A 401 offers no retry and no error page, only the dialog.
                if (error.getCode().intValue() == 401)
                {
                    showSessionExpiredDialog("Session expired");
                }
                else
                {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    showErrorLayout(true, error.getMessage(), "", errorCallback);
                    // Navigation still runs, with no page and the Error page type, after the error
                    // layout is shown.
                    NavigationUtils.performPageNavigation(mContext, null, PageType.Error.getValue(), extraInfo, targetPage);
                }
            }
        });
    }

    /**
     * The button sends the user home and finishes the current activity; onDismiss does nothing, so
     * closing the dialog any other way leaves this screen in place.
     */
    private void showSessionExpiredDialog(String message)
    {
        HashMap<String, Object> argsVal = new HashMap<>();
        argsVal.put("dialog_key_message", message);
        argsVal.put("dialog_key_action_label", getString(R.string.action_okay));

        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, argsVal, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                NavigationUtils.navigateToHome(getActivity());
                getActivity().finish();
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    public void showErrorLayout(boolean show, String message, String responseCode, ErrorCallback callback) {
        showBaseErrorLayout(show, message, responseCode, callback);
    }

    /**
     * Retry shows the progress again and repeats the same request.
     */
    private final ErrorCallback errorCallback = new ErrorCallback() {
        @Override
        public void onRetryClicked() {
            showProgress(true);
            getNextPageResponse();
        }
    };

}
