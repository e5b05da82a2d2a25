// Stand-in for the Niagara host API (javax.baja.ui.transfer): plain, single-VM, called members only.
package javax.baja.ui.transfer;

import javax.baja.space.Mark;

/** Transferred data: a mark, also readable as its string flavour (Mark.toStringFormat). */
public final class TransferEnvelope
{
  public static TransferEnvelope make(Mark mark) { return new TransferEnvelope(mark); }

  private TransferEnvelope(Mark mark) { this.mark = mark; }

  public boolean supports(TransferFormat f) { return f == TransferFormat.mark || f == TransferFormat.string; }

  public Object getData(TransferFormat f)
  {
    if (f == TransferFormat.mark) return mark;
    if (f == TransferFormat.string) return mark.toStringFormat();
    throw new UnsupportedFormatException(String.valueOf(f));
  }

  private final Mark mark;
}
