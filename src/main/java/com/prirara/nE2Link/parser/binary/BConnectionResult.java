/*
 * A frozen Niagara enum of connect outcomes. The int constants, the shared instances and the
 * @Range annotation must keep the same ordinals, because both make factories look instances up in
 * the range built from them.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Result of a connect: connected, failed (unreachable, refused, connection limit) or refused credentials.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(ordinal = 0, value = "Connected"),
    @Range(ordinal = 1, value = "Failed"),
    @Range(ordinal = 2, value = "WrongCredentials")
  },
  defaultValue = "Connected"
)
public final class BConnectionResult
  extends BFrozenEnum
{
  public static final int CONNECTED = 0;
  public static final int FAILED = 1;
  public static final int WRONG_CREDENTIALS = 2;

  public static final BConnectionResult Connected = new BConnectionResult(CONNECTED);
  public static final BConnectionResult Failed = new BConnectionResult(FAILED);
  public static final BConnectionResult WrongCredentials = new BConnectionResult(WRONG_CREDENTIALS);

  public static BConnectionResult make(int ordinal)
  {
    // Looks the ordinal up in the frozen range and returns its shared instance; for example,
    // make(1) gives Failed.
    return (BConnectionResult) Connected.getRange().get(ordinal, false);
  }

  public static BConnectionResult make(String tag)
  {
    // Looks up by the declared tag, for example "WrongCredentials".
    return (BConnectionResult) Connected.getRange().get(tag);
  }

  private BConnectionResult(int ordinal)
  {
    // Private, so the three static instances are the only ones this class creates.
    super(ordinal);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BConnectionResult DEFAULT = Connected;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConnectionResult.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
