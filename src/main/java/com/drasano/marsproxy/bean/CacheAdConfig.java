/*
 * Holds per-ad limits, counters and display flags as a plain mutable bean with no logic of its
 * own. Every getter returns its field and every setter overwrites it without checks, so the code
 * that loads, counts and gates ads must keep the counters and limits consistent itself.
 */
package com.drasano.marsproxy.bean;

public class CacheAdConfig {
    private String adsId;
    private int adsPosition;
    private int adsType;
    /**
     * Both limits start at 100 and both counters at 0. Nothing here compares them, so a counter
     * can pass its limit unless the caller checks.
     */
    private int adsShowTimesLimit = 100;
    private int adsClickTimesLimit = 100;
    private int adsShowTimes = 0;
    private int adsClickTimes = 0;
    /**
     * canShow starts true and is not derived from the counters or limits; it changes only through
     * setCanShow.
     */
    private boolean canShow = true;
    /**
     * Stored as a long starting at 0; no unit or range is enforced here.
     */
    private long adsShowTimeFlag = 0;
    /**
     * The three status fields start at 2, 0 and 0 and are kept as raw ints with no range check.
     */
    private int adButtonStatus = 2;
    private int closeButtonStatus = 0;
    private int isShow = 0;

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public int getAdsClickTimes() {
        return adsClickTimes;
    }

    public int getAdsClickTimesLimit() {
        return adsClickTimesLimit;
    }

    public String getAdsId() {
        return adsId;
    }

    public int getAdsPosition() {
        return adsPosition;
    }

    public long getAdsShowTimeFlag() {
        return adsShowTimeFlag;
    }

    public int getAdsShowTimes() {
        return adsShowTimes;
    }

    public int getAdsShowTimesLimit() {
        return adsShowTimesLimit;
    }

    public int getAdsType() {
        return adsType;
    }

    public int getCloseButtonStatus() {
        return closeButtonStatus;
    }

    public int getIsShow() {
        return isShow;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
    }

    /**
     * Overwrites rather than increments. Counting a click means reading getAdsClickTimes, adding
     * one and writing the sum back, and the same holds for setAdsShowTimes.
     */
    public void setAdsClickTimes(int adsClickTimes) {
        this.adsClickTimes = adsClickTimes;
    }

    public void setAdsClickTimesLimit(int adsClickTimesLimit) {
        this.adsClickTimesLimit = adsClickTimesLimit;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public void setAdsPosition(int adsPosition) {
        this.adsPosition = adsPosition;
    }

    public void setAdsShowTimeFlag(long adsShowTimeFlag) {
        this.adsShowTimeFlag = adsShowTimeFlag;
    }

    public void setAdsShowTimes(int adsShowTimes) {
        this.adsShowTimes = adsShowTimes;
    }

    public void setAdsShowTimesLimit(int adsShowTimesLimit) {
        this.adsShowTimesLimit = adsShowTimesLimit;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void setCloseButtonStatus(int closeButtonStatus) {
        this.closeButtonStatus = closeButtonStatus;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
