// Stand-in for the Niagara host API (javax.baja.ui.treetable): plain, single-VM, called members only.
package javax.baja.ui.treetable;

/** A row of a tree table and the object it shows. */
public class TreeTableNode
{
  public TreeTableNode(Object subject) { this.subject = subject; }

  /** Group rows carry no subject; rows here are never groups. */
  public boolean isGroup() { return false; }

  public Object getSubject() { return subject; }

  private final Object subject;
}
