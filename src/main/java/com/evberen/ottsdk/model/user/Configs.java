/*
 * Holds a flat set of configuration values that Gson reads from JSON. Each private field is bound
 * to one JSON key through @SerializedName, and @Expose marks it for inclusion when Gson is built
 * to honour that annotation. Every value is kept as a String, including those whose names suggest
 * flags, counts, limits, URLs or a regular expression, so any parsing is left to callers. Fields
 * missing from the payload stay null, because nothing here initialises them. The paired getters
 * and setters only read and write their own field, with no checks, conversion or shared state, so
 * any call order works.
 */
package com.evberen.ottsdk.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, so Gson and callers rely on the implicit no-argument one. An
 * instance made with new Configs() has every field null until setters or deserialisation fill it.
 */
public class Configs {

    @SerializedName("hideMainMenu")
    @Expose
    private String hideMainMenu;

    @SerializedName("displayTabsForChannelDetails")
    @Expose
    private String displayTabsForChannelDetails;

    @SerializedName("displayTabsForCatchupSectionSelectedTab")
    @Expose
    private String displayTabsForCatchupSectionSelectedTab;

    @SerializedName("displayTabsForChannelPerDayDetails")
    @Expose
    private String displayTabsForChannelPerDayDetails;

    @SerializedName("showWatermark")
    @Expose
    private String showWatermark;

    /**
     * This is a String, not a boolean. A caller that reads it with Boolean.parseBoolean gets true
     * only for "true" in any letter case, and false for null or any other text, so an absent key
     * reads as off.
     */
    @SerializedName("isOTPSupported")
    @Expose
    private String isOTPSupported;

    @SerializedName("isSocialMediaSharingSupported")
    @Expose
    private String isSocialMediaSharingSupported;

    @SerializedName("otpSource")
    @Expose
    private String otpSource;

    @SerializedName("isCallSupported")
    @Expose
    private String isCallSupported;

    @SerializedName("isOTPAutoDetect")
    @Expose
    private String isOTPAutoDetect;

    @SerializedName("isFacebookLoginSupported")
    @Expose
    private String isFacebookLoginSupported;

    /**
     * The value is stored raw and never compiled here. Pattern.compile throws
     * PatternSyntaxException for malformed text and NullPointerException when the key was absent,
     * so a caller compiling it has to handle both cases.
     */
    @SerializedName("passwordRegEx")
    @Expose
    private String passwordRegEx;

    @SerializedName("siteURL")
    @Expose
    private String siteURL;

    /**
     * This field is separate from otpMaxLength further down, and each is bound to its own JSON
     * key. Setting one leaves the other untouched, so code that reads only one may see null even
     * though the payload filled the other.
     */
    @SerializedName("maxOTPLength")
    @Expose
    private String maxOTPLength;

    /**
     * The zone and primaryTimeZoneOffset below are stored independently, and nothing checks that
     * they agree. Changing one through its setter does not update the other.
     */
    @SerializedName("primaryTimeZone")
    @Expose
    private String primaryTimeZone;

    @SerializedName("primaryTimeZoneOffset")
    @Expose
    private String primaryTimeZoneOffset;

    @SerializedName("callingNumber")
    @Expose
    private String callingNumber;

    /**
     * Limits like this one arrive as text. Integer.parseInt("20") yields 20, but an empty string,
     * non-digit text or a null from a missing key all throw NumberFormatException, so callers
     * converting it need a fallback.
     */
    @SerializedName("packagesMaxLimit")
    @Expose
    private String packagesMaxLimit;

    @SerializedName("supportMovies")
    @Expose
    private String supportMovies;

    @SerializedName("tvshowsTotalEpisodesMaxLimit")
    @Expose
    private String tvshowsTotalEpisodesMaxLimit;

    @SerializedName("otpMaxLength")
    @Expose
    private String otpMaxLength;

    @SerializedName("moviesMaxLimit")
    @Expose
    private String moviesMaxLimit;

    @SerializedName("livetvChannelsMaxLimit")
    @Expose
    private String livetvChannelsMaxLimit;

    @SerializedName("supportTvshows")
    @Expose
    private String supportTvshows;

