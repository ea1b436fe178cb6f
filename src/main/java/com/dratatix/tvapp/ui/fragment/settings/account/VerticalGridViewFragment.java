/*
 * Shows one account settings screen as a vertical list built by VerticalGridAdapter, with the
 * screen type taken from the tag this fragment was added with. Buttons in the rows call back into
 * onButtonClicked, which routes on the button's tag to the password, mobile update, mobile
 * verification or card details screens. A settings parent fragment, looked up in the activity by
 * container id, has its progress bar hidden once the list is set up. It is shown again just before
 * each navigation.
 */
package com.dratatix.tvapp.ui.fragment.settings.account;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.data.listener.OnButtonClickListener;
import com.dratatix.tvapp.enums.ScreenType;
import com.dratatix.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.dratatix.tvapp.ui.fragment.settings.VerticalGridAdapter;
import com.dratatix.tvapp.util.NavigationUtils;

public class VerticalGridViewFragment extends Fragment implements OnButtonClickListener {

    /**
     * Null when the tag matches none of the four screen types handled in intFragment; each use
     * checks for that.
     */
    private VerticalGridAdapter verticalGridAdapter;
    private Context mContext;
    private RecyclerView verticalGridView;
    private ParentLeftMenuFragment parentFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * On devices below M the context is reset to the host activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vertical_gridview, container, false);
        intFragment(view);
        return view;
    }

    /**
     * Each resume rebinds all rows, for example after coming back from a screen opened by a
     * button, before calling the superclass.
     */
    @Override
    public void onResume() {

        if(verticalGridAdapter != null) {
            verticalGridAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    private void intFragment(View view){
        // This must be a ParentLeftMenuFragment, or the cast throws. It may be null, so every
        // progress-bar call checks for that.
        parentFragment = (ParentLeftMenuFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.settings_child_fragment_container);
        verticalGridView = view.findViewById(R.id.account_details_grid_view);

        // Any tag other than the four handled here leaves the adapter null, so no adapter is set
        // and the list stays empty.
        switch (ScreenType.getType(getTag())) {
            case PROFILE:
                verticalGridAdapter = new VerticalGridAdapter(mContext,ScreenType.PROFILE);
                break;
            case BILLING_INFORMATION:
                verticalGridAdapter = new VerticalGridAdapter(mContext,ScreenType.BILLING_INFORMATION);
                break;
            case BALANCE_REFUND:
                verticalGridAdapter = new VerticalGridAdapter(mContext,ScreenType.BALANCE_REFUND);
                break;
            case ACTIVE_PACKAGES:
                verticalGridAdapter = new VerticalGridAdapter(mContext,ScreenType.ACTIVE_PACKAGES);
                break;
            default:
                break;
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        verticalGridView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it need not
        // relayout itself for them.
        verticalGridView.setHasFixedSize(true);
        setGridAdapter();
        if (parentFragment != null){
            parentFragment.hideProgressBar();
        }
    }

    /**
     * The listener is set before attaching so that row buttons report to onButtonClicked.
     */
    private void setGridAdapter(){
        if(verticalGridAdapter != null){
            verticalGridAdapter.setOnButtonClickListener(this);
            verticalGridView.setAdapter(verticalGridAdapter);
        }
    }

    /**
     * The tag is unboxed from Integer, so a button with no tag throws a NullPointerException and a
     * non-Integer tag throws a ClassCastException; a tag matching none of the four actions does
     * nothing.
     */
    @Override
    public void onButtonClicked(Button button, int position) {
        // The button tag selects the target screen
        if((Integer)button.getTag() == VerticalGridAdapter.ACTION_CHANGE_PASSWORD){
            // ACTION_CHANGE_PASSWORD opens change password, ACTION_CHANGE_MOBILE update mobile,
            // ACTION_VERIFY_MOBILE mobile verify and ACTION_EDIT_CARD_DETAILS card details. Each
            // shows the parent's progress bar first, when there is a parent.
            if (parentFragment != null) parentFragment.showProgressBar();
            NavigationUtils.navigateToChangePassword(getActivity());
        } else if((Integer)button.getTag() == VerticalGridAdapter.ACTION_CHANGE_MOBILE){
            if (parentFragment != null) parentFragment.showProgressBar();
            NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE);
        } else if((Integer)button.getTag() == VerticalGridAdapter.ACTION_VERIFY_MOBILE) {
            if (parentFragment != null) parentFragment.showProgressBar();
            NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY);
        } else if((Integer)button.getTag() == VerticalGridAdapter.ACTION_EDIT_CARD_DETAILS){
            if (parentFragment != null) parentFragment.showProgressBar();
            NavigationUtils.navigateToUpdateCardDetails(getActivity());
        }
    }
}
