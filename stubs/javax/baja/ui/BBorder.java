// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.sys.BObject;

/** A border of a given style (width); nothing is painted. */
public final class BBorder extends BObject
{
  public static BBorder make(int width) { return new BBorder(width); }

  private BBorder(int width) { this.width = width; }

  public final int width;
}
