/*
 * Builds menu cards that show a built-in icon, an image fetched by Glide from a path built from
 * the item's code, or the plain menu title. The titles Settings, pricing, TV Guide and catchup
 * (any case) map to the four drawable ids stored in onCreateViewHolder; any other item uses its
 * code. onCreateViewHolder also sets the Glide and SDK media manager fields that binds depend on,
 * so it must run first.
 */
package com.dratatix.tvapp.ui.presenter;

import android.graphics.Bitmap;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dratatix.tvapp.R;
import com.dratatix.tvapp.ui.widget.MenuCardView;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Menu;

/**
 * Presenter that uses the generic {@link com.dratatix.tvapp.ui.widget.MenuCardView }
 * for displaying menu items.
 */
public class MenuPresenter extends Presenter {

    private MediaCatalogManager mImageManager;

    /**
     * These are drawable resource ids, not drawables; the bind step applies them with
     * setBackgroundResource.
     */
    private int ic_tv_guide,ic_packages,ic_catchup,ic_settings;
    private RequestManager glide;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        ic_tv_guide = R.drawable.ic_tvguide;
        ic_catchup = R.drawable.ic_catchup;
        ic_packages = R.drawable.ic_packages;
        ic_settings = R.drawable.ic_settings;

        glide =  Glide.with(parent.getContext());
        mImageManager =  OttSDK.getInstance().getMediaManager();

        final MenuCardView cardView = new MenuCardView(parent.getContext()){
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                // Selection styling is left to the card's own updateSelection, unlike the other
                // presenters, which swap a focus overlay here.
                updateSelection(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        Menu category = (Menu) item;
        String menuTitle = category.getDisplayText();
        MenuCardView cardView = (MenuCardView) viewHolder.view;
        cardView.setMenuTitle(menuTitle);
        ImageView bgMenuImageView = cardView.getBgMenuImageView();
        // The image starts hidden and becomes visible only once a branch chooses an image. If no
        // title matches and the code is null or empty, it stays hidden and the title text remains.
        bgMenuImageView.setVisibility(View.INVISIBLE);

        // Cancels any Glide load still pending from an earlier bind of this recycled card, so a
        // late bitmap cannot replace the icon chosen below.
        Glide.clear(bgMenuImageView);
        // For built-in icons the title text is cleared so that only the icon shows.
        if (menuTitle.equalsIgnoreCase("Settings")) {
            bgMenuImageView.setBackgroundResource(ic_settings);
            bgMenuImageView.setVisibility(View.VISIBLE);
            cardView.setMenuTitle("");
        }else if (menuTitle.equalsIgnoreCase("pricing")) {
            bgMenuImageView.setBackgroundResource(ic_packages);
            bgMenuImageView.setVisibility(View.VISIBLE);
            cardView.setMenuTitle("");
        }else if (menuTitle.equalsIgnoreCase("TV Guide")) {
            bgMenuImageView.setBackgroundResource(ic_tv_guide);
            bgMenuImageView.setVisibility(View.VISIBLE);
            cardView.setMenuTitle("");
        } else if (menuTitle.equalsIgnoreCase("catchup")) {
            bgMenuImageView.setBackgroundResource(ic_catchup);
            bgMenuImageView.setVisibility(View.VISIBLE);
            cardView.setMenuTitle("");
        } else {

            String menuCode = category.getCode();
            if(menuCode!=null && !menuCode.isEmpty()) {

                // The path passed to the media manager is "menu," + code + ".png"; for example,
                // code movies gives "menu,movies.png". The title is cleared only in setResource,
                // when a bitmap arrives, so if the load fails the text title set earlier stays.
                glide.load(mImageManager.getImageAbsolutePath("menu,"+category.getCode()+".png")).asBitmap().into(new BitmapImageViewTarget(bgMenuImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        bgMenuImageView.setImageBitmap(resource);
                        cardView.setMenuTitle("");
                    }
                });

                bgMenuImageView.setVisibility(View.VISIBLE);
            }

        }
        // The separate menu icon view is hidden for every item, whichever branch ran.
        cardView.getMenuIconView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        MenuCardView cardView = (MenuCardView) holder.view;
        // Releases the background menu image when the card leaves the row.
        cardView.setBgMenuImage(null);
    }


}
