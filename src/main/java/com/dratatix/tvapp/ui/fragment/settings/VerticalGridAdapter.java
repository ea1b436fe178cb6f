/*
 * Drives a settings list: the constructor picks an array of row codes from the ScreenType,
 * getItemCount() returns its length, and onBindViewHolder() fills each row by switching on the
 * code at that position. onCreateViewHolder() chooses one of two holder classes by screen type,
 * not by position. Each holder turns a click on its row into a click on its button, which passes
 * the button and the adapter position to the OnButtonClickListener given to
 * setOnButtonClickListener(). The ACTION tag placed on the button during binding tells the
 * listener which action was chosen. Focus changes recolor the row, and detaching from the
 * RecyclerView clears Glide's caches.
 */
package com.dratatix.tvapp.ui.fragment.settings;

import android.content.Context;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratatix.tvapp.BuildConfig;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.data.listener.OnButtonClickListener;
import com.dratatix.tvapp.enums.ScreenType;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.model.User;

import java.util.List;

public class VerticalGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row codes stored in gridItemListLabelArray; onBindViewHolder switches on them to decide the
     * label, the value and the button for each row.
     */
    private static final int DEVICE_NAME = 0;
    private static final int TOKEN = 1;
    private static final int EMAIL = 2;
    private static final int PASSWORD = 3;
    private static final int MOBILE_NO = 4;
    private static final int CARD = 5;
    private static final int BALANCE_REFUND = 6;
    private static final int BOXID = 8;
    private static final int VERSION = 9;

    /**
     * Codes put on a row's button with setTag(), so the receiver of the click can tell which
     * action the button stands for; the public ones can be compared against from outside this
     * class.
     */
    private static final int ACTION_DELINK_DEVICE = 116;

    public static final int ACTION_CHANGE_PASSWORD=112;
    public static final int ACTION_CHANGE_MOBILE = 113;
    public static final int ACTION_EDIT_CARD_DETAILS =114;

    private static final int ACTION_REDEEM_TO_CARD = 115;

    public static final int ACTION_DE_ACTIVATE_DEVICE = 117;

    public static final int ACTION_VERIFY_MOBILE = 121;

    private Context mContext;
    private ScreenType mType;
    /**
     * Row codes in display order for the current screen; it starts empty and is replaced only in
     * the constructor, so the row list does not change after construction.
     */
    private int[] gridItemListLabelArray = {};

    /**
     * Receives button clicks from both holder types; while it is null, the holders' null checks
     * drop clicks.
     */
    private OnButtonClickListener onButtonClickListener;


    public VerticalGridAdapter(Context mContext, ScreenType mType) {
        this(mContext, mType, null);
    }

    public VerticalGridAdapter(Context mContext, ScreenType mType, List listDataModel) {
        this.mContext = mContext;
        this.mType = mType;
        // Screen types without a case keep the empty array, so getItemCount() returns 0 for them.
        switch (mType) {
            case PROFILE:
                // One operand compares the literal with itself, so this condition is true whenever
                // it is evaluated, and short-circuiting means the OTP flag from OttSDK is not
                // read; PROFILE therefore gets the six-row array that includes the box id, version
                // and mobile number.
                if("viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv")
                        || "viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")
                        || "viewlistfiretv".equalsIgnoreCase("viewlistandroidtv")
                        || "viewlistfiretv".equalsIgnoreCase("viewlistfiretv")
                        || "viewlistfiretv".equalsIgnoreCase("moraandroidtv")
                        || "viewlistfiretv".equalsIgnoreCase("morafiretv")
                        || "viewlistfiretv".equalsIgnoreCase("lynktelecomandroidtv")
                        || "viewlistfiretv".equalsIgnoreCase("lynktelecomfiretv")
                        || "viewlistfiretv".equalsIgnoreCase("ustvnowandroidtv")
                        || "viewlistfiretv".equalsIgnoreCase("ustvnowfiretv") || OttSDK.getInstance().getApplicationManager().getAppConfigurations().getIsOTPSupported().equalsIgnoreCase("true")) {

                    gridItemListLabelArray = new int[]{DEVICE_NAME,  BOXID,VERSION, EMAIL,PASSWORD,MOBILE_NO};
                } else {
                    gridItemListLabelArray = new int[]{DEVICE_NAME,  EMAIL,PASSWORD,BOXID,VERSION};
                }
                break;
            // Single-row screens: billing shows the card row and balance refund its own row.
            // Device sign-in gets the device-name code, but onCreateViewHolder gives that screen
            // DeviceDetailsViewHolder, so the account switch in onBindViewHolder is not used for
            // it.
            case BILLING_INFORMATION:
                gridItemListLabelArray = new int[]{CARD};
                break;
            case BALANCE_REFUND:
                gridItemListLabelArray = new int[]{BALANCE_REFUND};
                break;
            case DELINK_DEVICE_SIGNIN:
                gridItemListLabelArray = new int[]{DEVICE_NAME};
                break;
        }
    }

    /**
     * The holders read this field on each click, so a listener set after the adapter is attached
     * takes effect without rebinding.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public int getItemCount() {
        return gridItemListLabelArray.length;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases Glide requests tied to the RecyclerView, then starts two background disk-cache
        // clears: one from the RecyclerView's context and one from the adapter's context. The
        // catches only cover exceptions thrown while clearing or starting the threads; a failure
        // inside a thread's run() is not caught here.
        super.onDetachedFromRecyclerView(recyclerView);
        try {
            Glide.clear(recyclerView);
            // Glide's clearDiskCache() must not run on the main thread, so each disk cache clear
            // is started on its own new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(recyclerView.getContext()).clearDiskCache();
                }
            }).start();
        } catch (Exception e) {
        }

        // Second clear uses mContext, the context passed to the constructor, rather than the
        // RecyclerView's.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(mContext).clearDiskCache();
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Fills one row from gridItemListLabelArray[position]. Account rows are first reset to their
     * default state because RecyclerView reuses holders: a row that hid its value or button,
     * turned off focus, or shifted its padding would otherwise pass that state to the next row
     * bound into the same holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AccountDetailsViewHolder) {
            final AccountDetailsViewHolder dataViewHolder = (AccountDetailsViewHolder) holder;
            dataViewHolder.account_details_value.setVisibility(View.VISIBLE);
            dataViewHolder.icon_password.setVisibility(View.GONE);
            dataViewHolder.action_button_text.setVisibility(View.VISIBLE);
            dataViewHolder.itemView.setFocusable(true);
            dataViewHolder.account_details_label.setVisibility(View.VISIBLE);
            dataViewHolder.root_view_relative_layout.setVisibility(View.VISIBLE);
            // Restores the padding that the holder constructor read from the layout; MOBILE_NO
            // overrides it with 28, -10, 0, 0, and without this restore that shift would follow
            // the holder to other rows.
            dataViewHolder.root_view_relative_layout.setPadding(dataViewHolder.rootPaddingLeft, dataViewHolder.rootPaddingTop,
                    dataViewHolder.rootPaddingRight, dataViewHolder.rootPaddingBottom);
            switch (gridItemListLabelArray[position]) {
                // Read-only rows such as this one hide the button and make the row unfocusable, so
                // D-pad focus skips them and the row-to-button click path is not reached by remote
                // navigation.
                case DEVICE_NAME:

                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.device_name));
                    // Build.MODEL is the end-user-visible device model string reported by Android.
                    dataViewHolder.account_details_value.setText(Build.MODEL);
                    dataViewHolder.action_button_text.setVisibility(View.GONE);
                    dataViewHolder.itemView.setFocusable(false);
                    break;
                case TOKEN:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.device_token));
                    dataViewHolder.action_button_text.setVisibility(View.GONE);
                    // falls through to EMAIL
                case EMAIL:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.emailFieldHint));
                    // Read from the logged-in user in OttSDK preferences on every bind, so a
                    // changed email appears the next time the row is bound.
                    dataViewHolder.account_details_value.setText(OttSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
                    dataViewHolder.action_button_text.setVisibility(View.GONE);
                    dataViewHolder.action_button_text.setText(mContext.getString(R.string.update_email));
                    dataViewHolder.itemView.setFocusable(false);
                    break;
                // The password value is never shown; the ic_password icon set in the holder
                // constructor is made visible in its place, and the button carries
                // ACTION_CHANGE_PASSWORD.
                case PASSWORD:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.passwordFieldHint));
                    dataViewHolder.account_details_value.setVisibility(View.GONE);
                    dataViewHolder.icon_password.setVisibility(View.VISIBLE);
                    dataViewHolder.action_button_text.setText(mContext.getString(R.string.change_password));
                    dataViewHolder.action_button_text.setTag(ACTION_CHANGE_PASSWORD);
                    break;
                // Card and balance rows reuse icon_password to show ic_card instead of a text
                // value.
                case CARD:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.card));
                    dataViewHolder.account_details_value.setVisibility(View.GONE);
                    dataViewHolder.icon_password.setVisibility(View.VISIBLE);
                    dataViewHolder.icon_password.setImageResource(R.drawable.ic_card);
                    dataViewHolder.action_button_text.setText(mContext.getString(R.string.edit_card_details));
                    dataViewHolder.action_button_text.setTag(ACTION_EDIT_CARD_DETAILS);
                    break;
                case BALANCE_REFUND:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.total_balance_refund));
                    dataViewHolder.account_details_value.setVisibility(View.GONE);
                    dataViewHolder.icon_password.setVisibility(View.VISIBLE);
                    dataViewHolder.icon_password.setImageResource(R.drawable.ic_card);
                    dataViewHolder.action_button_text.setText(mContext.getString(R.string.redeem_to_card));
                    dataViewHolder.action_button_text.setTag(ACTION_REDEEM_TO_CARD);
                    break;
                case MOBILE_NO:
                    // isEmpty() is called on the number directly below, so getPhoneNumber() has to
                    // return a non-null string here.
                    User deviceData = OttSDK.getInstance().getPreferenceManager().getLoggedUser();
                    String mobileNO = deviceData.getPhoneNumber();
                    // Raw pixel values rather than dp, so the visual shift varies with screen
                    // density; the saved padding is restored at the start of the next bind.
                    dataViewHolder.root_view_relative_layout.setPadding(28, -10, 0, 0);
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.mobile_no));
                    if (!mobileNO.isEmpty())
                        dataViewHolder.account_details_value.setText(mobileNO);
                    // With no number, the row's contents are hidden, but the row still counts in
                    // getItemCount() and keeps its position.
                    if (mobileNO.isEmpty()) {
                        dataViewHolder.action_button_text.setVisibility(View.GONE);
                        dataViewHolder.account_details_label.setVisibility(View.GONE);
                        dataViewHolder.account_details_value.setVisibility(View.GONE);
                        dataViewHolder.action_button_text.setVisibility(View.GONE);
                        dataViewHolder.root_view_relative_layout.setVisibility(View.GONE);

                    } else {
                        // As in the constructor, one operand compares the literal with itself, so
                        // this test and the nested one both hold. A non-empty number therefore
                        // ends with an invisible, unfocusable button, and the change and verify
                        // branches are not taken.
                        if ("viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv")
                                || "viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")
                                || "viewlistfiretv".equalsIgnoreCase("viewlistandroidtv")
                                || "viewlistfiretv".equalsIgnoreCase("viewlistfiretv")
                                || "viewlistfiretv".equalsIgnoreCase("moraandroidtv")
                                || "viewlistfiretv".equalsIgnoreCase("morafiretv")
                                || "viewlistfiretv".equalsIgnoreCase("lynktelecomfiretv")
                                || "viewlistfiretv".equalsIgnoreCase("lynktelecomandroidtv")
                                || "viewlistfiretv".equalsIgnoreCase("ustvnowandroidtv")
                                ||"viewlistfiretv".equalsIgnoreCase("ustvnowfiretv") || deviceData.getIsPhoneNumberVerified() || mobileNO.isEmpty()) {
                            if ("viewlistfiretv".equalsIgnoreCase("aasthaandroidtv")
                                    || "viewlistfiretv".equalsIgnoreCase("aasthafiretv")
                                    || "viewlistfiretv".equalsIgnoreCase("teleupbrazilandroidtv")
                                    || "viewlistfiretv".equalsIgnoreCase("teleupbrazilfiretv")
                                    || "viewlistfiretv".equalsIgnoreCase("viewlistandroidtv")
                                    || "viewlistfiretv".equalsIgnoreCase("viewlistfiretv")
                                    || "viewlistfiretv".equalsIgnoreCase("moraandroidtv")
                                    || "viewlistfiretv".equalsIgnoreCase("morafiretv")
                                    || "viewlistfiretv".equalsIgnoreCase("lynktelecomfiretv")
                                    || "viewlistfiretv".equalsIgnoreCase("lynktelecomandroidtv")
                                    || "viewlistfiretv".equalsIgnoreCase("ustvnowandroidtv")
                                    ||"viewlistfiretv".equalsIgnoreCase("ustvnowfiretv")) {
                                // INVISIBLE keeps the button's space in the layout, unlike the
                                // GONE used by read-only rows.
                                dataViewHolder.action_button_text.setVisibility(View.INVISIBLE);
                                dataViewHolder.itemView.setFocusable(false);
                            } else {
                                dataViewHolder.action_button_text.setText(mContext.getString(R.string.change_mobile_number));
                                dataViewHolder.action_button_text.setTag(ACTION_CHANGE_MOBILE);
                            }
                        } else {
                            // A number that is present but unverified gets the verify action
                            // instead of the change action.
                            dataViewHolder.action_button_text.setText(mContext.getString(R.string.verify_mobile_number));
                            dataViewHolder.action_button_text.setTag(ACTION_VERIFY_MOBILE);
                        }
                    }
                    break;
                case BOXID:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.boxid));
                    dataViewHolder.account_details_value.setText(OttSDK.getInstance().getPreferenceManager().getDeviceUniqueId());
                    dataViewHolder.action_button_text.setVisibility(View.GONE);
                    dataViewHolder.itemView.setFocusable(false);
                    break;
                // VERSION_NAME is the versionName compiled into this build's BuildConfig.
                case VERSION:
                    dataViewHolder.account_details_label.setText(mContext.getString(R.string.version_id));

                    dataViewHolder.account_details_value.setText(BuildConfig.VERSION_NAME);
                    dataViewHolder.action_button_text.setVisibility(View.GONE);
                    dataViewHolder.itemView.setFocusable(false);
                    break;
            }
        } else if (holder instanceof DeviceDetailsViewHolder && (mType == ScreenType.DELINK_DEVICE_SIGNIN)) {
            final DeviceDetailsViewHolder deviceDetailsViewHolder = (DeviceDetailsViewHolder) holder;
            deviceDetailsViewHolder.deviceSignOutButton.setTag(ACTION_DELINK_DEVICE);
        }
    }

    /**
     * The holder type follows the screen, not the position. Profile, billing and balance-refund
     * screens use the account layout for every row. Any other screen, including device sign-in,
     * uses the device layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((mType == ScreenType.PROFILE)||mType == ScreenType.BILLING_INFORMATION || mType == ScreenType.BALANCE_REFUND) {
            View accountView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_account_vertical_grid_item, parent, false);
            return new AccountDetailsViewHolder(accountView);
        } else {
            View signView = LayoutInflater.from(parent.getContext()).inflate(R.layout.us_settings_devices_vertical_grid_item, parent, false);
            return new DeviceDetailsViewHolder(signView);
        }
    }

    /**
     * Keeps RecyclerView's default type of 0 for every position, so all holders share one view
     * pool; correct binding relies on every holder of one adapter being the same class, which
     * onCreateViewHolder ensures by deciding from mType.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Holder for rows with a label, a value, an optional icon and an action button. Its four focus
     * colors are resolved once, from mContext, when the holder is created.
     */
    private final class AccountDetailsViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatButton action_button_text;
        private final ImageView icon_password;
        private final TextView account_details_label;
        private final TextView account_details_value;
        private final RelativeLayout root_view_relative_layout;
        private int rootPaddingLeft, rootPaddingTop, rootPaddingRight, rootPaddingBottom;
        private final int settings_text_color_focused = ContextCompat.getColor(mContext, R.color.settings_text_color_focused);
        private final int action_text_color_focused = ContextCompat.getColor(mContext, R.color.action_text_color_focused);
        private final int settings_text_color = ContextCompat.getColor(mContext, R.color.settings_text_color);
        private final int action_text_color_normal = ContextCompat.getColor(mContext, R.color.action_text_color_normal);

        /**
         * Recolors the label, the value, the icon tint and the button background and text as the
         * row gains or loses focus, giving the focused row on a TV remote a distinct look.
         */
        private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    account_details_label.setTextColor(settings_text_color_focused);
                    account_details_value.setTextColor(settings_text_color_focused);
                    icon_password.setColorFilter(settings_text_color_focused);
                    action_button_text.setBackground(VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_menu_action_button_focused, null));
                    action_button_text.setTextColor(action_text_color_focused);
                } else {
                    account_details_label.setTextColor(settings_text_color);
                    account_details_value.setTextColor(settings_text_color);
                    icon_password.setColorFilter(settings_text_color);
                    action_button_text.setBackground(mContext.getResources().getDrawable(R.drawable.ic_menu_action_button_normal));
                    action_button_text.setTextColor(action_text_color_normal);
                }
            }
        };

        /**
         * Reads the root padding before any bind can change it, so onBindViewHolder has the
         * layout's own values to restore.
         */
        private AccountDetailsViewHolder(View view) {
            super(view);
            root_view_relative_layout = view.findViewById(R.id.root_view_relative_layout);
            rootPaddingLeft = root_view_relative_layout.getPaddingLeft();
            rootPaddingTop = root_view_relative_layout.getPaddingTop();
            rootPaddingRight = root_view_relative_layout.getPaddingRight();
            rootPaddingBottom = root_view_relative_layout.getPaddingBottom();
            icon_password = view.findViewById(R.id.icon_password);
            account_details_label = view.findViewById(R.id.account_details_label);
            account_details_value = view.findViewById(R.id.account_details_value);
            // Default icon; CARD and BALANCE_REFUND rows replace it with ic_card when they are
            // bound.
            icon_password.setImageDrawable(VectorDrawableCompat.create(view.getResources(), R.drawable.ic_password, null));
            action_button_text = view.findViewById(R.id.action_item_account_details);
            view.setOnFocusChangeListener(focusChangeListener);
            // A click on the row, including a center press on the focused row, is forwarded to the
            // button, so both paths reach the same listener call.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_button_text.performClick();
                }
            });
            action_button_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onButtonClickListener) {
                        // getAdapterPosition() gives the row's current adapter position, which is
                        // RecyclerView.NO_POSITION (-1) if the holder is no longer bound; it is
                        // passed on without a check.
                        onButtonClickListener.onButtonClicked(action_button_text, getAdapterPosition());
                    }
                }
            });
            // onBindViewHolder sets focusable to true again on every bind before read-only rows
            // turn it off, so this only covers the time before the first bind.
            view.setFocusable(true);
        }
    }

    /**
     * Holder for the device row, used by every screen that does not get the account layout; its
     * texts and button are recolored on focus.
     */
    private final class DeviceDetailsViewHolder extends RecyclerView.ViewHolder {
        private final TextView deviceName;
        private final TextView boxId;
        private final AppCompatButton deviceSignOutButton;
        /**
         * Unlike the account holder, this listener resolves its colors through ContextCompat on
         * every focus change rather than once per holder.
         */
        private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deviceName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    boxId.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    deviceSignOutButton.setBackground(VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_menu_action_button_focused, null));
                    deviceSignOutButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    deviceName.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    boxId.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    deviceSignOutButton.setBackground(VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_menu_action_button_normal, null));
                    deviceSignOutButton.setTextColor(ContextCompat.getColor(mContext, R.color.us_ash_gray));
                }
            }
        };

        private DeviceDetailsViewHolder(View view) {
            super(view);
            deviceName = view.findViewById(R.id.device_name);
            boxId = view.findViewById(R.id.box_id);
            deviceSignOutButton = view.findViewById(R.id.action_device_sign_out);
            view.setOnFocusChangeListener(focusChangeListener);
            // Same forwarding as the account holder: a row click becomes a click on the sign-out
            // button.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceSignOutButton.performClick();
                }
            });
            deviceSignOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the button, whose tag is ACTION_DELINK_DEVICE on the sign-in screen,
                    // together with the row's adapter position.
                    if (null != onButtonClickListener)
                        onButtonClickListener.onButtonClicked(deviceSignOutButton, getAdapterPosition());
                }
            });
            view.setFocusable(true);
        }
    }
}
