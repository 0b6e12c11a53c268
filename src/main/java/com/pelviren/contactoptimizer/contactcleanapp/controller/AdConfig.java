/*
 * Holds the banner and interstitial ad unit ids, each built once by string concatenation in the
 * constructor and only read afterwards through the two getters.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

public class AdConfig {
    private String bannerAdUnitId;
    private String interstitialAdUnitId;

    public AdConfig() {
        bannerAdUnitId = "ca" + "-" + "app" + "-" +
                "pub" + "-" + "0000000000000000" + "/" + "0000000000";

        interstitialAdUnitId = "ca" + "-" + "app" + "-" +
                "pub" + "-" + "0000000000000000" + "/" + "1111111111";


    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }
}
