package com.mr.general.aaarecord.fragment;

import java.util.ArrayList;

/**
 * Process-wide singleton, created on first getInstance via the holder class. The settings screen
 * notifies it after saving audio quality. Duplicate registrations are ignored.
 */
public class IiImformer {
    private ArrayList<OnxxCallback> callbacks;

    private IiImformer()
    {
        callbacks = new ArrayList<>();
    }

    private static class Holder
    {
        private static IiImformer _instance = new IiImformer();
    }

    public static IiImformer getInstance()
    {
        return Holder._instance;
    }

    public void registerImformer(OnxxCallback callback)
    {
        if(callbacks.contains(callback))
        {
            return;
        }
        callbacks.add(callback);
    }

    public void unregisterInformer(OnxxCallback callback)
    {
        callbacks.remove(callback);
    }

    /**
     * A listener unregistering during this loop makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void notifyCallback()
    {
        for (OnxxCallback callback : callbacks)
        {
            callback.xxCallBack();
        }
    }

    public interface OnxxCallback
    {
        void xxCallBack();
    }
}
