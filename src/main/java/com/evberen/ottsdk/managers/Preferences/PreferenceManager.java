package com.evberen.ottsdk.managers.Preferences;

import com.evberen.ottsdk.model.AppInitialData;
import com.evberen.ottsdk.model.Configuration;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Filter;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.Session;
import com.evberen.ottsdk.model.StaticContent.ContactUs;
import com.evberen.ottsdk.model.StaticContent.Faq;
import com.evberen.ottsdk.model.StaticContent.StaticContent;
import com.evberen.ottsdk.model.StaticContent.TermsAndConditions;
import com.evberen.ottsdk.model.StaticContent.WaysToWatch;
import com.evberen.ottsdk.model.User;

import java.util.HashMap;
import java.util.List;

/**
 * The {@link PreferenceManager} interface defines methods for managing various preferences
 * and configurations within the application. This interface provides access to user session data,
 * resource profiles, configurations, static content, and more.
 *
 * <p>Implementations of this interface manage device and user preferences. It also offers accessors
 * for various resources such as sessions, IP addresses, and static content such as terms and FAQs.</p>
 */
public interface PreferenceManager {

    /**
     * Returns this device's identifier as a string. It is separate from getYuppDeviceId, which
     * returns an int.
     */
    String getDeviceUniqueId();

    /**
     * Returns the device sub type as a string.
     */
    String getDeviceSubType();

    /**
     * Retrieves the user's session ID.
     *
     * @return The session ID of the current user.
     */
    String getSessionId();

    /**
     * Retrieves the tenant code for the current application.
     *
     * @return The tenant code.
     */
    String getTenantCode();

    /**
     * Retrieves the API server IP address.
     *
     * @return The IP address of the API server.
     */
    String getApiIP();

    /**
     * Sets the API IP address.
     */
    void setApiIP();

    /**
     * Sets the search IP address.
     */
    void setSearchIP();

    /**
     * Retrieves the search IP address.
     *
     * @return The search IP address.
     */
    String getSearchIP();


    /**
     * Retrieves the product code for the application.
     *
     * @return The product code.
     */
    String getProductCode();

    /**
     * Returns product details, typed as the nested class LocationInfo.ProductInfo.
     */
    LocationInfo.ProductInfo getProductInfo();

    /**
     * Returns IP details, typed as the nested class LocationInfo.IpInfo.
     */
    LocationInfo.IpInfo getIpInfo();

    /**
     * Returns client details, typed as the nested class LocationInfo.ClientInfo.
     */
    LocationInfo.ClientInfo getClientInfo();

    /**
     * Returns analytics details, typed as the nested class LocationInfo.AnalyticsInfo.
     */
    LocationInfo.AnalyticsInfo getAnalyticsInfo();

    /**
     * Retrieves the resource profile(s) for the user.
     *
     * @return The list of resource profiles associated with the user.
     */
    List<ResourceProfile> getResourceProfile();



    /**
     * Retrieves the device's ID.
     *
     * @return The device's ID.
     */
    int getYuppDeviceId();

    /**
     * Sets the logged-in user.
     *
     * @param loggedInUser The logged-in user as a string.
     */
    void setLoggedInUser(String loggedInUser);

    /**
     * Retrieves the currently logged-in user.
     *
     * @return The {@link User} object of the logged-in user.
     */
    User getLoggedUser();

    /**
     * Sets the session info.
     *
     * @param sessionInfo The session info as a string.
     */
    void setSessionInfo(String sessionInfo);

    /**
     * Retrieves the current session information.
     *
     * @return The {@link Session} object representing the current session.
     */
    Session getSessionInfo();

    /**
     * Retrieves the user's country code.
     *
     * @return The country code.
     */
    String getLocationCountryCode();

    /**
     * Retrieves the user's country name.
     *
     * @return The country name.
     */
    String getLocationCountryName();

    /**
     * Sets the country name.
     *
     * @param name The name of the country.
     */
    void setCountryName(String name);

    /**
     * Retrieves the country name for the user.
     *
     * @return The country name.
     */
    String getCountryName();

    /**
     * Sets the country ISD code for the user's location.
     *
     * @param code The ISD code of the country.
     */
    void setCountryIsdCode(String code);

    /**
     * Retrieves the ISD code for the user's country.
     *
     * @return The ISD code.
     */
    String getCountryIsdCode();

    /**
     * Sets the country icon for the user's location.
     *
     * @param icon The country icon.
     */
    void setCountryIcon(String icon);

    /**
     * Retrieves the country icon for the user's location.
     *
     * @return The country icon.
     */
    String getCountryIcon();

    // Language Management Methods
    /**
     * Retrieves the user's preferred language(s).
     *
     * @return A string representing the preferred language(s).
     */
    String getPreferedeLanguages();

