// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BModule;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

/** A user command (menu item, button, tool). invoke() runs doInvoke while the command is enabled. */
public class Command
{
  public Command(BWidget owner, String label) { this.owner = owner; this.label = label; }

  /** Label and icon from the lexicon keys keyBase.label and keyBase.icon. */
  public Command(BWidget owner, Lexicon lex, String keyBase)
  {
    this(owner, lex.get(keyBase + ".label", keyBase));
    String i = lex.get(keyBase + ".icon");
    if (i != null) icon = BImage.make(i);
  }

  public Command(BWidget owner, BModule module, String keyBase) { this(owner, UiLexicon.makeUiLexicon(module), keyBase); }

  public BWidget getOwner() { return owner; }

  public BWidgetShell getShell() { return owner == null ? null : owner.getShell(); }

  public String getLabel() { return label; }

  public void setEnabled(boolean b) { enabled = b; }

  /** Runs doInvoke; a disabled command does nothing. Exceptions reach the caller (checked ones wrapped). */
  public CommandArtifact invoke()
  {
    if (!enabled) return null;
    try { return doInvoke(); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  public CommandArtifact doInvoke() throws Exception { return null; }

  public Command doMerge(Command c) { return null; }

  protected BImage icon;
  private final BWidget owner;
  private final String label;
  private volatile boolean enabled = true;
}
