/*
 * Carries the state of one AdMob interstitial slot: its id, position and type, the loader and the
 * loaded InterstitialAd, plus flags for loading, finished, showed, clicked and connected, and two
 * long time values. Every member is a direct getter or setter with no checks. The order of state
 * changes, for example clearing isLoading once a load ends, rests entirely with the calling code.
 */
package com.drasano.marsproxy.bean;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import unnamed.AdConfig;
import unnamed.InterstitialAdLoader;

public class MarsInterstitialAd {
    /**
     * Both longs start at 0 and are written only by their setters; nothing here compares them with
     * the clock.
     */
    private long loadTime = 0;
    private long noConfigTime = 0;
    private String adId;
    private AdConfig.AdPosition adPosition;
    private AdConfig.AdType marsAdType;
    /**
     * The five boolean flags start false and are independent: setting one never changes another,
     * so a showed ad can still report isLoading unless the caller clears it.
     */
    private boolean isLoading = false;
    private boolean finish = false;
    private InterstitialAd adMobInterstitialAd;
    private boolean isShowed = false;
    private boolean isClick = false;
    private InterstitialAdLoader chayeLoader;
    /**
     * Exposed through getAdCachePosition and setAdCachePosition, although its type is
     * AdConfig.AdState.
     */
    private AdConfig.AdState marsCachePst ;
    private String userCountry;
    /**
     * Set from AD_CHAYE's format when the object is built. setAdType does not touch it, so after
     * changing the type the caller must also call setAdFormat to keep the two matching.
     */
    private String adFormat = AdConfig.AdType.AD_CHAYE.getFormat();
    private String serviceIp;
    private boolean connected = false;


    public AdConfig.AdState getAdCachePosition() {
        return marsCachePst;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdId() {
        return adId;
    }

    public InterstitialAd getAdMobInterstitialAd() {
        return adMobInterstitialAd;
    }

    public AdConfig.AdPosition getAdPosition() {
        return adPosition;
    }

    public AdConfig.AdType getAdType() {
        return marsAdType;
    }

    /**
     * Returns the field chayeLoader, which stays null until setInterstitialAdLoader is called.
     */
    public InterstitialAdLoader getInterstitialAdLoader() {
        return chayeLoader;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long getNoConfigTime() {
        return noConfigTime;
    }

    public String getServiceIp() {
        return serviceIp;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public boolean isClick() {
        return isClick;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setAdCachePosition(AdConfig.AdState marsCachePst) {
        this.marsCachePst = marsCachePst;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdMobInterstitialAd(InterstitialAd adMobInterstitialAd) {
        this.adMobInterstitialAd = adMobInterstitialAd;
    }

    public void setAdPosition(AdConfig.AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdType(AdConfig.AdType marsAdType) {
        this.marsAdType = marsAdType;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setInterstitialAdLoader(InterstitialAdLoader chayeLoader) {
        this.chayeLoader = chayeLoader;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setNoConfigTime(long noConfigTime) {
        this.noConfigTime = noConfigTime;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }
}
