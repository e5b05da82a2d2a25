// Stand-in for the Niagara host API (javax.baja.nre.util): plain, single-VM, called members only.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A growable list; trim() gives an array of the element class. toString is "[a,b]". */
public class Array<T> implements Iterable<T>
{
  public Array() { this(null); }

  public Array(Class<T> cls) { this.cls = cls; }

  public Array(Class<T> cls, int capacity) { this.cls = cls; list = new ArrayList<>(capacity); }

  public void add(T item) { list.add(item); }

  public T get(int i) { return list.get(i); }

  public int size() { return list.size(); }

  public boolean isEmpty() { return list.isEmpty(); }

  @SuppressWarnings("unchecked")
  public T[] trim()
  {
    return list.toArray((T[]) java.lang.reflect.Array.newInstance(cls == null ? Object.class : cls, list.size()));
  }

  @Override
  public Iterator<T> iterator() { return list.iterator(); }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
    return sb.append(']').toString();
  }

  private final Class<T> cls;
  private List<T> list = new ArrayList<>();
}
