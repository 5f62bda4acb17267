/*
 * Maps a row of the remote settings table by field name; only the three version codes can be read
 * here, and UseNow has no accessor.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * Remote channel settings: the row with UseNow true holds each store's reviewed versionCode.
 */
public class MakeMoney extends BmobObject {
    private Boolean UseNow;
    private int HuaWeiVersion;
    private int ViVoVersion;
    private int OPPOVersion;

    public int getHuaWeiVersion() {
        return HuaWeiVersion;
    }

    public int getViVoVersion() {
        return ViVoVersion;
    }

    public int getOPPOVersion() {
        return OPPOVersion;
    }
}
