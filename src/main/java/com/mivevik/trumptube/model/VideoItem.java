/*
 * Holds one feed entry, with fields for the video, its author, an optional topic, location,
 * counters and repost data. Gson fills it from JSON whose keys differ from the field names; each
 * @SerializedName gives the key. It implements Parcelable so an instance can travel in an Intent
 * or Bundle. writeToParcel flattens the fields in one fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. isRepost, isLike and isAttention
 * turn the integer flags into booleans.
 */
package com.mivevik.trumptube.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoItem implements Parcelable{
    public static final int VIDEO = 0;
    public static final int TOPIC = 1;

    /**
     * LIKE is the only value that isLike() treats as liked; UNLIKE and any other value read as not
     * liked.
     */
    public static final int UNLIKE = 0;
    public static final int LIKE = 1;

    public static final String UPLOADING = "-1";
    public static final String UPLOADED = "0";

    /**
     * Gson reads the JSON key named in the annotation into the field below. A key missing from the
     * JSON leaves a string field null and a numeric field 0.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("userid")
    public String userId;

    @SerializedName("username")
    public String username;

    @SerializedName("posname")
    public String address;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("filepath")
    public String videoUrl;

    @SerializedName("description")
    public String description;

    @SerializedName("thumb")
    public String thumbUrl;

    /**
     * Gson parses these JSON numbers into int fields, and it fails with an exception if a value
     * has a fraction or does not fit in an int.
     */
    @SerializedName("size")
    public int fileSize;

    @SerializedName("duration")
    public int duration;

    @SerializedName("createtime")
    public int createTime;

    @SerializedName("attention")
    public int attention;

    @SerializedName("playcount")
    public int playCount;

    @SerializedName("like")
    public int like;

    @SerializedName("likecount")
    public int likeCount;

    @SerializedName("commentcount")
    public int commentCount;

    @SerializedName("istopic")
    public int isTopic;

    @SerializedName("topicid")
    public String topicId;

    @SerializedName("topic_title")
    public String topicTitle;

    @SerializedName("topic_content")
    public String topicContent;

    @SerializedName("topic_picture")
    public String topicPicture;

    @SerializedName("topic_hot_pic")
    public String topicHotPic;

    @SerializedName("atuserids")
    public String atUserIds;

    @SerializedName("lng")
    public double longitude;

    @SerializedName("lat")
    public double latitude;

    @SerializedName("sid")
    public String repostId;

    @SerializedName("isshare")
    public int repost;

    @SerializedName("suserid")
    public String repostUserId;

    @SerializedName("susername")
    public String repostUsername;

    @SerializedName("savatar")
    public String repostAvatar;

    @SerializedName("stime")
    public int repostTime;

    @SerializedName("money")
    public float money;

    /**
     * Android looks up this static field by name when it unparcels. createFromParcel hands off to
     * the Parcel constructor, and newArray returns an array of null slots for the framework to
     * fill.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    /**
     * Gives Gson and callers a no-argument constructor; each field keeps its Java default of null
     * or 0 until it is set.
     */
    public VideoItem() {
    }

    /**
     * Only the exact value 1 counts as true, so 0, negative numbers and any other value return
     * false; isLike and isAttention follow the same rule.
     */
    public boolean isRepost() {
        return repost == 1;
    }

    public boolean isLike() {
        return like == 1;
    }

    public boolean isAttention() {
        return attention == 1;
    }

    /**
     * Zero means the parcel carries no file descriptors, which matches the fact that only strings
     * and numbers are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each read must match writeToParcel in both order and type. Adding, removing or swapping a
     * field on one side only shifts every later read and produces wrong values. A null string
     * written with writeString comes back as null.
     */
    protected VideoItem(Parcel in) {
        id = in.readString();
        uuid = in.readString();
        userId = in.readString();
        username = in.readString();
        address = in.readString();
        avatar = in.readString();
        videoUrl = in.readString();
        description = in.readString();
        thumbUrl = in.readString();
        fileSize = in.readInt();
        duration = in.readInt();
        createTime = in.readInt();
        attention = in.readInt();
        playCount = in.readInt();
        like = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        isTopic = in.readInt();
        topicId = in.readString();
        topicTitle = in.readString();
        topicContent = in.readString();
        topicPicture = in.readString();
        topicHotPic = in.readString();
        atUserIds = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        repostId = in.readString();
        repost = in.readInt();
        repostUserId = in.readString();
        repostUsername = in.readString();
        repostAvatar = in.readString();
        repostTime = in.readInt();
        money = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not consulted because no field is itself Parcelable; the strings, ints, doubles
        // and the float are written directly.
        dest.writeString(id);
        dest.writeString(uuid);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(address);
        dest.writeString(avatar);
        dest.writeString(videoUrl);
        dest.writeString(description);
        dest.writeString(thumbUrl);
        dest.writeInt(fileSize);
        dest.writeInt(duration);
        dest.writeInt(createTime);
        dest.writeInt(attention);
        dest.writeInt(playCount);
        dest.writeInt(like);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeInt(isTopic);
        dest.writeString(topicId);
        dest.writeString(topicTitle);
        dest.writeString(topicContent);
        dest.writeString(topicPicture);
        dest.writeString(topicHotPic);
        dest.writeString(atUserIds);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(repostId);
        dest.writeInt(repost);
        dest.writeString(repostUserId);
        dest.writeString(repostUsername);
        dest.writeString(repostAvatar);
        dest.writeInt(repostTime);
        dest.writeFloat(money);
    }
}
