/*
 * Wraps the catalog endpoints: pages and sections, playlists, player streams, the TV guide,
 * search, uploads and offline-download records. Almost every method builds a Retrofit call on a
 * new MediaCatalogAPI proxy and passes it with a ResponseType to requestAPI. requestAPI gets the
 * Gson target type from DataHelper.typeOf and lets ApiRequest.enqueue run the request and report
 * to the MediaCatalogCallback. Search calls use the search base stored in PreferenceManager; the
 * other calls use the default client. getDateTime reads the raw body itself, and
 * getImageAbsolutePath makes no request at all but rewrites image paths from the stored resource
 * profiles.
 */
package com.evberen.ottsdk.managers.MediaCatalog;

import android.content.Context;

import com.evberen.ottsdk.constants.Constants;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.managers.Preferences.PreferenceManager;
import com.evberen.ottsdk.model.AWSMap;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OfflineDownload;
import com.evberen.ottsdk.model.PlayLists;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.UploadCategoryItem;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.rest.DataHelper;
import com.evberen.ottsdk.rest.api.MediaCatalogAPI;
import com.evberen.ottsdk.rest.network.ApiRequest;
import com.evberen.ottsdk.rest.network.RestAdapter;
import com.evberen.ottsdk.utils.CipherUtils;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

//****************************************************************************************************************
//*   Description :   Manager class for pages, sections, streams, search, tv guide and playlists                  *
//****************************************************************************************************************
public class MediaCatalogManagerImpl implements MediaCatalogManager {
    /**
     * Content type for every JSON and encrypted request body built in this class.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Context mContext;
    private PreferenceManager preferenceManager;

    public MediaCatalogManagerImpl(Context context, PreferenceManager prefMgs) {
        mContext = context;
        preferenceManager = prefMgs;
    }

    private MediaCatalogAPI api() {
        return RestAdapter.getInstance(mContext).getApiClient().create(MediaCatalogAPI.class);
    }

    /**
     * Built on the stored search base, so search works only after the initial data has been saved;
     * before that the base reads as null.
     */
    private MediaCatalogAPI searchApi() {
        return RestAdapter.getInstance(mContext).getApiClient(preferenceManager.getSearchIP()).create(MediaCatalogAPI.class);
    }

    /**
     * All three overloads parse into ResponseType.PageResponse; they differ only in the values
     * they send.
     */
    @Override
    public void getPageContent(String pageId, MediaCatalogCallback<ContentPage> callback) {
        requestAPI(api().getPageContent(pageId), ResponseType.PageResponse, callback);
    }

    @Override
    public void getPageContent(String pageId, String data, MediaCatalogCallback<ContentPage> callback) {
        requestAPI(api().getPageContent(pageId, data), ResponseType.PageResponse, callback);
    }

    @Override
    public void getPageContent(String pageId, String sectionCount, String count, MediaCatalogCallback<ContentPage> callback) {
        requestAPI(api().getPageContent(pageId, sectionCount, count), ResponseType.PageResponse, callback);
    }

    @Override
    public void getPageSectionContent(String pagePath, String sectionCodes, int offset, int count, String sort, String filter,
                                      MediaCatalogCallback<List<Section.SectionData>> callback) {
        // offset and count page through the section data and are sent as given.
        requestAPI(api().getPageSectionContent(pagePath, sectionCodes, offset, count, sort, filter), ResponseType.PageSectionResponse, callback);
    }

    @Override
    public void getPlaylists(String path, String playlistCode, MediaCatalogCallback<List<PlayLists>> callback) {
        requestAPI(api().getPlaylists(path, playlistCode), ResponseType.PlayListResponse, callback);
    }

    @Override
    public void getPlaylistsData(String playlistId, int offset, int count, String path, MediaCatalogCallback<Section.SectionData> callback) {
        requestAPI(api().getPlaylistsData(playlistId, offset, count, path), ResponseType.PlayListsDataResponse, callback);
    }

    @Override
    public void getPlaylistNextVideo(String playlistId, String path, int count, MediaCatalogCallback<Section.SectionData> callback) {
        // The API method takes path before playlistId, which is the reverse of this method's
        // parameter order.
        requestAPI(api().getPlaylistNextVideo(path, playlistId, count), ResponseType.NextVideoResponse, callback);
    }

