/*
 * Shows a TV screen of subscription packages fetched through the OTT SDK payment manager. The
 * screen has three parts: a left list of packages, a horizontal row of pricing options for the
 * chosen package, and a vertical list of content categories, each holding a grid of channel
 * images. onCreateView wires the views and the D-pad key handling, then asks the payment manager
 * either for packages tied to a content path (read from the arguments in onAttach) or for all
 * packages. The load callback fills the three shared lists mPackageList, mPackageItemList and
 * mPackageContent, which the adapters read directly; clicking a different menu row rebuilds the
 * last two from that package. The proceed button hands the package at selectedMenuItem and the
 * option at selectedPricing to CouponApplyFragment when a user is logged in.
 */
package com.dratatix.tvapp.ui.fragment.packages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.enums.DialogType;
import com.dratatix.tvapp.model.PackageCustom;
import com.dratatix.tvapp.ui.fragment.BaseFragment;
import com.dratatix.tvapp.util.Constants;
import com.dratatix.tvapp.util.NavigationUtils;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.managers.Payment.PaymentManager;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.AvailableContent;
import com.evberen.ottsdk.model.payments.PackageInfo;
import com.evberen.ottsdk.model.payments.PackagesV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageLandingFragment extends BaseFragment implements BrowseFrameLayout.OnFocusSearchListener {

    /**
     * Packages returned by the payment manager, in response order. SubMenuListAdapter takes its
     * row count from this list, and selectedMenuItem indexes into it.
     */
    private final List<PackagesV2> mPackageList = new ArrayList<>();
    /**
     * Content categories of the package currently shown; PackageDetailsAdapter draws one row per
     * entry. It is replaced only when the newly shown package has at least one entry, so otherwise
     * it keeps its earlier contents.
     */
    private final List<AvailableContent.PackageContent> mPackageContent = new ArrayList<>();
    /**
     * Pricing options of the shown package, copied into PackageCustom objects so that each one can
     * carry a radio-checked flag. PackagePricingRecyclerViewAdapter draws one card per entry, and
     * selectedPricing indexes into it.
     */
    private final List<PackageCustom> mPackageItemList = new ArrayList<>();
    private PackageDetailsAdapter mPackageDetailsAdapter;
    private LinearLayout menu_panel;
    private TextView noDataTV;
    private ListView subMenuListView;
    private SubMenuListAdapter subMenuListAdapter;
    private View fragmentView;
    private PackagePricingRecyclerViewAdapter mPackagePricingRecyclerViewAdapter;
    /**
     * Index into mPackageList of the package whose options and content are shown. It starts at 0,
     * matching the first package that the load callbacks display.
     */
    private int selectedMenuItem = 0;
    /**
     * Adapter position of the pricing card that last gained or lost focus, kept by each card's
     * focus listener. The row's RIGHT key handler compares it with the last index.
     */
    private int focusPackageItem = 0;
    /**
     * Selected position of the menu list at the latest key press or focus change. The UP handler
     * compares it with 0 to leave the list for the back button.
     */
    private int focusMenuItem = 0;
    /**
     * Index into mPackageItemList of the checked pricing option. It is reset to 0 whenever the
     * package changes, which matches the option built with its radio flag set.
     */
    private int selectedPricing = 0;
    private OttSDK ottSDK;
    private AppCompatTextView package_header_title;
    private AppCompatButton action_proceed_package;
    private RecyclerView mPackagesRecyclerView;
    private ProgressBar progressBar;
    private Activity mActivity;
    /**
     * Content path taken from the arguments. onCreateView uses it to pick between the per-content
     * query and the all-packages query.
     */
    private String targetPathSpecific;
    private Resources resources;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        try {
            Bundle arg = getArguments();
            if (arg != null) {
                targetPathSpecific = arg.getString(Constants.TARGET_PATH);
            } else {
                targetPathSpecific = null;
            }
        } catch (Exception e) {
            targetPathSpecific = null;
        }

    }

    /**
     * Holds one category row: a title and a nested 10-column grid of channel images with its own
     * CategoryDataAdapter. The grid is not focusable but the row is, so D-pad focus steps from row
     * to row and never into single images.
     */
    private final class PackageItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView mCategoryTitle;
        private final RecyclerView mCategoryDataRecyclerView;
        private final CategoryDataAdapter mCategoryDataAdapter;

        private PackageItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mCategoryTitle = itemView.findViewById(R.id.category_title);
            mCategoryDataRecyclerView = itemView.findViewById(R.id.category_data_recycler_view);
            mCategoryDataRecyclerView.setHasFixedSize(true);
            // Adds margin_default_1 of space below each grid cell and no other spacing.
            mCategoryDataRecyclerView.addItemDecoration(new GridLayoutCustomSpaceItemDecoration((int) getResources().getDimension(R.dimen.margin_default_1)));
            mCategoryDataAdapter = new CategoryDataAdapter();
            mCategoryDataRecyclerView.setAdapter(mCategoryDataAdapter);
            // Fixed at 10 columns, so a category with 25 cards lays out as rows of 10, 10 and 5.
            mCategoryDataRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 10));
            mCategoryDataRecyclerView.setFocusable(false);
            mCategoryDataRecyclerView.setFocusableInTouchMode(false);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
        }
    }

    /**
     * Binds each entry of mPackageContent to a category row and pushes its card list into that
     * row's grid adapter.
     */
    private final class PackageDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String dataType = "";

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.us_item_package_details, parent, false);
            return new PackageItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof PackageItemViewHolder) {

                PackageItemViewHolder packageItemViewHolder = (PackageItemViewHolder) holder;
                // This local variable shadows the fragment field of the same name, so the field is
                // reached through PackageLandingFragment.this.
                AvailableContent.PackageContent mPackageContent = PackageLandingFragment.this.mPackageContent.get(position);
                List<Card> channelList = mPackageContent.getData();
                String message = mPackageContent.getMessage();
                dataType = mPackageContent.getDataType();
                // The title shows the data type and the first space-separated word of the message.
                // For example, type "Live" with message "25 Channels" gives "Live - 25". A null
                // message throws in split, and the catch then shows the card count instead, as in
                // "Live - 25" for a list of 25 cards.
                try {
                    String[] msgArray = message.split(" ");
                    message = msgArray[0];
                    packageItemViewHolder.mCategoryTitle.setText(dataType + " - " + message);
                } catch (Exception e) {
                    packageItemViewHolder.mCategoryTitle.setText(dataType + " - " + channelList.size());
                }

                // The row's adapter replaces its contents with this list. A row reused for another
                // position therefore shows only the new category's cards.
                packageItemViewHolder.mCategoryDataAdapter.updateContentList(channelList, dataType);
            }
        }

        @Override
        public int getItemCount() {
            return mPackageContent.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }


    }

    /**
     * Puts space only below each cell. The left, right and top offsets are zero, so cells in a row
     * touch sideways.
     */
    private final class GridLayoutCustomSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        private GridLayoutCustomSpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }

    /**
     * Used on the pricing row. Each card gets the space on its left, right and bottom but none on
     * top, so two neighbouring cards end up twice the space apart.
     */
    private final class GridLayoutCustomSpaceItemDecorationRow extends RecyclerView.ItemDecoration {
        private final int space;

        private GridLayoutCustomSpaceItemDecorationRow(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }

    /**
     * Feeds one category grid with channel or movie images, dimming those the user cannot access.
     * The context and Glide request manager are taken when the adapter is built, inside a row view
     * holder, so the fragment must be attached at that time.
     */
    private final class CategoryDataAdapter extends RecyclerView.Adapter<CategoryDataAdapter.CategoryDataViewHolder> {

        private final List<Card> contentList = new ArrayList<>();
        private String dataType = "";
        private final MediaCatalogManager mMediaCatalogManager = OttSDK.getInstance().getMediaManager();
        private final Context context = getContext();
        private final RequestManager glide = Glide.with(context);

        private CategoryDataAdapter() {

        }


        /**
         * Copies the card references into the adapter's own list and redraws every cell. Later
         * changes to the caller's list do not reach this adapter. A null list makes addAll throw.
         */
        private void updateContentList(List<Card> contentList, String dataType) {
            this.dataType = dataType;
            this.contentList.clear();
            this.contentList.addAll(contentList);
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public CategoryDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout is chosen from the data type when a holder is created: "Movies", in any
            // letter case, uses the movie layout, and any other type uses the retail layout.
            View view;
            if (dataType.equalsIgnoreCase("Movies")) {
                view = LayoutInflater.from(context).inflate(R.layout.us_layout_item_retail_movie_package, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.us_layout_item_retail_package, parent, false);
            }
            return new CategoryDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryDataViewHolder holder, int position) {

            // Access starts as denied. A card with a null marker list stays denied, while an empty
            // marker list grants access; otherwise the loop below decides.
            boolean userAccessLevelPackage = false;
            if (contentList.get(position).getDisplay().getMarkers() != null) {
                int length = contentList.get(position).getDisplay().getMarkers().size();
                if (length == 0) {
                    userAccessLevelPackage = true;
                } else {
                    // Allowed when any marker flags the channel as allowed
                    for (int i = 0; i < length; i++) {
                        try {
                            if (contentList.get(position).getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("isAllowedChannel") && contentList.get(position).getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("true")) {
                                userAccessLevelPackage = true;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            // An alpha of 10 out of 255 leaves locked channels almost transparent; accessible
            // channels are drawn fully opaque.
            if (!userAccessLevelPackage) {
                holder.mChannelImage.setImageAlpha(10);
            } else {
                holder.mChannelImage.setImageAlpha(255);
            }

            // The card's image path is resolved to an absolute address by the media catalog
            // manager, and Glide loads it into the cell.
            glide.load(mMediaCatalogManager.getImageAbsolutePath(contentList.get(position).getDisplay().getImageUrl())).into(holder.mChannelImage);
        }


        @Override
        public int getItemCount() {
            return contentList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }


        /**
         * The inflated item root must itself be an AppCompatImageView, because the view is cast to
         * that type. Cells are never focusable, so focus stays on the row.
         */
        final class CategoryDataViewHolder extends RecyclerView.ViewHolder {

            private final AppCompatImageView mChannelImage;

            private CategoryDataViewHolder(View view) {
                super(view);
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
                mChannelImage = (AppCompatImageView) view;
            }
        }


    }

    /**
     * Builds the screen, wires the click, key and focus handlers, and starts the package query.
     * The layout becomes populated only when the query's callback runs. The three menu, pricing
     * and content views all share the fragment's list fields and selection indices.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.us_fragment_package_landing, container, false);
        // resources must be set before SubMenuListAdapter is created, because that adapter's field
        // initializers read colors and drawables from it.
        resources = getResources();
        final RelativeLayout package_details = fragmentView.findViewById(R.id.package_details);
        final RelativeLayout package_top_relative_layout = fragmentView.findViewById(R.id.package_top_relative_layout);
        progressBar = fragmentView.findViewById(R.id.progressBar);
        subMenuListView = fragmentView.findViewById(R.id.package_menu);
        menu_panel = fragmentView.findViewById(R.id.menu_panel);
        noDataTV = fragmentView.findViewById(R.id.no_data_tv);
        final AppCompatButton action_back_button = fragmentView.findViewById(R.id.action_back_button);
        package_header_title = fragmentView.findViewById(R.id.package_header_title);
        action_proceed_package = fragmentView.findViewById(R.id.action_proceed_package);

        // The BrowseFrameLayout around the pricing row sends focus searches to onFocusSearch,
        // which is how LEFT from the row reaches the menu list.
        BrowseFrameLayout mPackageBrous = fragmentView.findViewById(R.id.package_item_recyclerview_brows);
        mPackageBrous.setOnFocusSearchListener(this);

        mPackagesRecyclerView = fragmentView.findViewById(R.id.package_item_recyclerview);
        // The pricing row scrolls horizontally. Its adapter is attached only after packages load.
        mPackagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPackagesRecyclerView.setHasFixedSize(true);
        mPackagesRecyclerView.addItemDecoration(new GridLayoutCustomSpaceItemDecorationRow((int) getResources().getDimension(R.dimen.margin_default_4)));
        // The progress bar stays visible until either query callback hides it.
        showProgressBar();


        subMenuListAdapter = new SubMenuListAdapter();
        subMenuListView.setAdapter(subMenuListAdapter);


        RecyclerView mPackageDetailsRecyclerView = fragmentView.findViewById(R.id.package_details_recyclerview);
        mPackageDetailsRecyclerView.setHasFixedSize(true);
        mPackageDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mPackageDetailsAdapter = new PackageDetailsAdapter();
        mPackageDetailsRecyclerView.setAdapter(mPackageDetailsAdapter);
        mPackageDetailsRecyclerView.setFocusable(false);
        mPackageDetailsRecyclerView.setFocusableInTouchMode(false);
        // Clicking the row that is already selected does nothing. Clicking another row moves the
        // highlight, resets selectedPricing to 0, and rebuilds the pricing options and content
        // categories from the package at that position.
        subMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedMenuItem != position) {
                    selectedMenuItem = position;
                    selectedPricing = 0;
                    subMenuListAdapter.notifyDataSetChanged();
                    // Menu rows exist only once mPackageList is filled, and the same callback that
                    // fills it also creates mPackagePricingRecyclerViewAdapter. That adapter is
                    // therefore already set when this branch notifies it.
                    if (mPackageList.size() > 0) {
                        PackagesV2 packagesV2 = mPackageList.get(position);
                        List<PackageInfo.Package> packages = packagesV2.getPackageInfo().getPackages();
                        int size = packages.size();

                        mPackageItemList.clear();
                        for (int i = 0; i < size; i++) {
                            PackageInfo.Package pack = packages.get(i);

                            PackageCustom customPackage = new PackageCustom();
                            customPackage.setAttributes(pack.getAttributes());
                            customPackage.setName(pack.getName());
                            customPackage.setListPrice(pack.getListPrice());
                            customPackage.setSalePrice(pack.getSalePrice());
                            customPackage.setCurrency(pack.getCurrency());
                            customPackage.setDurationCode(pack.getDurationCode());
                            customPackage.setId(pack.getId());
                            customPackage.setPackageMasterId(pack.getPackageMasterId());
                            customPackage.setIsSubscribed(pack.getIsSubscribed());
                            // Only the first option is pre-checked, which keeps the radio flags in
                            // step with selectedPricing being 0.
                            if (i == 0) {
                                customPackage.setRadioChecked(true);
                            } else {
                                customPackage.setRadioChecked(false);
                            }

                            mPackageItemList.add(customPackage);
                        }

                        PackageInfo packageInfo = packagesV2.getPackageInfo();
                        AvailableContent availableContent = packagesV2.getAvailableContent();

                        package_header_title.setText(packageInfo.getMaster().getName());
                        package_header_title.setVisibility(View.VISIBLE);
                        action_proceed_package.setVisibility(View.VISIBLE);
                        mPackagePricingRecyclerViewAdapter.notifyDataSetChanged();
                        mPackagesRecyclerView.setVisibility(View.VISIBLE);
                        List<AvailableContent.PackageContent> packageContent = availableContent.getPackageContent();
                        // The content list is replaced only when the new package has at least one
                        // category. A null or empty list leaves the existing rows untouched.
                        if (packageContent != null) {
                            int length = packageContent.size();

                            if (length > 0) {
                                mPackageContent.clear();
                                for (int i = 0; i < length; i++) {
                                    mPackageContent.add(packageContent.get(i));
                                }
                                mPackageDetailsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

        // Consumes every RIGHT and LEFT press seen by the pricing row. RIGHT jumps to the proceed
        // button only from the last card, so with 3 options it must equal focusPackageItem 2. LEFT
        // jumps to the menu only when there is exactly one option, because size minus 1 is then 0.
        mPackagesRecyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (((mPackageItemList.size() - 1) == focusPackageItem)) {
                            action_proceed_package.requestFocus();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if ((mPackageItemList.size() - 1) == 0) {
                            subMenuListView.requestFocus();
                        }
                        return true;
                    }

                }
                return false;
            }
        });


        // RIGHT makes the pricing row focusable and moves focus into it. UP leaves the list for
        // the back button only when the first row is selected; other keys fall through to the
        // list's normal handling.
        subMenuListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    focusMenuItem = subMenuListView.getSelectedItemPosition();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        mPackagesRecyclerView.setFocusable(true);
                        mPackagesRecyclerView.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && focusMenuItem == 0) {
                        action_back_button.setFocusable(true);
                        action_back_button.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });


        // Keeps focusMenuItem current when focus enters or leaves the list, not only on key
        // presses.
        subMenuListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusMenuItem = subMenuListView.getSelectedItemPosition();
            }
        });

        // Fetches the SDK instance on first use. Going on to the coupon screen needs a logged-in
        // user with a non-null id. Any exception thrown here is caught and dropped, so the click
        // then has no effect.
        action_proceed_package.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (ottSDK == null) {
                        ottSDK = OttSDK.getInstance();
                    }

                    User loggedUser = ottSDK.getPreferenceManager().getLoggedUser();
                    if (loggedUser != null && loggedUser.getUserId() != null) {
                        final CouponApplyFragment couponFragment = new CouponApplyFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Constants.PACKAGE_SELECTED, mPackageList.get(selectedMenuItem));
                        bundle.putParcelable(Constants.PACKAGE_SELECTED_ITEM, mPackageItemList.get(selectedPricing));
                        // The supported gateways list is cast to ArrayList for the bundle. A
                        // different list type would throw, and the outer catch would swallow the
                        // exception.
                        bundle.putParcelableArrayList(Constants.PACKAGE_ALL_PAYMENT_GET_WAY, (ArrayList<? extends Parcelable>) mPackageList.get(selectedMenuItem).getSupportedPaymentGateways());
                        couponFragment.setArguments(bundle);
                        try {
                            // The coupon fragment is added over this one, not swapped in, and is
                            // put on the back stack under the same tag, so going back returns to
                            // this screen.
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_browse_fragment, couponFragment, "package_couponfragment").addToBackStack("package_couponfragment").commit();
                        } catch (Exception e) {

                        }
                        // After 500 ms this screen's view is hidden so it no longer shows under
                        // the coupon fragment. onResume sets it visible again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragmentView.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                    } else {
                        // Without a logged-in user, a sign-in failure dialog is shown with the
                        // not_logged_in text. Its finish flag is "false", which is passed on to
                        // NavigationUtils.showDialog.
                        HashMap<String, String> eventMessage = new HashMap<>();
                        eventMessage.put("dialog_activity_finish", "false");
                        eventMessage.put("dialog_key_message", getResources().getString(R.string.not_logged_in));
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_SIGNIN_FAILURE_POPUP, eventMessage, null);
                    }
                } catch (Exception e) {

                }
            }
        });

        // LEFT from the proceed button makes the pricing row focusable and moves focus back to it.
        action_proceed_package.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        mPackagesRecyclerView.setFocusable(true);
                        mPackagesRecyclerView.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        // The per-content query runs only for a non-empty path that is neither "pricing" nor
        // "package", in any letter case. A null path, an empty path or those two words take the
        // all-packages query below.
        if (targetPathSpecific != null && !targetPathSpecific.equalsIgnoreCase("") && (!targetPathSpecific.equalsIgnoreCase("pricing")) && (!targetPathSpecific.equalsIgnoreCase("package"))) {
            PaymentManager paymentManager = OttSDK.getInstance().getPaymentManager();
            paymentManager.getPackagesForContentWithContentInfo(targetPathSpecific, new PaymentManager.PaymentCallback<List<PackagesV2>>() {
                // A non-empty result resets the selection to the first package and builds its
                // pricing options and content. A null or empty result shows the no-packages
                // message instead. Both paths hide the progress bar.
                @Override
                public void onSuccess(List<PackagesV2> packagesV2) {

                    if (packagesV2 != null && packagesV2.size() > 0) {
                        noDataTV.setVisibility(View.GONE);
                        package_details.setVisibility(View.VISIBLE);
                        package_top_relative_layout.setVisibility(View.VISIBLE);
                        mPackageList.clear();
                        mPackageList.addAll(packagesV2);
                        subMenuListAdapter.notifyDataSetChanged();
                        // focusSelectedItem runs before selectedMenuItem is reset, so it selects
                        // whatever index was held then; on the first load that index is 0.
                        focusSelectedItem();
                        selectedMenuItem = 0;
                        selectedPricing = 0;
                        mPackageItemList.clear();
                        if (mPackageList.size() > 0) {
                            PackagesV2 mPkg = mPackageList.get(0);
                            List<PackageInfo.Package> packages = mPkg.getPackageInfo().getPackages();
                            AvailableContent availableContent = mPkg.getAvailableContent();
                            int size = packages.size();
                            for (int i = 0; i < size; i++) {
                                PackageInfo.Package mPackage = packages.get(i);
                                PackageCustom customPackage = new PackageCustom();
                                customPackage.setAttributes(mPackage.getAttributes());
                                customPackage.setName(mPackage.getName());
                                customPackage.setListPrice(mPackage.getListPrice());
                                customPackage.setSalePrice(mPackage.getSalePrice());
                                customPackage.setCurrency(mPackage.getCurrency());
                                customPackage.setDurationCode(mPackage.getDurationCode());
                                customPackage.setId(mPackage.getId());
                                customPackage.setPackageMasterId(mPackage.getPackageMasterId());
                                customPackage.setIsSubscribed(mPackage.getIsSubscribed());
                                if (i == 0) {
                                    customPackage.setRadioChecked(true);
                                } else {
                                    customPackage.setRadioChecked(false);
                                }

                                mPackageItemList.add(customPackage);
                            }

                            // A new pricing adapter is attached on every successful load. The menu
                            // click handler relies on it existing.
                            mPackagePricingRecyclerViewAdapter = new PackagePricingRecyclerViewAdapter();
                            mPackagesRecyclerView.setAdapter(mPackagePricingRecyclerViewAdapter);


                            PackageInfo packageInfo = mPkg.getPackageInfo();
                            package_header_title.setText(packageInfo.getMaster().getName());
                            package_header_title.setVisibility(View.VISIBLE);
                            action_proceed_package.setVisibility(View.VISIBLE);
                            List<AvailableContent.PackageContent> packageContent = availableContent.getPackageContent();
                            if (packageContent != null) {
                                int length = packageContent.size();
                                if (length > 0) {
                                    mPackageContent.clear();
                                    for (int j = 0; j < length; j++) {
                                        mPackageContent.add(packageContent.get(j));
                                    }
                                    // The content list becomes visible only when the first package
                                    // has at least one category; otherwise it keeps its inflated
                                    // visibility.
                                    mPackageDetailsRecyclerView.setVisibility(View.VISIBLE);
                                    mPackageDetailsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        menu_panel.setVisibility(View.VISIBLE);
                    } else {
                        package_details.setVisibility(View.VISIBLE);
                        package_top_relative_layout.setVisibility(View.VISIBLE);
                        mPackageDetailsRecyclerView.setVisibility(View.GONE);
                        package_header_title.setVisibility(View.GONE);
                        action_proceed_package.setVisibility(View.GONE);
                        noDataTV.setVisibility(View.VISIBLE);
                        menu_panel.setVisibility(View.INVISIBLE);
                        noDataTV.setText(resources.getString(R.string.no_package_available_packages_available));

                    }

                    hideProgressBar();
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {
                    hideProgressBar();
                    package_top_relative_layout.setVisibility(View.VISIBLE);
                    noDataTV.setVisibility(View.VISIBLE);
                    package_details.setVisibility(View.VISIBLE);
                    mPackageDetailsRecyclerView.setVisibility(View.GONE);
                    package_header_title.setVisibility(View.GONE);
                    action_proceed_package.setVisibility(View.GONE);
                    noDataTV.setText(error.getMessage());
                    menu_panel.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Loads every package. This callback handles the result the same way as the
            // per-content query above.
            PaymentManager paymentManager = OttSDK.getInstance().getPaymentManager();

            paymentManager.getPackagesWithContentInfo(new PaymentManager.PaymentCallback<List<PackagesV2>>() {
                @Override
                public void onSuccess(List<PackagesV2> packagesV2) {

                    if (packagesV2 != null && packagesV2.size() > 0) {
                        noDataTV.setVisibility(View.GONE);
                        package_details.setVisibility(View.VISIBLE);
                        package_top_relative_layout.setVisibility(View.VISIBLE);
                        mPackageList.clear();
                        mPackageList.addAll(packagesV2);
                        subMenuListAdapter.notifyDataSetChanged();
                        focusSelectedItem();
                        selectedMenuItem = 0;
                        selectedPricing = 0;
                        mPackageItemList.clear();
                        if (mPackageList.size() > 0) {
                            PackagesV2 mPkg = mPackageList.get(0);
                            List<PackageInfo.Package> packages = mPkg.getPackageInfo().getPackages();
                            AvailableContent availableContent = mPkg.getAvailableContent();
                            int size = packages.size();
                            for (int i = 0; i < size; i++) {
                                PackageInfo.Package mPackage = packages.get(i);
                                PackageCustom customPackage = new PackageCustom();
                                customPackage.setAttributes(mPackage.getAttributes());
                                customPackage.setName(mPackage.getName());
                                customPackage.setListPrice(mPackage.getListPrice());
                                customPackage.setSalePrice(mPackage.getSalePrice());
                                customPackage.setCurrency(mPackage.getCurrency());
                                customPackage.setDurationCode(mPackage.getDurationCode());
                                customPackage.setId(mPackage.getId());
                                customPackage.setPackageMasterId(mPackage.getPackageMasterId());
                                customPackage.setIsSubscribed(mPackage.getIsSubscribed());
                                if (i == 0) {
                                    customPackage.setRadioChecked(true);
                                } else {
                                    customPackage.setRadioChecked(false);
                                }

                                mPackageItemList.add(customPackage);
                            }

                            mPackagePricingRecyclerViewAdapter = new PackagePricingRecyclerViewAdapter();
                            mPackagesRecyclerView.setAdapter(mPackagePricingRecyclerViewAdapter);


                            PackageInfo packageInfo = mPkg.getPackageInfo();
                            package_header_title.setText(packageInfo.getMaster().getName());
                            package_header_title.setVisibility(View.VISIBLE);
                            action_proceed_package.setVisibility(View.VISIBLE);
                            List<AvailableContent.PackageContent> packageContent = availableContent.getPackageContent();
                            if (packageContent != null) {
                                int length = packageContent.size();
                                if (length > 0) {
                                    mPackageContent.clear();
                                    for (int j = 0; j < length; j++) {
                                        mPackageContent.add(packageContent.get(j));
                                    }
                                    mPackageDetailsRecyclerView.setVisibility(View.VISIBLE);
                                    mPackageDetailsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        menu_panel.setVisibility(View.VISIBLE);
                    } else {
                        package_details.setVisibility(View.VISIBLE);
                        package_top_relative_layout.setVisibility(View.VISIBLE);
                        mPackageDetailsRecyclerView.setVisibility(View.GONE);
                        package_header_title.setVisibility(View.GONE);
                        action_proceed_package.setVisibility(View.GONE);
                        noDataTV.setVisibility(View.VISIBLE);
                        menu_panel.setVisibility(View.INVISIBLE);
                        noDataTV.setText(resources.getString(R.string.no_package_available_packages_available));

                    }


                    hideProgressBar();
                }

                @Override
                public void onFailure(com.evberen.ottsdk.model.Error error) {
                    hideProgressBar();
                    package_top_relative_layout.setVisibility(View.VISIBLE);
                    noDataTV.setVisibility(View.VISIBLE);
                    package_details.setVisibility(View.VISIBLE);
                    mPackageDetailsRecyclerView.setVisibility(View.GONE);
                    package_header_title.setVisibility(View.GONE);
                    action_proceed_package.setVisibility(View.GONE);
                    noDataTV.setText(error.getMessage());
                    menu_panel.setVisibility(View.INVISIBLE);
                }

            });
        }


        // On the back button, DOWN moves focus to the menu list, CENTER acts as the system back
        // press, and RIGHT jumps to the proceed button. Other keys are not consumed.
        action_back_button.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        subMenuListView.setFocusable(true);
                        subMenuListView.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        getActivity().onBackPressed();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        action_proceed_package.setFocusable(true);
                        action_proceed_package.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        action_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentView != null) {
            fragmentView.setVisibility(View.VISIBLE);
        }

        if (action_proceed_package != null && subMenuListView != null && (!subMenuListView.hasFocus())) {
            action_proceed_package.requestFocus();
            action_proceed_package.setFocusable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPackageItemList.clear();
        mPackageContent.clear();
        mPackageList.clear();
    }

    @Override
    public View onFocusSearch(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            try {
                subMenuListView.requestFocus();
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Draws one card per pricing option, with its price, a struck-through list price when
     * discounted, a period label and a radio icon. A click on a card moves the check to it.
     */
    private final class PackagePricingRecyclerViewAdapter extends RecyclerView.Adapter<PackagePricingRecyclerViewAdapter.PackagePricingItemViewHolder> {

        @NonNull
        @Override
        public PackagePricingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_package_pinup_custom, parent, false);
            view.setFocusable(true);
            return new PackagePricingItemViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull PackagePricingItemViewHolder holder, int position) {
            try {
                PackageCustom packagePriceCustom = mPackageItemList.get(position);

                // There are four cases: with or without a currency symbol, and with or without a
                // discount. For example, currency "USD", symbol "$", list 9.99 and sale 7.99 give
                // "USD $9.99" struck through and "USD $7.99". Prices use String.valueOf on a
                // double, so 10 shows as "10.0".
                double listPrice = packagePriceCustom.getListPrice();
                double salePrice = packagePriceCustom.getSalePrice();
                PackageInfo.CurrencySymbol currencySymbol = packagePriceCustom.getAttributes().getCurrencySymbol();
                if (currencySymbol != null) {
                    if (salePrice != listPrice) {
                        // There is a Discount and Sale Price
                        holder.mDiscountAmountTitle.setVisibility(View.VISIBLE);
                        holder.mDiscountAmountTitle.setText(packagePriceCustom.getCurrency() + " " + currencySymbol.getValue() + String.valueOf(listPrice));
                        holder.mAmountTitle.setText(packagePriceCustom.getCurrency() + " " + currencySymbol.getValue() + String.valueOf(salePrice));

                    } else {
                        // There is No Discount, Only SalePrice
                        holder.mDiscountAmountTitle.setVisibility(View.GONE);
                        holder.mAmountTitle.setText(packagePriceCustom.getCurrency() + " " + currencySymbol.getValue() + String.valueOf(salePrice));
                        // Without a discount only the sale price shows, and it gets 5 pixels of
                        // left padding.
                        holder.mAmountTitle.setPadding(5, 0, 0, 0);
                    }
                } else {
                    if (salePrice != listPrice) {
                        holder.mDiscountAmountTitle.setVisibility(View.VISIBLE);
                        holder.mDiscountAmountTitle.setText(packagePriceCustom.getCurrency() + " " + String.valueOf(listPrice));
                        holder.mAmountTitle.setText(packagePriceCustom.getCurrency() + " " + String.valueOf(salePrice));
                    } else {
                        // There is No Discount, Only SalePrice
                        holder.mDiscountAmountTitle.setVisibility(View.GONE);
                        holder.mAmountTitle.setPadding(5, 0, 0, 0);
                        holder.mAmountTitle.setText(packagePriceCustom.getCurrency() + " " + String.valueOf(salePrice));
                    }
                }

                // The period label is the text after the first "/": "Gold/Monthly" gives
                // "Monthly". "Gold/" splits to just "Gold", because split drops trailing empty
                // parts, so "Gold" is shown.
                String packageName = packagePriceCustom.getName();
                if (packageName.contains("/")) {
                    String[] packagesName = packageName.split("/");
                    if (packagesName.length > 1) {
                        holder.mRecurringTitle.setText(packagesName[1]);
                    } else {
                        holder.mRecurringTitle.setText(packagesName[0]);
                    }
                } else {
                    holder.mRecurringTitle.setText(packagePriceCustom.getName());
                }

                if (packagePriceCustom.getRadioChecked()) {
                    holder.mRadioButton.setImageResource(R.drawable.ic_package_radio_button_selected);
                } else {
                    holder.mRadioButton.setImageResource(R.drawable.ic_package_radio_button_un_selected);
                }
            } catch (Exception e) {

            }
        }


        @Override
        public int getItemCount() {
            return mPackageItemList.size();
        }

        private final class PackagePricingItemViewHolder extends RecyclerView.ViewHolder {

            private final TextView mRecurringTitle, mAmountTitle, mDiscountAmountTitle;
            private final ImageView mRadioButton;

            private PackagePricingItemViewHolder(View view) {
                super(view);
                // Unchecks the previously selected option, checks this card's option, redraws
                // every card and sends focus to the proceed button, so the next OK press goes on
                // to payment.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPackageItemList.get(selectedPricing).setRadioChecked(false);
                        selectedPricing = getAdapterPosition();
                        mPackageItemList.get(selectedPricing).setRadioChecked(true);
                        notifyDataSetChanged();
                        action_proceed_package.requestFocus();
                    }
                });

                // Fires on both focus gain and focus loss, so focusPackageItem holds whichever
                // card took part in the latest focus change.
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        focusPackageItem = getAdapterPosition();
                    }
                });

                mRecurringTitle = view.findViewById(R.id.recurring_amount_title);
                mAmountTitle = view.findViewById(R.id.package_amount_title);
                mRadioButton = view.findViewById(R.id.package_selected_radio);
                mDiscountAmountTitle = view.findViewById(R.id.discount_amount_title);
                // Adds the strike-through flag to whatever paint flags are already set, so the
                // list price always shows crossed out.
                mDiscountAmountTitle.setPaintFlags(mDiscountAmountTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Draws one menu row per package, showing the master name and the first content message. Only
     * the row at selectedMenuItem is highlighted, whatever the D-pad focus is. Colors, the row
     * height and the icons are read once, when the adapter is created.
     */
    private final class SubMenuListAdapter extends BaseAdapter {

        private final int submenu_list_item_focused_text = resources.getColor(R.color.submenu_list_item_focused_text);
        private final int submenu_list_item_text = resources.getColor(R.color.submenu_list_item_text);
        private final int margin_default_55 = (int) resources.getDimension(R.dimen.margin_default_55);
        private final Drawable package_right_selected = resources.getDrawable(R.drawable.package_right_selected);
        private final Drawable package_right_un_selected = resources.getDrawable(R.drawable.package_right_un_selected);

        @Override
        public int getCount() {
            return mPackageList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a package; callers get the package from
            // mPackageList by that index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            // New rows are inflated with a fixed height of margin_default_55, and their holder is
            // stored in the tag. Recycled rows reuse the stored holder.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                rowView = inflater.inflate(R.layout.subitem_left_package_menu, parent, false);
                ListView.LayoutParams params = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, margin_default_55);
                rowView.setLayoutParams(params);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }


            PackageInfo packageInfo = mPackageList.get(position).getPackageInfo();
            List<AvailableContent.PackageContent> packageContent = mPackageList.get(position).getAvailableContent().getPackageContent();


            holder.subMenuText.setText(packageInfo.getMaster().getName());
            // The subtitle reads the first content entry, and is blank when the package has no
            // content entries.
            if (packageContent != null && !packageContent.isEmpty()) {
                holder.submenu_text_sub_title.setText(packageContent.get(0).getMessage());
            } else {
                holder.submenu_text_sub_title.setText("");
            }
            // The highlight follows selectedMenuItem, so clicks must call notifyDataSetChanged for
            // the colors and icon to move.
            if (position == selectedMenuItem) {
                holder.subMenuText.setTextColor(submenu_list_item_focused_text);
                holder.submenu_text_sub_title.setTextColor(submenu_list_item_focused_text);
                holder.submenu_right_icon.setImageDrawable(package_right_selected);

            } else {
                holder.subMenuText.setTextColor(submenu_list_item_text);
                holder.submenu_text_sub_title.setTextColor(submenu_list_item_text);
                holder.submenu_right_icon.setImageDrawable(package_right_un_selected);
            }
            return rowView;
        }

        final class ViewHolder {
            private final TextView subMenuText;
            private final TextView submenu_text_sub_title;
            private final AppCompatImageView submenu_right_icon;

            private ViewHolder(View itemView) {
                subMenuText = itemView.findViewById(R.id.submenu_text);
                submenu_text_sub_title = itemView.findViewById(R.id.submenu_text_sub_title);
                submenu_right_icon = itemView.findViewById(R.id.submenu_right_icon);
            }
        }
    }

    /**
     * Selects the row at selectedMenuItem and moves focus to the menu list. It must run after
     * subMenuListView is set in onCreateView.
     */
    public void focusSelectedItem() {
        subMenuListView.setSelection(selectedMenuItem);
        subMenuListView.requestFocus();
    }

    /**
     * Guarded against a null progressBar, so it is harmless before the view exists.
     */
    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
