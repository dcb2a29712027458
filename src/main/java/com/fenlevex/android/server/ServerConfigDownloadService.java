/*
 * Downloads a JSON server configuration from the URL in the config_url string resource and keeps
 * the parsed result in memory in a singleton bean. downloadServerConfig checks whether the last
 * successful download is older than one hour. If it is, it sets the client timeouts and starts
 * getConfigFromS3, an @Background method; otherwise it reports success right away. The background
 * method parses the body with Gson, stores the new config through successLoadingConfig, then tells
 * the listener whether it succeeded or failed. getConfig returns the config stored most recently,
 * which is an empty ServerConfigDO until a download succeeds.
 */
package com.fenlevex.android.server;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlevex.android.domain.model.config.ServerConfigDO;
import com.fenlevex.android.domain.model.config.ServerConfigDTO;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.common.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@EBean(scope = EBean.Scope.Singleton)
public class ServerConfigDownloadService {

    /**
     * 1000 ms × 60 × 60 = 3,600,000 ms.
     */
    private static final long CONFIG_CACHE_TIME_TO_LIVE = 1000 * 60 * 60; // Cache ServerConfig 60 minutes

    @Bean
    ApacheHttpClient httpClient;

    @RootContext
    Context context;

    /**
     * Starts as an empty ServerConfigDO, so getConfig does not return null before the first
     * successful download.
     */
    private ServerConfigDO config = new ServerConfigDO();
    /**
     * Time in milliseconds of the last successful parse. It starts at 0, so the first call always
     * downloads. Failures leave it unchanged, so the next call tries again.
     */
    private long lastestConfigDownload;


    /**
     * Sets a 5-second connect timeout and a 10-second socket read timeout on the shared client's
     * params before each download.
     */
    private void setTimeouts() {
        HttpParams httpParameters = httpClient.getParams();
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    }

    /**
     * Example: after a download at time T, a call at T + 30 min triggers onSuccess(null) at once
     * with no network access, while a call at T + 61 min downloads again. The timestamp only moves
     * after a successful parse, so calls made while a download is in flight each start another
     * download. The listener may be null.
     */
    public void downloadServerConfig(long userId, ResponseListener<Void> responseListener) {
        if (System.currentTimeMillis() - lastestConfigDownload > CONFIG_CACHE_TIME_TO_LIVE) {
            setTimeouts();
            getConfigFromS3(userId, responseListener);
        } else {
            if (responseListener != null) {
                responseListener.onSuccess(null);
            }
        }
    }

    @Background
    protected void getConfigFromS3(long userId, ResponseListener<Void> responseListener) {
        InputStream content = null;
        Reader reader = null;
        boolean success = false;
        HttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 418, "Failed request"));
        HttpEntity entity = null;

        try {
            String configUrl = context.getString(R.string.config_url);
            HttpGet request = new HttpGet(configUrl);
            response = httpClient.execute(request);

            StatusLine statusLine = response.getStatusLine();
            // Only a 200 response body is parsed; any other status code is logged and reported as
            // a failure.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                content = entity.getContent();

                // Any exception while parsing or storing the config is caught and logged; success
                // stays false, so the listener gets onFailed.
                try {
                    reader = new InputStreamReader(content);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ServerConfigDTO dto = gson.fromJson(reader, ServerConfigDTO.class);

                    successLoadingConfig(dto, userId);

                    success = true;
                } catch (Exception ex) {
                    Log.e(ServerConfigDownloadService.class.getName(), "Failed to parse JSON due to: " + ex);
                }
            } else {
                Log.e(ServerConfigDownloadService.class.getName(), "Server responded with status code: " + statusLine.getStatusCode());
            }
        } catch (ClientProtocolException e) {
            Log.e(ServerConfigDownloadService.class.getName(), "Failed fetching server config: " + e.getMessage());
        } catch (IOException e) {
            Log.e(ServerConfigDownloadService.class.getName(), "Failed fetching server config: " + e.getMessage());
        } finally {
            // The entity is consumed and the reader and stream are closed whatever the outcome.
            // Then exactly one of onSuccess or onFailed is called on the background thread, and
            // onFailed always receives four nulls.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(content);
            if (responseListener != null) {
                if (success) {
                    responseListener.onSuccess(null);
                } else {
                    responseListener.onFailed(null, null, null, null);
                }
            }
        }
    }


    /**
     * The timestamp is updated only after a config has been built, so the cache window counts from
     * the last good download.
     */
    private void successLoadingConfig(ServerConfigDTO dto, long userId) {
        config = new ServerConfigDO(dto, userId);
        lastestConfigDownload = System.currentTimeMillis();
    }

    public ServerConfigDO getConfig() {
        return config;
    }
}
