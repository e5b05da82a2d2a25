// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** A widget's request to run its command. */
public class CommandEvent
{
  public CommandEvent(BWidget source) {}
}
