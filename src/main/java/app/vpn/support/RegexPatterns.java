/*
 * Holds two anchored patterns. A text that matches neither, such as "2" or "yes please", counts as
 * neither true nor false.
 */
package app.vpn.support;

import java.util.regex.Pattern;

/** The texts that mean true and false for a boolean setting, in any letter case. */
public final class RegexPatterns {
    public static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|on|yes|y)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|off|no|n)$", Pattern.CASE_INSENSITIVE);

    private RegexPatterns() {
    }
}
