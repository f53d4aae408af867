// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Firebase sign-in of login.firebase calls:
// the library's LoginFailedException (i4.a_2).
package error;

public class LoginFailedException extends i4.a_2 {
    public LoginFailedException(String message) {
        super(message);
    }
}
