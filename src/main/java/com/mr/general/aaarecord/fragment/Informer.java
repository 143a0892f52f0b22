/*
 * Relays a list of short samples to every registered OnRecorderCallback through one lazily created
 * instance. Duplicate registrations are ignored.
 */
package com.mr.general.aaarecord.fragment;

import java.util.ArrayList;

public class Informer {
    private ArrayList<OnRecorderCallback> callbacks;

    private Informer()
    {
        callbacks = new ArrayList<>();
    }

    private static class Holder
    {
        private static Informer _instance = new Informer();
    }

    public static Informer getInstance()
    {
        return Holder._instance;
    }

    public void registerInformer(OnRecorderCallback callback)
    {
        if(callbacks.contains(callback))
        {
            return;
        }
        callbacks.add(callback);
    }

    public void unregisterInformer(OnRecorderCallback callback)
    {
        callbacks.remove(callback);
    }

    /**
     * The same list object is passed to every listener in registration order, so a change one
     * listener makes is seen by the ones after it.
     */
    public void notifyCallback(ArrayList<Short> list)
    {
        for (OnRecorderCallback callback : callbacks)
        {
            callback.callback(list);
        }
    }

    public interface OnRecorderCallback
    {
        void callback(ArrayList<Short> list);
    }
}
