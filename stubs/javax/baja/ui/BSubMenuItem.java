// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** A menu item opening a submenu. */
public class BSubMenuItem extends BMenuItem
{
  public BSubMenuItem(BMenu menu)
  {
    super(null);
    add("menu", menu);
  }

  public BMenu getMenu() { return (BMenu) get("menu"); }

  @Override
  public String getText() { return getMenu().getText(); }
}
