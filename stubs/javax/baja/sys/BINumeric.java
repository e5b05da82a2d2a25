// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A value readable as a numeric. */
public interface BINumeric
{
  BFacets getNumericFacets();
}
