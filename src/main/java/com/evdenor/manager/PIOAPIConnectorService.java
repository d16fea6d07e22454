/*
 * Handles one request per work item on JobIntentService's background thread. Once params are
 * present, the outcome goes to the receiver, if there is one. It carries the HTTP status with the
 * body after any answer, or -1 with error text after a bad URL or an I/O failure. The connection
 * is disconnected in finally on every path.
 */
package com.evdenor.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Runs one HTTP request off the main thread. The work intent carries the "requestParams" map
 * (httpRequestUrl, httpRequestType, httpRequestContentType, httpRequestHeaderAccept, httpUserAgent,
 * payload, httpRequestExtraData) and the "resultReceiver" that gets the status code with the
 * response body, the status message and the extra data.
 */
public class PIOAPIConnectorService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) intent.getSerializableExtra("requestParams");
        ResultReceiver resultReceiver = intent.getParcelableExtra("resultReceiver");
        // Returns before anything is sent, so the receiver never hears back about this work.
        if (params == null) {
            Logger2.warn("PIOAPIC oHW request params unavailable");
            return;
        }

        Bundle result = new Bundle();
        // Put in every result, so the callback gets back whatever the caller attached to the
        // request.
        result.putString("extraData", params.get("httpRequestExtraData"));
        // Stays -1 unless getResponseCode returns.
        int statusCode = -1;
        HttpURLConnection connection = null;
        try {
            String requestUrl = params.get("httpRequestUrl");
            if (TextUtils.isEmpty(requestUrl)) {
                // Thrown so that an empty URL gets the same invalid-URL result as an unparsable
                // one.
                throw new MalformedURLException("no url");
            }
            // A missing or empty method means GET.
            String method = TextUtils.isEmpty(params.get("httpRequestType")) ? "GET" : params.get("httpRequestType");
            Logger2.debug("PIOAPIC oHW " + method + " " + requestUrl);

            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod(method);
            setHeader(connection, "Content-Type", params.get("httpRequestContentType"));
            setHeader(connection, "Accept", params.get("httpRequestHeaderAccept"));
            setHeader(connection, "User-Agent", params.get("httpUserAgent"));

            String payload = params.get("payload");
            // A GET never gets a body, because setDoOutput(true) makes HttpURLConnection turn a
            // GET into a POST. A null payload sends no body for any method.
            if (payload != null && !"GET".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(payload.getBytes("UTF-8"));
                out.close();
            }

            statusCode = connection.getResponseCode();
            // For status 400 and up, getInputStream throws, so the error stream is read instead.
            // It can be null when there is no body, hence the null check.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in != null ? PushUtils.readStream(in) : null;
            result.putString("response", body);
            // E.g. a 204 with no body gets the empty-response text, while a 200 with a body gets
            // the status line's message, such as "OK".
            result.putString("description", TextUtils.isEmpty(body)
                    ? RequestError.ERROR_EMPTY_RESPONSE.getErrorMessage() : connection.getResponseMessage());
            Logger2.debug("PIOAPIC oHW " + statusCode + " " + body);
        } catch (MalformedURLException e) {
            Logger2.warn("PIOAPIC oHW " + e.getMessage());
            result.putString("response", RequestError.ERROR_INVALID_URL.getErrorMessage());
            result.putString("description", RequestError.ERROR_INVALID_URL.getErrorMessage());
        } catch (IOException e) {
            Logger2.warn("PIOAPIC oHW request failed: " + e.getMessage());
            result.putString("response", e.getMessage());
            result.putString("description", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Without a receiver the result is dropped.
        if (resultReceiver != null) {
            resultReceiver.send(statusCode, result);
        }
    }

    /**
     * Null or empty values are skipped, so the connection keeps its own default for that header.
     */
    private void setHeader(HttpURLConnection connection, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            connection.setRequestProperty(name, value);
        }
    }
}
