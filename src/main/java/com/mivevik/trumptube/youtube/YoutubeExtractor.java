/*
 * Runs as an AsyncTask: execute it with one video id or URL, extract does the work in the
 * background, and onPostExecute passes the result, or null, to onVideoExtracted. extract parses
 * the query-string reply and builds an item for each usable entry of both stream lists. Ciphered
 * signatures go to the Decipherer in one batch, together with the player script URL from the watch
 * page, and formats whose signature does not come back are dropped.
 */
package com.mivevik.trumptube.youtube;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.trumptube.utils.AppUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a YouTube video's title, thumbnail, length and formats from get_video_info, has the ciphered
 * signatures deciphered, and hands the result to {@link #onVideoExtracted(MediaInfo)} on the UI thread
 * (null when the video's info cannot be had).
 */
public abstract class YoutubeExtractor extends AsyncTask<String, Void, MediaInfo> {

    private static final String TAG = "YoutubeExtractor";
    private static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.116 Safari/537.36";
    private static final String WATCH_URL = "http://www.youtube.com/watch?v=";
    private static final Pattern PLAYER_JS_PATTERN = Pattern.compile("\"js\"\\s*:\\s*\"([^\"]+)\"");

    /**
     * SignatureFetcher receives every ciphered signature of a video in a single call.
     */
    private Decipherer decipherer = new SignatureFetcher();

    public YoutubeExtractor(Context context) {
    }

    public abstract void onVideoExtracted(MediaInfo item);

    @Override
    protected MediaInfo doInBackground(String... urls) {
        try {
            // Only the first argument is read; any exception, including a network error, becomes a
            // null result instead of a crash.
            return extract(urls[0]);
        } catch (Exception e) {
            Log.e(TAG, "extract failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(MediaInfo mediaInfo) {
        onVideoExtracted(mediaInfo);
    }

    public MediaInfo extract(String videoIdOrUrl) throws Exception {
        String videoId = YoutubeUtils.extractVideoId(videoIdOrUrl);
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        String body = YoutubeUtils.httpGet(String.format(AppUtils.YOUTUBE_VIDEO_INFO_URL, videoId), USER_AGENT);
        Map<String, String> info = parseQuery(body);
        // A missing status also fails this check, so an empty or malformed reply returns null.
        if (!"ok".equals(info.get("status"))) {
            Log.e(TAG, "get_video_info " + videoId + ": " + info.get("reason"));
            return null;
        }

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.videoId = videoId;
        mediaInfo.url = videoIdOrUrl;
        mediaInfo.name = info.containsKey("title") ? info.get("title") : videoId;
        mediaInfo.thumbnailUrl = info.get("thumbnail_url");
        try {
            // Long.parseLong throws NumberFormatException for null as well as for bad text, so a
            // missing length also gives 0.
            mediaInfo.durationInSecond = Long.parseLong(info.get("length_seconds"));
        } catch (NumberFormatException e) {
            mediaInfo.durationInSecond = 0;
        }
        mediaInfo.useCipherSignature = "True".equalsIgnoreCase(info.get("use_cipher_signature"));
        mediaInfo.addDashManifestUrl(info.get("dashmpd"));

        List<YoutubeItem> items = new ArrayList<>();
        List<String> encryptedSignatures = new ArrayList<>();
        Map<YoutubeItem, String> signatureParams = new HashMap<>();
        // Both the muxed list and the adaptive list are read; each is comma-separated, and each
        // entry is itself a query string.
        for (String key : new String[]{"url_encoded_fmt_stream_map", "adaptive_fmts"}) {
            String streams = info.get(key);
            if (TextUtils.isEmpty(streams)) {
                continue;
            }
            for (String stream : streams.split(",")) {
                Map<String, String> format = parseQuery(stream);
                YoutubeItem item = YoutubeItem.create(format.get("itag"), false);
                // Entries for which YoutubeItem.create returns null, or that have no url, are
                // skipped.
                if (item == null || TextUtils.isEmpty(format.get("url"))) {
                    continue;
                }
                item.downloadUrl = format.get("url");
                item.type = format.get("type");
                item.contentLength = format.get("clen");
                // sp names the query parameter that carries the signature; without it the
                // parameter is signature, so a value v is appended as &signature=v.
                String signatureParam = format.containsKey("sp") ? format.get("sp") : "signature";
                // s holds a ciphered signature, which is saved for the batch below; sig is already
                // usable and is appended at once; with neither, the url is used as given.
                if (format.containsKey("s")) {
                    item.signature = format.get("s");
                    encryptedSignatures.add(item.signature);
                    signatureParams.put(item, signatureParam);
                } else if (format.containsKey("sig")) {
                    item.signature = format.get("sig");
                    item.downloadUrl += "&" + signatureParam + "=" + item.signature;
                }
                items.add(item);
            }
        }

        // With no ciphered signatures, the watch page is never fetched.
        if (!encryptedSignatures.isEmpty()) {
            Map<String, String> deciphered = new HashMap<>();
            for (DecipherResult result : decipherer.decipher(findPlayerJsUrl(videoId), encryptedSignatures)) {
                deciphered.put(result.getEncrypted(), result.getDeciphered());
            }
            List<YoutubeItem> decipheredItems = new ArrayList<>();
            for (YoutubeItem item : items) {
                String signatureParam = signatureParams.get(item);
                if (signatureParam == null) {
                    decipheredItems.add(item);
                } else if (deciphered.get(item.signature) != null) {
                    item.downloadUrl += "&" + signatureParam + "=" + deciphered.get(item.signature);
                    decipheredItems.add(item);
                }
            }
            items = decipheredItems;
        }
        mediaInfo.items = items;
        return mediaInfo;
    }

    /** The player script of the watch page, which the signature service needs to decipher. */
    private String findPlayerJsUrl(String videoId) {
        String page = YoutubeUtils.httpGet(WATCH_URL + videoId, USER_AGENT);
        Matcher matcher = PLAYER_JS_PATTERN.matcher(page);
        if (!matcher.find()) {
            // When nothing matches, an empty string is returned, and it is still passed to the
            // Decipherer.
            return "";
        }
        // The page's JSON escapes slashes as \/; a value starting with // gets http:, one starting
        // with a single / gets the YouTube host, and an absolute value is kept as it is.
        String jsUrl = matcher.group(1).replace("\\/", "/");
        if (jsUrl.startsWith("//")) {
            jsUrl = "http:" + jsUrl;
        } else if (jsUrl.startsWith("/")) {
            jsUrl = "http://www.youtube.com" + jsUrl;
        }
        return jsUrl;
    }

    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without = or with an empty name (= at index 0) are skipped. The split is at
            // the first =, so a=b=c maps a to b=c, and URLDecoder turns title=A+B%21 into A B!.
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
