/*
 * Tracks one library by id and name, with the version strings seen for it and the highest of them
 * as both text (latestLocal) and parsed value (latest). addVersion and removeVersion keep the list
 * and that pair in step.
 */
package com.prirara.nE2Link.utils.javabeans;

import java.util.ArrayList;
import java.util.List;

import javax.baja.util.Version;

public class LibraryComp
{
    int id          = 0;
    String nanoName = "";
    List<String> versions = new ArrayList<String> ();
    String latestLocal = "";
    boolean onDevice       = false;
   /**
    * Parsed twin of latestLocal; it starts at 0.0 so the first higher version replaces it.
    */
   Version latest = new Version ("0.0");

    public LibraryComp (int id, String nanoName, String version)
    {
        this.id = id;
        this.nanoName = nanoName;
        this.addVersion (version);
    }

    public int getId ()
    {
        return id;
    }

   public String getNanoName ()
   {
      return nanoName;
   }

   public void setNanoName (String nanoName)
   {
      this.nanoName = nanoName;
   }

   public List<String> getVersions ()
   {
      return versions;
   }

   public void setVersions (List<String> versions)
   {
      this.versions = versions;
   }

   public String getLatestLocal ()
   {
      return latestLocal;
   }

   public void setLatestLocal (String lastLocal)
   {
      this.latestLocal = lastLocal;
   }

   public boolean isOnDevice ()
   {
      return onDevice;
   }

   public void setOnDevice (boolean onDevice)
   {
      this.onDevice = onDevice;
   }

   public void addVersion (String version)
    {
        try
        {
            // Duplicates are skipped, so each string is stored once.
            if (!versions.contains (version))
            {
                Version curr = new Version(version);

                // Only a strictly higher version wins: after "1.5", adding "2.0" makes it latest,
                // while "1.8" later leaves "2.0".
                if(latest.compareTo (curr) == -1){
                   latestLocal = version;
                   latest = curr;
                }

                // Reached only after parsing succeeds, so unparsable strings never enter the list.
                versions.add (version);
            }
        }
        catch (Exception e)
        {
            // version strings that cannot be parsed are ignored
        }
    }


    /**
     * Removing the newest version makes the newest of the remaining versions latest and
     * latestLocal.
     */
    public void removeVersion (String version)
    {
        if (versions.contains (version))
            versions.remove (version);
        // Only removing the current latest triggers a rescan; with nothing left, latestLocal stays
        // empty.
        if (latestLocal.equals (version))
        {
            latestLocal = "";
            latest = new Version ("0.0");
            for (String v : versions)
                if (latest.compareTo (new Version (v)) == -1)
                {
                    latestLocal = v;
                    latest = new Version (v);
                }
        }
    }

}
