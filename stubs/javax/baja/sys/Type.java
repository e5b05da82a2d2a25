// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import javax.baja.util.Lexicon;

/** Runtime type of a B-class; made by Sys.loadType. */
public final class Type
{
  Type(Class<?> cls, TypeSpec spec) { this.cls = cls; this.spec = spec; }

  public Class<?> getTypeClass() { return cls; }

  public TypeSpec getTypeSpec() { return spec; }

  public String getTypeName() { return spec.getTypeName(); }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  /** The DEFAULT instance of simples and enums, else a new instance from the no-arg constructor. */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls))
      {
        Field f = cls.getField("DEFAULT");
        return (BObject) f.get(null);
      }
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject) c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot make an instance of " + spec, e);
    }
  }

  /** Lexicon "TypeName.displayName", else the type name split at its capitals. */
  public String getDisplayName(Context cx)
  {
    // The cx argument is ignored here, so the name never follows the context's language the way
    // Niagara's does.
    String s = Lexicon.make(spec.getModuleName()).get(spec.getTypeName() + ".displayName");
    return s != null ? s : spec.getTypeName().replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
  }

  @Override
  public String toString() { return spec.toString(); }

  private final Class<?> cls;
  private final TypeSpec spec;
}
