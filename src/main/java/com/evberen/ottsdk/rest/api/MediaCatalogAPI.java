/*
 * Declares the Retrofit requests for catalogue pages, sections, search, streams, the TV guide,
 * uploads, downloads and user playlists, most returning raw JsonObject bodies that the caller
 * parses. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. Several methods share one server path and differ only in which query parameters
 * they attach.
 */
package com.evberen.ottsdk.rest.api;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MediaCatalogAPI {

    /**
     * The four page/content methods target one path and differ only in the query parameters they
     * declare. Retrofit leaves out any String query passed as null, so getPageContent(path, null,
     * "10") sends only path and count.
     */
    @GET("/service/api/v1/page/content")
    Call<JsonObject> getPageContent(@Query("path") String path, @Query("section_count") String section_count, @Query("count") String count);

    @GET("/service/api/v1/page/content")
    Call<JsonObject> getPageContent(@Query("path") String path);

    @GET("/service/api/v1/page/content")
    Call<JsonObject> getPageContent(@Query("path") String path, @Query("data") String data);

    @GET("/service/api/v1/page/content")
    Call<JsonObject> getPageContentByCount(@Query("path") String path, @Query("count") String count);

    @GET("/service/api/v1/search/query")
    Call<JsonObject> getSearchResults(@Query("query") String data);

    /**
     * offset and count are primitive ints, so they are always sent, even as offset=0. A null sort
     * or filter is left out of the URL.
     */
    @GET("/service/api/v1/section/data")
    Call<JsonObject> getPageSectionContent(@Query("path") String pagePath , @Query("code") String secCode, @Query("offset") int offset , @Query("count") int count, @Query("sort") String sort , @Query("filter") String filter);

    @GET("/service/api/v1/page/stream")
    Call<JsonObject> getPlayerContent(@Query("path") String path , @Query("code") String code, @Query("time") String time);

    /**
     * getUploadDetails posts to this same path, and both pass the caller's body unchanged, so only
     * the body's content tells the server which request is meant.
     */
    @POST("/service/api/v1/send")
    Call<JsonObject> getStreamContentEnc(@Body RequestBody body);

    @GET("/service/api/v1/search/suggestions")
    Call<JsonObject> getSearchSuggestions(@Query("query") String query);

    /**
     * page, pagesize and skip_tabs are ints and always appear in the query; for example, passing
     * zero sends skip_tabs=0. A null start_time, end_time or filter is omitted.
     */
    @GET("/service/api/v1/tv/guide")
    Call<JsonObject> getEPG(@Query("start_time") String startTime,
                            @Query("end_time") String endTime,
                            @Query("filter") String filter,
                            @Query("page") int page,
                            @Query("pagesize") int pagesize,
                            @Query("skip_tabs") int skiptabs);

    /**
     * Returns a ResponseBody instead of a JsonObject, so the response is left unconverted and the
     * caller must close it after reading.
     */
    @GET("/service/api/ping")
    Call<ResponseBody> getDateTime();


    @GET("/service/api/v1/get/categories")
    Call<JsonObject> getUploadCategories();

    @POST("/service/api/v1/send")
    Call<JsonObject> getUploadDetails(@Body RequestBody body);

    @POST("/service/api/v1/upload/userdata")
    Call<JsonObject> updateUploadDetails(@Body RequestBody body);

    @POST("/service/api/v1/common/cards")
    Call<JsonObject> getUserWatchList(@Body RequestBody body);

    @POST("/service/api/v1/get/delete/videos")
    Call<JsonObject> offlineDownloadSalientDelete(@Body RequestBody body);

    @POST("/service/api/v1/content/download/request")
    Call<JsonObject> updateOfflineDownload(@Body RequestBody body);
    //get playlist data
    @GET("/service/api/auth/user/playlist/list")
    Call<JsonObject> getPlaylists(@Query("path") String path , @Query("playlist_code") String playlistCode);

    //playlist content
    @GET("/service/api/auth/user/playlist/data")
    Call<JsonObject> getPlaylistsData(@Query("code") String code,@Query("offset") Integer offset,@Query("count") Integer count, @Query("path") String path);

    /**
     * offset and count are boxed Integers here, so passing null omits them from the query instead
     * of sending a number.
     */
    @GET("/service/api/v1/get/grouplist/videos")
    Call<JsonObject> getGroupListsData(@Query("path") String path,@Query("offset") Integer offset,@Query("count") Integer count);

    //create playlist
    @GET("/service/api/auth/user/playlist/create")
    Call<JsonObject> addToPlayList(@Query("name") String name, @Query("group_code") String group_code , @Query("is_predefined") boolean is_predefined);

    //item add or remove from playList
    @GET("/service/api/auth/user/playlist/item")
    Call<JsonObject> addOrRemoveItemOfPlayList(@Query("code") String group_code , @Query("path") String is_predefined , @Query("action") int action);

    //remove from playList
    @GET("service/api/auth/user/playlist/delete")
    Call<JsonObject> removeFromPlayList(@Query("code") String group_code);

    //next video
    @GET("/service/api/v1/next/videos")
    Call<JsonObject> getNextVideo(@Query("path") String path,@Query("count") int count);

    /**
     * Takes the same path and count inputs as getNextVideo and also sends a playlist_code query.
     * count is an int, so it is always sent.
     */
    @GET("/service/api/auth/user/playlist/next/videos")
    Call<JsonObject> getPlaylistNextVideo(@Query("path") String path, @Query("playlist_code") String playlistCode, @Query("count") int count);
    //get sections meta data
    @GET("evberen/api/v2/section/metadata/list")
    Call<JsonObject> getSectionsMetaData(@Query("target_page") String target_page, @Query("lang") String lang);
}
