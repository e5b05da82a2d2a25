// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** Which component event ids a subscriber receives. */
public final class BComponentEventMask extends BSimple
{
  public static final BComponentEventMask ALL_EVENTS = new BComponentEventMask(~0);
  public static final BComponentEventMask PROPERTY_EVENTS = new BComponentEventMask(0x1f);

  private BComponentEventMask(int bits) { this.bits = bits; }

  public boolean includes(int eventId) { return (bits & (1 << eventId)) != 0; }

  private final int bits;
}