    @Override
    public void addOrRemoveItemOfPlayList(String playlistId, String path, int action, MediaCatalogCallback<String> callback) {
        requestAPI(api().addOrRemoveItemOfPlayList(playlistId, path, action), ResponseType.PlayListActionResponse, callback);
    }

    @Override
    public void addToPlayList(String name, String groupCode, boolean predefined, MediaCatalogCallback<String> callback) {
        requestAPI(api().addToPlayList(name, groupCode, predefined), ResponseType.PlayListActionResponse, callback);
    }

    @Override
    public void removeFromPlayList(String id, MediaCatalogCallback<String> listener) {
        requestAPI(api().removeFromPlayList(id), ResponseType.PlayListActionResponse, listener);
    }

    @Override
    public void getNextVideo(String path, int count, MediaCatalogCallback<Section.SectionData> callback) {
        requestAPI(api().getNextVideo(path, count), ResponseType.NextVideoResponse, callback);
    }

    @Override
    public void getGroupListsData(String group, int offset, int count, MediaCatalogCallback<Section.SectionData> callback) {
        requestAPI(api().getGroupListsData(group, offset, count), ResponseType.GroupListsDataResponse, callback);
    }

    @Override
    public void getStreamContent(String path, String contentId, MediaCatalogCallback<StreamResponse> callback) {
        // The current time in milliseconds is sent as a third value, so two calls for the same
        // content never send identical requests.
        requestAPI(api().getPlayerContent(path, contentId, String.valueOf(System.currentTimeMillis())), ResponseType.PlayerResponse, callback);
    }

    @Override
    public void getStreamContentEnc(String path, String contentId, MediaCatalogCallback<StreamResponse> callback) {
        try {
            // Carries the same values as getStreamContent, under the names path, code and time,
            // and is sealed by CipherUtils.encrypt before sending.
            JSONObject body = new JSONObject().put("path", path).put("code", contentId).put("time", String.valueOf(System.currentTimeMillis()));
            requestAPI(api().getStreamContentEnc(encrypted(body)), ResponseType.EncryptedStreamResponse, callback);
        } catch (Exception e) {
            // A JSON or cipher error is reported through the callback at once, on the calling
            // thread, instead of being thrown; no request is sent.
            callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    /**
     * The server's date and time as raw text.
     */
    @Override
    public void getDateTime(final MediaCatalogCallback<String> callback) {
        if (!ApiRequest.hasInternet(mContext, result(callback))) {
            return;
        }
        // Received as a ResponseBody so the text reaches the caller as it is, instead of being
        // parsed like the other answers.
        api().getDateTime().enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Taken before the try so that the finally block can close it on every path.
                ResponseBody body = response.body();
                try {
                    if (response.code() == 200 && body != null) {
                        // string() reads the whole body; an IOException while reading reaches the
                        // catch and becomes API_REQUEST_FAILED.
                        callback.onSuccess(body.string());
                    } else {
                        callback.onFailure(new Error(response.code(), response.message()));
                    }
                } catch (Exception e) {
                    callback.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
                } finally {
                    // Closing releases the connection, including when a body arrived with a code
                    // other than 200.
                    if (body != null) body.close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(new Error(Constants.API_REQUEST_FAILED, t.getMessage()));
            }
        });
    }

    @Override
    public void getEPGResponse(String startTime, String endTime, String filter, int pageNo, int pageSize, int skipTabs,
                               MediaCatalogCallback<String> callback) {
        // Sends the same request as getEPG; EPGResponseDirect gives the caller the answer as a
        // String, while getEPG parses it into an EPG.
        requestAPI(api().getEPG(startTime, endTime, filter, pageNo, pageSize, skipTabs), ResponseType.EPGResponseDirect, callback);
    }

    @Override
    public void getEPG(String startTime, String endTime, String filter, int pageNo, int pageSize, int skipTabs,
                       MediaCatalogCallback<EPG> callback) {
        requestAPI(api().getEPG(startTime, endTime, filter, pageNo, pageSize, skipTabs), ResponseType.EPGResponse, callback);
    }

    @Override
    public void getSearchSuggestions(String query, MediaCatalogCallback<List<String>> callback) {
        requestAPI(searchApi().getSearchSuggestions(query), ResponseType.SearchSuggestionResponse, callback);
    }

    @Override
    public void getSearchResults(String query, MediaCatalogCallback<List<Card>> callback) {
        requestAPI(searchApi().getSearchResults(query), ResponseType.SearchResultsResponse, callback);
    }

