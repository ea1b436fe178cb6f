package com.dratatix.tvapp.util;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.Configs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream request of the players and what they show of the item they play. The item is what the
 * hosts hand on: a ContentPage (player page), a Card, or null when only a path is known.
 */
public class PlayerUtils {

    public static final int PLAYER_TYPE_LIVE = 1;
    public static final int PLAYER_TYPE_ON_DEMAND = 2;
    private static final String PREF_KEY_RECENT_CHANNEL = "pref_key_recent_channel";

    /**
     * response is an SDK StreamResponse or an SDK Error. Callers move to the UI thread themselves.
     */
    public interface StatusListener {
        void onResponseReceived(Object sourceItem, Object response);

        void artUrl(String url, boolean isExoArtWork);
    }

    /**
     * Hands the artwork to show while loading, then asks the server for the stream of the page
     * (infoPath, infoCode); when they are empty, the item's own page is used. paneType carries the
     * page's background image. The encrypted call is used when the configuration asks for it.
     */
    public static void getStreamResponse(final Object item, String infoPath, String infoCode, String paneType, final StatusListener listener) {
        OttSDK ottSDK = OttSDK.getInstance();
        String art = paneType != null && !paneType.isEmpty()
                ? ottSDK.getMediaManager().getImageAbsolutePath(paneType) : getChannelImage(item);
        listener.artUrl(art, true);

        String path = infoPath;
        String code = infoCode;
        PageInfo pageInfo = item instanceof ContentPage ? ((ContentPage) item).getPageInfo() : null;
        if ((path == null || path.isEmpty()) && pageInfo != null) path = pageInfo.getPath();
        if ((code == null || code.isEmpty()) && pageInfo != null) code = pageInfo.getCode();
        if ((path == null || path.isEmpty()) && item instanceof Card) path = ((Card) item).getTarget().getPath();
        if (code == null || code.isEmpty()) code = path;

        MediaCatalogManager.MediaCatalogCallback<StreamResponse> callback = new MediaCatalogManager.MediaCatalogCallback<StreamResponse>() {
            @Override
            public void onSuccess(StreamResponse streamResponse) {
                listener.onResponseReceived(item, streamResponse);
            }

            @Override
            public void onFailure(com.evberen.ottsdk.model.Error error) {
                listener.onResponseReceived(item, error);
            }
        };
        Configs configs = ottSDK.getApplicationManager().getAppConfigurations();
        if (configs != null && "true".equalsIgnoreCase(configs.getEncryptStreamApi())) {
            ottSDK.getMediaManager().getStreamContentEnc(path, code, callback);
        } else {
            ottSDK.getMediaManager().getStreamContent(path, code, callback);
        }
    }

    /**
     * Start offset in ms. No item of the catalogue carries a resume point, so playback starts
     * at the beginning (or the live edge).
     */
    public static int getSeekPosition(Object item) {
        return 0;
    }

    public static String getChannelImage(Object item) {
        String image = null;
        if (item instanceof Card && ((Card) item).getDisplay() != null) {
            image = ((Card) item).getDisplay().getImageUrl();
        } else {
            Content content = getContent(item);
            if (content != null) image = content.getBackgroundImage();
        }
        return image == null || image.isEmpty() ? "" : OttSDK.getInstance().getMediaManager().getImageAbsolutePath(image);
    }

    public static String getPlayerShowName(Object item) {
        if (item instanceof Card && ((Card) item).getDisplay() != null) {
            return nonNull(((Card) item).getDisplay().getTitle());
        }
        Content content = getContent(item);
        return content != null ? nonNull(content.getTitle()) : "";
    }

    /**
     * A card's first subtitle, or a page's "text" elements joined with " | ".
     */
    public static String getPlayerSubtitle(Object item) {
        if (item instanceof Card && ((Card) item).getDisplay() != null) {
            return nonNull(((Card) item).getDisplay().getSubtitle1());
        }
        StringBuilder subtitle = new StringBuilder();
        for (Content.Elements element : getElements(item)) {
            if ("text".equalsIgnoreCase(element.getElementType()) && element.getData() != null) {
                if (subtitle.length() > 0) subtitle.append(" | ");
                subtitle.append(element.getData());
            }
        }
        return subtitle.toString();
    }

    public static String getPlayerDescription(Object item) {
        for (Content.Elements element : getElements(item)) {
            if ("description".equalsIgnoreCase(element.getElementType())) {
                return nonNull(element.getData());
            }
        }
        return "";
    }

    /**
     * PLAYER_TYPE_LIVE for an item marked live (a card's "badge" marker, or a page's "badge"
     * marker element, with the value LIVE), else PLAYER_TYPE_ON_DEMAND.
     */
    public static int getPlayerType(Object item) {
        if (item instanceof Card && ((Card) item).getDisplay() != null && ((Card) item).getDisplay().getMarkers() != null) {
            for (Card.PosterDisplay.Marker marker : ((Card) item).getDisplay().getMarkers()) {
                if ("badge".equalsIgnoreCase(marker.getMarkerType()) && "LIVE".equalsIgnoreCase(marker.getValue())) {
                    return PLAYER_TYPE_LIVE;
                }
            }
        }
        for (Content.Elements element : getElements(item)) {
            if ("marker".equalsIgnoreCase(element.getElementType()) && "badge".equalsIgnoreCase(element.getElementSubtype())
                    && "LIVE".equalsIgnoreCase(element.getData())) {
                return PLAYER_TYPE_LIVE;
            }
        }
        return PLAYER_TYPE_ON_DEMAND;
    }

    /**
     * Remembers the path of the live channel played last.
     */
    public static void saveRecentChannel(Context context, Object item) {
        String path = null;
        if (item instanceof Card && ((Card) item).getTarget() != null) {
            path = ((Card) item).getTarget().getPath();
        } else if (item instanceof ContentPage && ((ContentPage) item).getPageInfo() != null) {
            path = ((ContentPage) item).getPageInfo().getPath();
        }
        if (context != null && path != null) {
            PreferenceUtils.instance(context).setStringPreference(PREF_KEY_RECENT_CHANNEL, path);
        }
    }

    /**
     * The ad tag with its "[timestamp]" macro filled with the current time; "" without a tag.
     */
    /**
     * Starts a seek key's step at once on the first key-down of a press. Auto-repeat key-downs post
     * nothing, since the step reposts itself until key-up stops it.
     */
    public static void startSeekSteps(Handler handler, Runnable step, KeyEvent event) {
        if (event.getRepeatCount() == 0) {
            handler.removeCallbacks(step);
            // A negative delay is treated by Handler as zero.
            handler.postDelayed(step, -1000);
        }
    }

    public static String replaceTimeStampInAd(Object item, String adUrl) {
        if (adUrl == null) return "";
        return adUrl.replace("[timestamp]", Long.toString(System.currentTimeMillis())).trim();
    }

    private static Content getContent(Object item) {
        if (item instanceof ContentPage && ((ContentPage) item).getPageData() != null) {
            for (PageData pageData : ((ContentPage) item).getPageData()) {
                if ("content".equalsIgnoreCase(pageData.getPaneType()) && pageData.getContent() != null) {
                    return pageData.getContent();
                }
            }
        }
        return null;
    }

    private static List<Content.Elements> getElements(Object item) {
        List<Content.Elements> elements = new ArrayList<>();
        Content content = getContent(item);
        if (content != null && content.getDataRows() != null) {
            for (Content.DataRow row : content.getDataRows()) {
                if (row.getElements() != null) elements.addAll(row.getElements());
            }
        }
        return elements;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
