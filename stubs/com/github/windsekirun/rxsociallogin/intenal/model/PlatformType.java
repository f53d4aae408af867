// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): only the members this app calls.
package com.github.windsekirun.rxsociallogin.intenal.model;

/** The social platforms a login can go through. */
public enum PlatformType {
    KAKAO, GOOGLE, FACEBOOK, LINE, NAVER, TWITTER, GITHUB, LINKEDIN, WORDPRESS,
    YAHOO, VK, DISQUS, FOURSQUARE, TWITCH, WINDOWS, APPLE
}
