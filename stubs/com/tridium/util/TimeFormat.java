// Stand-in for the Niagara host API (com.tridium.util): plain, single-VM, called members only.
package com.tridium.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;

/** Formats times with Niagara patterns (YYYY, MM, DD, HH, mm, ss, SSS...) in the local zone. */
public final class TimeFormat
{
  private TimeFormat() {}

  public static String format(BAbsTime t, String pattern, Context cx)
  {
    String p = pattern.replace("YYYY", "yyyy").replace("YY", "yy").replace('D', 'd');
    return DateTimeFormatter.ofPattern(p).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(t.getMillis()));
  }
}
