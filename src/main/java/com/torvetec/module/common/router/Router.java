/*
 * Resolves a route to an activity class name from a fixed table and starts that activity with the
 * collected extras. A route is group and path joined with no separator, e.g. "/main" +
 * "/newHomeActivity". Services are kept one per interface in a map under the class lock. Only
 * IVipService is known, and its VipService is initialised with the application before it is
 * stored.
 */
package com.torvetec.module.common.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.router.vip.VipService;
import com.torvetec.module.framework.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages by route (group + path) and hands out the shared services. Pages are started from
 * the application context in a new task.
 */
public class Router {

    /**
     * Keys are full routes and values are class names, so the activities listed here are reached
     * by name and not referenced as classes.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();
    /**
     * Only read and written inside the synchronized getService, as HashMap has no locking of its
     * own.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        ROUTES.put("/main/newHomeActivity", "com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity");
        ROUTES.put("/main/containerActivity", "com.hd.wallpaper.backgrounds.home.view.ContainerActivity");
        ROUTES.put("/figureedit/figureEditActivity", "com.torvetec.module.figureedit.ui.figure.FigureActivity");
        ROUTES.put("/photoedit/photoEditActivity", "com.torvetec.module.photoedit.main.MainActivity");
    }

    public static void navigate(String group, String path) {
        build(group, path).navigation();
    }

    public static void navigateWithExtras(String group, String path, Bundle extras) {
        build(group, path).with(extras).navigation();
    }

    public static Postcard build(String group, String path) {
        return new Postcard(group + path);
    }

    /**
     * The one instance of a service; created and initialised on first use.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> service) {
        Object instance = SERVICES.get(service);
        if (instance == null) {
            // Any other interface throws and nothing is stored, so the next call throws again.
            if (service == IVipService.class) {
                VipService vipService = new VipService();
                // init runs before the instance is stored, so callers always get an initialised
                // service.
                vipService.init(BaseApplication.getApplication());
                instance = vipService;
            } else {
                throw new IllegalArgumentException("No service for " + service.getName());
            }
            SERVICES.put(service, instance);
        }
        return (T) instance;
    }

    /**
     * A route with its extras, started by navigation().
     */
    public static class Postcard {

        private final String route;
        private final Bundle extras = new Bundle();

        Postcard(String route) {
            this.route = route;
        }

        public Postcard with(Bundle bundle) {
            if (bundle != null) {
                // putAll replaces values under existing keys, so a later with call wins for the
                // same key.
                extras.putAll(bundle);
            }
            return this;
        }

        public Postcard withParcelable(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public Postcard withBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Postcard withInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public void navigation() {
            String className = ROUTES.get(route);
            if (className == null) {
                throw new IllegalArgumentException("No page for route " + route);
            }
            Context context = BaseApplication.getApplication();
            Intent intent = new Intent();
            intent.setClassName(context, className);
            intent.putExtras(extras);
            // Required when starting an activity from a context that is not an activity, which the
            // application context is not.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
