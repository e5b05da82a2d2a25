// Stand-in for the Niagara host API (javax.baja.tag): plain, single-VM, called members only.
package javax.baja.tag;

import java.util.Optional;
import javax.baja.data.BIDataValue;

/** The tags of an entity (see BComponent.tags()). */
public interface Tags
{
  boolean contains(Id id);

  Optional<BIDataValue> get(Id id);
}
