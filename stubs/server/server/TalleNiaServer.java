/*
 * Stand-in for the TalleNia server (see README): a small working replacement that answers the calls
 * the app makes and keeps users, their restaurants and images in memory while it runs.
 *   POST login {mail, pw}                 the user's ID; a new mail is registered, a wrong password refused
 *   GET  restaurants?userID=N             the user's restaurants as a JSON array
 *   POST restaurants {...}                stores a new restaurant, answers its ID
 *   PUT  restaurants/<id>?delete=0|1      updates it (ID and userID stay) or deletes it
 *   GET/POST restaurants/<id>/image(_HQ)  the image text; POST sends it as {image}
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.TalleNiaServer -Dexec.arguments=8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class TalleNiaServer implements HttpHandler {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Long> userIDs = new HashMap<>();
    private final Map<Long, JSONObject> restaurants = new TreeMap<>();
    private final Map<String, String> images = new HashMap<>();
    private long nextRestaurantID = 1;

    /** Starts a server on 127.0.0.1 at the port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TalleNiaServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("TalleNia server stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String query = exchange.getRequestURI().getQuery();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        int status = 200;
        String answer = "";
        try {
            if (path.length == 1 && path[0].equals("login") && method.equals("POST")) {
                JSONObject user = new JSONObject(body);
                String mail = user.getString("mail");
                if (!passwords.containsKey(mail)) {
                    passwords.put(mail, user.getString("pw"));
                    userIDs.put(mail, (long) userIDs.size() + 1);
                }
                if (passwords.get(mail).equals(user.getString("pw"))) {
                    answer = String.valueOf(userIDs.get(mail));
                } else {
                    status = 403;
                }
            } else if (path.length == 1 && path[0].equals("restaurants") && method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (JSONObject r : restaurants.values()) {
                    if (String.valueOf(r.getLong("userID")).equals(parameter(query, "userID"))) {
                        list.put(r);
                    }
                }
                answer = list.toString();
            } else if (path.length == 1 && path[0].equals("restaurants") && method.equals("POST")) {
                JSONObject r = new JSONObject(body);
                r.put("ID", nextRestaurantID);
                restaurants.put(nextRestaurantID, r);
                answer = String.valueOf(nextRestaurantID++);
            } else if (path.length == 2 && path[0].equals("restaurants") && method.equals("PUT")
                    && restaurants.containsKey(Long.parseLong(path[1]))) {
                long id = Long.parseLong(path[1]);
                if ("1".equals(parameter(query, "delete"))) {
                    restaurants.remove(id);
                    images.remove(id + "/image");
                    images.remove(id + "/image_HQ");
                } else {
                    JSONObject r = new JSONObject(body);
                    r.put("ID", id);
                    r.put("userID", restaurants.get(id).getLong("userID"));
                    restaurants.put(id, r);
                }
            } else if (path.length == 3 && path[0].equals("restaurants")
                    && (path[2].equals("image") || path[2].equals("image_HQ"))) {
                String key = Long.parseLong(path[1]) + "/" + path[2];
                if (method.equals("POST")) {
                    images.put(key, new JSONObject(body).getString("image"));
                } else if (images.containsKey(key)) {
                    answer = images.get(key);
                } else {
                    status = 404;
                }
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