    /**
     * "profileCode,file" becomes the profile's urlPrefix followed by file. Anything else, or a code
     * no resource profile has, is returned as it is.
     */
    @Override
    public String getImageAbsolutePath(String url) {
        if (url == null || !url.contains(",")) {
            return url;
        }
        // Splits at the first comma only: "hd,posters/a.jpg" with a profile coded "HD" whose
        // prefix is "img/" gives "img/posters/a.jpg", and "hd,a,b" keeps "a,b" as the file part.
        String code = url.substring(0, url.indexOf(','));
        // Parsed from the stored configuration on each call; when nothing is stored this is null
        // and the url comes back unchanged.
        List<ResourceProfile> profiles = preferenceManager.getResourceProfile();
        if (profiles != null) {
            for (ResourceProfile profile : profiles) {
                // The comparison ignores case, and a profile whose code is null never matches.
                if (code.equalsIgnoreCase(profile.getCode())) {
                    return profile.getUrlPrefix() + url.substring(url.indexOf(',') + 1);
                }
            }
        }
        return url;
    }

    @Override
    public void getUploadDetailsEnc(MediaCatalogCallback<AWSMap> listener) {
        try {
            // The sealed body holds an empty JSON object, so the request carries no fields of its
            // own.
            requestAPI(api().getUploadDetails(encrypted(new JSONObject())), ResponseType.EncryptedUploadDetailsResponse, listener);
        } catch (Exception e) {
            listener.onFailure(new Error(Constants.API_REQUEST_FAILED, e.getMessage()));
        }
    }

    @Override
    public void updateUploadDetails(JSONObject payload, MediaCatalogCallback<String> callback) {
        // payload must not be null: toString runs outside any try, so a null throws to the caller
        // instead of reaching the callback.
        requestAPI(api().updateUploadDetails(RequestBody.create(JSON, payload.toString())), ResponseType.UploadUpdateDetailsResponse, callback);
    }

    @Override
    public void updateOfflineDownload(JSONObject data, MediaCatalogCallback<String> callback) {
        requestAPI(api().updateOfflineDownload(RequestBody.create(JSON, data.toString())), ResponseType.updateOfflineDownload, callback);
    }

    @Override
    public void offlineDownloadSalientDelete(JSONObject data, MediaCatalogCallback<OfflineDownload> callback) {
        requestAPI(api().offlineDownloadSalientDelete(RequestBody.create(JSON, data.toString())), ResponseType.offlineDownloadSalientDelete, callback);
    }

    @Override
    public void getWatchList(JSONArray data, MediaCatalogCallback<List<Section.SectionData>> callback) {
        // The whole JSON array is sent as the request body.
        requestAPI(api().getUserWatchList(RequestBody.create(JSON, data.toString())), ResponseType.UserWatchListResponse, callback);
    }

    @Override
    public void getUploadCategories(MediaCatalogCallback<List<UploadCategoryItem>> callback) {
        requestAPI(api().getUploadCategories(), ResponseType.UploadCategoriesResponse, callback);
    }

    @Override
    public void cancelAll() {
        RestAdapter.getInstance(mContext).cancelAll();
    }

    @Override
    public void cancel(String tag) {
        // The tag is passed on unchanged.
        RestAdapter.getInstance(mContext).cancel(tag);
    }

    /**
     * Throws whatever CipherUtils.encrypt throws; both callers catch it and turn it into a
     * failure.
     */
    private static RequestBody encrypted(JSONObject body) throws Exception {
        return RequestBody.create(JSON, CipherUtils.encrypt(body));
    }

    /**
     * Adapts MediaCatalogCallback to ApiRequest.Result, passing both outcomes on unchanged.
     */
    private <T> ApiRequest.Result<T> result(final MediaCatalogCallback<T> callback) {
        return new ApiRequest.Result<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                callback.onFailure(error);
            }
        };
    }

    /**
     * The ResponseType picks the Gson target type through DataHelper.typeOf; for example,
     * PlayListActionResponse serves the three playlist edits whose callers receive a String.
     */
    private <T> void requestAPI(Call<JsonObject> call, ResponseType responseType, MediaCatalogCallback<T> callback) {
        ApiRequest.enqueue(mContext, preferenceManager, call, DataHelper.typeOf(responseType), result(callback));
    }
}
