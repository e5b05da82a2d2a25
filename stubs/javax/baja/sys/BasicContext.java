// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.user.BUser;

/** A context whose user is the base context's and whose facets are the base context's facets merged with its own. */
public class BasicContext implements Context
{
  public BasicContext(Context base, BFacets facets)
  {
    this.facets = BFacets.make(base == null ? null : base.getFacets(), facets);
    this.user = base == null ? null : base.getUser();
  }

  public BasicContext(BUser user)
  {
    this.facets = BFacets.NULL;
    this.user = user;
  }

  @Override
  public BFacets getFacets() { return facets != null ? facets : BFacets.NULL; } // null only while BFacets initialises

  @Override
  public BUser getUser() { return user; }

  private final BFacets facets;
  private final BUser user;
}
