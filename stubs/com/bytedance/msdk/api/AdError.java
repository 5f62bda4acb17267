// Stand-in for the GroMore ad SDK: an ad error with a code and a message.
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;
}
