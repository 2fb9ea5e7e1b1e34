// stands in for the maker's xrest library: a rest server, built on Spark and Gson
package org.fenvelio.xrest;

import com.google.gson.Gson;

import org.fenvelio.xcommon.base.XObject;
import org.fenvelio.xcommon.config.XConfig;
import org.fenvelio.xcommon.function.XConsumer;
import org.fenvelio.xcommon.function.XFunction;
import org.fenvelio.xcommon.function.XFunction2;

import spark.HaltException;
import spark.Route;
import spark.Service;

// rest server
public class XRestServer {
    static final Gson GSON = new Gson();

    final Service service;

    // constructor (config, routes): starts on the config's port and waits until it is up
    public XRestServer(XConfig config, XConsumer<XRestServer> routes) {
        service = Service.ignite().port(config.getInt("port"));
        try {
            routes.accept(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        service.awaitInitialization();
    }

    // get
    public void get(String path, XFunction2<XRestReq, XRestResp, Object> handler) {
        service.get(path, route(handler));
    }

    // post
    public void post(String path, XFunction<XRestReq, Object> handler) {
        service.post(path, route((req, resp) -> handler.apply(req)));
    }

    // delete
    public void delete(String path, XFunction<XRestReq, Object> handler) {
        service.delete(path, route((req, resp) -> handler.apply(req)));
    }

    // halt: throws spark's halt, which answers with the status and body
    public HaltException halt(int status, String body) {
        return service.halt(status, body);
    }

    // dispose
    public void close() {
        service.stop();
        service.awaitStop();
    }

    // route: sets the handler's headers, and sends an XObject as json
    Route route(XFunction2<XRestReq, XRestResp, Object> handler) {
        return (request, response) -> {
            var resp = new XRestResp();
            var result = handler.apply(new XRestReq(request), resp);
            resp.getHeader().forEach(response::header);
            if (result instanceof XObject) {
                response.type("application/json");
                return GSON.toJson(result);
            }
            return result;
        };
    }
}
