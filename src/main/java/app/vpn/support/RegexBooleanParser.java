/*
 * Boolean setting that parses a stored string by whole-string regex match. TRUE_PATTERN is tried
 * first and gives true, then FALSE_PATTERN gives false, and anything matching neither gives null.
 */
package app.vpn.support;

import java.util.regex.Matcher;

import javax.annotation.Nullable;

public final class RegexBooleanParser extends SettingBase {
    public RegexBooleanParser(SettingsStore store, String name, Boolean defaultValue) {
        super(store, name, defaultValue);
    }

    @Override
    @Nullable
    public final Object parse(String str) {
        Matcher trueMatcher = RegexPatterns.TRUE_PATTERN.matcher(str);
        if (trueMatcher.matches()) {
            return Boolean.TRUE;
        }
        Matcher falseMatcher = RegexPatterns.FALSE_PATTERN.matcher(str);
        if (falseMatcher.matches()) {
            return Boolean.FALSE;
        }
        return null;
    }
}
