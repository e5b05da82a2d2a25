/*
 * Ties NanoLearn to BDaliDeviceManager and adds nothing; the rows come from the completed job.
 */
package com.prirara.nE2Link.ui.viewManagers;

/**
 * The discovered devices of the DaliDeviceManager; their row index is what SetShortAddress and Identify send.
 */
public class NanoDaliDeviceLearn extends NanoLearn
{
  public NanoDaliDeviceLearn(BDaliDeviceManager manager)
  {
    super(manager);
  }
}
