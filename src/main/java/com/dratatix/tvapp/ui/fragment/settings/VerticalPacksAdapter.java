/*
 * Binds package records to rows inflated from us_item_active_package and keeps each row's radio
 * state in the record itself. Binding reads the name, type, dates and radioChecked flag of each
 * record. Focus on a row rewrites every record's flag so that only the focused one is set, rebinds
 * all rows and passes the position to the listener. The list is held by reference, so the caller
 * sees the flags change.
 */
package com.dratatix.tvapp.ui.fragment.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.model.ActivePackagesResponseCustom;
import com.dratatix.tvapp.ui.fragment.settings.account.ActivePackagesFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The user's active packages, one row each (name, type, purchase and expiry dates, radio). The
 * focused row becomes the checked one and is reported to the listener.
 */
public class VerticalPacksAdapter extends RecyclerView.Adapter<VerticalPacksAdapter.PackViewHolder> {

    private final Context mContext;
    /**
     * Mutated by the focus listener; its size is the item count.
     */
    private final List<ActivePackagesResponseCustom> mPacks;
    private final ActivePackagesFragment.FocusChangePositionListener mListener;

    public VerticalPacksAdapter(Context context, List<ActivePackagesResponseCustom> packs, ActivePackagesFragment.FocusChangePositionListener listener) {
        mContext = context;
        mPacks = packs;
        mListener = listener;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackViewHolder(LayoutInflater.from(mContext).inflate(R.layout.us_item_active_package, parent, false));
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        ActivePackagesResponseCustom pack = mPacks.get(position);
        holder.name.setText(pack.getName() + " - " + pack.getPackageType());
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // A missing date leaves its side blank, so a pack with only an expiry date shows " - "
        // followed by that date. Both dates use the device locale's medium format.
        holder.dates.setText((pack.getPurchaseDate() == null ? "" : format.format(new Date(pack.getPurchaseDate())))
                + " - " + (pack.getExpiryDate() == null ? "" : format.format(new Date(pack.getExpiryDate()))));
        // A null radioChecked counts as unchecked.
        holder.radio.setImageResource(Boolean.TRUE.equals(pack.getRadioChecked())
                ? R.drawable.ic_package_radio_button_selected : R.drawable.ic_package_radio_button_un_selected);
    }

    @Override
    public int getItemCount() {
        return mPacks.size();
    }

    class PackViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView dates;
        final ImageView radio;

        PackViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.pack_name);
            dates = itemView.findViewById(R.id.pack_dates);
            radio = itemView.findViewById(R.id.pack_radio);
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                int position = getAdapterPosition();
                // NO_POSITION comes back while the holder is not bound to an item. Focus loss is
                // ignored, so the checked row stays checked after focus leaves the list.
                if (!hasFocus || position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Leaves exactly one record checked, the one at position: with three packs and
                // focus on row 1, the flags become false, true, false.
                for (int i = 0; i < mPacks.size(); i++) {
                    mPacks.get(i).setRadioChecked(i == position);
                }
                // Rebinds every row, so the old radio is redrawn unselected as well as the new one
                // selected.
                notifyDataSetChanged();
                mListener.onFocusChangePosition(position);
            });
        }
    }
}
