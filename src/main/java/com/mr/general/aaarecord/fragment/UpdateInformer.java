/*
 * Broadcasts an update signal with no data to every registered OnUpdateCallBack. One lazily
 * created instance is shared, and duplicate registrations are skipped.
 */
package com.mr.general.aaarecord.fragment;

import java.util.ArrayList;

public class UpdateInformer {
    private ArrayList<OnUpdateCallBack> callBacks;

    private UpdateInformer()
    {
        callBacks=new ArrayList<>();
    }

    private static class UHolder{
        private static UpdateInformer _instance = new UpdateInformer();
    }

    public static UpdateInformer getInstance(){
        return UHolder._instance;
    }

    public void registerUpdateInformer(OnUpdateCallBack callback)
    {
        if (callBacks.contains(callback))
        {
            return;
        }
        callBacks.add(callback);
    }

    public void unregisterUpdateInformer(OnUpdateCallBack callback){

        callBacks.remove(callback);
    }

    /**
     * Calls the listeners synchronously on the calling thread, in the order they registered.
     */
    public void notifyCallback()
    {
        for (OnUpdateCallBack callback : callBacks)
        {
            callback.callback();
        }
    }

    public interface OnUpdateCallBack
    {
        void callback();
    }
}
