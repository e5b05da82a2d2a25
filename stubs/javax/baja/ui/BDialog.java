// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import java.util.function.Function;
import javax.baja.gx.BImage;
import javax.baja.ui.event.BWindowEvent;

/**
 * A dialog. Opening it hands it to the user function (setUser), which plays the user on its
 * widgets and returns the button pressed; open() blocks only while that function runs. With no
 * user function the dialog is closed at once (windowClosing), and the static forms answer CANCEL
 * (or NO, or 0 when they have neither button).
 */
public class BDialog extends BWidget
{
  public static final int OK = 1, CANCEL = 2, OK_CANCEL = 3, YES = 4, NO = 8, YES_NO = 12, YES_NO_CANCEL = 14;
  public static final BImage QUESTION_ICON = BImage.make("module://icons/x32/question.png");
  public static final BImage INFO_ICON = BImage.make("module://icons/x32/info.png");
  public static final BImage ERROR_ICON = BImage.make("module://icons/x32/error.png");

  /** Sets the function that plays the user on every opened dialog (null: dialogs answer as closed). */
  public static void setUser(Function<BDialog, Integer> f) { user = f; }

  public BDialog() { this(null, "", true); }

  /**
   * modal is ignored in this stub. A Niagara modal dialog blocks input to its owner until it
   * closes.
   */
  public BDialog(BWidget owner, String title, boolean modal) { this.owner = owner; this.title = title; }

  public BDialog(BWidget owner, String title, boolean modal, BWidget content) { this(owner, title, modal); setContent(content); }

  public BWidget getOwner() { return owner; }

  public String getTitle() { return title; }

  public void setTitle(String t) { title = t; }

  public void open()
  {
    running = true;
    try
    {
      Function<BDialog, Integer> u = user;
      if (u == null) windowClosing(new BWindowEvent(this));
      else
      {
        Integer r = u.apply(this);
        result = r == null ? closed() : r;
      }
    }
    finally { running = false; }
  }

  public void close() { running = false; }

  public boolean isRunning() { return running; }

  public void windowClosing(BWindowEvent event)
  {
    result = closed();
    close();
  }

  /**
   * Always null here, whereas Niagara returns the dialog's default button when one is set.
   */
  public BButton getDefaultButton() { return null; }

  /** Layout only: nothing is laid out. */
  public void setBoundsCenteredOnOwner() {}

  public void setScreenSizeToPreferredSize() {}

  private int closed() { return (buttons & CANCEL) != 0 ? CANCEL : (buttons & NO) != 0 ? NO : 0; }

  public static int open(BWidget owner, String title, Object content, int buttons) { return open(owner, title, content, buttons, null); }

  /** A dialog with the content (a widget, or a text) and buttons; returns the button pressed. */
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon)
  {
    BDialog d = new BDialog(owner, title, true, content instanceof BWidget ? (BWidget) content : new BLabel(String.valueOf(content)));
    d.buttons = buttons;
    d.open();
    d.setContent(null); // the content may be shown again
    return d.result;
  }

  public static int confirm(BWidget owner, String title, Object message) { return open(owner, title, message, YES_NO, QUESTION_ICON); }

  public static void info(BWidget owner, String message) { open(owner, "Information", message, OK, INFO_ICON); }

  public static void error(BWidget owner, String message) { open(owner, "Error", message, OK, ERROR_ICON); }

  public static void error(BWidget owner, String title, String message) { open(owner, title, message, OK, ERROR_ICON); }

  public static void error(BWidget owner, String title, String message, Throwable cause) { open(owner, title, message, OK, ERROR_ICON); }

  private static volatile Function<BDialog, Integer> user;
  private final BWidget owner;
  private volatile String title;
  private volatile boolean running;
  private int buttons, result;
}
