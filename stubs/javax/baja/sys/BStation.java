// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.space.BComponentSpace;

/**
 * Root of the station's component space. Build the tree (e.g. add a javax.baja.util.BServiceContainer
 * "Services" holding a BJobService), then call start(): it becomes Sys.getStation() and every
 * component gets started(), then descendantsStarted().
 */
public class BStation extends BComponent
{
  public static final Type TYPE = Sys.loadType(BStation.class);

  public BStation()
  {
    mountTree(this, new BComponentSpace(this));
  }

  public void start()
  {
    Sys.station = this;
    startTree(this);
  }

  @Override
  public Type getType() { return TYPE; }
}
