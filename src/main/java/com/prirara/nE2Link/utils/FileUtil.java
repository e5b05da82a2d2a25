/*
 * Reads a controller file by delegating to the extension's readFile, passing the device path and
 * any exception through unchanged.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;

/**
 * Files of a nano controller.
 */
public final class FileUtil
{
  private FileUtil()
  {
  }

  /**
   * @return the content of the file at that path of the controller, read over the device's link.
   */
  public static byte[] readNanoFile(BNe2DeviceExt ext, String devicePath) throws Exception
  {
    return ext.readFile(devicePath);
  }
}
