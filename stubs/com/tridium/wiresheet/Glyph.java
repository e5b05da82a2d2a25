// Stand-in for the Niagara host API (com.tridium.wiresheet): plain, single-VM, called members only.
package com.tridium.wiresheet;

import java.util.ArrayList;
import java.util.List;

/** A shape on a wire sheet canvas; the root glyph holds the component layer. */
public class Glyph
{
  public Glyph[] getChildGlyphs() { return kids.toArray(new Glyph[0]); }

  public boolean isSelected() { return selected; }

  /** Stand-in plumbing: the user selects the glyph. */
  public void setSelected(boolean b) { selected = b; }

  /** The layer of component glyphs (on the root glyph). */
  public Glyph componentLayer;
  final List<Glyph> kids = new ArrayList<>();
  private volatile boolean selected;
}
