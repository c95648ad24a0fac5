/*
 * Sends the encrypted signatures, joined with commas, together with the player script URL as query
 * parameters to a remote HTTP endpoint, using a desktop browser user agent. The reply should be a
 * JSON array of objects that pair "signEncrypted" with "signDecrypted", and each object becomes
 * one DecipherResult in reply order. Any network or parse failure is logged and whatever was
 * collected up to that point is returned, so callers may receive an empty or partial list but
 * never null.
 */
package com.mivevik.trumptube.youtube;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignatureFetcher implements Decipherer {

    @Override
    public List<DecipherResult> decipher(String jsUrl, List<String> encryptedSignatures) {

        List<DecipherResult> decipherResults = new LinkedList<>();
        try {
            final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.116 Safari/537.36";
            Uri bsdUri = Uri.parse("http://api.snappea.com/v1/video/bsd")
                    .buildUpon()
                    .appendQueryParameter("es", YoutubeUtils.joinWithComma(encryptedSignatures))
                    .appendQueryParameter("jsUrl", jsUrl)
                    .build();

            String bsdResult = YoutubeUtils.httpGet(bsdUri.toString(), USER_AGENT);
            JSONArray resultArray = null;
            // httpGet returns "" on failure, so a failed request skips parsing and yields an empty
            // list.
            if (!TextUtils.isEmpty(bsdResult)) {
                // Below KITKAT the reply is never parsed and resultArray stays null, so the loop
                // throws, the catch logs it and an empty list is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    resultArray = new JSONArray(bsdResult);
                }

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    DecipherResult decipherResult = new DecipherResult();
                    decipherResult.setDeciphered(jsonObject.getString("signDecrypted"));
                    decipherResult.setEncrypted(jsonObject.getString("signEncrypted"));

                    decipherResults.add(decipherResult);
                }
            }
        } catch (Exception e) {
            Log.e("error", "e2:" + e.toString());
        }

        return decipherResults;
    }
}