    /**
     * Counterpart of getPreferedeLanguages for the multi-language preference, which is written by
     * setPreferedMultiLanguages.
     */
    String getPreferedeMultiLanguages();

    /**
     * Sets the user's preferred language(s).
     *
     * @param languageNames A string containing the preferred language(s).
     */

    void setPreferedLanguages(String languageNames);

    /**
     * Stores the multi-language preference that getPreferedeMultiLanguages reads.
     */
    void setPreferedMultiLanguages(String languageNames);
    /**
     * Returns the current display language, which setDisplayLanguage sets.
     */
    String getDisplayLanguage();
    /**
     * Takes a language code, not a language name as setPreferedLanguages does.
     */
    void setDisplayLanguage(String languageCode);
    /**
     * Overload that takes an app language argument, unlike the no-argument getDisplayLanguage.
     */
    String getDisplayLanguage(String appLanguage);


    /**
     * Sets the list of countries.
     *
     * @param countries The list of countries to set.
     */
    void setCountriesList(List<Country> countries);

    /**
     * Retrieves the list of available countries.
     *
     * @return A list of {@link Country} objects.
     */
    List<Country> getCountriesList();

    /**
     * Sets the filter list for content filtering.
     *
     * @param filters The {@link HashMap} containing the content filters.
     */
    void setFiltersList(HashMap<String, List<Filter.FilterItem>> filters);

    /**
     * Retrieves the current filters list.
     *
     * @return A map of filter types and their corresponding filter items.
     */
    HashMap<String, List<Filter.FilterItem>> getFiltersList();

    /**
     * Returns the location IP. It is separate from the API and search IPs.
     */
    String getLocationIP();

    /**
     * Unlike setApiIP and setSearchIP, which take no argument, this setter receives the IP value
     * from the caller.
     */
    void setLocationIP(String locationIP);

    /**
     * Sets the initial launch flag for the app.
     *
     * @param value The initial launch flag.
     */
    void setInitialLaunch(boolean value);

    /**
     * Retrieves the initial launch flag for the app.
     *
     * @return The initial launch flag.
     */
    boolean getInitialLaunch();

    /**
     * Takes the location as a string, while getLocationInfo returns a LocationInfo object. This
     * follows the same string-in, object-out pairing as setSessionInfo and getSessionInfo.
     */
    void setLocationInfo(String location);

    /**
     * Returns the location as a typed object, whereas setLocationInfo accepts a string.
     */
    LocationInfo getLocationInfo();

    /**
     * Stores one status flag per position. Reads must pass the same position to get the flag back.
     */
    void setGuideScreenStatus(int position, boolean status);
    /**
     * Returns the guide screen status flag for the given position.
     */
    boolean getGuideScreenStatus(int position);

    /**
     * Retrieves static content for the app.
     *
     * @return The {@link StaticContent} object.
     */
    StaticContent getStaticContent();

    /**
     * Sets the static content for the app.
     *
     * @param staticContent The static content as a string.
     */
    void setStaticContent(String staticContent);

    /**
     * Retrieves "Ways to Watch" static content.
     *
     * @return The {@link WaysToWatch} object.
     */
    WaysToWatch getWaysToWatch();

    /**
     * Retrieves Terms and Conditions static content.
     *
     * @return The {@link TermsAndConditions} object.
     */
    TermsAndConditions getTermsAndConditons();

    /**
     * Retrieves FAQ static content.
     *
     * @return The {@link Faq} object.
     */
    Faq getFaq();

    /**
     * Retrieves Contact Us static content.
     *
     * @return The {@link ContactUs} object.
     */
    ContactUs getContactUs();

    /**
     * Retrieves the menu list.
     *
     * @return The list of {@link Menu} objects.
     */
    List<Menu> getMenusList();


    /**
     * Setter counterpart of getSessionId.
     */
    void setSessionId(String sessionId);

    /**
     * Stores the config request time in milliseconds. Its getter is spelled
     * getConigRequestTimeinMillis.
     */
    void setConfigRequestTimeinMillis(Long conigRequestTimeinMillis);
    /**
     * Returns a boxed Long, so the type allows null, and callers that unbox it must allow for
     * that.
     */
    Long getConigRequestTimeinMillis();

    /**
     * Takes the app initial data as a string response, while getAppInitialData returns an
     * AppInitialData object.
     */
    void setAppInitialData(String response);
    /**
     * Takes the configuration as a string response, while getConfigurationData returns a
     * Configuration object.
     */
    void setConfigurationData(String response);

   /**
    * Returns the configuration as a typed object. It is written through setConfigurationData as a
    * string.
    */
   Configuration getConfigurationData();
   /**
    * Returns the app initial data as a typed object. It is written through setAppInitialData as a
    * string.
    */
   AppInitialData getAppInitialData();

}
