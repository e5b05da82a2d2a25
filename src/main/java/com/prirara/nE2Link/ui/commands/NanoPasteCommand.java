/*
 * Replaces the standard paste for Nano components. It reads a mark from the clipboard and finds
 * the destination through the owning widget: the nav tree selection, the wire sheet around a
 * canvas, or a manager table's paste target. It then checks each marked item against that
 * destination. A pending move of Nano components goes to the device as one move request and never
 * reaches the standard paste. A copy, a missing destination or a clipboard without a mark falls
 * through to super.doInvoke(). The first Nano component's assembly version is compared with the
 * destination's: pasting an older one into a newer destination needs confirmation, and the reverse
 * is refused.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBase;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoComponentsMoveArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.ui.viewManagers.BNanoMgrTable;
import com.prirara.nE2Link.ui.viewManagers.base.BNanoMgrTable_New;
import com.prirara.nE2Link.ui.wiresheet.BWireSheet;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.tridium.wiresheet.BWsCanvas;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.LocalizableException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.PasteCommand;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.ui.transfer.UnsupportedFormatException;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.util.Version;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.nav.tree.BNavTree;

/**
 * NanoPasteCommand overrides standard Baja hierarchy paste command to
 * handle paste of Nano components.
 *
 */
public class NanoPasteCommand extends PasteCommand
{
  /**
   * Lexicon of the module holding BNanoBase, used for the paste info and paste error texts; lex
   * below serves the exception and device-status keys.
   */
  protected static final Lexicon LEX = Lexicon.make(BNanoBase.class);

  public NanoPasteCommand(BTransferWidget owner)
  {
    super(owner);
  }
  
