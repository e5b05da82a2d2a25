/*
 * Wraps a 64-bit value whose bits are read as unsigned. Text conversion goes through the unsigned
 * Long helpers, while equality and hashing work on the raw bits.
 */
package com.prirara.nE2Link.datatypes;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Unsigned 64 bit value of the controller (persistent ids), held in a long.
 */
@NiagaraType
public final class BUInt64
  extends BSimple
{
  public static final BUInt64 ZERO = new BUInt64(0L);
  public static final BUInt64 DEFAULT = ZERO;

  public static BUInt64 make(long value)
  {
    // Zero always maps to the shared ZERO instance; any other value gets a new object.
    return value == 0L ? ZERO : new BUInt64(value);
  }

  private BUInt64(long value)
  {
    this.value = value;
  }

  public long getLong()
  {
    return value;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof BUInt64 && ((BUInt64) obj).value == value;
  }

  @Override
  public int hashCode()
  {
    return Long.hashCode(value);
  }

  public String encodeToString()
  {
    // Reads the bits as unsigned: a value stored as -1L prints as 18446744073709551615.
    return Long.toUnsignedString(value);
  }

  public BUInt64 decodeFromString(String s)
  {
    // Surrounding blanks are trimmed first; a minus sign or a value above 2^64-1 throws
    // NumberFormatException.
    return make(Long.parseUnsignedLong(s.trim()));
  }

  @Override
  public String toString(Context cx)
  {
    return Long.toUnsignedString(value);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUInt64.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private final long value;
}
