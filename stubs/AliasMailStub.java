// Stand-in for the app's server, for this machine only: it keeps its accounts in memory and speaks
// plain HTTP on localhost. The real server can't be had. Start it with
//     java stubs/AliasMailStub.java [port]
// and run the app with -Daliasmail.server=localhost:PORT. Instead of mailing the confirmation link
// it prints it here; following it confirms the account. Payment hands out an address for the
// account and never adds credit: it answers unpaid.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AliasMailStub {
    static final String DOMAIN = "mailservice.example";
    static final String[][] TIERS = {{"0.01", "20"}, {"0.04", "100"}};
    static final SecureRandom RANDOM = new SecureRandom();

    static class Account {
        String key;
        boolean confirmed;
        int credit = 10;
        String latest;
        String wallet;
    }

    static final Map<String, Account> accounts = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        int port = server.getAddress().getPort();
        server.createContext("/index.cfm/api/", exchange -> {
            String reply;
            synchronized (accounts) {
                reply = answer(exchange, port);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, reply.isEmpty() ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("listening on localhost:" + port);
    }

    static String answer(HttpExchange exchange, int port) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/index.cfm/api/".length());
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> form = fields(post ? new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
        String email = form.get("email");
        if (call.equals("confirm") && !post) {
            for (Account account : accounts.values()) {
                if (account.key.equals(form.get("id"))) {
                    account.confirmed = true;
                    return "Your account is confirmed.";
                }
            }
            return "No user found";
        }
        if (!post) {
            return "";
        }
        if (call.equals("new")) {
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "Please enter a valid email address.";
            }
            Account account = accounts.computeIfAbsent(email, e -> new Account());
            account.key = hex(8) + "-" + hex(4) + "-" + hex(4) + "-" + hex(16);
            account.confirmed = false;
            System.out.println("confirm " + email + ": http://localhost:" + port
                    + "/index.cfm/api/confirm?id=" + account.key);
            return "Thank you. Your key is " + account.key + ". Check your email to confirm it.";
        }
        if (call.equals("price")) {
            StringBuilder json = new StringBuilder("[");
            for (String[] tier : TIERS) {
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"PRICE\":\"").append(tier[0]).append("\",\"QTY\":").append(tier[1]).append("}");
            }
            return json.append("]").toString();
        }
        if (!call.equals("count") && !call.equals("one") && !call.equals("payment")) {
            return "";
        }
        if (email == null || form.get("id") == null) {
            return error("Invalid Parameters");
        }
        Account account = accounts.get(email);
        if (account == null || !account.key.equals(form.get("id"))) {
            return error("No user found");
        }
        if (!account.confirmed) {
            return error("This account is not registered");
        }
        if (call.equals("payment")) {
            if (account.wallet == null) {
                account.wallet = "1" + random("123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz", 33);
            }
            return "[{\"ADDRESS\":\"" + account.wallet + "\"}]";
        }
        if (call.equals("one")) {
            if (account.credit < 1) {
                return error("No more credit, please purchase");
            }
            account.credit--;
            account.latest = random("abcdefghijklmnopqrstuvwxyz0123456789", 10) + "@" + DOMAIN;
        }
        return "[{\"COUNT\":" + account.credit
                + (account.latest == null ? "" : ",\"EMAIL\":\"" + account.latest + "\"") + "}]";
    }

    static String error(String text) {
        return "[{\"ERROR\":\"" + text + "\"}]";
    }

    static String hex(int digits) {
        return random("0123456789abcdef", digits);
    }

    static String random(String alphabet, int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) {
            s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    static Map<String, String> fields(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
