/*
 * Performs one HTTP request described by a ServiceRequest and returns the body of a 200 response
 * as a ServiceResponse. fetch asks openConnection for a stream. openConnection builds the
 * connection through createHttpURLConnection, which picks an ADP-authenticated or plain connection
 * and sets timeouts and Accept-Language, and then adds the request's headers and reason. Any
 * status other than 200 yields null rather than an exception. An IOException while getting the
 * response marks the sync status as a network failure and propagates. Each call records
 * response-code and length counters plus a timer in its own metric event.
 */
package com.amazon.digital.asset.ownership.app.webservice;

import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.digital.asset.ownership.app.customer.CustomerInfoProvider;
import com.amazon.digital.asset.ownership.app.metrics.MetricsHelper;
import com.amazon.digital.asset.ownership.app.store.SyncStatus;
import com.amazon.digital.asset.ownership.app.store.SyncStatusStore;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Class to handle the web service calls. This class will
 * construct a http url connection with the service and give back the response.
 * For Authentication it uses AuthenticatedURLConnection.
 */
public class SMDWebServiceClient implements SyncWebServiceClient {

    private static final String TAG = Utils.getTag(SMDWebServiceClient.class);
    private final CustomerInfoProvider customerInfoProvider;
    private final SyncStatusStore syncStatusStore;
    private final AndroidLocaleManager localeManager;
    private final MetricsHelper metricsHelper;
    private static final String HEADER_XADP_REASON = "X-ADP-Reason";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

    // SMD request key of private key
    public static final String PRIVATE_KEY_KEY = "key";

    // SMD request key of ADP token
    public static final String ADP_TOKEN_KEY = "token";

    /**
     * Constructor for SMDWebServiceClient.
     *
     * @param localeManager        Class to manage the device locale.
     * @param customerInfoProvider CustomerInfoProvider
     * @param syncStatusStore      SyncStatusStore
     * @param metricsHelper        MetricsHelper
     */
    public SMDWebServiceClient(AndroidLocaleManager localeManager,
            CustomerInfoProvider customerInfoProvider, SyncStatusStore syncStatusStore,
            MetricsHelper metricsHelper) {
        this.customerInfoProvider = customerInfoProvider;
        this.syncStatusStore = syncStatusStore;
        this.localeManager = localeManager;
        this.metricsHelper = metricsHelper;
    }

    @Override
    public ServiceResponse fetch(ServiceRequest serviceRequest) throws MalformedURLException, IOException {
        // The metric event and its timer are closed in the outer finally, so they are recorded
        // whether fetch returns a response, returns null or throws.
        MetricEvent metricEvent = metricsHelper.getMetricEvent("WebServiceClient.SMD");
        InputStream inputStream = null;
        String strResponse = null;
        ServiceResponse response = null;
        metricEvent.startTimer("FetchResponse");
        try {
            inputStream = openConnection(serviceRequest, metricEvent);
            if (inputStream == null) {
                return null;
            } else { // Success
                try {
                    strResponse = inputStreamToString(inputStream);
                    Log.d(TAG, "Response from server:" + strResponse);
                    response = new ServiceResponse(strResponse);
                } catch (Throwable e) {
                    Log.e(TAG, "Exeption while reading inputstream", e);
                    throw new IOException(e);
                } finally {
                    inputStream.close();
                }
            }
        } finally {
            metricEvent.stopTimer("FetchResponse");
            metricsHelper.closeMetricEvent(metricEvent);
        }
        return response;
    }

    private String inputStreamToString(InputStream inputStream) throws IOException {
        InputStreamReader is = new InputStreamReader(inputStream);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(is);
        // readLine drops line terminators, so a body of two lines a and b comes back as ab. The
        // reader uses the platform default charset.
        for (String read = br.readLine(); read != null; read = br.readLine()) {
            sb.append(read);
        }
        return sb.toString();
    }

    private InputStream openConnection(ServiceRequest serviceRequest, MetricEvent metricEvent)
            throws MalformedURLException, IOException {
        InputStream result = null;
        String urlString = serviceRequest.getURL();
        int code;
        Log.d(TAG, "Going to create http url connection with, Request:" + serviceRequest);
        HttpURLConnection con = createHttpURLConnection(new URL(urlString),
                serviceRequest.getTimeOut(), serviceRequest.isAuthenticationRequired());

        Map<String, String> headers = serviceRequest.getHeaders();
        if (headers != null) {
            // Request headers are set after createHttpURLConnection, and setRequestProperty
            // replaces earlier values. A header named Accept-Language here therefore overrides the
            // locale code, and the reason below in turn overrides any X-ADP-Reason entry.
            for (String key : headers.keySet()) {
                con.setRequestProperty(key, headers.get(key));
            }
        }
        if (serviceRequest.getReason() != null) {
            con.setRequestProperty(HEADER_XADP_REASON, serviceRequest.getReason());
        }

        try {
            // This is getting the actual response from the server
            code = con.getResponseCode();
            // A 404, for example, adds one to the counter ResponseCode_404. ContentLength records
            // -1 when the server sends no length.
            metricEvent.addCounter("ResponseCode_" + code, 1);
            metricEvent.addCounter("ContentLength", con.getContentLength());
            if (code == HttpURLConnection.HTTP_OK) {
                // Only an exact 200 yields a stream. Other success codes such as 204 are logged
                // and return null, just like errors.
                result = new BufferedInputStream(con.getInputStream());
            } else {
                Log.e(TAG, "Invalid response from service. Code =" + code);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Exception while trying to get data from service", ex);
            // Only failures while sending the request or reading the response set this flag. An
            // IOException from opening the connection in createHttpURLConnection propagates
            // without it.
            syncStatusStore.setSyncStatus(SyncStatus.SyncFailedDueToNetwork, "true");
            throw ex;
        }
        return result;
    }

    private HttpURLConnection createHttpURLConnection(URL url, int timeOut,
            boolean isAuthenticationRequired) throws IOException {
        final HttpURLConnection con;
        if (isAuthenticationRequired) {
            AuthenticationMethodFactory authenticationMethodFactory =
                customerInfoProvider.getAuthenticationMethodFactory();
            final AuthenticationMethod authMethod = authenticationMethodFactory.
                    newAuthenticationMethod(AuthenticationType.ADPAuthenticator);
            con = AuthenticatedURLConnection.openConnection(url, authMethod);
        } else {
            // The cast requires the URL to open an HttpURLConnection, as http and https URLs do.
            // Another scheme fails here with ClassCastException.
            con = (HttpURLConnection) url.openConnection();
        }
        // The same value, in milliseconds, bounds connecting and each read. An unset
        // ServiceRequest timeout of 0 means no timeout.
        con.setConnectTimeout(timeOut);
        con.setReadTimeout(timeOut);

        // With no locale manager, the Accept-Language header is simply left out.
        if (localeManager != null) {
            con.setRequestProperty(HEADER_ACCEPT_LANGUAGE, localeManager.getAmazonLocaleCode());
        }

        return con;

    }

}
