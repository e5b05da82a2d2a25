// Stand-in for the Niagara host API (javax.baja.util): plain, single-VM, called members only.
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;

/** Texts of a module, read from "/&lt;module&gt;.lexicon" (properties format, UTF-8) on the classpath. */
public final class Lexicon
{
  public static Lexicon make(Class<?> cls) { return make(Sys.loadType(cls).getTypeSpec().getModuleName()); }

  /**
   * One lexicon per module with no locale, whereas host lexicons are also chosen by the user's
   * language.
   */
  public static Lexicon make(String module) { return ALL.computeIfAbsent(module, Lexicon::new); }

  private Lexicon(String module)
  {
    this.module = Sys.getModule(module);
    try (InputStream in = Lexicon.class.getResourceAsStream("/" + module + ".lexicon"))
    {
      if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read lexicon of " + module, e);
    }
  }

  /** The text, or null if the key is missing. */
  public String get(String key) { return props.getProperty(key); }

  public String get(String key, String def) { return props.getProperty(key, def); }

  /** The text with {0}, {1}... replaced by the arguments; a missing key gives the key itself. */
  public String getText(String key) { return getText(key, null); }

  public String getText(String key, Object... args)
  {
    String s = props.getProperty(key, key);
    if (args != null) for (int i = 0; i < args.length; i++) s = s.replace("{" + i + "}", String.valueOf(args[i]));
    return s;
  }

  /** Stand-in plumbing: texts of a host module that ships no lexicon file here (file texts win). */
  public Lexicon withDefaults(String... keysAndTexts)
  {
    for (int i = 0; i + 1 < keysAndTexts.length; i += 2) props.putIfAbsent(keysAndTexts[i], keysAndTexts[i + 1]);
    return this;
  }

  public final BModule module;
  private final Properties props = new Properties();
  private static final Map<String, Lexicon> ALL = new ConcurrentHashMap<>();
}
