// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the LINE login calls:
// the library's LoginFailedException (i4.a_2).
package loginerrors;

public class LoginException extends i4.a_2 {
    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
