/*
 * Turns a URL and a JSON object into a POST RequestBase and runs it with a fresh HttpClient on a
 * new thread named calvevia-request. Exactly one Response method is called per request, on that
 * thread, so a callback that touches the UI must post to the main thread itself.
 */
package com.calvevia.sdk.net;

import com.calvevia.sdk.net.info.ClientInfoProvider;

import org.json.JSONObject;

/**
 * Runs framework requests one thread each; the answer goes to the Response on that thread.
 */
public class RequestManager {

    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    public void excute(final HttpClient client, final RequestBase request, final Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.execute(request);
                } catch (Exception e) {
                    // Code -1 marks a failure before any HTTP status, such as a timeout or an
                    // unreachable host; the message is the exception text.
                    response.onFailure(-1, String.valueOf(e));
                    return;
                }
                // Only a 2xx status counts as success. For example, a 302 or a 500 goes to
                // onFailure with the body as the error text.
                if (client.code >= 200 && client.code < 300) {
                    response.onSuccess(client.code, client.body, null);
                } else {
                    response.onFailure(client.code, client.body);
                }
            }
        }, "calvevia-request").start();
    }

    /**
     * POSTs the JSON object to a framework server, with the client info.
     */
    public void postJson(String url, JSONObject params, Response response) {
        RequestBase request = new RequestBase<>();
        request.setUrlString(url);
        // Client info is rebuilt from the device for every request.
        request.setClientInfo(ClientInfoProvider.getClientInfo());
        request.setParams(params.toString());
        request.setDataType("application/json;charset=UTF-8");
        request.setMethod("POST");
        excute(new HttpClient(), request, response);
    }
}
