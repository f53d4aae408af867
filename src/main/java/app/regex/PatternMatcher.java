/*
 * Tests input against a PhoneNumberDesc's pattern, optionally allowing prefix matches.
 */
package app.regex;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

public interface PatternMatcher {

    public boolean matches(CharSequence input, PhoneNumberDesc inquiry, boolean partialMatchAllowed);

}
