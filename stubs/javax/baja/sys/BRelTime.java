// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** A duration in milliseconds. */
public final class BRelTime extends BSimple implements BIDataValue
{
  public static final BRelTime DEFAULT = new BRelTime(0L);
  public static final BRelTime SECOND = new BRelTime(1000L);
  public static final BRelTime MINUTE = new BRelTime(60000L);
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeSeconds(int s) { return new BRelTime(s * 1000L); }

  public static BRelTime makeMinutes(int m) { return new BRelTime(m * 60000L); }

  private BRelTime(long ms) { this.ms = ms; }

  public long getMillis() { return ms; }

  public int getSeconds() { return (int) (ms / 1000L); }

  @Override
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).ms == ms; }

  @Override
  public int hashCode() { return Long.hashCode(ms); }

  @Override
  public Type getType() { return TYPE; }

  /**
   * Gives the raw millisecond count with an "ms" suffix and ignores the context, whereas Niagara
   * formats a readable duration.
   */
  @Override
  public String toString(Context cx) { return ms + "ms"; }

  private final long ms;
}
