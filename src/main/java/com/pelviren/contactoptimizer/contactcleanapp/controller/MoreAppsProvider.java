/*
 * Process-wide static holder for the fetched ad list, which stays null until setAds runs. It also
 * holds the public prefix that the catalog request URL is built on.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import com.pelviren.contactoptimizer.contactcleanapp.data.Ads;

import java.util.List;

public class MoreAppsProvider {
    private static List<Ads> ads;
    public static String BASE_URL = "https://storage.example/catalog/";

    public static List<Ads> getAds() {
        return ads;
    }

    public static void setAds(List<Ads> ads) {
        MoreAppsProvider.ads = ads;
    }
}
