/*
 * Relays an int index from the code that calls notifyCallback to every registered OnIndexCallback.
 * The nested holder creates the single instance on the first getInstance call. notifyCallback
 * calls the listeners in the order they registered, on the caller's thread.
 */
package com.mr.general.aaarecord.fragment;

import java.util.ArrayList;

public class IndexInformer {
    private ArrayList<IndexInformer.OnIndexCallback> callbacks;

    private IndexInformer()
    {
        callbacks = new ArrayList<>();
    }
    private static class IndexHolder
    {
        private static IndexInformer _instance = new IndexInformer();
    }

    public static IndexInformer getInstance()
    {
        return IndexHolder._instance;
    }

    /**
     * contains uses equals, so registering the same listener twice keeps one entry.
     */
    public void registerIndexInformer(IndexInformer.OnIndexCallback callback)
    {
        if(callbacks.contains(callback))
        {
            return;
        }
        callbacks.add(callback);
    }

    public void unregisterIndexInformer(IndexInformer.OnIndexCallback callback)
    {
        callbacks.remove(callback);
    }

    public void notifyCallback(int index)
    {
        for (IndexInformer.OnIndexCallback callback : callbacks)
        {
            callback.callback(index);
        }
    }

    public interface OnIndexCallback
    {
        void callback(int i);
    }
}
