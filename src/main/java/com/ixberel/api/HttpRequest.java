/*
 * Posts a JSON body to a path under a process-wide base URL and hands the parsed answer to a
 * subclass's onSuccess or onFailure. run does the whole exchange synchronously on the calling
 * thread, so the caller picks the thread by where it calls run. When withSession is set, the
 * session string saved in Pati's preferences goes out as the Cookie header. A transport error, an
 * unparsable body and a nonzero errorCode each end in onFailure.
 */
package com.ixberel.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest implements Runnable {
    /**
     * Static, so setRequestBaseUrl changes the target of every later request in the process; the
     * test swaps it for a local server and restores it afterwards.
     */
    private static String _baseUrl = "https://api.ixberel.com";

    private String _path;
    private boolean _withSession;
    private JSONObject _body;

    public HttpRequest(String path, boolean withSession, JSONObject body) {
        _path = path;
        _withSession = withSession;
        _body = body;
    }

    public static String getRequestBaseUrl() {
        return _baseUrl;
    }

    public static void setRequestBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
    }

    public abstract void onSuccess(JSONObject result);

    public abstract void onFailure(int errorCode, String errorMsg, JSONObject otherInfos);

    @Override
    public void run() {
        String response;
        int status;
        try {
            // The path is appended as is, so it has to begin with "/" as "/profile/update" does.
            HttpURLConnection conn = (HttpURLConnection) new URL(getRequestBaseUrl() + _path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (_withSession) {
                // With withSession set but no saved session string, the request simply goes out
                // without a Cookie header.
                String session = Pati.getInstance().getSharedPreferences().getString("LastSessionStr", null);
                if (session != null) {
                    conn.setRequestProperty("Cookie", session);
                }
            }
            OutputStream out = conn.getOutputStream();
            // The body has to be non-null because toString is called on it; it is sent as UTF-8
            // JSON text.
            out.write(_body.toString().getBytes("UTF-8"));
            out.close();

            status = conn.getResponseCode();
            // Statuses from 400 up are read from the error stream, which may be null; the response
            // then stays empty and fails below as invalid json with -500.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            StringBuilder sb = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
            conn.disconnect();
            response = sb.toString();
        } catch (IOException e) {
            onFailure(-742, "io exception", new JSONObject());
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            onFailure(-500, "invalid json", new JSONObject());
            return;
        }

        // a server answer carries errorCode 0 on success; an HTTP error without one fails with its status
        int code = json.optInt("errorCode", status < 400 ? 0 : status);
        // For example a 404 with body {} fails with code 404 and an empty errorMsg, while
        // {"errorCode":42} on a 200 fails with 42.
        if (code != 0) {
            JSONObject otherInfos = json.optJSONObject("otherInfos");
            onFailure(code, json.optString("errorMsg"), otherInfos != null ? otherInfos : new JSONObject());
        } else {
            onSuccess(json);
        }
    }
}
