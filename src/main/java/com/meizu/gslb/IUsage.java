package com.meizu.gslb;

import java.util.Map;

/**
 * Receives the gslb usage records (server and service requests) so the host app can report them.
 */
public interface IUsage {

    /**
     * Property values are strings. ServerUsage sends its records as "gslb.component.app".
     */
    void onLog(String eventName, Map<String, String> properties);
}
