// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Foursquare login calls:
// the platform of a login (b_2). Only the member this app calls.
package com.github.windsekirun.rxsociallogin.intenal.model;

public enum SocialType {
    FOURSQUARE
}