    @SerializedName("displayLanguagesMaxLimit")
    @Expose
    private String displayLanguagesMaxLimit;

    @SerializedName("supportMultipleDisplayLanguages")
    @Expose
    private String supportMultipleDisplayLanguages;

    @SerializedName("tenantCode")
    @Expose
    private String tenantCode;

    @SerializedName("payPerViewMoviesMaxLimit")
    @Expose
    private String payPerViewMoviesMaxLimit;

    @SerializedName("supportPayPerViewMovies")
    @Expose
    private String supportPayPerViewMovies;

    /**
     * This field is distinct from the catchup key declared later. Both are separate strings with
     * no link between them, so filling one says nothing about the other.
     */
    @SerializedName("catchupTvMaxDays")
    @Expose
    private String catchupTvMaxDays;

    @SerializedName("welcomeVideoUrl")
    @Expose
    private String welcomeVideoUrl;

    @SerializedName("supportLivetvEpg")
    @Expose
    private String supportLivetvEpg;

    @SerializedName("showPackages")
    @Expose
    private String showPackages;

    @SerializedName("supportLivetv")
    @Expose
    private String supportLivetv;

    @SerializedName("supportCatchupTv")
    @Expose
    private String supportCatchupTv;

    @SerializedName("maxBannersInPage")
    @Expose
    private String maxBannersInPage;

    @SerializedName("contentLanguagesMaxLimit")
    @Expose
    private String contentLanguagesMaxLimit;

    @SerializedName("supportVideos")
    @Expose
    private String supportVideos;

    @SerializedName("tenantLogo")
    @Expose
    private String tenantLogo;

    @SerializedName("tenantSchema")
    @Expose
    private String tenantSchema;

    @SerializedName("videosMaxLimit")
    @Expose
    private String videosMaxLimit;

    @SerializedName("tenantName")
    @Expose
    private String tenantName;

    @SerializedName("displayTabsForGrouplistDetails")
    @Expose
    private String displayTabsForGrouplistDetails;

    /**
     * This field and encryptAuthApi are only carried here and are never read inside this class.
     * Whatever they control is decided by the code that calls the getters.
     */
    @SerializedName("encryptStreamApi")
    @Expose
    private String encryptStreamApi;

    @SerializedName("encryptAuthApi")
    @Expose
    private String encryptAuthApi;

    @SerializedName("showSignup")
    @Expose
    private String showSignup;

    @SerializedName("tvguide")
    @Expose
    private String tvguide;

    @SerializedName("catchup")
    @Expose
    private String catchup;

    /**
     * This field and paymentTimeout below are numeric-looking text like the other limits. They
     * need the same parse-with-fallback handling before anyone does arithmetic on them.
     */
    @SerializedName("pageRowCount")
    @Expose
    private String pageRowCount;

    @SerializedName("paymentTimeout")
    @Expose
    private String paymentTimeout;

    @SerializedName("disableLanguageBar")
    @Expose
    private String disableLanguageBar;

    @SerializedName("supportGoogleLogin")
    @Expose
    private String supportGoogleLogin;

    @SerializedName("supportCoachScreen")
    @Expose
    private String supportCoachScreen;

    /**
     * Every getter returns the stored reference unchanged, including null. Because String is
     * immutable, a caller cannot change the field through the returned value.
     */
    public String getHideMainMenu() {
        return hideMainMenu;
    }

    /**
     * Setters accept any value, including null or empty text, without validation. The last write
     * wins and no other field is affected.
     */
    public void setHideMainMenu(String hideMainMenu) {
        this.hideMainMenu = hideMainMenu;
    }

    public String getDisplayTabsForChannelDetails() {
        return displayTabsForChannelDetails;
    }

    public void setDisplayTabsForChannelDetails(String displayTabsForChannelDetails) {
        this.displayTabsForChannelDetails = displayTabsForChannelDetails;
    }

    public String getDisplayTabsForCatchupSectionSelectedTab() {
        return displayTabsForCatchupSectionSelectedTab;
    }

