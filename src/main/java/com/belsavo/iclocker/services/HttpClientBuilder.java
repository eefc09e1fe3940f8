/*
 * Builds a Retrofit instance over an OkHttp client that gives every request a JSON content type
 * and a set of br- headers, logs each raw response body, and uses one-minute connect and read
 * timeouts. The constructor computes the headers once, so every request from one instance carries
 * the same br-time and auth key. For an https base URL, a static SSLContext built from the
 * platform's default trust managers is created on first construction and reused by later
 * instances. On API 19 to 21 the builder may also get connection specs that try TLS 1.2 first.
 * Callers then obtain API proxies through createService.
 */
package com.belsavo.iclocker.services;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.utils.AESCBCCrypter;
import com.belsavo.iclocker.utils.FileUtils;
import com.belsavo.iclocker.utils.steganography.SteganographyUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class HttpClientBuilder {
    /**
     * Shared base client. Each instance derives its own builder from it with newBuilder, so all
     * clients share OkHttp's connection pool and dispatcher.
     */
    private static final OkHttpClient httpClient;
    /**
     * Set at most once, by the first constructor that sees it null with an https base URL, then
     * reused by every later instance.
     */
    private static SSLContext sslContext;

    /**
     * Built once in the constructor and bound to baseUrl() as read at that moment.
     */
    private Retrofit retrofit;

    static {
        httpClient = new OkHttpClient();
    }

    /**
     * The flag is passed straight to OkHttp's retryOnConnectionFailure; the rest of the setup does
     * not depend on it.
     */
    public HttpClientBuilder(boolean shouldRetryOnConnectionFailure) {

        // Headers are fixed here rather than per request, so br-time is the construction time for
        // every call this instance makes.
        Map<String, String> headerParams = buildHeaders(HttpClientBuilder.generateHeaderParams());
        OkHttpClient.Builder builder = httpClient.newBuilder();

        //Check for https, and add certificate
        if (HttpClientBuilder.sslContext == null && isHttps())
             HttpClientBuilder.sslContext = getDefaultSSLContext();

        //Add request timeouts
        builder.connectTimeout(1, TimeUnit.MINUTES);
        // Both limits are one minute; no write or call timeout is set, so OkHttp's defaults apply
        // to those.
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.retryOnConnectionFailure(shouldRetryOnConnectionFailure);

        //Add SSL certs
       if (isHttps()) {
            // OkHttp needs the trust manager that matches the socket factory; when none is found,
            // the builder keeps OkHttp's own default TLS setup.
            X509TrustManager trustManager = getDefaultTrustManager();
            if (trustManager != null) {
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            }
        }

        // Application interceptors run in the order added, so the headers are added before the
        // logging interceptor below sees the request.
        builder.interceptors().add(chain -> onRequestIntercepted(chain, headerParams));
        builder.addInterceptor(chain -> {

            // The body is read whole into memory, which consumes it. The response is rebuilt with
            // a new body from the same string, so Gson can still parse it.
            Response response = chain.proceed(chain.request());

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String rawJson = responseBody.string();
                Timber.d("Raw JSON response is: %s", rawJson);
                // Re-create the response before returning it because body can be read only once
                return response.newBuilder()
                        .body(ResponseBody.create(responseBody.contentType(), rawJson))
                        .build();
            }

            return null;
        });

        // The TLS 1.2 adjustment is applied to the same builder just before build, after the SSL
        // socket factory and interceptors are in place.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl()).client(enableTls12OnPreLollipop(builder).build())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }





    /**
     * Returns a Retrofit proxy that uses this instance's client, headers and base URL.
     */
    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    /**
     * br-time is the current epoch time in milliseconds as a decimal string, and br-tag is always
     * "0"; buildHeaders reads both to form the auth source.
     */
    private static Map<String, String> generateHeaderParams() {
        String requestTime = String.valueOf(System.currentTimeMillis());

        Map<String, String> params = new HashMap<>();
        params.put("br-tag", "0");
        params.put("br-client-type", "android");
        params.put("br-time", requestTime);

        return params;
    }

    /**
     * Reads the key as a string hidden in the bundled logo image through SteganographyUtility. Any
     * failure propagates as an exception, which buildHeaders catches and logs.
     */
    private static String getSeedKey() throws Exception {
        String seedKey;
        Bitmap bitmap = FileUtils.getBitmapFromAsset(MainApplication.getContext(), "belsavo_logo.png");
        seedKey = SteganographyUtility.withInput(bitmap).decode().intoString();

        return seedKey;
    }

    /**
     * Mutates and returns the map it is given. A null map yields null, which the request
     * interceptor treats as no extra headers. Without a seed key, or when encryption throws,
     * br-auth-key is left out and the remaining headers are still sent.
     */
    private static Map<String, String> buildHeaders(Map<String, String> params) {

        if (params == null) return null;

        String seedKey = null;
        try {
            seedKey = HttpClientBuilder.getSeedKey();
        } catch (Exception e) {
            Timber.d(e);
        }
        // With br-tag "0" and br-time "12345", the auth source is "0:12345".
        String authSource = params.get("br-tag").concat(":").concat(params.get("br-time"));

        // authKey only reaches the map after encryption succeeds; the plaintext fallback assigned
        // here is never sent.
        String authKey = authSource;
        if (seedKey != null) {
            try {
                // The result is trimmed before it goes into the map, because it is used directly
                // as an HTTP header value.
                authKey = AESCBCCrypter.encrypt(authSource, seedKey).trim();
                params.put("br-auth-key", authKey);
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                Timber.d(e);
            }
        }

        return params;
    }

    /**
     * header() replaces any value already on the request with the same name, so a Content-Type or
     * br- header set on a service method is overwritten. Null values are skipped.
     */
    private Response onRequestIntercepted(Interceptor.Chain chain, Map<String, String> headers) throws IOException {
        Request request = chain.request();
        Request.Builder newReq = request.newBuilder();
        newReq.header("Content-Type", "application/json");

        if (headers != null && headers.size() > 0) {
            for (String key: headers.keySet()) {
                if (headers.get(key) != null) {
                    newReq.header(key, headers.get(key));
                }
            }
        }

        return chain.proceed(newReq.build());
    }

    private SSLContext getSslContext() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream is = MainApplication.getContext().getResources().openRawResource(R.raw.mainapp);

            Certificate ca;
            ca = cf.generateCertificate(is);
            is.close();

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            return null;
        }
    }

    private void checkCert(X509Certificate[] certs) throws CertificateException {
        try {
            certs[0].checkValidity();
        } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    /**
     * Returns the builder unchanged for a plain http base URL or outside API 19 to 21. On those
     * versions it first updates the security provider through Play Services, then sets connection
     * specs. Any caught exception is logged, and the builder is returned with whatever specs it
     * already had.
     */
    private OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        if (!isHttps()) return builder;

        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 22) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream is = MainApplication.getContext().getResources().openRawResource(R.raw.mainapp);
                Certificate ca;
                ca = cf.generateCertificate(is);
                is.close();
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Throws if Play Services is missing or needs repair. The catch below then skips
                // the connection specs entirely.
                ProviderInstaller.installIfNeeded(MainApplication.getContext());
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();

                // OkHttp tries the specs in list order: TLS 1.2 only, then the broader compatible
                // TLS set, then cleartext for http URLs.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);

            } catch (GooglePlayServicesRepairableException
                    | GooglePlayServicesNotAvailableException
                    | NoSuchAlgorithmException
                    | KeyManagementException e) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            } catch (CertificateException
                    | KeyStoreException
                    | IOException e) {
                e.printStackTrace();
            }
        }

        return builder;
    }

    /**
     * Initialising with a null KeyStore selects the platform's default CA store. Returns the first
     * X509 trust manager found, or null when none exists or setup fails.
     */
    private static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            Timber.d(e);
        }
        return null;
    }

    /**
     * Uses the same default trust managers as getDefaultTrustManager, so the socket factory and
     * trust manager given to OkHttp agree. Returns null on failure.
     */
    private static SSLContext getDefaultSSLContext() {
        SSLContext sslContext = null;

        try {
            // Use the platform's default trust managers so server certificates are verified
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagerArray = trustManagerFactory.getTrustManagers();

            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagerArray, new SecureRandom());
            return sslContext;
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            return null;
        }
    }

    /**
     * The server's address: the system property iclocker.server.url where it is set (runs and
     * tests point it at the server replacement on this machine), else the app's own address.
     */
    static String baseUrl() {
        return System.getProperty("iclocker.server.url", "https://api.example/bc/");
    }

    static boolean isHttps() {

        // The prefix check is case sensitive and runs again on each call, so it always follows the
        // current value of the system property.
        return baseUrl().startsWith("https://");
    }
}
