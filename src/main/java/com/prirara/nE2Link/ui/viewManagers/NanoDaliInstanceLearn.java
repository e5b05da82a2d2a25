/*
 * Ties NanoLearn to BDaliInstanceManager; everything else is inherited unchanged.
 */
package com.prirara.nE2Link.ui.viewManagers;

/**
 * The discovered instances of the DaliInstanceManager.
 */
public class NanoDaliInstanceLearn extends NanoLearn
{
  public NanoDaliInstanceLearn(BDaliInstanceManager manager)
  {
    super(manager);
  }
}