    public void setDisplayTabsForCatchupSectionSelectedTab(String displayTabsForCatchupSectionSelectedTab) {
        this.displayTabsForCatchupSectionSelectedTab = displayTabsForCatchupSectionSelectedTab;
    }

    public String getDisplayTabsForChannelPerDayDetails() {
        return displayTabsForChannelPerDayDetails;
    }

    public void setDisplayTabsForChannelPerDayDetails(String displayTabsForChannelPerDayDetails) {
        this.displayTabsForChannelPerDayDetails = displayTabsForChannelPerDayDetails;
    }

    public String getShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(String showWatermark) {
        this.showWatermark = showWatermark;
    }

    /**
     * The method name keeps the "is" prefix of the JSON key and returns a String. Bean tools that
     * expect boolean isX accessors will therefore treat it as an ordinary String property named
     * isOTPSupported.
     */
    public String getIsOTPSupported() {
        return isOTPSupported;
    }

    public void setIsOTPSupported(String isOTPSupported) {
        this.isOTPSupported = isOTPSupported;
    }

    public String getIsSocialMediaSharingSupported() {
        return isSocialMediaSharingSupported;
    }

    public void setIsSocialMediaSharingSupported(String isSocialMediaSharingSupported) {
        this.isSocialMediaSharingSupported = isSocialMediaSharingSupported;
    }

    public String getOtpSource() {
        return otpSource;
    }

    public void setOtpSource(String otpSource) {
        this.otpSource = otpSource;
    }

    public String getIsCallSupported() {
        return isCallSupported;
    }

    public void setIsCallSupported(String isCallSupported) {
        this.isCallSupported = isCallSupported;
    }

    public String getIsOTPAutoDetect() {
        return isOTPAutoDetect;
    }

    public void setIsOTPAutoDetect(String isOTPAutoDetect) {
        this.isOTPAutoDetect = isOTPAutoDetect;
    }

    public String getIsFacebookLoginSupported() {
        return isFacebookLoginSupported;
    }

    public void setIsFacebookLoginSupported(String isFacebookLoginSupported) {
        this.isFacebookLoginSupported = isFacebookLoginSupported;
    }

    /**
     * The pattern text is returned exactly as received, with no compiled or cached form kept here.
     * Every caller that needs a Pattern compiles it again.
     */
    public String getPasswordRegEx() {
        return passwordRegEx;
    }

    public void setPasswordRegEx(String passwordRegEx) {
        this.passwordRegEx = passwordRegEx;
    }

    public String getSiteURL() {
        return siteURL;
    }

