package com.evberen.ottsdk.managers.MediaCatalog;

import com.evberen.ottsdk.model.AWSMap;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPG;
import com.evberen.ottsdk.model.OfflineDownload;
import com.evberen.ottsdk.model.PlayLists;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.UploadCategoryItem;
import com.evberen.ottsdk.model.stream.StreamResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The `MediaCatalogManager` interface provides a set of functionalities
 * for managing media catalog operations, including retrieving content, handling playlists,
 * and managing user interactions.
 *
 * <p><strong>Key Features:</strong></p>
 * <ul>
 *     <li>Retrieve page content and sections with pagination and filtering options.</li>
 *     <li>Manage playlists, including adding, removing, and fetching playlist data.</li>
 *     <li>Fetch stream content.</li>
 *     <li>Perform search operations and retrieve search suggestions.</li>
 *     <li>Handle offline downloads, upload details, and WatchList retrieval.</li>
 *     <li>Support asynchronous operations with callback-based error and success handling.</li>
 * </ul>
 *
 * @see com.evberen.ottsdk.model.ContentPage
 * @see com.evberen.ottsdk.model.Section.SectionData
 * @see com.evberen.ottsdk.model.PlayLists
 * @see com.evberen.ottsdk.model.EPG
 * @see com.evberen.ottsdk.model.Card
 * @see com.evberen.ottsdk.model.AWSMap
 * @see com.evberen.ottsdk.model.OfflineDownload
 * @see com.evberen.ottsdk.model.UploadCategoryItem
 */
public interface MediaCatalogManager {

    /**
     * Retrieves the content of a page based on the provided page ID.
     *
     * @param pageId   The ID of the page to retrieve.
     * @param callback The callback to handle the result or error.
     */
    void getPageContent(String pageId, MediaCatalogCallback<ContentPage> callback);

    /**
     * Retrieves the content of a specific section within a page.
     *
     * @param pageId    The ID of the page.
     * @param sectionId The ID of the section to retrieve.
     * @param callback  The callback to handle the result or error.
     */
    void getPageContent(String pageId, String sectionId, MediaCatalogCallback<ContentPage> callback);

    /**
     * Retrieves the content of a specific section within a page with optional filters.
     *
     * @param pageId       The ID of the page.
     * @param sectionId    The ID of the section.
     * @param queryParams  Query parameters to filter the content.
     * @param callback     The callback to handle the result or error.
     */
    void getPageContent(String pageId, String sectionId, String queryParams, MediaCatalogCallback<ContentPage> callback);

    /**
     * Retrieves the content of a page section.
     *
     * @param pagePath     The path of the page.
     * @param sectionCodes The section codes, each followed by a comma.
     * @param offset       The index of the first item to retrieve.
     * @param count        The number of items to retrieve.
     * @param sort         The sort order.
     * @param filter       The filters, as "key:v1,v2;key2:v".
     * @param callback     The callback to handle the result or error.
     */
    void getPageSectionContent(String pagePath, String sectionCodes, int offset, int count, String sort, String filter,
                               MediaCatalogCallback<List<Section.SectionData>> callback);

    /**
     * Retrieves playlist lists data from the server.
     *
     * @param playlistId The ID of the playlist.
     * @param userId     The user ID associated with the playlist.
     * @param callback   The callback to handle the result or error.
     */
    void getPlaylists(String playlistId, String userId, MediaCatalogCallback<List<PlayLists>> callback);

    /**
     * Retrieves paginated playlist data based on the provided parameters.
     *
     * @param playlistId   The ID of the playlist.
     * @param pageNo       The page number to retrieve.
     * @param pageSize     The number of items per page.
     * @param sortBy       The field to sort by.
     * @param callback     The callback to handle the result or error.
     */
    void getPlaylistsData(String playlistId, int pageNo, int pageSize, String sortBy, MediaCatalogCallback<Section.SectionData> callback);

    /**
     * Fetches the next video in a playlist.
     *
     * @param playlistId The ID of the playlist.
     * @param videoId    The current video ID.
     * @param pageSize   The number of items per page.
     * @param callback   The callback to handle the result or error.
     */
    void getPlaylistNextVideo(String playlistId, String videoId, int pageSize, MediaCatalogCallback<Section.SectionData> callback);

    /**
     * Adds or removes an item from a playlist.
     *
     * @param playlistId The ID of the playlist.
     * @param itemId     The ID of the item to add or remove.
     * @param action     The action to perform.
     * @param callback   The callback to handle the result or error.
     */
    void addOrRemoveItemOfPlayList(String playlistId, String itemId, int action, MediaCatalogCallback<String> callback);

    /**
     * Adds a content item to a playlist.
     *
     * @param playlistId The ID of the playlist.
     * @param contentId  The ID of the content to add.
     * @param flag       A flag passed with the request.
     * @param callback   The callback to handle the result or error.
     */
    void addToPlayList(String playlistId, String contentId, boolean flag, MediaCatalogCallback<String> callback);

    /**
     * Removes a playlist based on its ID.
     *
     * @param id       The ID of the playlist to remove.
     * @param listener The callback interface for the result or error.
     */
    void removeFromPlayList(String id, MediaCatalogCallback<String> listener);

