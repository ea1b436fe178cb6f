/*
 * Builds pricing option cards for a package. Each card shows a list price and a sale price, a
 * recurrence label taken from the package name, and a radio image marking whether the option is
 * checked. onCreateViewHolder loads the two radio drawables into fields. onBindViewHolder picks
 * one of them from the item's checked flag. The bind ignores items that are not PackageCustom.
 */
package com.dratatix.tvapp.ui.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.dratatix.tvapp.R;
import com.dratatix.tvapp.model.PackageCustom;
import com.dratatix.tvapp.ui.widget.PackageChannelCardView;
import com.evberen.ottsdk.model.payments.PackageInfo;

/**
 * Presenter class used to display package pricing options.
 */
public class PackageChannelPresenter extends Presenter {

    private Drawable ic_package_radio_button_selected,ic_package_radio_button_un_selected;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Resources res = parent.getResources();
        ic_package_radio_button_selected = res.getDrawable(R.drawable.ic_package_radio_button_selected);
        ic_package_radio_button_un_selected = res.getDrawable(R.drawable.ic_package_radio_button_un_selected);

        final PackageChannelCardView cardView = new PackageChannelCardView(parent.getContext()){
            // The focus overlay drawables are fetched from resources on every selection change
            // instead of being cached in fields.
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay).setBackground(
                        selected?res.getDrawable(R.drawable.us_item_app_focused_state):getResources().getDrawable(R.drawable.card_default_state));

            }

        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        if(item instanceof PackageCustom){

            PackageCustom category = (PackageCustom) item;
            PackageChannelCardView cardView = (PackageChannelCardView) viewHolder.view;

            // When a currency symbol is present, its value is prefixed to both prices. The list
            // price goes to the discount title and the sale price to the amount title.
            PackageInfo.CurrencySymbol currencySymbol=category.getAttributes().getCurrencySymbol();
            if(currencySymbol!=null){
                cardView.setDiscountAmountTitle(currencySymbol.getValue()+category.getListPrice().toString());
                cardView.setAmountTitle(currencySymbol.getValue()+category.getSalePrice().toString());
            }else {
                // Without a currency symbol, the prices are shown as their plain text.
                cardView.setDiscountAmountTitle(category.getListPrice().toString());
                cardView.setAmountTitle(category.getSalePrice().toString());
            }

            String name=category.getName();
            // Names containing a slash use the second slash-separated part as the recurrence
            // label; for example, "Gold/Monthly" gives "Monthly". "Gold/" splits into one part, so
            // "Gold" is used.
            if(name.contains("/")){
                String[] names = name.split("/");
                if(names.length>1){
                    cardView.setRecurringTitle(names[1]);
                }else {
                    cardView.setRecurringTitle(names[0]);
                }
            }else {
                cardView.setRecurringTitle(category.getName());
            }

            // The radio image is set in both branches, so a recycled card never keeps the previous
            // option's state.
            if(category.getRadioChecked()){
                cardView.setRadioImage(ic_package_radio_button_selected);
            } else {
                cardView.setRadioImage(ic_package_radio_button_un_selected);
            }

        }

    }

    /**
     * This presenter starts no image loads, so there is nothing to cancel on unbind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder holder) {

    }




}
