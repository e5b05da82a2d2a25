// Stand-in for the Niagara host API (javax.baja.status): plain, single-VM, called members only.
package javax.baja.status;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status bits of a value; ok is no bits. */
public final class BStatus extends BSimple
{
  public static final int DISABLED = 0x1, FAULT = 0x2, DOWN = 0x4, ALARM = 0x8, STALE = 0x10, OVERRIDDEN = 0x20, NULL = 0x40, UNACKED_ALARM = 0x80;
  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;
  public static final Type TYPE = Sys.loadType(BStatus.class);

  /**
   * Only ok and nullStatus exist in this stub, because the constructor is private and there is no
   * make(int), unlike Niagara's BStatus.make.
   */
  private BStatus(int bits) { this.bits = bits; }

  public boolean isNull() { return (bits & NULL) != 0; }

  @Override
  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus) o).bits == bits; }

  @Override
  public int hashCode() { return bits; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx)
  {
    if (bits == 0) return "ok";
    String[] n = {"disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm"};
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n.length; i++) if ((bits & (1 << i)) != 0) sb.append(sb.length() > 0 ? "," : "").append(n[i]);
    return sb.toString();
  }

  private final int bits;
}
