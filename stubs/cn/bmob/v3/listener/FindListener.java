// Stand-in for the Bmob cloud data service: answers BmobQuery.findObjects on the main thread.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
