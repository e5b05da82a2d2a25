/*
 * Only narrows the constructor to BBacnetPointManager; table, columns and job handling are
 * inherited unchanged.
 */
package com.prirara.nE2Link.ui.viewManagers;

/**
 * The discovered BACnet objects of the BacnetPointManager; the manager reads it as the device learn.
 */
public class NanoBacnetObjectLearn extends NanoBacnetDeviceLearn
{
  public NanoBacnetObjectLearn(BBacnetPointManager manager)
  {
    super(manager);
  }
}
