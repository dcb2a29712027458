/*
 * Adds a client identification header to every outgoing Spring REST request. The value joins the
 * platform, the OS release, the branded product code and the app version name. It is built on
 * first use and then kept in a static field that every instance shares for the rest of the
 * process.
 */
package com.fenlevex.android.server;

import android.content.Context;
import android.os.Build;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Fenlevex_;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class ClientVersionHeaderInterceptor implements ClientHttpRequestInterceptor {

  private static final String HEADER_NAME = "X-QB-Client";

  private static final String PLATFORM = "Android";
  private static final String VERSION_DELIMITER = "/";
  private static final String VALUE_DELIMITER = "; ";

  private final Context context;
  /**
   * Read once in the constructor from the application singleton, and used later whenever the
   * header value is first built.
   */
  private final String appVersionName;

  /**
   * Static, so whichever instance builds the value first fixes it for all instances.
   */
  private static String versionHeader = null;

  public ClientVersionHeaderInterceptor(Context ctx) {
    this.context = ctx;

    Fenlevex_ application = (Fenlevex_) Fenlevex_.getInstance();
    this.appVersionName = application.getAppVersionName();

  }

  @Override
  //Modify request headers
  public ClientHttpResponse intercept(HttpRequest request, byte[] body,
      ClientHttpRequestExecution execution) throws IOException {
    HttpHeaders headers = request.getHeaders();
    // set replaces any value already stored under this name rather than adding a second header.
    headers.set(getHeaderName(), getHeaderValue());

    return execution.execute(request, body);
  }

  public static String getHeaderName() {
    return HEADER_NAME;
  }

  public String getHeaderValue() {
    if (versionHeader == null) {
      Fenlevex application = (Fenlevex) context.getApplicationContext();
      String appCode = application.getBrandedProduct();
      // Produces the form Android/<OS release>; <product code>/<version name>.
      versionHeader = PLATFORM + VERSION_DELIMITER + Build.VERSION.RELEASE + VALUE_DELIMITER + appCode + VERSION_DELIMITER + appVersionName;
    }

    return versionHeader;
  }
}
