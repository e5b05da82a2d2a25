// Stand-in for the Niagara host API (javax.baja.ui.transfer): plain, single-VM, called members only.
package javax.baja.ui.transfer;

import javax.baja.ui.BWidget;

/** A transfer in progress: the widget, the action (copy 0x10) and the data. */
public class TransferContext
{
  public TransferContext(BWidget widget, int action, TransferEnvelope envelope)
  {
    this.widget = widget;
    this.action = action;
    this.envelope = envelope;
  }

  public TransferContext(TransferContext base, int action, TransferEnvelope envelope) { this(base.widget, action, envelope); }

  public int getAction() { return action; }

  public TransferEnvelope getEnvelope() { return envelope; }

  private final BWidget widget;
  private final int action;
  private final TransferEnvelope envelope;
}
