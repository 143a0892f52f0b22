/*
 * Keeps one shared list of callbacks that are handed a long id when notifyCallback runs. The
 * single instance is created by the nested holder class the first time getInstance is called.
 */
package com.mr.general.aaarecord.fragment;

import java.util.ArrayList;

/***********************************
 * 录音完成 回调通知器
 ***********************************/
public class CompleteInformer {


    /** 回调集合 */
    private ArrayList<OnCompleteCallback> callbacks;

    private CompleteInformer() {

        callbacks = new ArrayList<>();

    }

    public static CompleteInformer getInstance(){

     return    CompleteHolder._instance;
    }
    private static class CompleteHolder{
        private static CompleteInformer _instance =new CompleteInformer();
    }

    /**
     * 注册
     */
    public void registerCompleteInformer(OnCompleteCallback callback) {
        // Uses equals on the list, so registering the same callback twice still gets it called
        // only once per notification.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    /**
     * 解注册
     */
    public void unregisterCompleteInformer(OnCompleteCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * 通知回调
     */
    public void notifyCallback(long id) {

        // Iterating over a copy lets a callback register or unregister during delivery without a
        // ConcurrentModificationException.
        for (OnCompleteCallback callback : new ArrayList<>(callbacks)) {
            callback.callback(id);
        }
    }

    /**
     * 回调接口
     */
    public interface OnCompleteCallback {

        void callback(long id);
    }
}
