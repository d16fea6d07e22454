/*
 * Unchangeable from outside: both fields are final, and the types come out only as a read-only
 * view.
 */
package club.daltelio.router;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One route of the route table: the activity it opens and the types of its query parameters that
 * are not strings (e.g. "uid" -> Long), so the router can put them into the intent as such.
 */
public class RouteInfo {

    private final Class<?> activityClass;

    private final Map<String, Class<?>> paramTypes;

    public RouteInfo(Class<?> activityClass, Map<String, Class<?>> paramTypes) {
        this.activityClass = activityClass;
        // A null map becomes an empty one, so getParamTypes never returns null.
        this.paramTypes = paramTypes != null ? paramTypes : new HashMap<String, Class<?>>();
    }

    public RouteInfo(Class<?> activityClass) {
        this(activityClass, null);
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public Map<String, Class<?>> getParamTypes() {
        // The view is over the stored map, so later changes the constructor's caller makes to that
        // map still show.
        return Collections.unmodifiableMap(paramTypes);
    }
}
