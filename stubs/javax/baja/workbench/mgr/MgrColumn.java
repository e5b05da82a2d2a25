// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** A column of a manager table: the cell value of a row, its text, and its editing. */
public class MgrColumn
{
  /** EDITABLE: edited as a cell; EDIT_VALUE: the columns showing a slot's value, edited too. */
  public static final int EDITABLE = 0x01, UNSEEN = 0x02, EDIT_VALUE = 0x04;

  public MgrColumn(String displayName, int flags) { this(displayName, flags, null); }

  /**
   * The icon is not kept, unlike the host column, which shows it in the header.
   */
  public MgrColumn(String displayName, int flags, BImage icon)
  {
    this.displayName = displayName;
    this.flags = flags;
  }

  public String getDisplayName() { return displayName; }

  public boolean isEditable() { return (flags & (EDITABLE | EDIT_VALUE)) != 0; }

  /** The cell value of a row. */
  public Object get(Object row) { return null; }

  public String toDisplayString(Object row, Object value, Context cx)
  {
    return value == null ? "" : value instanceof BObject ? ((BObject) value).toString(cx) : value.toString();
  }

  public Object toSortKey(Object row) { return toDisplayString(row, get(row), null); }

  /** The cell an edit starts from: a copy of the row's value. */
  public BValue load(MgrEditRow row) throws Exception
  {
    Object v = get(row.getTarget());
    return v instanceof BValue ? ((BValue) v).newCopy() : null;
  }

  /** Writes an edited cell back to the row's component. */
  public void save(MgrEditRow row, BValue value, Context cx) throws Exception {}

  /** A field editor for the cell of the first row, on an editable column. */
  public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor current) throws Exception
  {
    BValue v = rows[0].getCell(col);
    if (!isEditable() || v == null) return null;
    BWbFieldEditor fe = BWbFieldEditor.makeFor(v, null);
    fe.loadValue(v, null);
    return fe;
  }

  /** The edited value goes into the cell of every row. */
  public void fromEditor(MgrEditRow[] rows, int col, BWbEditor editor) throws Exception
  {
    BValue v = (BValue) editor.saveValue();
    for (MgrEditRow r : rows) r.setCell(col, v);
  }

  /** The row's name. */
  public static class Name extends MgrColumn
  {
    public Name() { super("Name", 0); }

    @Override
    public Object get(Object row) { return ((BComponent) row).getDisplayName(null); }
  }

  /** The value at a slot path ("a/b") below the row, shown as text. */
  public static class PropString extends MgrColumn
  {
    public PropString(String displayName, int flags) { this(displayName, displayName, flags); }

    public PropString(String displayName, String slotPath, int flags)
    {
      super(displayName, flags);
      this.path = slotPath.split("/");
    }

    @Override
    public Object get(Object row)
    {
      Object v = row;
      for (String n : path) v = v instanceof BComplex ? ((BComplex) v).get(n) : null;
      return v;
    }

    @Override
    public void save(MgrEditRow row, BValue value, Context cx) throws Exception
    {
      Object v = row.getTarget();
      for (int i = 0; i < path.length - 1; i++) v = ((BComplex) v).get(path[i]);
      Property p = ((BComplex) v).getProperty(path[path.length - 1]);
      if (p != null && value != null && !value.equivalent(((BComplex) v).get(p))) ((BComplex) v).set(p, value.newCopy(), cx);
    }

    private final String[] path;
  }

  /** The row's text. */
  public static class ToString extends MgrColumn
  {
    public ToString(String displayName, int flags) { super(displayName, flags); }

    @Override
    public Object get(Object row) { return String.valueOf(row); }
  }

  private final String displayName;
  private final int flags;
}
