package com.dratatix.tvapp.ui.fragment.payment;

import com.dratatix.tvapp.ui.fragment.packages.PackagePaymentInfoFragment;

/**
 * Card entry for UPDATE_CARD_DETAILS, BUY_MOVIE_WITH_CARD and SUBSCRIBE_YUPPFLIX_WITH_CARD in
 * FragmentHelperActivity: the card form of the package purchase, given the activity's extras.
 */
public class PaymentInfoFragment extends PackagePaymentInfoFragment {
}
