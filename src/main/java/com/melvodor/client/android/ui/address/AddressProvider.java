/*
 * Declares a callback-based source of address levels: provinces, then the cities, counties and
 * streets under a given parent id, each delivered as a list through AddressReceiver.send.
 */
package com.melvodor.client.android.ui.address;

import java.util.List;

public interface AddressProvider {

	void provideProvinces(final AddressReceiver<AddressInfo> onProvinceReceiveListener);

	void provideCitiesWith(String provinceId,
			AddressReceiver<AddressInfo> onCityReceiveListener);

	void provideCountiesWith(String cityId,
			AddressReceiver<AddressInfo> onCountyReceiveListener);

	void provideStreetsWith(String countyId,
			AddressReceiver<AddressInfo> onStreetReceiveListener);

	interface AddressReceiver<T> {
		void send(List<T> items);
	}

}
