/*
 * Frozen five-value enum for the link state, with int constants that mirror the annotation's
 * ordinals and instances looked up by ordinal or by tag. getDisplayText maps the state to lexicon
 * text and substitutes a loading text for either connected state.
 */
package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * State of the link to the controller. The first two are the connected states, in which the auto disconnect countdown runs.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(ordinal = 0, value = "connected"),
    @Range(ordinal = 1, value = "connectedUsb"),
    @Range(ordinal = 2, value = "disconnected"),
    @Range(ordinal = 3, value = "connecting"),
    @Range(ordinal = 4, value = "failed")
  },
  defaultValue = "disconnected"
)
public final class BConnectionStatus
  extends BFrozenEnum
{
  // These values must stay equal to the annotation's ordinals. getDisplayText treats every ordinal
  // up to CONNECTED_USB as connected, so inserting a state before disconnected would change which
  // states read loading.
  public static final int CONNECTED = 0;
  public static final int CONNECTED_USB = 1;
  public static final int DISCONNECTED = 2;
  public static final int CONNECTING = 3;
  public static final int FAILED = 4;

  public static final BConnectionStatus connected = new BConnectionStatus(CONNECTED);
  public static final BConnectionStatus connectedUsb = new BConnectionStatus(CONNECTED_USB);
  public static final BConnectionStatus disconnected = new BConnectionStatus(DISCONNECTED);
  public static final BConnectionStatus connecting = new BConnectionStatus(CONNECTING);
  public static final BConnectionStatus failed = new BConnectionStatus(FAILED);

  public static BConnectionStatus make(int ordinal)
  {
    return (BConnectionStatus) disconnected.getRange().get(ordinal, false);
  }

  // Looks up by tag; for example make("failed") returns failed.
  public static BConnectionStatus make(String tag)
  {
    return (BConnectionStatus) disconnected.getRange().get(tag);
  }

  /**
   * @return the text shown for this status; a connected link reads "loading" while the
   * application loads.
   */
  public String getDisplayText(boolean applicationIsLoading)
  {
    // For example, connectedUsb with loading true uses the key ConnectionStatus.loading, while
    // failed with loading true keeps its own tag. A missing lexicon key falls back to the bare tag
    // text.
    String tag = applicationIsLoading && getOrdinal() <= CONNECTED_USB ? "loading" : getTag();
    return LEX.get("ConnectionStatus." + tag, tag);
  }

  private static final Lexicon LEX = Lexicon.make(BConnectionStatus.class);

  private BConnectionStatus(int ordinal)
  {
    super(ordinal);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BConnectionStatus DEFAULT = disconnected;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConnectionStatus.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
