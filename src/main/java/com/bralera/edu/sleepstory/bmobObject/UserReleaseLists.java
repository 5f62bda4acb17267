package com.bralera.edu.sleepstory.bmobObject;

import cn.bmob.v3.BmobObject;

/**
 * A record a user has released.
 */
public class UserReleaseLists extends BmobObject {
}
