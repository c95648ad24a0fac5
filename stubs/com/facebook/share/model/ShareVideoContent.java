/* Stand-in for the Facebook SDK's ShareVideoContent (builder setter under the shrunk name the code calls). */
package com.facebook.share.model;

public final class ShareVideoContent {
    private final String description;
    private final ShareHashtag hashtag;

    private ShareVideoContent(Builder builder) {
        description = builder.description;
        hashtag = builder.hashtag;
    }

    public static class Builder {
        private String description;
        private ShareHashtag hashtag;

        /** The text of the post. */
        public Builder a(String description) {
            this.description = description;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