    /**
     * Fetches the next video based on the provided video details.
     *
     * @param vodIds   The IDs of the videos.
     * @param page     The page number to retrieve.
     * @param callback The callback to handle the result or error.
     */
    void getNextVideo(String vodIds, int page, MediaCatalogCallback<Section.SectionData> callback);

    /**
     * Fetches group lists data based on the provided parameters.
     *
     * @param group   The group name.
     * @param pageNo  The page number to retrieve.
     * @param limit   The maximum number of items to retrieve.
     * @param callback The callback to handle the result or error.
     */
    void getGroupListsData(String group, int pageNo, int limit, MediaCatalogCallback<Section.SectionData> callback);

    /**
     * Retrieves the stream content based on the provided content details.
     *
     * @param path      The path of the content.
     * @param contentId The ID of the content.
     * @param callback  The callback to handle the result or error.
     */
    void getStreamContent(String path, String contentId, MediaCatalogCallback<StreamResponse> callback);

    /**
     * Retrieves encrypted stream content based on the provided content details.
     *
     * @param path      The path of the content.
     * @param contentId The ID of the content.
     * @param callback  The callback to handle the result or error.
     */
    void getStreamContentEnc(String path, String contentId, MediaCatalogCallback<StreamResponse> callback);

    /**
     * Retrieves the current date and time.
     *
     * @param callback The callback to handle the result or error.
     */
    void getDateTime(MediaCatalogCallback<String> callback);

    /**
     * Retrieves the EPG (Electronic Program Guide) response based on the provided parameters.
     *
     * @param startTime  The start time of the EPG data.
     * @param endTime    The end time of the EPG data.
     * @param filter     The channel filter.
     * @param pageNo     The page number to retrieve.
     * @param pageSize   The number of items per page.
     * @param skipTabs   1 leaves out the day tabs.
     * @param callback   The callback to handle the result or error.
     */
    void getEPGResponse(String startTime, String endTime, String filter, int pageNo, int pageSize, int skipTabs,
                        MediaCatalogCallback<String> callback);

    /**
     * Retrieves the EPG (Electronic Program Guide) data.
     *
     * @param startTime  The start time of the EPG data.
     * @param endTime    The end time of the EPG data.
     * @param filter     The channel filter.
     * @param pageNo     The page number to retrieve.
     * @param pageSize   The number of items per page.
     * @param skipTabs   1 leaves out the day tabs.
     * @param callback   The callback to handle the result or error.
     */
    void getEPG(String startTime, String endTime, String filter, int pageNo, int pageSize, int skipTabs,
                MediaCatalogCallback<EPG> callback);

    /**
     * Retrieves search suggestions based on the provided query.
     *
     * @param query    The search query string.
     * @param callback The callback to handle the result or error.
     */
    void getSearchSuggestions(String query, MediaCatalogCallback<List<String>> callback);

    /**
     * Retrieves search results based on the provided query.
     *
     * @param query    The search query string.
     * @param callback The callback to handle the result or error.
     */
    void getSearchResults(String query, MediaCatalogCallback<List<Card>> callback);

    /**
     * Retrieves the absolute path of an image based on the provided URL.
     *
     * @param url The URL of the image.
     * @return The absolute path of the image.
     */
    String getImageAbsolutePath(String url);

    /**
     * Retrieves upload details from the server.
     *
     * @param listener The callback to handle the result or error.
     */
    void getUploadDetailsEnc(MediaCatalogCallback<AWSMap> listener);

    /**
     * Updates upload details on the server.
     *
     * @param payload  The JSON payload containing the update data.
     * @param callback The callback to handle the result or error.
     */
    void updateUploadDetails(JSONObject payload, MediaCatalogCallback<String> callback);

    /**
     * Updates offline download data on the server.
     *
     * @param data     The JSON payload containing the update data.
     * @param callback The callback to handle the result or error.
     */
    void updateOfflineDownload(JSONObject data, MediaCatalogCallback<String> callback);

    /**
     * Sends an offline download salient delete request.
     *
     * @param data     The JSON payload of the request.
     * @param callback The callback to handle the result or error.
     */
    void offlineDownloadSalientDelete(JSONObject data, MediaCatalogCallback<OfflineDownload> callback);

    /**
     * Retrieves the watchlist data.
     *
     * @param data     The JSON payload containing the watchlist data.
     * @param callback The callback to handle the result or error.
     */
    void getWatchList(JSONArray data, MediaCatalogCallback<List<Section.SectionData>> callback);

    /**
     * Retrieves a list of upload categories.
     *
     * @param callback The callback to handle the result or error.
     */
    void getUploadCategories(MediaCatalogCallback<List<UploadCategoryItem>> callback);

    /**
     * Cancels all pending requests.
     */
    void cancelAll();

    /**
     * Cancels a specific request by its tag.
     *
     * @param tag The tag of the request to cancel.
     */
    void cancel(String tag);

    /**
     * A callback interface for handling success and failure responses.
     *
     * @param <T> The type of data expected on success.
     */
    interface MediaCatalogCallback<T> {
        /**
         * Called when the operation is successful.
         *
         * @param data The data returned by the operation.
         */
        void onSuccess(T data);

        /**
         * Called when the operation fails.
         *
         * @param error The error details.
         */
        void onFailure(com.evberen.ottsdk.model.Error error);
    }
}
