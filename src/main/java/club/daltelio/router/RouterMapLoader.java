/*
 * The route map comes back as a mutable HashMap; RouterMap builds a new one per call.
 */
package club.daltelio.router;

import java.util.HashMap;

/**
 * The route table: URI path (e.g. "/sns_detail") to route.
 */
public interface RouterMapLoader {
    HashMap<String, RouteInfo> init();
}
