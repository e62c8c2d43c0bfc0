/*
 * Parses the URL-encoded body, decrypts id and pwd, and picks the result in a fixed order: method
 * and readability, then notice, then id, then password. OUT_LIFE_SEQ_NO is the id's 1-based
 * position in the order the accounts were given, so with accounts a then b, b gets 2; any decrypt
 * failure, bad Base64 included, reads as a missing field.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.teltevik.churchofgod.Common.Conf;

/**
 * Stand-in for the sign-in server's login check page (Conf.LOGIN_CHECK_PAGE), on this machine. It
 * holds no account of its own: whoever starts it gives them. A POST of the form fields id and pwd,
 * each AES-encrypted with the app's key, is answered with JSON: OUT_RESULT 0 for a known id with
 * its password, 2 for an unknown id, 3 for a wrong password, 99 for what it cannot read, with
 * OUT_LIFE_SEQ_NO (the account's number), OUT_NAME and OUT_MSG. A notice set by the caller answers
 * every readable request with its own code and message instead.
 */
public class SignInServer implements Closeable {

    private final HttpServer server;
    private final Map<String, String> accounts;
    private final List<String> ids;
    private volatile String[] notice;

    public SignInServer(Map<String, String> accounts) throws IOException {
        this.accounts = new LinkedHashMap<>(accounts);
        this.ids = new ArrayList<>(accounts.keySet());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The address to give Conf.LOGIN_CHECK_PAGE. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sign/sign_check_for_login_V3.jsp";
    }

    /** Answers every readable request with this code and message, as a server notice does. */
    public void setNotice(String code, String message) {
        notice = new String[] { code, message };
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String id = decrypt(form.get("id"));
        String pwd = decrypt(form.get("pwd"));

        String result;
        String msg = "";
        if (!"POST".equals(exchange.getRequestMethod()) || id == null || pwd == null) {
            result = "99";
        } else if (notice != null) {
            result = notice[0];
            msg = notice[1];
        } else if (!accounts.containsKey(id)) {
            result = "2";
        } else if (!accounts.get(id).equals(pwd)) {
            result = "3";
        } else {
            result = "0";
        }
        boolean known = "0".equals(result);

        JSONObject json = new JSONObject();
        try {
            json.put("OUT_RESULT", result);
            json.put("OUT_LIFE_SEQ_NO", known ? String.valueOf(ids.indexOf(id) + 1) : "");
            json.put("OUT_NAME", known ? id : "");
            json.put("OUT_MSG", msg);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decrypt(String value) {
        if (value == null) return null;
        try {
            Cipher cipher = Cipher.getInstance(Conf.CRYPT_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Conf.CRYPT_KEY.getBytes(StandardCharsets.UTF_8), Conf.CRYPT_ALGORITHM));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
