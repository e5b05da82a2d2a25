// Stand-in for the Niagara host API (com.tridium.sys): plain, single-VM, called members only.
package com.tridium.sys;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Stand-in plumbing (the host's module registry): lists the class names under a package on the classpath. */
public final class ClassScan
{
  private ClassScan() {}

  /** Binary class names under pkgPath (e.g. "com/prirara"), anonymous classes left out. */
  public static List<String> names(String pkgPath)
  {
    List<String> out = new ArrayList<>();
    try
    {
      Enumeration<URL> urls = ClassScan.class.getClassLoader().getResources(pkgPath);
      for (URL u : Collections.list(urls))
      {
        if ("file".equals(u.getProtocol()))
        {
          Path dir = Paths.get(u.toURI());
          Path root = dir;
          for (int i = pkgPath.split("/").length; i > 0; i--) root = root.getParent();
          Path r = root;
          try (Stream<Path> s = Files.walk(dir))
          {
            s.map(p -> r.relativize(p).toString().replace('\\', '/')).forEach(n -> add(out, n));
          }
        }
        else if ("jar".equals(u.getProtocol()))
        {
          JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
          jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(pkgPath)).forEach(n -> add(out, n));
        }
      }
    }
    catch (IOException | java.net.URISyntaxException e)
    {
      throw new IllegalStateException(e);
    }
    Collections.sort(out);
    return out;
  }

  private static void add(List<String> out, String path)
  {
    if (!path.endsWith(".class") || path.matches(".*\\$\\d.*")) return;
    String n = path.substring(0, path.length() - 6).replace('/', '.');
    if (!out.contains(n)) out.add(n);
  }
}
