/*
 * Fixed table of the supported formats. Each constant carries its itag as text, together with its
 * quality, media type, label and MIME type, none of which change at run time. No map by tag is
 * kept, so a lookup by tag has to scan values().
 */
package com.mivevik.trumptube.youtube;

/**
 * The YouTube formats (itags) the app offers. Quality is the picture height for video and the bit rate
 * in kbit/s for audio; media type 1 is audio, 2 is video. Tag 137 is video without sound: its download
 * gets the first audio track merged into it.
 */
public enum YoutubeCodec {

    MP4_360("18", 360, 2, "360", "video/mp4"),
    MP4_720("22", 720, 2, "720", "video/mp4"),
    WEBM_360("43", 360, 2, "360", "video/webm"),
    MP4_1080_VIDEO_ONLY("137", 1080, 2, "1080", "video/mp4"),
    M4A_128("140", 128, 1, "128", "audio/m4a"),
    WEBM_AUDIO_160("251", 160, 1, "160", "audio/webm");

    private final String tag;

    private final int quality;

    /**
     * Compare this with 1 or 2; no other value occurs.
     */
    private final int mediaType;

    /**
     * The quality number as text, for example "1080" for tag 137 or "128" for tag 140.
     */
    private final String qualityLabel;

    private final String mimeType;

    YoutubeCodec(String tag, int quality, int mediaType, String qualityLabel, String mimeType) {
        this.tag = tag;
        this.quality = quality;
        this.mediaType = mediaType;
        this.qualityLabel = qualityLabel;
        this.mimeType = mimeType;
    }

    public String getTag() {
        return tag;
    }

    public int getQuality() {
        return quality;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }

    public String getMimeType() {
        return mimeType;
    }
}
