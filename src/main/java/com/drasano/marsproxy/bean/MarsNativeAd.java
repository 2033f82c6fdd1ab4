/*
 * Carries the state of one AdMob native ad slot: its id, position and type, the NativeAdLoader and
 * the AdLoader.Builder used to request it, the loaded NativeAd, and flags for loading, showed,
 * clicked, finished and connected. It is a bean with no logic: each getter returns its field and
 * each setter overwrites it. Loaders and display code must therefore set these fields in whatever
 * order they rely on.
 */
package com.drasano.marsproxy.bean;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import unnamed.AdConfig;
import unnamed.NativeAdLoader;

public class MarsNativeAd {
    /**
     * Both time values start at 0 and change only through setLoadTime and setNoConfigTime.
     */
    private long loadTime = 0;
    private long noConfigTime = 0;
    private String adId;//广告id
    private AdConfig.AdPosition adPosition;
    private AdConfig.AdType marsAdType;
    /**
     * These flags all start false and never affect one another, so a finished ad keeps isShowed or
     * isClick until each is reset explicitly.
     */
    private boolean isLoading = false;
    private boolean isShowed = false;
    private boolean isClick = false;
    private boolean finish = false;
    private NativeAd adMobNativeAd;
    private NativeAdLoader yuanshengLoader;
    /**
     * Holds the builder, not a built AdLoader. Anything using it must build it, and the reference
     * stays null until setAdmobAdloader runs.
     */
    private AdLoader.Builder admobAdloader;
    private AdConfig.AdState marsCachePst ;
    private String userCountry;
    /**
     * Fixed from AD_YUANSHENG's format at construction and independent of marsAdType. Calling
     * setAdType alone leaves the format unchanged, so the two no longer match if the type changes.
     */
    private String adFormat = AdConfig.AdType.AD_YUANSHENG.getFormat();
    private String serviceIp;
    private boolean connected = false;

    /**
     * Starts at 0 as a default int field, unlike CacheAdConfig, whose adButtonStatus starts at 2.
     */
    private int adButtonStatus;

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public AdConfig.AdState getAdCachePosition() {
        return marsCachePst;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Null until setAdMobNativeAd is called; the field keeps whatever NativeAd reference was last
     * set.
     */
    public NativeAd getAdMobNativeAd() {
        return adMobNativeAd;
    }

    public AdConfig.AdPosition getAdPosition() {
        return adPosition;
    }

    public AdConfig.AdType getAdType() {
        return marsAdType;
    }

    public AdLoader.Builder getAdmobAdloader() {
        return admobAdloader;
    }

    public long getLoadTime() {
        return loadTime;
    }

    /**
     * Returns yuanshengLoader, the field written by setNativeAdLoader.
     */
    public NativeAdLoader getNativeAdLoader() {
        return yuanshengLoader;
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

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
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

    public void setAdMobNativeAd(NativeAd adMobNativeAd) {
        this.adMobNativeAd = adMobNativeAd;
    }

    public void setAdPosition(AdConfig.AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdType(AdConfig.AdType marsAdType) {
        this.marsAdType = marsAdType;
    }

    public void setAdmobAdloader(AdLoader.Builder admobAdloader) {
        this.admobAdloader = admobAdloader;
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

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setNativeAdLoader(NativeAdLoader yuanshengLoader) {
        this.yuanshengLoader = yuanshengLoader;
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