    public void setSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }

    /**
     * This method reads only the maxOTPLength key. getOtpMaxLength reads the other key, and
     * neither falls back to the other when its own value is null.
     */
    public String getMaxOTPLength() {
        return maxOTPLength;
    }

    public void setMaxOTPLength(String maxOTPLength) {
        this.maxOTPLength = maxOTPLength;
    }

    public String getPrimaryTimeZone() {
        return primaryTimeZone;
    }

    public void setPrimaryTimeZone(String primaryTimeZone) {
        this.primaryTimeZone = primaryTimeZone;
    }

    /**
     * The offset is returned as the raw text sent. Its format is whatever the payload used, and
     * nothing here normalises it.
     */
    public String getPrimaryTimeZoneOffset() {
        return primaryTimeZoneOffset;
    }

    public void setPrimaryTimeZoneOffset(String primaryTimeZoneOffset) {
        this.primaryTimeZoneOffset = primaryTimeZoneOffset;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    public String getPackagesMaxLimit() {
        return packagesMaxLimit;
    }

    public void setPackagesMaxLimit(String packagesMaxLimit) {
        this.packagesMaxLimit = packagesMaxLimit;
    }

    public String getSupportMovies() {
        return supportMovies;
    }

    public void setSupportMovies(String supportMovies) {
        this.supportMovies = supportMovies;
    }

    public String getTvshowsTotalEpisodesMaxLimit() {
        return tvshowsTotalEpisodesMaxLimit;
    }

    public void setTvshowsTotalEpisodesMaxLimit(String tvshowsTotalEpisodesMaxLimit) {
        this.tvshowsTotalEpisodesMaxLimit = tvshowsTotalEpisodesMaxLimit;
    }

    /**
     * This is the counterpart of getMaxOTPLength and is backed by the otpMaxLength key alone. A
     * caller wanting either value must check both getters itself.
     */
    public String getOtpMaxLength() {
        return otpMaxLength;
    }

    public void setOtpMaxLength(String otpMaxLength) {
        this.otpMaxLength = otpMaxLength;
    }

    public String getLivetvChannelsMaxLimit() {
        return livetvChannelsMaxLimit;
    }

    public void setLivetvChannelsMaxLimit(String livetvChannelsMaxLimit) {
        this.livetvChannelsMaxLimit = livetvChannelsMaxLimit;
    }

    public String getSupportTvshows() {
        return supportTvshows;
    }

    public void setSupportTvshows(String supportTvshows) {
        this.supportTvshows = supportTvshows;
    }

    public String getDisplayLanguagesMaxLimit() {
        return displayLanguagesMaxLimit;
    }

    public void setDisplayLanguagesMaxLimit(String displayLanguagesMaxLimit) {
        this.displayLanguagesMaxLimit = displayLanguagesMaxLimit;
    }

    public String getSupportMultipleDisplayLanguages() {
        return supportMultipleDisplayLanguages;
    }

    public void setSupportMultipleDisplayLanguages(String supportMultipleDisplayLanguages) {
        this.supportMultipleDisplayLanguages = supportMultipleDisplayLanguages;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getPayPerViewMoviesMaxLimit() {
        return payPerViewMoviesMaxLimit;
    }

    public void setPayPerViewMoviesMaxLimit(String payPerViewMoviesMaxLimit) {
        this.payPerViewMoviesMaxLimit = payPerViewMoviesMaxLimit;
    }

    /**
     * This getter sits after the pay-per-view pair, unlike its field. Declaration order has no
     * effect on Gson mapping or on behaviour.
     */
    public String getMoviesMaxLimit() {
        return moviesMaxLimit;
    }

    public void setMoviesMaxLimit(String moviesMaxLimit) {
        this.moviesMaxLimit = moviesMaxLimit;
    }

    public String getSupportPayPerViewMovies() {
        return supportPayPerViewMovies;
    }

    public void setSupportPayPerViewMovies(String supportPayPerViewMovies) {
        this.supportPayPerViewMovies = supportPayPerViewMovies;
    }

    /**
     * This returns the day limit as text. For example, "7" parses to 7, while a null from a
     * missing key makes Integer.parseInt throw instead of defaulting.
     */
    public String getCatchupTvMaxDays() {
        return catchupTvMaxDays;
    }

    public void setCatchupTvMaxDays(String catchupTvMaxDays) {
        this.catchupTvMaxDays = catchupTvMaxDays;
    }

    public String getWelcomeVideoUrl() {
        return welcomeVideoUrl;
    }

    public void setWelcomeVideoUrl(String welcomeVideoUrl) {
        this.welcomeVideoUrl = welcomeVideoUrl;
    }

    public String getSupportLivetvEpg() {
        return supportLivetvEpg;
    }

    public void setSupportLivetvEpg(String supportLivetvEpg) {
        this.supportLivetvEpg = supportLivetvEpg;
    }

    public String getShowPackages() {
        return showPackages;
    }

    /**
     * The parameter is named value rather than after the field, but the method behaves like every
     * other setter and stores the argument as given.
     */
    public void setShowPackages(String value) {
        this.showPackages = value;
    }

    public String getSupportLivetv() {
        return supportLivetv;
    }

    public void setSupportLivetv(String supportLivetv) {
        this.supportLivetv = supportLivetv;
    }

    public String getSupportCatchupTv() {
        return supportCatchupTv;
    }

    public void setSupportCatchupTv(String supportCatchupTv) {
        this.supportCatchupTv = supportCatchupTv;
    }

    public String getMaxBannersInPage() {
        return maxBannersInPage;
    }

    public void setMaxBannersInPage(String maxBannersInPage) {
        this.maxBannersInPage = maxBannersInPage;
    }

    public String getContentLanguagesMaxLimit() {
        return contentLanguagesMaxLimit;
    }

    public void setContentLanguagesMaxLimit(String contentLanguagesMaxLimit) {
        this.contentLanguagesMaxLimit = contentLanguagesMaxLimit;
    }

    public String getSupportVideos() {
        return supportVideos;
    }

    public void setSupportVideos(String supportVideos) {
        this.supportVideos = supportVideos;
    }

    public String getTenantLogo() {
        return tenantLogo;
    }

    public void setTenantLogo(String tenantLogo) {
        this.tenantLogo = tenantLogo;
    }

    /**
     * tenantSchema is returned alongside tenantCode, tenantName and tenantLogo, but nothing here
     * ties them together. Each may be null independently of the others.
     */
    public String getTenantSchema() {
        return tenantSchema;
    }

    public void setTenantSchema(String tenantSchema) {
        this.tenantSchema = tenantSchema;
    }

    public String getVideosMaxLimit() {
        return videosMaxLimit;
    }

    public void setVideosMaxLimit(String videosMaxLimit) {
        this.videosMaxLimit = videosMaxLimit;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getDisplayTabsForGrouplistDetails() {
        return displayTabsForGrouplistDetails;
    }

    public void setDisplayTabsForGrouplistDetails(String displayTabsForGrouplistDetails) {
        this.displayTabsForGrouplistDetails = displayTabsForGrouplistDetails;
    }

    /**
     * This returns the stream flag as text without interpreting it. Callers decide what counts as
     * enabled, and a null means the key was absent.
     */
    public String getEncryptStreamApi() {
        return encryptStreamApi;
    }

    public void setEncryptStreamApi(String encryptStreamApi) {
        this.encryptStreamApi = encryptStreamApi;
    }

    /**
     * This is read the same way as getEncryptStreamApi but is backed by its own key, so the two
     * may differ or one may be missing.
     */
    public String getEncryptAuthApi() {
        return encryptAuthApi;
    }

    public void setEncryptAuthApi(String encryptAuthApi) {
        this.encryptAuthApi = encryptAuthApi;
    }

    public String getShowSignup() {
        return showSignup;
    }

    public void setShowSignup(String showSignup) {
        this.showSignup = showSignup;
    }

    public String getTvguide() {
        return tvguide;
    }

    public void setTvguide(String tvguide) {
        this.tvguide = tvguide;
    }

    /**
     * This getter reads only the catchup key. supportCatchupTv and catchupTvMaxDays are held in
     * separate fields and are not consulted.
     */
    public String getCatchup() {
        return catchup;
    }

    public void setCatchup(String catchup) {
        this.catchup = catchup;
    }

    /**
     * The row count is returned unparsed. A caller sizing a page from it should guard against null
     * and non-numeric text before converting.
     */
    public String getPageRowCount() {
        return pageRowCount;
    }

    public void setPageRowCount(String pageRowCount) {
        this.pageRowCount = pageRowCount;
    }

    public String getPaymentTimeout() {
        return paymentTimeout;
    }

    public void setPaymentTimeout(String paymentTimeout) {
        this.paymentTimeout = paymentTimeout;
    }

    /**
     * The name reads as a negative flag, so a true-like value means the bar is turned off. When
     * reading it with Boolean.parseBoolean, a missing key gives false, which leaves the bar
     * enabled.
     */
    public String getDisableLanguageBar() {
        return disableLanguageBar;
    }

    public void setDisableLanguageBar(String disableLanguageBar) {
        this.disableLanguageBar = disableLanguageBar;
    }

    public String getSupportGoogleLogin() {
        return supportGoogleLogin;
    }

    public void setSupportGoogleLogin(String supportGoogleLogin) {
        this.supportGoogleLogin = supportGoogleLogin;
    }

    public String getSupportCoachScreen() {
        return supportCoachScreen;
    }

    /**
     * This is the last setter and behaves like all the others: it stores the argument as given,
     * null included, with no effect on any other field.
     */
    public void setSupportCoachScreen(String supportCoachScreen) {
        this.supportCoachScreen = supportCoachScreen;
    }

}
