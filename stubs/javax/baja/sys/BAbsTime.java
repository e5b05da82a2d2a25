// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.time.Instant;
import javax.baja.data.BIDataValue;

/** A point in time, millis since the epoch. */
public final class BAbsTime extends BSimple implements BIDataValue
{
  public static final BAbsTime NULL = new BAbsTime(0L);
  public static final BAbsTime DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  public static BAbsTime now() { return new BAbsTime(Clock.millis()); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  private BAbsTime(long ms) { this.ms = ms; }

  public long getMillis() { return ms; }

  public BAbsTime add(BRelTime t) { return new BAbsTime(ms + t.getMillis()); }

  /** Time from this to {@code t} (t - this). */
  public BRelTime delta(BAbsTime t) { return BRelTime.make(t.ms - ms); }

  public boolean isAfter(BAbsTime t) { return ms > t.ms; }

  public boolean isBefore(BAbsTime t) { return ms < t.ms; }

  @Override
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).ms == ms; }

  @Override
  public int hashCode() { return Long.hashCode(ms); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return ms == 0L ? "null" : Instant.ofEpochMilli(ms).toString(); }

  private final long ms;
}
