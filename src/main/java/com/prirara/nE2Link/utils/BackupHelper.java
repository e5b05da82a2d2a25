/*
 * Names, writes and lists backup files under one static directory. downloadBackup copies the
 * controller's latest backup into that directory, and getDefaultBackupName proposes its name.
 * getBackupFiles decodes each stored file with FormCodec into a BBackupFile.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.FormCodec;
import com.prirara.serialization.SerializableForm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.baja.sys.BAbsTime;

/**
 * Controller backups in the station's file space: one file "&lt;backup name&gt;.nbk" each, holding
 * the backup as the controller wrote it (a form whose data begin with device name, model, OS
 * version and creation time in milliseconds).
 */
public final class BackupHelper
{
  /** Where the controller keeps the backup its CreateBackup action wrote last. */
  public static final String DEVICE_BACKUP_FILE = "Backups/backup.nbk";
  public static final String EXTENSION = ".nbk";

  private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
  /**
   * Relative by default, so java.nio resolves it against the process working directory; volatile
   * so a folder set through setDirectory, as the tests do, is seen by other threads.
   */
  private static volatile Path directory = Paths.get("nE2Link", "backups");

  private BackupHelper()
  {
  }

  /**
   * @return the folder of the station's file space that holds the backups.
   */
  public static Path getDirectory()
  {
    return directory;
  }

  public static void setDirectory(Path dir)
  {
    directory = dir;
  }

  /**
   * @return the station's name of the device and the time, e.g. "Nano1_20240131_154500".
   */
  public static String getDefaultBackupName(BNe2DeviceExt ext)
  {
    // Seconds resolution: two backups of one device in the same second get the same name, and
    // Files.write then overwrites the first.
    return ext.getParent().getName() + "_" + LocalDateTime.now().format(STAMP);
  }

  /**
   * Reads the controller's latest backup over the link and stores it under that name.
   */
  public static void downloadBackup(String backupName, BNe2DeviceExt ext) throws Exception
  {
    // The file is read over the link before the folder is created; if createDirectories fails, for
    // example because the path is a regular file, nothing is written.
    byte[] content = ext.readFile(DEVICE_BACKUP_FILE);
    Files.createDirectories(directory);
    Files.write(directory.resolve(backupName + EXTENSION), content);
  }

  /**
   * @return the stored backups, by name.
   */
  public static List<BBackupFile> getBackupFiles() throws IOException
  {
    List<BBackupFile> backups = new ArrayList<>();
    // A missing folder, or a path that is not a folder, gives an empty list instead of an error.
    if (!Files.isDirectory(directory)) return backups;
    try (Stream<Path> files = Files.list(directory))
    {
      // Iterating the stream through its iterator lets the checked IOException of readAllBytes
      // leave the loop directly. Sorting by path puts one device's backups in time order.
      for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(EXTENSION)).sorted()::iterator)
      {
        SerializableForm backup = FormCodec.decode(Files.readAllBytes(file));
        String name = file.getFileName().toString();
        // For example, "Nano1_stamp.nbk" yields the name "Nano1_stamp"; a file that does not
        // decode makes the whole call throw.
        backups.add(new BBackupFile(name.substring(0, name.length() - EXTENSION.length()), BAbsTime.make((long) backup.data[3]), (String) backup.data[1]));
      }
    }
    return backups;
  }
}
