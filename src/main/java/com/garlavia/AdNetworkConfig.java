/*
 * Holds one network entry's settings and its running show and click history. AdController's show
 * methods read this history through canShowAd and update it through commitShow and clicked. All
 * times here come from Util.getCurrentTimeStamp, so cd_time and click_cd_time are compared in its
 * units.
 */
package com.garlavia;

class AdNetworkConfig {
    private String network = null;
    private String type = null;
    private int delayStart = 0;
    private int delayEnd = 0;
    private int cap = 0;
    private int cdTime = 0;
    private int clickCDTime = 0;
    private int shownCount = 0;
    private int lastShowTime = 0;
    private int lastClickTime = 0;
    private boolean canShow = false;

    public AdNetworkConfig(String network, String type, int delayStart, int delayEnd, int cdTime, int clickCDTime, int cap, boolean canShow) {
        this.network = network;
        this.type = type;
        this.delayStart = delayStart;
        this.delayEnd = delayEnd;
        this.cdTime = cdTime;
        this.clickCDTime = clickCDTime;
        this.cap = cap;
        this.shownCount = 0;
        this.canShow = canShow;
    }

    public String getNetwork() { return this.network; }
    public String getType() { return this.type; }
    public int getDelayStart() { return this.delayStart; }
    public int getDelayEnd() { return this.delayEnd; }
    public int getCDTime() { return this.cdTime; }
    public int getClickCDTime() { return this.clickCDTime; }
    public int getCap() { return this.cap; }
    public int getShownCount() { return this.shownCount; }
    public boolean getCanShow() { return this.canShow; }
    public int getLastShowTime() { return this.lastShowTime; }
    public int getLastClickTime() { return this.lastClickTime; }

    public void commitShow() {
        this.lastShowTime = Util.getCurrentTimeStamp();
        this.shownCount++;
    }

    public void clicked() {
        this.lastClickTime = Util.getCurrentTimeStamp();
    }

    /**
     * All four conditions must hold. A cap of 0 means unlimited; otherwise shownCount must stay
     * below cap. Both waits use >=: with cdTime 60 and lastShowTime 1000, the next show is allowed
     * from timestamp 1060. Since both times start at 0, the first check passes whenever the
     * timestamp is at least each cooldown.
     */
    public boolean canShowAd() {

        return (getShownCount() < getCap() || getCap() == 0)
                && Util.getCurrentTimeStamp() >= getLastShowTime() + getCDTime()
                && Util.getCurrentTimeStamp() >= getLastClickTime() + getClickCDTime()
                && getCanShow();
    }

}
