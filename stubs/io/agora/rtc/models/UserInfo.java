// Stand-in for Agora RTC (io.agora.rtc:full-sdk 3.x, not served by any registry): only the members this app calls.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
