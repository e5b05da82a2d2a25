/*
 * A frozen Niagara enum of the five answer codes a controller request can return; BResponseResults
 * carries one together with a message. The ordinals in the int constants, the instances and the
 * @Range annotation must agree for make to return the right instance.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Code of the controller's answer to a request.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(ordinal = 0, value = "ok"),
    @Range(ordinal = 1, value = "failed"),
    @Range(ordinal = 2, value = "badCredentials"),
    @Range(ordinal = 3, value = "notFound"),
    @Range(ordinal = 4, value = "invalid")
  },
  defaultValue = "ok"
)
public final class BResponseCode
  extends BFrozenEnum
{
  // Ordinals run from 0 to 4 in declaration order; ok is 0 and is also the default.
  public static final int OK = 0;
  public static final int FAILED = 1;
  public static final int BAD_CREDENTIALS = 2;
  public static final int NOT_FOUND = 3;
  public static final int INVALID = 4;

  public static final BResponseCode ok = new BResponseCode(OK);
  public static final BResponseCode failed = new BResponseCode(FAILED);
  public static final BResponseCode badCredentials = new BResponseCode(BAD_CREDENTIALS);
  public static final BResponseCode notFound = new BResponseCode(NOT_FOUND);
  public static final BResponseCode invalid = new BResponseCode(INVALID);

  public static BResponseCode make(int ordinal)
  {
    // Returns the shared instance for the ordinal; for example, make(3) gives notFound.
    return (BResponseCode) ok.getRange().get(ordinal, false);
  }

  public static BResponseCode make(String tag)
  {
    // Tag lookup uses the lower-camel tags declared above, for example "badCredentials".
    return (BResponseCode) ok.getRange().get(tag);
  }

  private BResponseCode(int ordinal)
  {
    super(ordinal);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BResponseCode DEFAULT = ok;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResponseCode.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
