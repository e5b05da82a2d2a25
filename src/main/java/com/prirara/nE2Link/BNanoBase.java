/*
 * Abstract base for the nE2Link component tree. It restricts children to other BNanoBase
 * components, swaps the standard wire sheet view for the module's own, and finds the enclosing
 * BNe2DeviceExt. started() fills the cached field by calling getNe2DeviceExt(), which walks up the
 * parent chain; later calls return the cached value. It also offers millisecond timestamp
 * formatting and a context check that admits decoding and commit contexts.
 */
package com.prirara.nE2Link;

import com.tridium.file.types.bog.BBogSpace;
import com.tridium.util.TimeFormat;

import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Abstract base component of the nE2Link types.
 *
 */
@NiagaraType
public abstract class BNanoBase
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBase.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void started()
    throws
      Exception
  {
    // Fills the device extension cache when the component starts; if no ancestor matches, the
    // field stays null and the next call searches again.
    _ne2DeviceExt = getNe2DeviceExt();
  }

  @Override
  public AgentList getAgents(Context cx)
  {
    AgentList agentList = super.getAgents(cx);

    // always remove WireSheet
    if (agentList.get(WIRESHEET_VIEW) != null) agentList.remove(WIRESHEET_VIEW);

    // always add NanoWireSheet
    if (agentList.get(NANO_WIRESHEET_VIEW) == null) agentList.add(NANO_WIRESHEET_VIEW);

    // change order of agentList
    if (this instanceof BNanoComponent && !(this instanceof BNanoApplication) && !(this instanceof BNanoEquipment))
    {
      // Plain nano components open on the property sheet; applications, equipment and any other
      // subclass open on the nano wire sheet.
      agentList.toTop(PROPERTY_SHEET_VIEW);
    }
    else
    {
      agentList.toTop(NANO_WIRESHEET_VIEW);
    }

    return agentList;
  }

  protected boolean checkContext(Context cx)
  {
    // a null context is always accepted
    if (cx == null) return true;
    // A non-null context passes only while the component is not running and the context is
    // decoding or commit; once running, every non-null context is rejected.
    return !isRunning() && (cx.equals(Context.decoding) || cx.equals(Context.commit));
  }

  /**
   * @return the extension BNe2DeviceExt
   */
  public BNe2DeviceExt getNe2DeviceExt()
  {
    if (_ne2DeviceExt != null) return _ne2DeviceExt;

    BComplex ancestor = getParent();
    BNe2DeviceExt ne2DeviceExt = null;
    // Stops at the first ancestor whose type is BNe2DeviceExt, or at the root, which leaves the
    // result null.
    while (ancestor != null && ne2DeviceExt == null)
    {
      if (ancestor.getType().is(BNe2DeviceExt.TYPE))
      {
        ne2DeviceExt = ancestor.as(BNe2DeviceExt.class);
      }
      ancestor = ancestor.getParent();
    }

    _ne2DeviceExt = ne2DeviceExt;
    return ne2DeviceExt;
  }

  @Override
  public boolean isChildLegal(BComponent kid)
  {
    return kid instanceof BNanoBase;
  }

  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // Besides BNanoBase parents, any parent that is not mounted or that lives in a bog file space
    // is accepted.
    return parent instanceof BNanoBase ||
      !parent.isMounted() ||
      parent.getComponentSpace() instanceof BBogSpace;
  }

  public static String formatTime(BAbsTime time)
  {
    // Day comes first, then month and year, then a 24-hour time down to milliseconds; the context
    // below turns on seconds and milliseconds.
    return TimeFormat.format(time, "DD-MM-YYYY HH:mm:ss.SSS", TIME_FORMAT_MILLIS_CONTEXT);
  }

  /**
   * Lock for synchronized methods.
   */
  protected final Object instanceLock = new Object();
  protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
  public static final Context TIME_FORMAT_MILLIS_CONTEXT = new BasicContext(Context.NULL, BFacets.make(new String[]{"showSeconds", "showMilliseconds"}, new BIDataValue[]{BBoolean.TRUE, BBoolean.TRUE}));
  protected static final Lexicon LEX = Lexicon.make(BNanoBase.class);
  /**
   * Cache filled by getNe2DeviceExt; it is reused only when non-null.
   */
  protected BNe2DeviceExt _ne2DeviceExt;
  protected static final String MULTISHEET_VIEW = "webEditors:MultiSheet";
  protected static final String WIRESHEET_VIEW = "wiresheet:WireSheet";
  protected static final String NANO_WIRESHEET_VIEW = "nE2Link:WireSheet";
  protected static final String PROPERTY_SHEET_VIEW = "workbench:PropertySheet";
}
