/*
 * Lists named tags for kinds of server responses, in blank-line groups whose names point to
 * configuration and content, payment, account, streaming, premium movies, and TV shows and
 * downloads. The enum declares no fields or methods, so each constant carries only its name and
 * ordinal. Names mix casing styles and must be referenced exactly as spelled.
 */
package com.evberen.ottsdk.enums;

/**
 * Ordinals follow declaration order, so inserting a constant mid-list shifts every later ordinal
 * and changes any stored ordinal() or compareTo result.
 */
public enum ResponseType {
    ConfigDataResponse,
    PageResponse,
    PageSectionResponse,
    PlayerResponse,

    PaymentResponse,
    PaymentContentResponse,
    PaymentOrderResponse,
    PaymentStatusResponse,

    SearchResultsResponse,
    UserWatchListResponse,

    UpdatePasswordResponse,
    GiftPackResponse,
    ActivePackagesResponse,
    TransactionHistoryResponse,
    PayBillDetailsResponse,
    LogoutResponse,
    SearchSuggestionResponse,

    SectionsMetaDataResponse,
    CatchupItemResponse,
    ChannelDetailsResponse,
    ChannelStreamResponse,
    ChannelEpgResponse,
    BannersResponse,
    sectionDataResponse,
    FreeTrialListResponse,
    ActivateFreeTrialResponse,
    NextVideoResponse,
    EPGResponse,
    /**
     * EPGResponse and EPGResponseDirect are separate constants, so a switch must handle each one.
     */
    EPGResponseDirect,
    PlayListResponse,
    PlayListActionResponse,
    PlayListsDataResponse,
    GroupListsDataResponse,
    DateTimeResponse,

    VerifyOTPResponse,
    UserObjectResponse,
    UserLanguagePreferenceResponse,
    UserFavouritesListResponse,
    UserPreferencesResponse,
    UserAccountResponse,

    ServermessageResponse,
    PayPalMessageResponse,
    GenerateOTPmessageResponse,
    /**
     * LogoutResponse and LogoutmessageResponse are distinct values; enum equality compares
     * identity, not similar names.
     */
    LogoutmessageResponse,
    EncryptedStreamResponse,
    EncryptedPaymentOrderIdResponse,
    EncryptedLoginResponse,
    EncryptedSocialLoginResponse,
    EncryptedRegisterResponse,
    EncryptedSocialRegisterResponse,
    EncryptedChangePasswordResponse,
    EncryptedUploadDetailsResponse,
    UploadUpdateDetailsResponse,
    UploadCategoriesResponse,
    UserLinkedDevicesResponse,
    ApplyCouponResponse,
    NotificationTokenResponse,
    UserAddressUpdateResponse,
    UserTransactionResponse,
    cancelSubscriptionResponse,
    CellulantPackDetailsResponse,

    premiummovieslist,
    MovieDetailResponse,
    BuyPremierMoive,
    tranactionStatus,
    streamStatus,
    acceptMovieterms,
    premierstreamResponse,
    validateZipcode,

    sendstreamkeyorsendverification,

    tvshowdetailresponse,
    tvshowseasonepisoderesponse,
    tvshowEpissodeStreamresponse,
    updateOfflineDownload,
    /**
     * The list ends without a semicolon, which Java allows when the enum declares no further
     * members.
     */
    offlineDownloadSalientDelete
}
