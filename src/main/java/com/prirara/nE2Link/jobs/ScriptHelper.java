/*
 * Gives the discovery code its value rules: turning JSON scalars into Niagara values, rewriting
 * script references to slot names, evaluating scripts against a discovered object, and comparing
 * values. A script must pass through fixScriptReferences before evaluate, because evaluate looks
 * references up as slot names.
 */
package com.prirara.nE2Link.jobs;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.util.Lexicon;

/**
 * Values and scripts of discovery files. A script is a string that starts with '='; the rest is
 * text in which "{key}" stands for the value of that key of a discovered object, e.g.
 * "={DiscoveredType}_{ShortAddress}". A script that is one reference only ("={ShortAddress}")
 * gives the value itself, any other gives the text.
 */
public final class ScriptHelper
{
  private ScriptHelper()
  {
  }

  /**
   * @return the slot name of a discovered object's key (or column caption).
   */
  public static String makeValidSlotNameForDiscoveredObject(String name, int formatVersion)
  {
    return SlotPath.escape(name);
  }

  public static boolean isScript(Object value)
  {
    // Only strings can be scripts; "=5" is a script, while a BString or the number 5 is not.
    return value instanceof String && ((String) value).startsWith(SCRIPT_PREFIX);
  }

  /**
   * @return a script with its references turned into the slot names of the discovered object's
   * keys; any other value unchanged.
   */
  public static Object fixScriptReferences(Object value, int formatVersion)
  {
    // Non-scripts pass through unchanged, so callers may fix every value of a file without
    // checking first.
    if (!isScript(value)) return value;
    Matcher m = REFERENCE.matcher((String) value);
    StringBuilder fixed = new StringBuilder();
    while (m.find())
    {
      // quoteReplacement is needed because escaped names may contain '$', which appendReplacement
      // would read as a group reference; e.g. "{Short Address}" becomes "{Short$20Address}".
      m.appendReplacement(fixed, Matcher.quoteReplacement("{" + makeValidSlotNameForDiscoveredObject(m.group(1), formatVersion) + "}"));
    }
    m.appendTail(fixed);
    return fixed.toString();
  }

  /**
   * @return the Niagara value of a JSON scalar, or null when it has none.
   */
  public static BValue niagaraValueFromObject(Object value)
  {
    if (value instanceof String) return BString.make((String) value);
    if (value instanceof Boolean) return BBoolean.make((Boolean) value);
    if (value instanceof Integer) return BInteger.make((Integer) value);
    if (value instanceof Long) return BLong.make((Long) value);
    // Every non-integer number becomes a BDouble; any other type, such as a nested object, an
    // array or null, gives null.
    if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) return BDouble.make(((Number) value).doubleValue());
    return null;
  }

  /**
   * @return the value of a (fixed) script for that discovered object.
   */
  public static BValue evaluate(String script, BComponent source)
  {
    // The prefix is removed without a check, so the caller must pass a script.
    String body = script.substring(SCRIPT_PREFIX.length());
    Matcher m = REFERENCE.matcher(body);
    StringBuilder text = new StringBuilder();
    while (m.find())
    {
      BValue value = source.get(m.group(1));
      if (value == null)
      {
        // An unknown reference fails the whole evaluation rather than leaving the braces in the
        // text.
        throw new LocalizableRuntimeException(MODULE, "NanoDiscover.unknownScriptReference", new Object[] {script, SlotPath.unescape(m.group(1))});
      }
      // Only a reference spanning the whole body returns the value unconverted; e.g.
      // "={ShortAddress}" gives the BInteger 5, while "=A{ShortAddress}" gives the text "A5".
      if (m.start() == 0 && m.end() == body.length()) return value;
      m.appendReplacement(text, Matcher.quoteReplacement(value.toString()));
    }
    m.appendTail(text);
    // A body with no references comes back as plain text, e.g. "=abc" gives "abc".
    return BString.make(text.toString());
  }

  /**
   * @return whether a slot value (a status value counts by its value) equals an expected value;
   * numbers compare by value.
   */
  public static boolean sameValue(BValue actual, BValue expected)
  {
    // Unwrapping lets a status value compare by its value alone, ignoring its status.
    if (actual instanceof BStatusValue) actual = ((BStatusValue) actual).getValueValue();
    if (actual == null || expected == null) return false;
    // Numbers compare as doubles, so a BInteger 5 equals a BDouble 5.0.
    if (actual instanceof BNumber && expected instanceof BNumber) return ((BNumber) actual).getDouble() == ((BNumber) expected).getDouble();
    // Everything else compares as text, so a BString "5" also equals a BInteger 5.
    return actual.toString().equals(expected.toString());
  }

  private static final String SCRIPT_PREFIX = "=";
  /**
   * Matches a brace pair with no '}' inside; "{}" matches with an empty key.
   */
  private static final Pattern REFERENCE = Pattern.compile("\\{([^}]*)\\}");
  private static final String MODULE = Lexicon.make(ScriptHelper.class).module.getModuleName();
}
