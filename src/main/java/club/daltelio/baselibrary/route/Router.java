/*
 * Maps app URIs to activities. A route table, loaded once by reflection, is keyed by URI path.
 * dispatch first runs the registered interceptors, then rejects URIs that are neither the
 * fromfactory scheme nor whitelisted, then builds an Intent whose extras come from the query
 * parameters, typed by the route's declared parameter types. initRoutes must run before
 * dispatching, because buildIntent only looks in the shared static routes map. bindParams is the
 * receiving side: it hands an Intent's bundle to a generated binder for the target object.
 */
package club.daltelio.baselibrary.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import club.daltelio.baselibrary.utils.CrashLogger;
import club.daltelio.baselibrary.utils.UrlUtils;
import club.daltelio.baselibrary.utils.UriEncodeUtils;
import club.daltelio.router.ExtraBinder;
import club.daltelio.router.RouteCallback;
import club.daltelio.router.RouteInfo;
import club.daltelio.router.RouterMapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 路由管理，路由格式 fromfactory://dom/msg_list?type=3&count=10
 */

public class Router {

    private static final HashMap<String, RouteInfo> routes = new HashMap<>();
    /**
     * Kept in registration order. The first handler that returns true ends the whole dispatch.
     */
    private static final List<UriHandler> interceptors = new ArrayList<>();

    public static void initRoutes() {
        // Loads only while the map is empty, so repeat calls do nothing. If a load failed and left
        // the map empty, the next call tries again.
        if (routes.isEmpty()) {
            routes.putAll(loadRouteMap());
        }
    }

    // Loads the generated route table by reflection
    private static HashMap<String, RouteInfo> loadRouteMap() {
        HashMap<String, RouteInfo> map = new HashMap<>();
        try {
            // If any of the caught failures occurs, the empty map is returned and no route will
            // match.
            map = ((RouterMapLoader) Class.forName("club.daltelio.router.RouterMap").newInstance()).init();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            CrashLogger.logThrowable(e);
        } catch (InstantiationException e) {
            CrashLogger.logThrowable(e);
        } catch (NoClassDefFoundError e) {
            CrashLogger.logThrowable(e);
        }
        return map;
    }

