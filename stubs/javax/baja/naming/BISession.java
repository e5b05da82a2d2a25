// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

/** A session with another VM; there is none here (see BComponent.getSession). */
public interface BISession
{
}
