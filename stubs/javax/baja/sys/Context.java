// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.user.BUser;

/** Information passed along with an operation. Constants are compared by identity. */
public interface Context
{
  Context NULL = new BasicContext(null, BFacets.NULL);
  Context decoding = new BasicContext(null, BFacets.NULL);
  Context commit = new BasicContext(null, BFacets.NULL);

  BFacets getFacets();

  default BObject getFacet(String name) { return getFacets().get(name); }

  /** The user the operation runs for; null for the station itself. */
  default BUser getUser() { return null; }
}
