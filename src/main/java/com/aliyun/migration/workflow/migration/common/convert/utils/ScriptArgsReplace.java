package com.aliyun.migration.workflow.migration.common.convert.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts parameter values in place of their ${name} references in a script.
 */
public class ScriptArgsReplace {
    /**
     * [^}]+ needs at least one character, so "${}" is left alone, and "${a}" yields the name "a".
     */
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * A reference takes the first of the maps, in order, that holds its name; unknown references stay.
     */
    @SafeVarargs
    public static String replace(String script, Map<String, Object>... parameterMaps) {
        if (script == null) {
            return null;
        }
        Matcher matcher = REFERENCE.matcher(script);
        StringBuilder replaced = new StringBuilder();
        while (matcher.find()) {
            Object value = null;
            for (Map<String, Object> parameters : parameterMaps) {
                // A map holding the name ends the search even with a null value, which leaves the
                // reference as written.
                if (parameters != null && parameters.containsKey(matcher.group(1))) {
                    value = parameters.get(matcher.group(1));
                    break;
                }
            }
            // quoteReplacement keeps "$" and "\" in values literal. E.g. {"n": 3} turns "x${n}"
            // into "x3".
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(value == null ? matcher.group() : String.valueOf(value)));
        }
        return matcher.appendTail(replaced).toString();
    }
}
