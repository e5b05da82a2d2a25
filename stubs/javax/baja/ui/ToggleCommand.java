// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** A command with an on/off state; invoking it flips the state. */
public class ToggleCommand extends Command
{
  public ToggleCommand(BWidget owner, String label) { super(owner, label); }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean b) { selected = b; }

  @Override
  public CommandArtifact doInvoke() throws Exception { setSelected(!isSelected()); return null; }

  private volatile boolean selected;
}
