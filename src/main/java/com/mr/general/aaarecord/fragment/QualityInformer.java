/*
 * Broadcasts a quality-changed signal with no data to the registered OnQualityCallback listeners,
 * through one lazily created instance.
 */
package com.mr.general.aaarecord.fragment;

import java.util.ArrayList;

public class QualityInformer {
    private ArrayList<OnQualityCallback> callbacks;

    private QualityInformer()
    {
        callbacks = new ArrayList<>();
    }

    private static class Holder
    {
        private static QualityInformer _instance = new QualityInformer();
    }

    public static QualityInformer getInstance()
    {
        return Holder._instance;
    }

    public void registerQualityInformer(OnQualityCallback callback)
    {
        if(callbacks.contains(callback))
        {
            return;
        }
        callbacks.add(callback);
    }

    public void unregisterQualityInformer(OnQualityCallback callback)
    {
        callbacks.remove(callback);
    }

    /**
     * GeneralSettingFragment calls this after updateQualityName, so listeners that read
     * UME.VARIATE_FREQUENCY here see the new rate.
     */
    public void notifyCallback()
    {
        for (OnQualityCallback callback : callbacks)
        {
            callback.qualityCallBack();
        }
    }

    public interface OnQualityCallback
    {
        void qualityCallBack();
    }
}
