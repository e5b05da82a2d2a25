// Stand-in for the Niagara host API (javax.baja.tag): plain, single-VM, called members only.
package javax.baja.tag;

import javax.baja.data.BIDataValue;

/** An id with a value. */
public final class Tag
{
  public Tag(Id id, BIDataValue value) { this.id = id; this.value = value; }

  public Id getId() { return id; }

  public BIDataValue getValue() { return value; }

  @Override
  public String toString() { return id + "=" + value; }

  private final Id id;
  private final BIDataValue value;
}
