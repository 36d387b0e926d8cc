// Stands in for the Appbox API servers: routing on the Host's sub-domain, the method and the path.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router {

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String sub;
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String sub, String method, Pattern path, Handler handler) {
            this.sub = sub;
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** sub "*" answers on every sub-domain; the path is a regular expression whose groups become Call.params. */
    void add(String sub, String method, String path, Handler handler) {
        routes.add(new Route(sub, method, Pattern.compile(path), handler));
    }

    Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            if (!r.sub.equals("*") && !r.sub.equals(call.sub)) continue;
            Matcher m = r.path.matcher(call.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(call.method)) continue;
            String[] params = new String[m.groupCount()];
            for (int i = 0; i < params.length; i++) params[i] = m.group(i + 1);
            call.params = params;
            return r.handler.handle(call);
        }
        if (pathKnown) return Reply.error(405, "E405", "Method Not Allowed", call.method + " " + call.path);
        return Reply.notFound(call);
    }
}