    public static boolean open(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // Passes NO_REQUEST_CODE, so the target is always started with plain startActivity.
            return openUri(context, Uri.parse(url), null);
        }
        return false;
    }

    public static boolean openForResult(Context context, String url, int requestCode) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // The request code only takes effect when context is an Activity. From other contexts
            // the activity starts without a result.
            return dispatch(context, Uri.parse(url), requestCode, null);
        }
        return false;
    }

    public static boolean openWithCallback(Context context, String url, int requestCode, RouteCallback callback) {
        if (context != null && !TextUtils.isEmpty(url)) {
            return dispatch(context, Uri.parse(url), requestCode, callback);
        }
        return false;
    }

    public static boolean openUri(Context context, Uri data, RouteCallback callback) {
        return dispatch(context, data, NO_REQUEST_CODE, callback);
    }

    public static void addInterceptor(UriHandler handler) {
        // Duplicates are detected with equals, so adding an equal handler twice leaves one entry.
        if (!interceptors.contains(handler)) {
            interceptors.add(handler);
        }
    }

    /**
     * Sentinel meaning no result is wanted. Passing -1 to openForResult is therefore the same as
     * calling open.
     */
    static final int NO_REQUEST_CODE = -1;

    /**
     * Returns true when an interceptor took the URI or an activity was started. Returns false for
     * null input, for a rejected scheme, or when no route matches the path.
     */
    public static boolean dispatch(Context context, Uri uri, int requestCode, RouteCallback callback) {
        boolean handleResult = false;
        if (context != null && uri != null) {
            if (callback != null) {
                // The callback sees every non-null URI before any routing, even one that an
                // interceptor takes afterwards.
                callback.handleUri(context, uri);
            }
            //拦截器处理
            boolean hasIntercept = runInterceptors(context, uri, null);
            if (hasIntercept) {
                return true;
            }
            //内部路由处理
            if (!"fromfactory".equals(uri.getScheme()) && !UrlUtils.INSTANCE.isWhitelisted(uri)) {
                if (callback != null) {
                    callback.handleUriFallback(context, uri);
                }
                return false;
            }

            Intent intent = buildIntent(context, uri);
            if (intent != null) {
                boolean isActivity = context instanceof Activity;
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                // non-Activity context such as the application.
                if (!isActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Results can only be delivered to an Activity, so from any other context the
                // request code is dropped.
                if (isActivity && requestCode != NO_REQUEST_CODE) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                handleResult = true;
            }

            // The fallback is called only when no activity was started.
            if (!handleResult && callback != null) {
                callback.handleUriFallback(context, uri);
            }
        }
        return handleResult;
    }

    /**
     * Gives only the interceptors a chance at the URI, skipping the route table. Returns true only
     * if one of them handled it.
     */
    public static boolean tryOpen(Context context, Uri data) {
        return runInterceptors(context, data, null);
    }

    private static boolean runInterceptors(Context context, Uri data, RouteCallback callback) {
        Boolean ret = false;
        try {
            // The URI path is passed to each handler as its action, e.g. "/msg_list".
            String action = data.getPath();
            for (UriHandler interceptor : interceptors) {
                ret = interceptor.handle(context, data, action);
                if (ret) {
                    break;
                }
            }
            if (callback != null) {
                callback.handleUriFallback(context, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Scans routes for the entry whose key equals the URI path. The first match yields an Intent
     * for its activity; with no match the result is null.
     */
    public static Intent buildIntent(Context context, @NonNull Uri data) {
        Intent intent = null;
        String pathPair = data.getPath();
        for (Map.Entry<String, RouteInfo> item : routes.entrySet()) {
            if (item == null) {
                continue;
            }
            if (!pathPair.equals(item.getKey())) {
                continue;
            }
            RouteInfo routeInfo = item.getValue();
            intent = new Intent(context, routeInfo.getActivityClass());
            Set<String> params = data.getQueryParameterNames();
            if (params == null) {
                break;
            }

            for (String paramName : params) {
                // Parameters that the route declares get typed extras; all other parameters are
                // stored as strings.
                String paramValue = UriEncodeUtils.decode(data.getQueryParameter(paramName));
                if (routeInfo.getParamTypes().containsKey(paramName)) {
                    Class<?> type = routeInfo.getParamTypes().get(paramName);
                    putTypedExtra(intent, paramName, paramValue, type);
                } else {
                    intent.putExtra(paramName, paramValue);
                }
            }
            if (!TextUtils.isEmpty(pathPair)) {
                // The page name is the path without its leading slash, e.g. "msg_list" for
                // /msg_list.
                intent.putExtra("router_page_name", pathPair.substring(1));
            }
            break;
        }
        return intent;
    }

    /**
     * Converts the string to the declared wrapper type, e.g. count=10 declared as Integer becomes
     * an int extra of 10. A value that fails to parse, such as count=abc, throws inside the try,
     * and that parameter is left out of the Intent entirely.
     */
    private static void putTypedExtra(Intent intent, String paramName, String paramValue, Class<?> type) {
        try {
            if (type == Integer.class) {
                intent.putExtra(paramName, Integer.valueOf(paramValue));
            } else if (type == Long.class) {
                intent.putExtra(paramName, Long.valueOf(paramValue));
            } else if (type == Boolean.class) {
                // Boolean.valueOf never throws. Any value other than "true" (in any case) becomes
                // false.
                intent.putExtra(paramName, Boolean.valueOf(paramValue));
            } else if (type == Double.class) {
                intent.putExtra(paramName, Double.valueOf(paramValue));
            } else if (type == Short.class) {
                intent.putExtra(paramName, Short.valueOf(paramValue));
            } else if (type == Float.class) {
                intent.putExtra(paramName, Float.valueOf(paramValue));
            } else if (type == Byte.class) {
                intent.putExtra(paramName, Byte.valueOf(paramValue));
            } else if (type == Character.class) {
                // Only the first character is kept. An empty value throws, and the parameter is
                // dropped.
                intent.putExtra(paramName, Character.valueOf(paramValue.charAt(0)));
            } else {
                intent.putExtra(paramName, paramValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the class named after the object's class plus "$$Router" and lets it copy values
     * from source into the object. If no such class exists, the call does nothing.
     */
    public static void bindParams(@NonNull Object activity, Bundle source) {
        //noinspection TryWithIdenticalCatches
        try {
            ExtraBinder binder = (ExtraBinder) Class.forName(activity.getClass().getName() + "$$Router").newInstance();
            binder.bind(activity, source);
        } catch (ClassNotFoundException ignored) {
        } catch (InstantiationException e) {
            CrashLogger.logThrowable(e);
        } catch (IllegalAccessException e) {
            CrashLogger.logThrowable(e);
        }
    }

    /**
     * Unchecked cast. Because of erasure, a type mismatch surfaces as ClassCastException where the
     * result is used, not here.
     */
    public static <T> T cast(Object value) throws ClassCastException {
        return (T) value;
    }
}
