// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the result of a social login, as
// PublicLoginActivity reads it and the platform logins fill it. Only the members this app calls.
package com.github.windsekirun.rxsociallogin.intenal.model;

public class LoginResultItem {
    private PlatformType platform;
    private boolean result;
    private String id;
    private String name;
    private String accessToken;
    private String email;
    private String profilePicture;
    private String gender;
    private boolean emailVerified;
    private String birthday;
    private String firstName;

    /** The platform. */
    public PlatformType getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformType platform) {
        this.platform = platform;
    }

    /** Whether the login succeeded. */
    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /** The user's id at the platform. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /** The user's gender, when the platform tells it. */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
