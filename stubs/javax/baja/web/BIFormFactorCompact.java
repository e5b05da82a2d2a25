// Stand-in for the Niagara host API (javax.baja.web): plain, single-VM, called members only.
package javax.baja.web;

/** An editor that fits the compact form factor (web). */
public interface BIFormFactorCompact
{
}
