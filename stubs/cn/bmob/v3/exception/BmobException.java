// Stand-in for the Bmob cloud data service: a listener's error. 101 = unknown objectId, 500 = local
// store failure (I/O, JSON, reflection).
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