  public CommandArtifact doInvoke() throws Exception
  {
    try
    {
      TransferEnvelope te = Clipboard.getDefault().getContents();
      if (te != null && te.supports(TransferFormat.mark))
      {
        Mark mark = (Mark)te.getData(TransferFormat.mark);
        
        // A mark whose first value is the string DALI_COLOR_DATA is ignored here, and nothing is
        // pasted.
        if ((mark.getValue(0) instanceof BString) && ((BString)mark.getValue(0)).getString().equals("DALI_COLOR_DATA"))
            return null;
        
        // Takes the first major.minor pair from an assembly info string, e.g.
        // "...Version=2.14.3..." yields "2.14".
        String regex = "\\d+\\.\\d+";
        Pattern pattern = Pattern.compile(regex);
        BNanoBaseComponent dest = null;
        BWidget w = getOwner();
        if (w instanceof BNavTree)
        {
          BNavTree ntr = (BNavTree)w;
          if (ntr.getSelectedObject() instanceof BNanoBaseComponent)
          {
            dest = (BNanoBaseComponent)ntr.getSelectedObject();
          }
        }
        else if (w instanceof BWsCanvas)
        {
          BWsCanvas wc = (BWsCanvas)w;
          final BWireSheet ws = getWireSheet(wc);
          // The wire sheet's current value, the component it shows, becomes the destination; a
          // canvas with no enclosing wire sheet leaves dest null.
          dest = null != ws?(BNanoBaseComponent)ws.getCurrentValue():null;
        }
        else if (w instanceof BNanoMgrTable || w instanceof BNanoMgrTable_New)
        {
          BNanoMgrTable mt = w instanceof BNanoMgrTable ? (BNanoMgrTable)w : null;
          BNanoMgrTable_New mt_new = w instanceof BNanoMgrTable_New ? (BNanoMgrTable_New)w : null;
          // Exactly one of mt and mt_new is set, since this branch only runs for one of the two
          // table types.
          if (mt != null)
            dest  = (BNanoBaseComponent)mt.getPasteTarget(mark);
          else
            dest  = (BNanoBaseComponent)mt_new.getPasteTarget(mark);
        }
        
        Version toVer = null;
        Matcher matcher = null;
        // If no version can be read from the destination, toVer stays null and the later
        // comparison treats the versions as equal.
        if (null != dest)
        {
          matcher = pattern.matcher(dest.getAssemblyInfo());
          if (matcher.find())
          {
            toVer = new Version(matcher.group(0));
          }
        }
        boolean somethingSelected = false;
        if (null != dest)
        {
          dest.loadSlots();
          // The move request addresses the destination by its global index and each source by its
          // slot path ord.
          BNanoComponentsMoveArg arg = new BNanoComponentsMoveArg(dest.getGlobalIndex());
          
          for (BObject bo : mark.getValues())
          {
            // An extension anywhere in the mark aborts the whole paste, even after other items
            // were accepted, because nothing is sent before the loop ends.
            if (bo instanceof BNanoExtension)
            {
              throw new LocalizableException(lex.get("Exception.MoveExtension"),
                                             "Cannot paste extension");
            }
            else if (bo.equals(dest) && (mark.isPendingMove()))
            {
              throw new LocalizableException(lex.get("Exception.MoveUnderSelf"),
                                             "Cannot move under self");
            }
            else if (bo.getType().getInstance() instanceof BNanoBaseComponent)
            {
              // Moving a component into the parent it already has is refused, with its Nano name
              // in the message; copying into the same parent is allowed.
              if (((BNanoBaseComponent)bo).getParent().equals(dest) && (mark.isPendingMove()))
              {
                throw new RuntimeException(LEX.getText("PasteError.SamePlace", new Object[]{((BNanoBaseComponent)bo).getNanoName()}));
              }
              //Check assembly version
              else
              {
                final BNanoBaseComponent comp = (BNanoBaseComponent)bo;
                // Only the first Nano component in the mark has its version checked; the rest are
                // added without comparison.
                if (!somethingSelected)
                {
                  matcher = pattern.matcher(comp.getAssemblyInfo());
                  Version fromVer = null;
                  if (matcher.find())
                  {
                    fromVer = new Version(matcher.group(0)); 
                  }
                  else
                  if (comp.getAssemblyInfo().contains("Version=XXXX"))
                  {
                    // The XXXX marker counts as the destination's version, so the comparison gives
                    // 0 and no prompt appears.
                    fromVer = toVer;  
                  }
                  // Only -1 and 1 are handled. An equal version, 0, continues without asking, and
                  // so does a version missing on either side.
                  switch(fromVer == null || toVer == null ? 0 : fromVer.compareTo(toVer))
                  {
                    case -1:
                      // A source older than the destination needs confirmation; any answer other
                      // than OK aborts with nothing changed.
                      int respond = BDialog.open(w, 
                                                 LEX.getText("PasteInfo.Header"), 
                                                 LEX.getText("PasteInfo.Text"), 
                                                 BDialog.OK_CANCEL, 
                                                 BDialog.INFO_ICON);
                      if (respond != BDialog.OK)
                      {
                        return null;
                      }
                      break;
                    case 1:
                      // A newer source into an older destination, e.g. 2.14 into 2.10, is refused
                      // with both versions named.
                      throw new RuntimeException(LEX.getText("PasteError.Version",
                                                             new Object[]{fromVer.toString(),
                                                                          toVer.toString()}));
                  }
                }
                arg.addComponent(((BNanoBaseComponent)bo).getSlotPathOrd());
                somethingSelected = true;
              } 
            }
          }
          // Only a move is handled here, and it always returns without the standard paste; a copy
          // continues to super.doInvoke() below.
          if (mark.isPendingMove())
          {
            // If the mark held no Nano components, the move ends here without a request.
            if (somethingSelected)
            {
              BNe2DeviceExt ne2dext = dest.getNe2DeviceExt();
              BNanoConfigComms comms = ne2dext.getConfig().getCommunicationSettings();
              // The communication settings are leased before their status is read.
              comms.lease();
              // A status other than connected only shows the not-connected warning.
              if(comms.getStatus().getOrdinal() == BConnectionStatus.CONNECTED)
              {
                BResponseResults results = ne2dext.syncNanoComponentsMoveRequest(arg);
                // Only an ok response clears the clipboard and the pending-move flag; any other
                // code leaves both unchanged and shows no message.
                if(results.getResponseCode().equals(BResponseCode.ok))
                {
                  //Cleanup the clipboard after move succeeded
                  Clipboard.getDefault().setContents(null);
                  mark.setPendingMove(false);
                }
              }
              else
              {
                BDialog.error(getOwner(), lex.get("deviceStatus.warning.notconnected"));
              }
            }
            return null;
          }
        }
      }
    }
    catch(UnsupportedFormatException e)
    {
      // Clipboard contents in a format that cannot be read show the standard unsupported-format
      // error and refresh the view instead of pasting.
      BDialog.error((BWbShell)getShell(), UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
      ((BWbShell)getShell()).getRefreshCommand().invoke();
      return null;
    }
    // Reached for copies, for a missing destination and for clipboard contents without a mark.
    return super.doInvoke();
  } 

  
  /////////////////////////////////////////////////////////////////
  // Utils
  /////////////////////////////////////////////////////////////////
  
  private BWireSheet getWireSheet(BWsCanvas wsCanvas)
  {
    // Walks up from the canvas's parent until a BWireSheet is found; reaching the top of the tree
    // gives null.
    BComplex c = wsCanvas.getParent();
    while((null != c) && !(c instanceof BWireSheet))
    {
      c = c.getParent();
    }
    return null != c?(BWireSheet)c:null;
  }  

  
  /**
   * Lexicon for this class's own keys, such as the exception and not-connected messages.
   */
  protected static final Lexicon lex = Lexicon.make(NanoPasteCommand.class);
}
