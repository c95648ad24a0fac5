/*
 * Static helpers for the video code: pulling an 11-character video id out of the known URL forms
 * or a bare id, a simple HTTP GET that returns the body as text, comma joining, and flattening a
 * JSON object into a string map. Failures are reported by return value rather than by exception:
 * httpGet returns "" and parseVideoId returns null.
 */
package com.mivevik.trumptube.youtube;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeUtils {

    /**
     * Group 3 captures the id lazily up to a space, the end of the input or the next '&'.
     */
    private static final Pattern WATCH_URL_PATTERN = Pattern.compile("(http|https)://(www\\.|m\\.|)youtube\\.com/watch\\?v=(.+?)( |\\z|&)");
    private static final Pattern SHORT_URL_PATTERN = Pattern.compile("(http|https)://(www\\.|)youtu.be/(.+?)( |\\z|&)");
    private static final Pattern FEATURE_URL_PATTERN = Pattern.compile("(http|https)://(www\\.|m\\.|)youtube.com/watch\\?feature=youtu.be&v=(.*)");
    private static final Pattern EMBED_URL_PATTERN = Pattern.compile("https://youtube.com/(.*)");
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String extractVideoId(String videoIdOrUrl) {
        String videoId = null;
        if (!TextUtils.isEmpty(videoIdOrUrl)) {
            videoId = parseVideoId(videoIdOrUrl);
        }
        return videoId;
    }

    /**
     * Patterns are tried in order: watch URL, short URL, the feature form, the embed form, and
     * finally a string of only visible non-space characters is taken as the id itself.
     */
    public static String parseVideoId(String youtubeUrl) {
        String videoId = null;
        Matcher matcher = WATCH_URL_PATTERN.matcher(youtubeUrl);
        Matcher featureMatcher = FEATURE_URL_PATTERN.matcher(youtubeUrl);
        Matcher embedMatcher = EMBED_URL_PATTERN.matcher(youtubeUrl);
        if (matcher.find()) {
            videoId = matcher.group(3);
        } else {
            matcher = SHORT_URL_PATTERN.matcher(youtubeUrl);
            if (matcher.find()) {
                videoId = matcher.group(3);
            } else if (featureMatcher.find()) {
                videoId = featureMatcher.group(3);
            } else if (embedMatcher.find()) {
                videoId = embedMatcher.group(1);
            } else if (youtubeUrl.matches("\\p{Graph}+?")) {
                videoId = youtubeUrl;
            }
        }

        if (videoId != null) {
            videoId = videoId.trim();
        }
        // Longer candidates are cut to 11 characters, so "abcdefghijkXYZ" becomes "abcdefghijk";
        // an 11-character id is left as it is.
        if (videoId != null && videoId.length() > 10) {
            videoId = videoId.substring(0, 11);
        }
        return videoId;
    }

    public static String httpGet(String targetUrl, String userAgent) {
        BufferedInputStream payloadInputStream = null;
        HttpURLConnection connection = null;
        try {
            URL payloadUrl = new URL(targetUrl);
            connection = (HttpURLConnection) payloadUrl.openConnection();
            connection.setRequestProperty("User-Agent", userAgent);

            // Connecting and reading each get a 10-second limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            StringBuffer payloadBuffer = new StringBuffer();
            payloadInputStream = new BufferedInputStream(connection.getInputStream());
            BufferedReader payloadReader = new BufferedReader(
                    new InputStreamReader(payloadInputStream));
            String text = "";
            // Lines are appended with no separator, so the returned body has its line breaks
            // removed.
            while ((text = payloadReader.readLine()) != null) {
                payloadBuffer.append(text);
            }
            return payloadBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting releases the socket, and with it the stream and reader over it.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after any failure, including the error that getInputStream throws for an error
        // response, so callers see "" and never null.
        return "";
    }

    /**
     * Returns null for a null list and "" for an empty one; ["a", "b"] becomes "a,b", and a null
     * element is appended as the text "null".
     */
    public static String joinWithComma(List<String> strings) {
        String joined = null;
        if (strings != null) {
            StringBuilder sb = new StringBuilder();
            boolean hasItem = false;
            for (String str : strings) {
                if (hasItem) {
                    sb.append(",");
                } else {
                    hasItem = true;
                }
                sb.append(str);
            }
            joined = sb.toString();
        }
        return joined;
    }

    /**
     * A null object gives null; otherwise each value is read with getString, and a key whose read
     * fails is logged and left out of the map.
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> response = null;
        if (json != null) {
            response = new HashMap<String, String>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    String value = json.getString(key);
                    response.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
}
