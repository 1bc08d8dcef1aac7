/*
 * Stand-in for the scoring platform that the SDK calls (not the real platform). A small working
 * HTTP server on plain JDK classes: it keeps applications, profiles, their models and reports in
 * memory, scores gestures by their path length, and speaks the SDK's ECDH + PBKDF2 + AES
 * encryption and deflate. Start it with: java stubs/kineticstub/PlatformStub.java [port] [dir]
 */
package kineticstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformStub {

    /** X.509 header of a secp384r1 public key; the SDK sends the point without it. */
    private static final byte[] EC_P384_HEADER = hex("3076301006072a8648ce3d020106052b81040022036200");
    private static final String API = "/api/mobile/";

    /** One request as the stand-in read it: the body as sent (inflated) and as decrypted. */
    public static class Received {
        public final String path;
        public final String body;
        public final Map<String, Object> json;

        Received(String path, String body, Map<String, Object> json) {
            this.path = path;
            this.body = body;
            this.json = json;
        }
    }

    private static class Profile {
        String code, deviceId, pcode, status = "pending";
        final List<byte[]> dks = new ArrayList<>();
        final List<Double> model = new ArrayList<>();
        final Map<String, Map<String, Object>> refs = new HashMap<>();
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, String[]> mApps = new HashMap<>();
    private final Map<String, Profile> mProfiles = new HashMap<>();
    private final List<Received> mReceived = new ArrayList<>();
    private final PrivateKey mPrivateKey;
    private final String mPublicPoint;
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;
    private int mCounter;

    public PlatformStub(Path dir) throws Exception {
        Properties apps = load(dir.resolve("applications.properties"));
        for (String code : apps.stringPropertyNames()) {
            mApps.put(code, apps.getProperty(code).split(","));
        }
        Properties keys = load(dir.resolve("platform-key.properties"));
        mPrivateKey = KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty("private"))));
        mPublicPoint = keys.getProperty("public");
    }

    public static void main(String[] args) throws Exception {
        PlatformStub stub = new PlatformStub(Paths.get(args.length > 1 ? args[1] : "stubs"));
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Platform stand-in listening on 127.0.0.1:" + port);
    }

    /** Starts on 127.0.0.1 and the given port (0 takes a free one); returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(mReceived);
    }

    /** The one-time code made for a profile at creation. */
    public synchronized String pcode(String profileCode) {
        return mProfiles.get(profileCode).pcode;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            answer = route(ex);
        } catch (Failure f) {
            status = f.code;
            answer.put("statusCode", f.code);
            answer.put("errors", List.of(map("code", f.code, "message", f.getMessage())));
        } catch (RuntimeException e) {
            status = 400;
            answer.put("statusCode", 400);
            answer.put("errors", List.of(map("code", 400, "message", "Bad request: " + e)));
        }
        byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> route(HttpExchange ex) throws Failure, IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (!path.startsWith(API)) {
            throw new Failure(404, "Unknown path " + path);
        }
        String[] parts = path.substring(API.length()).split("/");
        if (ex.getRequestMethod().equals("GET") && path.equals(API + "applications/keys")) {
            String[] app = mApps.get(query.get("icode"));
            if (app == null) {
                throw new Failure(404, "Unknown application code");
            }
            return ok(map("appKey", app[0], "appSecret", mPublicPoint, "encrypt", Boolean.parseBoolean(app[1])), null, null);
        }
        if (!ex.getRequestMethod().equals("POST") || !parts[0].equals("profiles") || parts.length > 3) {
            throw new Failure(404, "Unknown path " + path);
        }
        if (!appKeyKnown(ex.getRequestHeaders().getFirst("sid-key"))) {
            throw new Failure(401, "Unknown app key");
        }
        InputStream in = ex.getRequestBody();
        if ("deflate".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new InflaterInputStream(in);
        }
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> body = Json.object(Json.parse(text));

        Profile profile = null;
        if (parts.length > 1 && !parts[1].equals("check")) {
            profile = mProfiles.get(parts[1]);
            if (profile == null) {
                throw new Failure(404, "Unknown profile " + parts[1]);
            }
        }
        byte[] secret = null;
        byte[] dk = body.get("dk") instanceof String && !((String) body.get("dk")).isEmpty()
                ? Base64.getDecoder().decode((String) body.get("dk")) : null;
        if (body.containsKey("dt")) {
            List<byte[]> candidates = dk != null ? List.of(dk) : profile != null ? profile.dks : List.of();
            byte[] salt = Base64.getDecoder().decode((String) body.get("dts"));
            for (byte[] candidate : candidates) {
                try {
                    byte[] s = sharedSecret(candidate);
                    byte[] clear = aes(Cipher.DECRYPT_MODE, s, salt, Base64.getDecoder().decode((String) body.get("dt")));
                    body = Json.object(Json.parse(new String(clear, StandardCharsets.UTF_8)));
                    secret = s;
                    break;
                } catch (Exception e) {
                    // not this key: try the next one
                }
            }
            if (secret == null) {
                throw new Failure(400, "Request could not be decrypted");
            }
        }
        mReceived.add(new Received(path, text, body));

        Map<String, Object> data;
        String refId = null;
        if (parts.length == 1) {
            profile = create(body);
            data = map("profileCode", profile.code, "profileStatus", profile.status);
        } else if (parts[1].equals("check")) {
            profile = mProfiles.get(key(body));
            int found = profile == null ? 0 : deviceId(body, "deviceInfo").equals(profile.deviceId) ? 1 : 3;
            data = map("status", found, "message", found == 0 ? "New profile" : "Profile found");
        } else if (parts.length == 2) {
            throw new Failure(404, "Unknown path " + path);
        } else if (parts[2].equals("confirm")) {
            if (!profile.pcode.equals(query.get("pcode"))) {
                throw new Failure(400, "Wrong pcode");
            }
            profile.status = "active";
            data = map("profileCode", profile.code, "profileStatus", profile.status);
        } else if (parts[2].equals("score")) {
            refId = "R" + (++mCounter);
            data = "deviceCheck".equals(query.get("type")) ? checkDevice(profile, body) : score(profile, body);
            profile.refs.put(refId, null);
        } else if (parts[2].equals("report")) {
            Map<String, Map<String, Object>> refs = profile.refs;
            String reported = query.get("refId");
            if (!refs.containsKey(reported)) {
                throw new Failure(404, "Unknown refId");
            }
            Map<String, Object> report = map("refId", reported, "action", body.get("action"),
                    "decision", body.get("decision"), "mode", body.get("mode"));
            report.put("extraInfo", body.get("extraInfo"));
            refs.put(reported, report);
            data = map("status", 0, "message", "Action reported", "result", report);
        } else if (parts[2].equals("model")) {
            profile.model.addAll(features(body));
            data = map("status", 0, "message", "Model updated", "result", map("modelSize", profile.model.size()));
        } else {
            throw new Failure(404, "Unknown path " + path);
        }
        if (dk != null && profile != null && profile.dks.stream().noneMatch(k -> java.util.Arrays.equals(k, dk))) {
            profile.dks.add(dk);
        }
        return ok(data, refId, secret);
    }

    private boolean appKeyKnown(String appKey) {
        return mApps.values().stream().anyMatch(app -> app[0].equals(appKey));
    }

    private Profile create(Map<String, Object> body) throws Failure {
        if (!(body.get("uCode") instanceof String) || ((String) body.get("uCode")).isEmpty()) {
            throw new Failure(400, "uCode is required");
        }
        Profile profile = mProfiles.get(key(body));
        if (profile == null) {
            profile = new Profile();
            profile.code = "P" + (++mCounter) + Integer.toHexString(mRandom.nextInt(0x10000));
            profile.deviceId = deviceId(body, "device");
            profile.pcode = String.format("%06d", mRandom.nextInt(1000000));
            mProfiles.put(profile.code, profile);
            mProfiles.put(key(body), profile);
            System.out.println("Profile " + profile.code + " created; its pcode is " + profile.pcode);
        }
        return profile;
    }

    private static String key(Map<String, Object> body) {
        return "user:" + body.get("uCode") + "\n" + (body.get("name") == null ? "" : body.get("name"));
    }

    private static String deviceId(Map<String, Object> body, String block) {
        Object device = body.get(block);
        Object id = device instanceof Map ? ((Map<?, ?>) device).get("id") : null;
        return id == null ? "" : id.toString();
    }

    private Map<String, Object> checkDevice(Profile profile, Map<String, Object> body) {
        boolean same = deviceId(body, "device").equals(profile.deviceId);
        return map("message", same ? "Known device" : "Other device", "score", same ? 1 : 0,
                "confidence", 1, "status", same ? 0 : 1, "result", map("mode", body.get("mode")));
    }

    private Map<String, Object> score(Profile profile, Map<String, Object> body) throws Failure {
        List<Double> features = features(body);
        Map<String, Object> result = map("mode", body.get("mode"), "gestures", features.size());
        int status;
        double score = 0;
        if (profile.model.size() < 2) {
            status = 2;
        } else {
            double mean = profile.model.stream().mapToDouble(Double::doubleValue).average().orElse(0);
            for (double f : features) {
                score += mean == 0 ? (f == 0 ? 1 : 0) : Math.max(0, 1 - Math.abs(f - mean) / mean);
            }
            score /= features.size();
            status = score >= 0.5 ? 0 : 1;
        }
        profile.model.addAll(features);
        String message = status == 2 ? "Model not ready" : status == 0 ? "Authenticated" : "Not authenticated";
        return map("message", message, "score", score, "confidence", profile.model.size(), "status", status, "result", result);
    }

    /** The path length of each gesture's touch points; a request without any is refused. */
    private static List<Double> features(Map<String, Object> body) throws Failure {
        List<Double> features = new ArrayList<>();
        if (body.get("gestures") instanceof List) {
            for (Object gesture : (List<?>) body.get("gestures")) {
                Object touch = gesture instanceof Map ? ((Map<?, ?>) gesture).get("touch") : null;
                Object points = touch instanceof Map ? ((Map<?, ?>) touch).get("data") : null;
                if (!(points instanceof List) || ((List<?>) points).isEmpty()) {
                    continue;
                }
                double length = 0;
                Map<?, ?> last = null;
                for (Object point : (List<?>) points) {
                    Map<?, ?> p = (Map<?, ?>) point;
                    if (last != null) {
                        length += Math.hypot(number(p, "x") - number(last, "x"), number(p, "y") - number(last, "y"));
                    }
                    last = p;
                }
                features.add(length);
            }
        }
        if (features.isEmpty()) {
            throw new Failure(400, "No gesture with touch points");
        }
        return features;
    }

    private static double number(Map<?, ?> point, String key) {
        Object value = point.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private Map<String, Object> ok(Map<String, Object> data, String refId, byte[] secret) throws Failure {
        Map<String, Object> answer = map("statusCode", 0, "data", data);
        if (secret != null) {
            byte[] salt = String.format("%016x", mRandom.nextLong()).getBytes(StandardCharsets.US_ASCII);
            try {
                byte[] dt = aes(Cipher.ENCRYPT_MODE, secret, salt, Json.write(data).getBytes(StandardCharsets.UTF_8));
                answer.put("data", map("dt", Base64.getEncoder().encodeToString(dt),
                        "dts", Base64.getEncoder().encodeToString(salt)));
            } catch (Exception e) {
                throw new Failure(500, "Answer could not be encrypted");
            }
        }
        if (refId != null) {
            answer.put("refId", refId);
        }
        return answer;
    }

    /** Lower-case hex of the ECDH secret between the platform's key and the client's point. */
    private byte[] sharedSecret(byte[] clientPoint) throws Exception {
        byte[] encoded = new byte[EC_P384_HEADER.length + clientPoint.length];
        System.arraycopy(EC_P384_HEADER, 0, encoded, 0, EC_P384_HEADER.length);
        System.arraycopy(clientPoint, 0, encoded, EC_P384_HEADER.length, clientPoint.length);
        PublicKey client = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(mPrivateKey);
        agreement.doPhase(client, true);
        StringBuilder hex = new StringBuilder();
        for (byte b : agreement.generateSecret()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** AES/CBC/PKCS5Padding, zero IV, key from PBKDF2-HMAC-SHA256 over the secret's hex. */
    private static byte[] aes(int mode, byte[] secret, byte[] salt, byte[] input) throws Exception {
        char[] password = new String(secret, StandardCharsets.US_ASCII).toCharArray();
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password, salt, 1000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(input);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            properties.load(in);
        }
        return properties;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Minimal JSON reader and writer: objects, arrays, strings, numbers, booleans and null. */
    static class Json {
        private final String mText;
        private int mPos;

        private Json(String text) {
            mText = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skip();
            if (json.mPos != text.length()) {
                throw new IllegalArgumentException("Trailing text in JSON");
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object value) {
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("JSON object expected");
            }
            return (Map<String, Object>) value;
        }

        private void skip() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        private Object value() {
            skip();
            char c = mText.charAt(mPos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                mPos++;
                skip();
                if (mText.charAt(mPos) == '}') {
                    mPos++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (mText.charAt(mPos++) == ',');
                if (mText.charAt(mPos - 1) != '}') {
                    throw new IllegalArgumentException("Bad JSON object");
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                mPos++;
                skip();
                if (mText.charAt(mPos) == ']') {
                    mPos++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (mText.charAt(mPos++) == ',');
                if (mText.charAt(mPos - 1) != ']') {
                    throw new IllegalArgumentException("Bad JSON array");
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (mText.startsWith(word, mPos)) {
                    mPos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = mPos;
            while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
                mPos++;
            }
            return Double.valueOf(mText.substring(start, mPos));
        }

        private void expect(char c) {
            if (mText.charAt(mPos++) != c) {
                throw new IllegalArgumentException("Expected " + c + " in JSON");
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = mText.charAt(mPos++)) != '"') {
                if (c == '\\') {
                    c = mText.charAt(mPos++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                            mPos += 4;
                            break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String write(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(e.getKey().toString()))
                            .append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                return sb.append('"').toString();
            }
            return value.toString();
        }
    }
}
