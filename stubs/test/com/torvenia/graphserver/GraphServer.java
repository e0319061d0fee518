/*
 * Stand-in for Facebook's Graph server, which can't be reached here. Once installed it answers the
 * SDK's HTTPS requests on this machine from graph.json: "me" with the fields asked, "me/friends"
 * and "me/invitable_friends", each with a valid access token, and the avatar URLs that it hands out
 * (avatar.png). Any other request, or a list that the data lacks, gets an error answer.
 */
package com.torvenia.graphserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer extends URLStreamHandler {
    /** The access token that the stand-in accepts for graph.json's user. */
    public static final String ACCESS_TOKEN = "graph-stand-in-token";

    /** What the server holds: graph.json, read anew at each install; a test may change it. */
    public static JSONObject data;

    /** Sends every HTTPS request of this JVM to the stand-in. Later calls keep the first install. */
    public static void install() throws JSONException, IOException {
        data = new JSONObject(new String(read("/graph.json"), StandardCharsets.UTF_8));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new GraphServer() : null);
        } catch (Error alreadyInstalled) {
            // The factory can be set once a JVM; the one set first serves on.
        }
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new HttpURLConnection(url) {
            private int code;
            private byte[] body;

            @Override
            public void connect() throws IOException {
                if (!connected) {
                    connected = true;
                    answer();
                }
            }

            private void answer() throws IOException {
                code = 200;
                try {
                    body = GraphServer.answer(url);
                } catch (JSONException | IllegalArgumentException e) {
                    // Every failure, a missing or wrong token included, gets 400 with
                    // GraphMethodException and code 100; Graph reports token errors as
                    // OAuthException instead.
                    code = 400;
                    body = ("{\"error\":{\"message\":" + JSONObject.quote(e.getMessage())
                            + ",\"type\":\"GraphMethodException\",\"code\":100}}").getBytes(StandardCharsets.UTF_8);
                }
            }

            @Override
            public int getResponseCode() throws IOException {
                connect();
                return code;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                connect();
                if (code >= 400) {
                    throw new IOException("Server returned HTTP response code: " + code + " for URL: " + url);
                }
                return new ByteArrayInputStream(body);
            }

            @Override
            public InputStream getErrorStream() {
                return code >= 400 ? new ByteArrayInputStream(body) : null;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    private static byte[] answer(URL url) throws JSONException, IOException {
        // Any path under /avatars/ gets the same image, whatever user or size it names.
        if (url.getPath().startsWith("/avatars/")) {
            return read("/avatar.png");
        }
        Map<String, String> query = new HashMap<String, String>();
        if (url.getQuery() != null) {
            for (String pair : url.getQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        if (!ACCESS_TOKEN.equals(query.get("access_token"))) {
            throw new IllegalArgumentException("An active access token must be used to query information about the current user.");
        }
        String fields = query.containsKey("fields") ? query.get("fields") : "id,name";
        // Paths come as /v2.4/me/friends, or with a doubled slash.
        String path = url.getPath().replaceFirst("^/v[0-9.]+", "").replaceFirst("^/+", "");
        if (path.equals("me")) {
            return select(data.getJSONObject("me"), fields).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
            JSONArray friends = data.getJSONArray(path.substring(3));
            JSONArray selected = new JSONArray();
            for (int i = 0; i < friends.length(); i++) {
                selected.put(select(friends.getJSONObject(i), fields));
            }
            // Only data comes back, with no paging or summary as Graph sends, so every friend
            // arrives in one page.
            return new JSONObject().put("data", selected).toString().getBytes(StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException("Unsupported get request: " + url.getPath());
    }

    /** The fields asked for, e.g. "id,name,picture.width(155).height(140)" gives id, name and picture. */
    private static JSONObject select(JSONObject object, String fields) throws JSONException {
        JSONObject selected = new JSONObject();
        for (String field : fields.split(",")) {
            // Only the field's name counts: modifiers such as .width(155) are dropped, so picture
            // comes back as stored, where Graph would apply them.
            String name = field.split("[.(]")[0];
            if (object.has(name)) {
                selected.put(name, object.get(name));
            }
        }
        return selected;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = GraphServer.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }
}
