// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Yahoo login calls:
// the library's LoginFailedException (i4.a_2).
package i4;

public class AuthException extends a_2 {
    public AuthException(String message) {
        super(message);
    }
}
