/*
 * Checks YoutubeUtils, YoutubeExtractor and StringHelper directly, without any screen. extract()
 * runs the extractor against WebStandIn, and status() and get() fetch the resulting stream URLs
 * over the same proxy to show whether they open or are refused.
 */
package com.mivevik.trumptube;

import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.utils.StringHelper;
import com.mivevik.trumptube.youtube.MediaInfo;
import com.mivevik.trumptube.youtube.YoutubeExtractor;
import com.mivevik.trumptube.youtube.YoutubeItem;
import com.mivevik.trumptube.youtube.YoutubeUtils;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the YouTube jobs rest on: video ids, format lists and their codecs, deciphered signatures, file names. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeRulesTest {

    @Before
    public void setUp() {
        // Started before each test so the extractor's HTTP requests, and those of status() and
        // get(), reach WebStandIn.
        Host.startWeb();
    }

    private static MediaInfo extract(String url) throws Exception {
        // The callback is left empty because only the value that extract() returns is checked.
        return new YoutubeExtractor(Host.app()) {
            @Override
            public void onVideoExtracted(MediaInfo item) {
            }
        }.extract(url);
    }

    private static int status(String url) throws Exception {
        // Reads the status without the body; a 403 comes back as a code, not as an exception.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read() returns -1 at the end of the stream, collecting at most 8192
            // bytes per round.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void videoIdIsReadFromEachFormOfYoutubeUrl() {
        assertEquals("Wd3qXk9LmP0", YoutubeUtils.extractVideoId("http://www.youtube.com/watch?v=Wd3qXk9LmP0&t=5"));
        assertEquals("Wd3qXk9LmP0", YoutubeUtils.extractVideoId("https://m.youtube.com/watch?v=Wd3qXk9LmP0"));
        assertEquals("Wd3qXk9LmP0", YoutubeUtils.extractVideoId("http://youtu.be/Wd3qXk9LmP0"));
        // v is found even when it is not the first query parameter.
        assertEquals("Wd3qXk9LmP0", YoutubeUtils.extractVideoId("http://youtube.com/watch?feature=youtu.be&v=Wd3qXk9LmP0"));
    }

    @Test
    public void plainSignedFormatsAreListedWithTheirCodecsAndUrlsThatServeTheStream() throws Exception {
        MediaInfo info = extract("http://www.youtube.com/watch?v=Mb9Nc1XzVe4");
        assertEquals("Morning News in 5 Minutes", info.name);
        assertEquals(302, info.durationInSecond);
        List<String> codecs = new ArrayList<>();
        for (YoutubeItem item : info.items) {
            codecs.add(item.codec.getTag() + " " + item.codec.getQualityLabel() + " " + item.codec.getMediaType() + " " + item.codec.getMimeType());
        }
        // Each entry is tag, quality label, media type and MIME type, in the order the extractor
        // lists them.
        assertEquals(Arrays.asList("18 360 2 video/mp4", "22 720 2 video/mp4", "140 128 1 audio/m4a"), codecs);
        // Index 2 is the audio format, and its URL must serve the same bytes as the stored
        // 140.m4a.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webstandin/data/streams/140.m4a")), get(info.items.get(2).downloadUrl));
    }

    @Test
    public void cipheredSignaturesAreDecipheredByTheServiceAndOnlyThoseOpenTheStream() throws Exception {
        MediaInfo info = extract("http://www.youtube.com/watch?v=Pq5Rs8UvWx2");
        assertEquals(true, info.useCipherSignature);
        assertEquals(2, info.items.size());
        for (YoutubeItem item : info.items) {
            assertEquals(200, status(item.downloadUrl));
            // Drops any sig parameter and appends the raw signature from the format list, so only
            // the deciphered one in downloadUrl may open the stream.
            String ciphered = item.downloadUrl.replaceAll("&sig=[^&]*", "") + "&sig=" + item.signature;
            assertEquals("a stream asked with the ciphered signature is refused", 403, status(ciphered));
        }
    }

    @Test
    public void aVideoTheInfoServiceRefusesGivesNoFormats() throws Exception {
        // extract() returns null, not an empty list, when the info request is refused.
        assertNull(extract("http://www.youtube.com/watch?v=Xx0Xx0Xx0Xx"));
    }

    @Test
    public void fileNamesKeepOnlySafeCharactersAndKnownExtensions() {
        // Spaces are dropped, while letters, digits, hyphens, underscores and dots stay.
        assertEquals("GolsdaRodada-360p_GolsdaRodada-YouTube512.mp4",
                StringHelper.sanitizeFileName("Gols da Rodada-360p_Gols da Rodada - YouTube512.mp4"));
        // Colons, slashes and question marks are dropped too.
        assertEquals("Speedrun_HighlightsLevel1-1.mp4", StringHelper.sanitizeFileName("Speedrun_Highlights: Level 1-1/?.mp4"));
        assertEquals("m4a", StringHelper.normalizeVideoExtension("m4a"));
        // An extension not known as media, such as php, becomes mp4, while m4a stays.
        assertEquals("mp4", StringHelper.normalizeVideoExtension("php"));
        assertEquals("webm", StringHelper.getFileExtension("clip.webm"));
    }
}
