/* Stand-in for the Facebook SDK's ShareLinkContent (builder setters under the shrunk names the code calls). */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final String text;
    private final ShareHashtag hashtag;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        text = builder.text;
        hashtag = builder.hashtag;
        imageUrl = builder.imageUrl;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String text;
        private ShareHashtag hashtag;
        private Uri imageUrl;
        private Uri contentUrl;

        /** The text shown with the link. */
        public Builder a(String text) {
            this.text = text;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** The picture of the link. */
        public Builder b(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /** The link itself. */
        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
