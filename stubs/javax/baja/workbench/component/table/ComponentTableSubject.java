// Stand-in for the Niagara host API (javax.baja.workbench.component.table): plain, single-VM, called members only.
package javax.baja.workbench.component.table;

import javax.baja.sys.BComponent;

/** The components a table command or menu works on (the selected rows). */
public class ComponentTableSubject
{
  public ComponentTableSubject(BComponent[] components) { this.components = components.clone(); }

  public BComponent[] get() { return components.clone(); }

  private final BComponent[] components;
}
