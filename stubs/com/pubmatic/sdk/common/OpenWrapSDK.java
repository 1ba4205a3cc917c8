// Stand-in for PubMatic OpenWrap's OpenWrapSDK: keeps the application info and external user ids.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;
import java.util.ArrayList;
import java.util.List;

public class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;
    private static final List<POBExternalUserId> externalUserIds = new ArrayList<>();

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static POBApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static synchronized void addExternalUserId(POBExternalUserId userId) {
        externalUserIds.removeIf(it -> it.getSource().equals(userId.getSource()));
        externalUserIds.add(userId);
    }

    public static synchronized List<POBExternalUserId> getExternalUserIds() {
        return new ArrayList<>(externalUserIds);
    }
}
