// Stand-in for the Niagara host API (com.tridium.wiresheet): plain, single-VM, called members only.
package com.tridium.wiresheet;

import javax.baja.sys.BComponent;

/** The glyph of a component. */
public class StdComponentGlyph extends Glyph
{
  public StdComponentGlyph(BComponent component) { this.component = component; }

  public final BComponent component;
}
