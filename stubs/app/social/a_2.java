// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the app calls
// (app.social.a_2): the Google configuration builder. Only the member this app calls.
package app.social;

public final class a_2 {
    private boolean requireEmail;

    public void d(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }
}
