package com.melvodor.client.android.ui.user;

/**
 * 我的预约 - SOHO: the same list as OrderSpaceFragment for apartment orders (order type 1, which
 * also makes SpaceOrderAdapter pay them as APARTMENT and word them 入住).
 */
public class OrderApartmentFragment extends OrderSpaceFragment {

	@Override
	protected int getOrderType() {
		return 1;
	}
}
