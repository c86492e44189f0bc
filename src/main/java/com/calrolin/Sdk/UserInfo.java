/*
 * Holds one role's id, names, levels, server and extra data, all as strings. The no-argument
 * constructor leaves every field null, and the full constructor copies its arguments as given.
 */
package com.calrolin.Sdk;

public class UserInfo {
    public String userid;
    public String userNickName;
    public String userLv;
    public String vipLv;
    public String serverId;
    public String serverName;
    public String extraData;

    public UserInfo() {
    }

    public UserInfo(String userid, String userNickName, String userLv, String vipLv, String serverId, String serverName, String extraData) {
        this.userid = userid;
        this.userNickName = userNickName;
        this.userLv = userLv;
        this.vipLv = vipLv;
        this.serverId = serverId;
        this.serverName = serverName;
        this.extraData = extraData;
    }
}
