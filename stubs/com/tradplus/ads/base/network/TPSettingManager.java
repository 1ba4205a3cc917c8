// Stand-in for TradPlus's TPSettingManager: keeps the user data info.
package com.tradplus.ads.base.network;

import com.tradplus.ads.base.network.response.UserDataInfo;

public class TPSettingManager {
    private static final TPSettingManager instance = new TPSettingManager();
    private UserDataInfo userDataInfo;

    public static TPSettingManager getInstance() {
        return instance;
    }

    public UserDataInfo getUserDataInfo() {
        return userDataInfo;
    }

    public void setUserDataInfo(UserDataInfo userDataInfo) {
        this.userDataInfo = userDataInfo;
    }
}
