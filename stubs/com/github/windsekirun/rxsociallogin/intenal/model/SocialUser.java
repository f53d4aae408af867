// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Foursquare login calls:
// the result of a login (a_2) with that login's setters.
package com.github.windsekirun.rxsociallogin.intenal.model;

public class SocialUser extends a_2 {
    private SocialType type;
    private boolean loggedIn;
    private String firstName;
    private String birthday;

    public void setId(String id) {
        q(id);
    }

    public void setName(String name) {
        r(name);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        gender(gender);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setProfileImage(String profileImage) {
        u(profileImage);
    }

    public void setEmail(String email) {
        m(email);
    }

    public void setAccessToken(String accessToken) {
        i(accessToken);
    }

    public SocialType getType() {
        return type;
    }

    public void setType(SocialType type) {
        this.type = type;
        t(b_2.valueOf(type.name()));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        v(loggedIn);
    }
}
