/*
 * An immutable Niagara simple holding a password as plain text. Equality and hashing use that
 * text, while the display string shows only asterisks.
 */
package com.prirara.nE2Link.security;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Password of a controller user. Its text form hides the characters.
 */
@NiagaraType
public final class BNanoPassword
  extends BSimple
{
  public static final BNanoPassword DEFAULT = new BNanoPassword("");

  public static BNanoPassword make(String value)
  {
    // An empty string returns the shared DEFAULT, and a null argument throws NullPointerException
    // on isEmpty.
    return value.isEmpty() ? DEFAULT : new BNanoPassword(value);
  }

  private BNanoPassword(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof BNanoPassword && ((BNanoPassword) obj).value.equals(value);
  }

  @Override
  public int hashCode()
  {
    return value.hashCode();
  }

  @Override
  public String toString(Context cx)
  {
    // Shows one asterisk per character, so "abc" appears as "***" and the length stays visible.
    return "*".repeat(value.length());
  }

  public String encodeToString()
  {
    // Returns the plain text, unlike toString(Context).
    return value;
  }

  public BNanoPassword decodeFromString(String s)
  {
    // Ignores this instance and goes through make, so "" decodes to DEFAULT.
    return make(s);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoPassword.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private final String value;
}
