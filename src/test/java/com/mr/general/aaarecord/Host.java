/*
 * Robolectric shadow of the platform context that routes starting, stopping, binding and unbinding
 * of services to one real instance per class name. Static maps and sets hold the instances, their
 * binders, the started names and the live connections. Each request posts its work to the main
 * looper, so nothing happens until that looper runs. A service is built on first need, bound once,
 * and destroyed by destroyIfUnused once no start or connection refers to it. The resetter clears
 * all four so no state carries into the next test.
 */
package com.mr.general.aaarecord;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part that Robolectric leaves out: starting and binding a service reaches a real
 * instance, created once, as Android's would. Like Android, each step runs later on the main
 * thread, and a service that is neither started nor bound any more is destroyed.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Host extends ShadowContextImpl {
    /**
     * Keyed by class name; public so tests can reach the running instance.
     */
    public static final Map<String, Service> services = new HashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();
    private static final Set<String> started = new HashSet<>();
    /**
     * Maps each connection to the service class it binds; unbinding removes its entry.
     */
    private static final Map<ServiceConnection, String> connections = new HashMap<>();

    @Resetter
    public static void reset() {
        services.clear();
        binders.clear();
        started.clear();
        connections.clear();
    }

    private static Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            try {
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                // Creating it runs the main thread's queue, which may ask for it again.
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                // The instance is stored before create() so that a nested request made during
                // creation finds it and does not build a second one.
                services.put(name, controller.get());
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // A class name that is not a Service subclass fails at asSubclass with ClassCastException;
        // an unknown name fails with IllegalStateException.
        return services.get(name);
    }

    private static void post(Runnable runnable) {
        // Posting defers the step until the main looper runs, for example when a test idles it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    protected ComponentName startService(Intent intent) {
        post(() -> {
            started.add(intent.getComponent().getClassName());
            // Every start passes flags 0 and start id 1.
            service(intent).onStartCommand(intent, 0, 1);
        });
        return intent.getComponent();
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        String name = intent.getComponent().getClassName();
        post(() -> {
            started.remove(name);
            destroyIfUnused(name);
        });
        // Answers from the state at call time; the removal itself happens later on the main
        // looper.
        return services.containsKey(name);
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        String name = intent.getComponent().getClassName();
        // The connection is recorded at once, so unbinding before the posted step runs removes it
        // and the step below then returns early.
        connections.put(connection, name);
        post(() -> {
            if (!connections.containsKey(connection)) {
                return;
            }
            Service service = service(intent);
            // onBind runs once per instance; later bindings receive the same binder until the
            // service is destroyed.
            if (!binders.containsKey(name)) {
                binders.put(name, service.onBind(intent));
            }
            connection.onServiceConnected(intent.getComponent(), binders.get(name));
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        // Unbinding a connection that is not registered throws, as the platform does.
        String name = connections.remove(connection);
        if (name == null) {
            throw new IllegalArgumentException("Service not registered: " + connection);
        }
        post(() -> destroyIfUnused(name));
    }

    private static void destroyIfUnused(String name) {
        // A service that is still started, still has a connection naming it, or is already gone is
        // left alone, so a second posted destroy for the same name does nothing.
        if (started.contains(name) || connections.containsValue(name) || !services.containsKey(name)) {
            return;
        }
        binders.remove(name);
        services.remove(name).onDestroy();
    }
}
