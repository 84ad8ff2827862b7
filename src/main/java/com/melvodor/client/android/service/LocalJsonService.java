package com.melvodor.client.android.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.networking.data.CarBrandInfo;
import com.melvodor.client.android.util.ViewHelper;

import java.util.List;

/**
 * Reads lists that ship with the app as JSON files in assets.
 */
public class LocalJsonService {

    private static final String CAR_BRANDS_FILE = "car_brands.json";

    /**
     * The car brands of assets/car_brands.json, a JSON array of {"name", "imgName"} objects, in
     * file order.
     */
    public static List<CarBrandInfo> getCarBrandInfos(Context context) {
        String json = ViewHelper.getFromAssets(context, CAR_BRANDS_FILE);
        return new Gson().fromJson(json, new TypeToken<List<CarBrandInfo>>() {
        }.getType());
    }
}
