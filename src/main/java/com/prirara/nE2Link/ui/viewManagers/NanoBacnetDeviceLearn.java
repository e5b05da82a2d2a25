/*
 * Passes a BSharedManager to NanoLearn and adds nothing else; columns and rows come from the
 * finished job.
 */
package com.prirara.nE2Link.ui.viewManagers;

/**
 * The discovered devices of the BacnetDeviceManager (and, as NanoBacnetObjectLearn, objects of the BacnetPointManager).
 */
public class NanoBacnetDeviceLearn extends NanoLearn
{
  public NanoBacnetDeviceLearn(BSharedManager manager)
  {
    super(manager);
  }
}
