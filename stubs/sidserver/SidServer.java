/*
 * Stand-in for the identity service behind the face-capture SDK (com.melvadex.libsmileid): a
 * sign-in service of its maker that can't be had here. For runs and tests on this machine it
 * answers the four calls the SDK makes (net/NetRequest) in the shapes it parses (AuthSmileResponse,
 * UploadDataResponse, StatusResponse), over HTTPS on 127.0.0.1 only, on in-memory data that is lost
 * when it stops. It uses only the JDK, its keytool and Gson, so it runs on a plain JVM.
 *
 *   POST <partner>/...        (any path under /partner/, e.g. partner + "api/smile/auth")
 *        auth: opens a job and answers its job id, sec_key and the job's user id. An enrollment
 *        with user_id "UNKNOWN" gets a new user id; any other job needs an enrolled user id, else
 *        it answers success false ("User not enrolled").
 *   POST <lambda>upload       upload link for the job of the request's sec_key: upload_url,
 *        smile_job_id, ref_id. Unknown sec_key: HTTP 400.
 *   PUT  /zip/<job id>        the job's zip. Not a zip: HTTP 400; while refusing: HTTP 403.
 *   POST <lambda>job_status   the job of job_id (with its sec_key): job_complete false until its
 *        zip arrived; then complete, and successful when the zip holds SID_*.jpg images
 *        (else ResultText "Images unusable"). A completed enrollment enrolls its user id. Its
 *        PartnerParams are those the upload-link request sent for the job, as sent.
 *
 * It matches no faces: no image is compared, and ConfidenceValue is always 0. The TLS certificate
 * (CN and subject alternative name 127.0.0.1) is made at start-up with the JDK's keytool; clients
 * trust it through clientSslContext() or the trust store that trustStore() names.
 */
package sidserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SidServer {

    private static final char[] PASSWORD = "sidserver".toCharArray();

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final File dir;
    private final KeyStore trust;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Set<String> enrolled = ConcurrentHashMap.newKeySet();
    private volatile boolean refuseUploads;

    private static final class Job {
        String id, userId, jobType, secKey;
        boolean enrollment, uploaded, imagesFound;
        JsonObject sentParams;
    }

    private SidServer(int port) throws Exception {
        dir = Files.createTempDirectory("sidserver").toFile();
        File keys = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "sid", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        byte[] output = readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD);
        }
        trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("sid", store.getCertificate("sid"));
        try (OutputStream out = new FileOutputStream(trustStore())) {
            trust.store(out, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(4);
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        https.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static SidServer start(int port) {
        try {
            return new SidServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        SidServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Identity-service stand-in (no face matching)\n"
                + "  -Diclocker.sid.partner.url=" + server.partnerUrl() + "\n"
                + "  -Diclocker.sid.lambda.url=" + server.lambdaUrl() + "\n"
                + "  -Djavax.net.ssl.trustStore=" + server.trustStore() + "\n"
                + "  -Djavax.net.ssl.trustStorePassword=" + new String(PASSWORD) + "\n"
                + "  -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    /** Base of the auth call (SIDNetData partner URL). */
    public String partnerUrl() {
        return base() + "partner/";
    }

    /** Base of the upload-link and job-status calls (SIDNetData lambda URL). */
    public String lambdaUrl() {
        return base() + "lambda/";
    }

    /** A PKCS12 trust store (password "sidserver") holding the stand-in's certificate. */
    public String trustStore() {
        return new File(dir, "trust.p12").getPath();
    }

    /** A client TLS context that trusts the stand-in's certificate. */
    public SSLContext clientSslContext() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            return ssl;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** While true, every zip upload is answered HTTP 403. */
    public void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    public boolean isEnrolled(String userId) {
        return enrolled.contains(userId);
    }

    public void stop() {
        https.stop(0);
        pool.shutdownNow();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private String base() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (method.equals("PUT") && path.startsWith("/zip/")) {
                send(exchange, upload(path.substring("/zip/".length()), body), null);
            } else if (!method.equals("POST")) {
                send(exchange, 404, null);
            } else if (path.startsWith("/partner/")) {
                send(exchange, 200, auth(json(body)));
            } else if (path.equals("/lambda/upload")) {
                JsonObject link = uploadLink(json(body));
                send(exchange, link == null ? 400 : 200, link == null ? error("Unknown sec_key") : link);
            } else if (path.equals("/lambda/job_status")) {
                JsonObject status = jobStatus(json(body));
                send(exchange, status == null ? 400 : 200, status == null ? error("Unknown job") : status);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("Invalid request: " + e.getMessage()));
        }
    }

    private JsonObject auth(JsonObject request) {
        Job job = new Job();
        job.id = UUID.randomUUID().toString();
        job.secKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        job.jobType = string(request, "job_type");
        job.enrollment = request.has("enrollment") && request.get("enrollment").getAsBoolean();
        String userId = string(request, "user_id");
        JsonObject response = new JsonObject();
        if (job.enrollment) {
            job.userId = userId.isEmpty() || userId.equals("UNKNOWN") ? "user-" + UUID.randomUUID() : userId;
        } else if (enrolled.contains(userId)) {
            job.userId = userId;
        } else {
            response.addProperty("success", false);
            response.add("errors", gson.toJsonTree(new String[]{"User not enrolled"}));
            return response;
        }
        jobs.put(job.id, job);
        response.addProperty("success", true);
        response.addProperty("timestamp", System.currentTimeMillis());
        response.addProperty("sec_key", job.secKey);
        response.addProperty("callback_url", "");
        response.addProperty("smile_client_id", "sid-stand-in");
        response.add("partner_params", partnerParams(job));
        return response;
    }

    private JsonObject uploadLink(JsonObject request) {
        Job job = bySecKey(string(request, "sec_key"));
        if (job == null) {
            return null;
        }
        job.sentParams = request.getAsJsonObject("partner_params");
        JsonObject response = new JsonObject();
        response.addProperty("upload_url", base() + "zip/" + job.id);
        response.addProperty("smile_job_id", job.id);
        response.addProperty("ref_id", string(request, "file_name").replace(".zip", ""));
        return response;
    }

    private int upload(String jobId, byte[] zip) throws IOException {
        Job job = jobs.get(jobId);
        if (job == null) {
            return 404;
        }
        if (refuseUploads) {
            return 403;
        }
        int entries = 0;
        boolean images = false;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; entries++) {
                String name = new File(e.getName()).getName();
                images |= name.startsWith("SID_") && name.endsWith(".jpg");
            }
        }
        if (entries == 0) {
            return 400;
        }
        job.imagesFound = images;
        job.uploaded = true;
        return 200;
    }

    private JsonObject jobStatus(JsonObject request) {
        Job job = jobs.get(string(request, "job_id"));
        if (job == null || !job.secKey.equals(string(request, "sec_key"))) {
            return null;
        }
        boolean success = job.uploaded && job.imagesFound;
        if (success && job.enrollment) {
            enrolled.add(job.userId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("ResultText", !job.uploaded ? "Waiting for the upload"
                : !success ? "Images unusable" : job.enrollment ? "Enrolled" : "Authenticated");
        result.addProperty("ResultType", "SAIA");
        result.addProperty("SmileJobID", job.id);
        result.addProperty("JSONVersion", "1.0.0");
        result.addProperty("IsFinalResult", String.valueOf(job.uploaded));
        result.addProperty("ConfidenceValue", "0");
        result.addProperty("IsMachineResult", "true");
        result.add("PartnerParams", job.sentParams != null ? job.sentParams : partnerParams(job));
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("timestamp", System.currentTimeMillis());
        response.addProperty("signature", "");
        response.addProperty("job_complete", job.uploaded);
        response.addProperty("job_success", success);
        response.add("result", result);
        return response;
    }

    private JsonObject partnerParams(Job job) {
        JsonObject params = new JsonObject();
        params.addProperty("user_id", job.userId);
        params.addProperty("job_id", job.id);
        params.addProperty("job_type", job.jobType.isEmpty() ? 0 : Integer.parseInt(job.jobType));
        return params;
    }

    private Job bySecKey(String secKey) {
        for (Job job : jobs.values()) {
            if (job.secKey.equals(secKey)) {
                return job;
            }
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
