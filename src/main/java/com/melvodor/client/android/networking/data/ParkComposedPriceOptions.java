/*
 * Holds three lists side by side: parking locations, price types and price options. When
 * ParkingNetworking.getComposedPriceOption builds it, it holds every location and type, but the
 * options belong only to the first location and the first type.
 */
package com.melvodor.client.android.networking.data;

import java.util.List;

public class ParkComposedPriceOptions {
    public List<ParkLocationsResponse.ParkLocation> parkLocations;
    public List<ParkPriceTypeResponse.ParkPriceType> parkPriceTypes;
    public List<ParkPriceOptionsResponse.ParkPriceOption> parkPriceOptions;

    public ParkComposedPriceOptions(List<ParkLocationsResponse.ParkLocation> parkLocations,
                                    List<ParkPriceTypeResponse.ParkPriceType> parkPriceTypes,
                                    List<ParkPriceOptionsResponse.ParkPriceOption> parkPriceOptions) {
        this.parkLocations = parkLocations;
        this.parkPriceTypes = parkPriceTypes;
        this.parkPriceOptions = parkPriceOptions;
    }
}
