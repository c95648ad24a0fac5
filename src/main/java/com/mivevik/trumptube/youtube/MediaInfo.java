/*
 * Holds one video's parsed metadata: source, id, name, thumbnail, duration, the cipher and age
 * flags, DASH manifest URLs and the list of stream items. Manifest URLs go into a set that is
 * created on the first non-empty add, so duplicates and empty values are dropped. toString prints
 * only the sizes of the collections, not their contents.
 */
package com.mivevik.trumptube.youtube;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaInfo implements Cloneable {

	public String source;

	public String videoId;

	public String name;

	public String thumbnailUrl;

	public long durationInSecond;

	public boolean useCipherSignature;

	public String url;

	public boolean needVerifyAge = false;

	public Set<String> dashManifestUrls;

	/**
	 * Null or empty URLs are ignored; dashManifestUrls stays null until a real URL arrives.
	 */
	public void addDashManifestUrl(String dashManifestUrl) {
		if (!TextUtils.isEmpty(dashManifestUrl)) {
			if (dashManifestUrls == null) {
				dashManifestUrls = new HashSet<String>();
			}
			dashManifestUrls.add(dashManifestUrl);
		}
	}

	public List<YoutubeItem> items;

	@Override
	public String toString() {
		return "MediaInfo{" + "\n" + "source='" + source + '\'' + "\n" + ", videoId='"
				+ videoId + '\'' + "\n" + ", name='" + name + '\'' + "\n" +
				", thumbnailUrl='" + thumbnailUrl + '\'' + "\n" +
				", durationInSecond=" + durationInSecond + "\n" +
				", useCipherSignature=" + useCipherSignature + "\n" +
				", dashManifestUrl=" + (dashManifestUrls == null ? 0 : dashManifestUrls.size()) + "\n" +
				", needVerifyAge=" + needVerifyAge + "\n" +
				", #item=" + (items != null ? items.size() : 0) + "\n" + '}';
	}
}
