// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

/** A path of slot names ("/a/b"); toString gives "slot:/a/b". Also the slot-name escaping rules. */
public final class SlotPath
{
  public SlotPath(String body) { this.body = body; }

  @Override
  public String toString() { return "slot:" + body; }

  /** Letters, '_' and (not first) digits stay; other chars become $xx (or $uxxxx above 0xff). */
  public static String escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (i > 0 && c >= '0' && c <= '9')) sb.append(c);
      else if (c < 0x100) sb.append(String.format("$%02x", (int) c));
      else sb.append(String.format("$u%04x", (int) c));
    }
    return sb.toString();
  }

  public static String unescape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 5 < s.length() && s.charAt(i + 1) == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
      else if (c == '$' && i + 2 < s.length()) { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
      else sb.append(c);
    }
    return sb.toString();
  }

  private final String body;
}
