/*
 * Stand-in for RongIM of the RongCloud IM kit (io.rong.imkit), which no package registry serves.
 * A plain stand-in, not the real library and not an IM service: it keeps what it is told (the
 * token it was connected with, the current user's info, the user-info cache and the conversation
 * last started) where a run can read it. getInstance() is null until init(Context).
 */
package io.rong.imkit;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM sInstance;

    private String mCurrentUserId;
    private UserInfo mCurrentUserInfo;
    private final Map<String, UserInfo> mUserInfoCache = new LinkedHashMap<>();
    private Conversation.ConversationType mLastConversationType;
    private String mLastTargetId;
    private String mLastTitle;

    /** Called once by the application; a new call starts from a blank state. */
    public static void init(Context context) {
        sInstance = new RongIM();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Connects with the user's IM token. No IM server tells which user the token belongs to, so
     * the token itself is kept as the current user id.
     */
    public void connect(String token) {
        mCurrentUserId = token;
    }

    /** The token given to connect, or null before it. */
    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    /** Keeps the info under its user id, replacing an older one. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        mUserInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** The cached user infos by user id (read-only). */
    public Map<String, UserInfo> getUserInfoCache() {
        return Collections.unmodifiableMap(mUserInfoCache);
    }

    /** Records the conversation opened (the real kit shows its chat screen). */
    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title) {
        mLastConversationType = conversationType;
        mLastTargetId = targetId;
        mLastTitle = title;
    }

    public Conversation.ConversationType getLastConversationType() {
        return mLastConversationType;
    }

    public String getLastTargetId() {
        return mLastTargetId;
    }

    public String getLastTitle() {
        return mLastTitle;
    }
}
