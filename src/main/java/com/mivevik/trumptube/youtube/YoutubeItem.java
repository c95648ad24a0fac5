/*
 * Wraps one stream format, identified by a YoutubeCodec found by its tag, with the raw download
 * URL, signature, type and content length strings. create returns null when no codec has the given
 * tag, so a non-null item always has a non-null codec and toString can read its tag.
 */
package com.mivevik.trumptube.youtube;

import android.text.TextUtils;

public class YoutubeItem {

	public final YoutubeCodec codec;

	public String downloadUrl;

	public String signature;

	public String type;

	public String contentLength;

	private YoutubeItem(YoutubeCodec codec) {
		this.codec = codec;
	}

	public static YoutubeItem create(String tag, boolean notNullResult) {
		try {
			YoutubeCodec codec = findCodec(tag, notNullResult);
			if (codec != null) {
				return new YoutubeItem(codec);
			}
		} catch (Exception e) {
			// ignore it
		}
		return null;
	}

	public static YoutubeCodec findCodec(String tag, boolean notNullResult) {
		for (YoutubeCodec codec : YoutubeCodec.values()) {
			// TextUtils.equals gives a plain linear search over all codecs, returning the first
			// one whose tag equals the given tag.
			if (TextUtils.equals(codec.getTag(), tag)) {
				return codec;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "YoutubeItem{" +
				"codec=" + codec.getTag() +
				", downloadUrl='" + downloadUrl + '\'' +
				", sig='" + signature + '\'' +
				", type='" + type + '\'' +
				", clen='" + contentLength + '\'' +
				'}';
	}
}
