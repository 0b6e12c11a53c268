/*
 * Holds a list of Ads objects behind a plain getter and setter, with no checks or copying.
 */
package com.pelviren.contactoptimizer.contactcleanapp.data;

import java.util.List;

public class Exit {

    private List<Ads> Ads;

    public List<com.pelviren.contactoptimizer.contactcleanapp.data.Ads> getAds() {
        return Ads;
    }

    public void setAds(List<com.pelviren.contactoptimizer.contactcleanapp.data.Ads> ads) {
        Ads = ads;
    }
}
