// Stand-in for the Niagara host API (javax.baja.util): plain, single-VM, called members only.
package javax.baja.util;

import java.util.Arrays;

/** A dotted version "1.2.3"; missing parts count as 0. compareTo gives -1, 0 or 1. */
public final class Version implements Comparable<Version>
{
  public Version(String s)
  {
    this.s = s.trim();
    parts = Arrays.stream(this.s.split("\\.")).mapToInt(Integer::parseInt).toArray();
  }

  @Override
  public int compareTo(Version v)
  {
    for (int i = 0; i < Math.max(parts.length, v.parts.length); i++)
    {
      int a = i < parts.length ? parts[i] : 0, b = i < v.parts.length ? v.parts[i] : 0;
      if (a != b) return a < b ? -1 : 1;
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) { return o instanceof Version && compareTo((Version) o) == 0; }

  @Override
  public int hashCode() { return Arrays.hashCode(parts); }

  @Override
  public String toString() { return s; }

  private final String s;
  private final int[] parts;
}
