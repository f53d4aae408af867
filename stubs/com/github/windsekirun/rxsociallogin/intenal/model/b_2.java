// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls: the platform a social login went through (the library's PlatformType). Only the members this app calls.
package com.github.windsekirun.rxsociallogin.intenal.model;

public enum b_2 {
    FACEBOOK, TWITTER, GOOGLE, LINE, YAHOO, FOURSQUARE
}
