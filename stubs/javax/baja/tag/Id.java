// Stand-in for the Niagara host API (javax.baja.tag): plain, single-VM, called members only.
package javax.baja.tag;

/** A tag id: dictionary (namespace) and name; qname "dict:name" (or "name" without dictionary). */
public final class Id
{
  public static Id newId(String qname)
  {
    int i = qname.indexOf(':');
    return i < 0 ? new Id("", qname) : new Id(qname.substring(0, i), qname.substring(i + 1));
  }

  public static Id newId(String dictionary, String name) { return new Id(dictionary == null ? "" : dictionary, name); }

  /** Throws IllegalArgumentException unless the name is non-empty and neither part has ':' or white space. */
  public static void verifyTagId(String dictionary, String name)
  {
    if (name == null || !name.matches("[^:\\s]+") || (dictionary != null && !dictionary.matches("[^:\\s]*")))
      throw new IllegalArgumentException("Invalid tag id " + dictionary + ":" + name);
  }

  private Id(String dictionary, String name) { this.dictionary = dictionary; this.name = name; }

  public String getDictionary() { return dictionary; }

  public String getName() { return name; }

  public boolean hasDictionary() { return !dictionary.isEmpty(); }

  public String getQName() { return hasDictionary() ? dictionary + ':' + name : name; }

  @Override
  public boolean equals(Object o) { return o instanceof Id && ((Id) o).getQName().equals(getQName()); }

  @Override
  public int hashCode() { return getQName().hashCode(); }

  @Override
  public String toString() { return getQName(); }

  private final String dictionary, name;
}
