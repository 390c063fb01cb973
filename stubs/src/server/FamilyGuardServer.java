/*
 * Stand-in for the family-guard server (api*.backend.example, HTTPS): a plain HTTPS server on
 * 127.0.0.1:443 with a self-signed certificate made at run time by the JDK's keytool. It answers
 * the API's paths with the BaseResponse JSON shape (code, msg, traceId, data), with the code and
 * HTTP status a run sets, and records each request. When the scene header names this server's
 * EC public key, it agrees the session key (ECDH + HKDF-SHA256 with the header's salt), decrypts
 * the AES-256-GCM body, checks the request's sign, and encrypts its answer with the same key.
 * Clients reach it by settings only: jdk.net.hosts.file maps the names to 127.0.0.1, and
 * javax.net.ssl.trustStore points at trustStorePath().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FamilyGuardServer implements AutoCloseable {
    public static final String[] HOSTS = {"api.backend.example", "api-pre.backend.example", "api-test.backend.example"};
    public static final List<String> PATHS = Arrays.asList(
            "/receiver/abnormal-scene/v1/client/upload-abnormal",
            "/core/abnormal-scene/v1/instruction/update-status");

    /** One request as the server received it. */
    public static final class Recorded {
        public String method;
        public String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public String body;
        /** The scene header (cipherInfo) as JSON, or null. */
        public JSONObject cipherInfo;
        /** The decrypted body, or null when the header names another key. */
        public String plain;
        /** Whether the sign header matches the decrypted body, method, path and timestamp. */
        public boolean signValid;
    }

    private final HttpsServer server;
    private final Path dir;
    private final ScenePeer peer;
    private final LinkedBlockingQueue<Recorded> received = new LinkedBlockingQueue<>();
    private final List<Recorded> all = Collections.synchronizedList(new ArrayList<>());
    private volatile int httpStatus = 200;
    private volatile int code = 0;
    private volatile String message = "success";

    private FamilyGuardServer() throws Exception {
        dir = Files.createTempDirectory("family-guard-server");
        Path keyStore = dir.resolve("server.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", ks.getCertificate("server"));
        try (OutputStream o = new FileOutputStream(trustStorePath())) {
            trust.store(o, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
        peer = new ScenePeer();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static FamilyGuardServer start() throws Exception {
        return new FamilyGuardServer();
    }

    /** A trust store (PKCS12, password "changeit") holding the server's certificate. */
    public String trustStorePath() {
        return dir.resolve("trust.p12").toString();
    }

    /** The server's scene public key (X.509, Base64), for a scene config's client id. */
    public String scenePublicKey() {
        return peer.publicKey();
    }

    /** How the following requests are answered. */
    public void answer(int httpStatus, int code, String message) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.message = message;
    }

    /** The next request received, waiting up to the given time; null when none came. */
    public Recorded take(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public List<Recorded> requests() {
        synchronized (all) {
            return new ArrayList<>(all);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Recorded r = new Recorded();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.get(0)));
        r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] key = null;
        try {
            String header = r.headers.get("cipherInfo");
            if (header != null && !header.isEmpty()) {
                r.cipherInfo = new JSONObject(header);
                key = peer.sessionKey(r.cipherInfo);
            }
            if (key != null) {
                r.plain = ScenePeer.decrypt(key, r.body);
                r.signValid = sign(r).equals(r.headers.get("sign"));
            }
        } catch (Exception e) {
            r.plain = null;
        }
        String answer;
        int status;
        if (PATHS.contains(r.path)) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", code).put("msg", message).put("traceId", "trace-" + all.size());
                answer = key != null ? ScenePeer.encrypt(key, json.toString()) : json.toString();
            } catch (Exception e) {
                throw new IOException(e);
            }
            status = httpStatus;
        } else {
            answer = "{}";
            status = 404;
        }
        all.add(r);
        received.add(r);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(bytes);
        }
    }

    private static String sign(Recorded r) throws Exception {
        String text = r.plain + "&&" + r.method + "&" + r.path + "&" + r.headers.get("timestamp")
                + "&" + r.headers.get("packageName");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
