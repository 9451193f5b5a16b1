/*
 * Dispatches the results of HttpConnection on the thread that owns the handler. A response message
 * carries its status code and content type in a Bundle and the body as the message object. The
 * status code and content type decide whether the body goes to
 * InternalActionTrackerImpl.handleResponse or a loading failure is reported with a message. A body
 * served as text/html is forwarded as HTML, and one served as text/javascript is unwrapped from
 * JSON first.
 */
package com.quanorel.sdk.connection;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quanorel.sdk.InternalActionTrackerImpl;

public class BaseNetworkManager {

    // Handles the messages of HttpConnection: 0 pending, 1 error, 2 response
    public static final class ConnectionMessageHandler extends Handler {
        public final InternalActionTrackerImpl actionTracker;

        /**
         * Uses the Looper of the constructing thread, so the handler must be created on a thread
         * that has one, such as the main thread.
         */
        public ConnectionMessageHandler(InternalActionTrackerImpl actionTracker) {
            super();
            this.actionTracker = actionTracker;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    return;
                case 1:
                    // The error message object must be an Exception; HttpConnection sends the one
                    // it caught while requesting.
                    this.actionTracker.onAdLoadingFailed(null, ((Exception) msg.obj).getMessage(), true);
                    Log.i("--->", "HTTPConnection Error: " + ((Exception) msg.obj).getMessage());
                    return;
                case 2:
                    // If the status key is absent, the code stays -1 and falls to the default
                    // branch.
                    int code = -1;
                    String contentType = "";
                    if (msg.getData() != null) {
                        contentType = msg.getData().getString("contenttype_key");
                        code = msg.getData().getInt("statuscode_key", -1);
                    }
                    Log.i("--->", "Status code: " + code + " Content-type: " + contentType);
                    switch (code) {
                        case 200:
                            // Checked with contains so that a suffix such as "text/html;
                            // charset=UTF-8" still matches.
                            if (contentType != null && contentType.contains("text/html")) {
                                String value = msg.obj.toString();
                                this.actionTracker.handleResponse(value, "text/html");
                                Log.i("--->", "Constants.CONTENTTYPE_HTML " + value);
                                return;
                            }
                            if (contentType != null && contentType.contains("text/javascript")) {
                                // Example: a body with both adm and fallback forwards adm as HTML;
                                // a body with only fallback forwards it as JSON; a body with
                                // neither reports that no ad is available.
                                APIResponse apiResponse = new APIResponse(msg.obj != null ? msg.obj.toString() : "");
                                if (!TextUtils.isEmpty(apiResponse.adm)) {
                                    this.actionTracker.handleResponse(apiResponse.adm, "text/html");
                                    return;
                                } else if (!TextUtils.isEmpty(apiResponse.fallback)) {
                                    this.actionTracker.handleResponse(apiResponse.fallback, "application/json");
                                    return;
                                } else {
                                    this.actionTracker.onAdLoadingFailed(null, "There is currently no ad available.", true);
                                    return;
                                }
                            }
                            // A 200 response with any other content type is neither forwarded nor
                            // reported.
                            return;
                        case 204:
                            Log.i("--->", "204 Found " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "There is currently no ad available.", true);
                            return;
                        case 301:
                            // Redirect codes are only logged; no failure is reported for them.
                            Log.i("--->", "301 Moved Permanently " + msg.obj);
                            return;
                        case 302:
                            Log.i("--->", "302 Found " + msg.obj);
                            return;
                        case 400:
                            Log.i("--->", "400 Bad Request " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "Bad request: " + msg.obj, true);
                            return;
                        case 403:
                            Log.i("--->", "403 Forbidden " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "Erroneous request: " + msg.obj, true);
                            return;
                        case 404:
                            Log.i("--->", "404 Not Found " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "The requested ad space could not be found.", true);
                            return;
                        case 500:
                            Log.i("--->", "500 Internal Server Error " + msg.obj);
                            // The last argument is false only for 500, 503 and 504, and true for
                            // every other failure reported here.
                            this.actionTracker.onAdLoadingFailed(null, "An internal server error occurred.", false);
                            return;
                        case 502:
                            Log.i("--->", "502 Bad Gateway " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "Invalid response received from content server.", true);
                            return;
                        case 503:
                            Log.i("--->", "503 Service Unavailable " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "The service is currently unavailable.", false);
                            return;
                        case 504:
                            Log.i("--->", "504 Gateway Timeout " + msg.obj);
                            this.actionTracker.onAdLoadingFailed(null, "The request to the content server timed out.", false);
                            return;
                        // Unlisted codes, including other 4xx and 5xx, are reported as failures.
                        default:
                            Log.i("--->", "Unhandled status code: " + code);
                            this.actionTracker.onAdLoadingFailed(null, "Unhandled status code: " + code, true);
                            return;
                    }
                // Covers message codes other than 0, 1 and 2.
                default:
                    Log.i("--->", "Unhandled HTTPConnection event");
                    return;
            }
        }
    }
}
