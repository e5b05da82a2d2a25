// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.ui.menu.BIMenuItem;

/** A menu item running a command; its text is the command's label unless set. */
public class BMenuItem extends BWidget implements BIMenuItem
{
  public BMenuItem(Command c) { command = c; }

  @Override
  public Command getCommand() { return command; }

  public void setCommand(Command c) { command = c; }

  @Override
  public String getText() { return text != null ? text : command != null ? command.getLabel() : null; }

  public void setText(String s) { text = s; }

  /** Stand-in plumbing: a user's click on the item. */
  public CommandArtifact press() { return command == null ? null : command.invoke(); }

  private volatile Command command;
  private volatile String text;
}
