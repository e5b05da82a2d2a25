// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** What a command did (kept for undo by the host). */
public interface CommandArtifact
{
}
