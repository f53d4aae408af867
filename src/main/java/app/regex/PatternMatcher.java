package app.regex;

import app.attendance.AttendanceSync;

/**
 * Tests input against the regex carried by inquiry. partialMatchAllowed lets a match of a prefix
 * count.
 */
public interface PatternMatcher {

    public boolean matches(CharSequence input, AttendanceSync inquiry, boolean partialMatchAllowed);

}
