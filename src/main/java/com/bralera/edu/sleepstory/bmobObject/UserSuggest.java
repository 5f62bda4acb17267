/*
 * Row of the remote suggestion table whose two fields can only be set here, never read back.
 */
package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * A user's suggestion, with an optional QQ number.
 */
public class UserSuggest extends BmobObject {
    private String suggest;
    private String QQ;

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }
}
