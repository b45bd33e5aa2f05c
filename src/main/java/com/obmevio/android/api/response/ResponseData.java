/*
 * Gson model for the data payload of an ApiResponse, holding account, token, guest, server and
 * question-type results in one flat class; a field absent from a reply keeps its default. Only the
 * twelve fields from platformUid to type cross a Parcel, so serverCode, count, link and the maps
 * come back null or zero after unparcelling. The test Builder fills eleven of those twelve;
 * firstLogin stays false unless setFirstLogin is called afterwards.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResponseData implements Parcelable {

    /**
     * Fields map to the JSON keys in the annotations, so renaming a Java field does not change
     * parsing.
     */
    @SerializedName("platform_uid")
    private String platformUid;
    @SerializedName("username")
    private String username;
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("refreshToken")
    private String refreshToken;
    /**
     * Both expiry values are longs copied as given, with no unit conversion in this code.
     */
    @SerializedName("accessTokenExpired")
    private long accessTokenExpired;
    @SerializedName("refreshTokenExpired")
    private long refreshTokenExpired;
    /**
     * exist, played_game and first_login default to false when absent from the reply.
     */
    @SerializedName("exist")
    private boolean exist;
    @SerializedName("played_game")
    private boolean playedGame;
    @SerializedName("first_login")
    private boolean firstLogin;
    @SerializedName("guest_id")
    private String guestId;
    @SerializedName("password")
    private String password;
    @SerializedName("type")
    private String type;
    @SerializedName("server_code")
    private String serverCode;
    @SerializedName("count")
    private int count;
    /**
     * Nested maps keyed by string, which Gson builds from nested JSON objects.
     */
    @SerializedName("servers")
    private Map<String, Map<String, String>> servers;
    @SerializedName("groups")
    private Map<String, String> groups;
    /**
     * Two levels of string keys leading to QuestionTypeData values.
     */
    @SerializedName("types")
    private Map<String, Map<String, QuestionTypeData>> types;
    @SerializedName("categories")
    private Map<String, String> categories;
    @SerializedName("link")
    private String link;

    /**
     * Reads in exactly the order writeToParcel writes; moving one read shifts every later value.
     */
    protected ResponseData(Parcel in) {
        platformUid = in.readString();
        username = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        accessTokenExpired = in.readLong();
        refreshTokenExpired = in.readLong();
        // Each boolean travels as one byte, and any nonzero byte reads as true.
        exist = in.readByte() != 0;
        playedGame = in.readByte() != 0;
        firstLogin = in.readByte() != 0;
        guestId = in.readString();
        password = in.readString();
        type = in.readString();
    }

    /**
     * firstLogin, serverCode, count, link and the maps are not copied, so they keep false, null or
     * zero.
     */
    private ResponseData(Builder builder) {
        platformUid = builder.platformUid;
        username = builder.username;
        accessToken = builder.accessToken;
        refreshToken = builder.refreshToken;
        accessTokenExpired = builder.accessTokenExpired;
        refreshTokenExpired = builder.refreshTokenExpired;
        exist = builder.exist;
        playedGame = builder.playedGame;
        guestId = builder.guestId;
        password = builder.password;
        type = builder.type;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenExpired() {
        return accessTokenExpired;
    }

    /**
     * The map getters return the parsed maps themselves, or null when the reply had none.
     */
    public Map<String, String> getCategories() {
        return categories;
    }

    public int getCount() {
        return count;
    }

    /**
     * Boxes the primitive, so the result is never null.
     */
    public Boolean getExist() {
        return exist;
    }

    public Map<String, String> getGroups() {
        return groups;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getLink() {
        return link;
    }

    public String getPassword() {
        return password;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenExpired() {
        return refreshTokenExpired;
    }

    public String getServerCode() {
        return serverCode;
    }

    public Map<String, Map<String, String>> getServers() {
        return servers;
    }

    public String getType() {
        return type;
    }

    public Map<String, Map<String, QuestionTypeData>> getTypes() {
        return types;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public boolean isPlayedGame() {
        return playedGame;
    }

    /**
     * These setters change a parsed result in place, and a later writeToParcel carries the new
     * values.
     */
    public void setAccessToken(String value) {
        accessToken = value;
    }

    public void setFirstLogin(boolean value) {
        firstLogin = value;
    }

    public void setPlatformUid(String value) {
        platformUid = value;
    }

    public void setPlayedGame(boolean value) {
        playedGame = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the same twelve fields the parcel carries, tokens and password included.
        return "ResponseData{" +
                "platformUid='" + platformUid + '\'' +
                ", username='" + username + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", accessTokenExpired=" + accessTokenExpired +
                ", refreshTokenExpired=" + refreshTokenExpired +
                ", exist=" + exist +
                ", playedGame=" + playedGame +
                ", firstLogin=" + firstLogin +
                ", guestId='" + guestId + '\'' +
                ", password='" + password + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platformUid);
        dest.writeString(username);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(accessTokenExpired);
        dest.writeLong(refreshTokenExpired);
        // true is written as 1 and false as 0, matching the != 0 test on the read side.
        dest.writeByte(exist ? (byte) 1 : (byte) 0);
        dest.writeByte(playedGame ? (byte) 1 : (byte) 0);
        dest.writeByte(firstLogin ? (byte) 1 : (byte) 0);
        dest.writeString(guestId);
        dest.writeString(password);
        dest.writeString(type);
    }

    /**
     * Android finds this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel source) {
            return new ResponseData(source);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };

    /**
     * Builds instances for tests without JSON, and each setter returns this for chaining.
     */
    @VisibleForTesting
    public static final class Builder {
        private String platformUid;
        private String username;
        private String accessToken;
        private String refreshToken;
        private long accessTokenExpired;
        private long refreshTokenExpired;
        private boolean exist;
        private boolean playedGame;
        private String guestId;
        private String password;
        private String type;

        /**
         * A new builder leaves strings null, longs 0 and booleans false until they are set.
         */
        public Builder() {
        }

        /**
         * Each build makes a new object from the builder's current values, so one builder can
         * produce several.
         */
        public ResponseData build() {
            return new ResponseData(this);
        }

        public Builder setAccessToken(String val) {
            accessToken = val;
            return this;
        }

        public Builder setAccessTokenExpired(long val) {
            accessTokenExpired = val;
            return this;
        }

        public Builder setExist(boolean val) {
            exist = val;
            return this;
        }

        public Builder setGuestId(String val) {
            guestId = val;
            return this;
        }

        public Builder setPassword(String val) {
            password = val;
            return this;
        }

        public Builder setPlatformUid(String val) {
            platformUid = val;
            return this;
        }

        public Builder setPlayedGame(boolean val) {
            playedGame = val;
            return this;
        }

        public Builder setRefreshToken(String val) {
            refreshToken = val;
            return this;
        }

        public Builder setRefreshTokenExpired(long val) {
            refreshTokenExpired = val;
            return this;
        }

        public Builder setType(String val) {
            type = val;
            return this;
        }

        public Builder setUsername(String val) {
            username = val;
            return this;
        }
    }
}
