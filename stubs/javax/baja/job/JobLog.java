// Stand-in for the Niagara host API (javax.baja.job): plain, single-VM, called members only.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BAbsTime;
import javax.baja.util.Lexicon;

/** The messages of a job, kept in memory and printed. */
public class JobLog
{
  public static final class Item
  {
    Item(String type, String text) { this.type = type; this.text = text; }

    public String getText() { return text; }

    @Override
    public String toString() { return time + " " + type + ": " + text; }

    private final BAbsTime time = BAbsTime.now();
    private final String type, text;
  }

  public void start(String text) { add("start", text); }

  /**
   * A message. With arguments: (module, lexiconKey, args...) gives the lexicon text; otherwise
   * the arguments fill {0}, {1}... of the text, or are appended when it has none.
   */
  public void message(String text, String... args)
  {
    if (args.length > 0 && text.matches("\\w+") && Lexicon.make(text).get(args[0]) != null)
    {
      Object[] rest = new Object[args.length - 1];
      System.arraycopy(args, 1, rest, 0, rest.length);
      add("message", Lexicon.make(text).getText(args[0], rest));
      return;
    }
    String t = text;
    for (int i = 0; i < args.length; i++) t = t.replace("{" + i + "}", String.valueOf(args[i]));
    if (t.equals(text) && args.length > 0) t = text + " " + String.join(" ", args);
    add("message", t);
  }

  public void failed(String text, Throwable cause) { add("failed", cause == null ? text : text + ": " + cause); }

  public List<Item> getItems() { synchronized (items) { return new ArrayList<>(items); } }

  private void add(String type, String text)
  {
    Item i = new Item(type, text);
    synchronized (items) { items.add(i); }
    System.out.println("[job] " + i);
  }

  private final List<Item> items = new ArrayList<>();
}
