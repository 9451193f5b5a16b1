/*
 * Runs one GET request as a Runnable and reports to a Handler: first a pending message, then
 * either the response or the exception. Afterwards it removes itself from ConnectionManager's
 * active tasks and starts the next pending one, creating the shared manager if needed.
 */
package com.quanorel.sdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

public class HttpConnection implements Runnable {
    public final Handler handler;
    /**
     * Must be set before run is called.
     */
    public String url;

    /**
     * The default Handler binds to the calling thread's Looper.
     */
    public HttpConnection() {
        this(new Handler());
    }

    public HttpConnection(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.sendMessage(Message.obtain(this.handler, 0));
        HttpClient httpGet = new HttpClient();
        if (httpGet.requestHeaders == null) {
            httpGet.requestHeaders = new HashMap<>();
        }
        httpGet.requestHeaders.put("http.protocol.handle-redirects", "true");
        // Overrides the client's default read timeout for these requests.
        httpGet.readTimeout = 25000;
        try {
            HttpClient.Response response = httpGet.performGet(this.url);
            Bundle data = new Bundle();
            data.putString("contenttype_key", response.contentType);
            Message dataMsg = Message.obtain(this.handler, 2, response.body);
            data.putInt("statuscode_key", response.statusCode);
            dataMsg.setData(data);
            this.handler.sendMessage(dataMsg);
        } catch (Exception e) {
            Log.w("--->", e);
            this.handler.sendMessage(Message.obtain(this.handler, 1, e));
        }
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        ConnectionManager manager = ConnectionManager.instance;
        manager.activeTasks.remove(this);
        manager.startNextTask();
    }
}
