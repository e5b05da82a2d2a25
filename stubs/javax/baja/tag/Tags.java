// Stand-in for the Niagara host API (javax.baja.tag): plain, single-VM, called members only.
package javax.baja.tag;

/** The tags of an entity (see BComponent.tags()). */
public interface Tags
{
  boolean contains(Id id);
}
