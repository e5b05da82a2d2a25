// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A context whose facets are the base context's facets merged with its own. */
public class BasicContext implements Context
{
  public BasicContext(Context base, BFacets facets)
  {
    this.facets = BFacets.make(base == null ? null : base.getFacets(), facets);
  }

  @Override
  public BFacets getFacets() { return facets != null ? facets : BFacets.NULL; } // null only while BFacets initialises

  private final BFacets facets;
}
