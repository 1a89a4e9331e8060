// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.Map;

/** One endpoint under /pero/: computes the reply body from the decoded query parameters and the broker state. */
public interface Servlet {
    String handle(Broker b, Map<String, String> params);
}
