/*
 * Matches input against a PhoneNumberDesc's national number pattern, compiling each pattern once
 * through a cache that holds 100 patterns per instance. An empty pattern never matches.
 */
package app.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

public final class RegexMatcher implements PatternMatcher {

    private final PatternCache cache = new PatternCache(100);

    private RegexMatcher() {
    }

    public static PatternMatcher create() {
        return new RegexMatcher();
    }

    /**
     * lookingAt only needs a match at the start of the input. For pattern 12 and input 123 it
     * succeeds while matches fails, so the result equals partialMatchAllowed.
     */
    private static boolean matchesPattern(CharSequence input, Pattern pattern, boolean partialMatchAllowed) {
        Matcher matcher = pattern.matcher(input);
        if (matcher.lookingAt()) {
            // A match of the whole input always counts; a prefix match only when allowed.
            return matcher.matches() || partialMatchAllowed;
        } else {
            return false;
        }
    }

    @Override
    public boolean matches(CharSequence input, PhoneNumberDesc inquiry, boolean partialMatchAllowed) {
        String regex = inquiry.getNationalNumberPattern();
        if (regex.length() == 0) {
            return false;
        }

        Pattern pattern = cache.getPattern(regex);

        return matchesPattern(input, pattern, partialMatchAllowed);
    }
}
