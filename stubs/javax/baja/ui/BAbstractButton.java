// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Topic;
import javax.baja.ui.event.BMouseEvent;

/** A button: pressing it runs its command, then fires actionPerformed. */
public abstract class BAbstractButton extends BWidget
{
  public static final Topic actionPerformed = Topic.make("actionPerformed");

  public String getText() { return text != null ? text : command != null ? command.getLabel() : null; }

  public void setText(String s) { text = s; }

  /**
   * Does nothing in this stub, while a Niagara button shows the image.
   */
  public void setImage(BImage i) {}

  public Command getCommand() { return command; }

  /**
   * showLabel and showIcon are ignored here. In Niagara they decide what the button displays.
   */
  public void setCommand(Command c, boolean showLabel, boolean showIcon) { command = c; }

  /** Stand-in plumbing: a user's click (nothing happens on a disabled button). */
  public void press()
  {
    if (!isEnabled()) return;
    mousePressed(new BMouseEvent());
    doInvokeAction(new CommandEvent(this));
  }

  public void doInvokeAction(CommandEvent e)
  {
    if (command != null) command.invoke();
    fire(actionPerformed, null, null);
  }

  private String text;
  private Command command;
}
