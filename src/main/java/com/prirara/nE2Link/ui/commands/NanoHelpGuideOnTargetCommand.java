/*
 * Opens help for the object selected in the owning widget. The target is found according to the
 * owner type: nav tree selection, selected wiresheet glyph, property sheet entry, or manager table
 * selection. The standard guide help ord is used unless the target is a nano component with a
 * non-empty nano_attr_help component facet, which replaces it.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.tridium.util.ObjectUtil;
import com.tridium.wiresheet.BWsCanvas;
import com.tridium.wiresheet.Glyph;
import com.tridium.wiresheet.StdComponentGlyph;
import com.tridium.workbench.propsheet.BComplexEntry;
import com.tridium.workbench.shell.WbMain;

import javax.baja.naming.BOrd;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.nav.tree.BNavTree;

public class NanoHelpGuideOnTargetCommand extends Command
{	

  public NanoHelpGuideOnTargetCommand(BWidget owner)
  {
    super(owner, LEXICON_MODULE, LEXICON_KEY_BASE);
  }
  
  public CommandArtifact doInvoke()
  {
    BWbShell shell = (BWbShell) getShell();
    
    BObject target = null;
    if (getOwner() instanceof BNavTree)
      target = ((BNavTree)getOwner()).getSelectedObject();
    else if (getOwner() instanceof BWsCanvas) 
    {  
      BWsCanvas canvas = (BWsCanvas)getOwner();
      Glyph glyphs[] = canvas.getRootGlyph().componentLayer.getChildGlyphs();
      // When several glyphs are selected, the last one in array order becomes the target.
      for (int i=0; i<glyphs.length; ++i)
      {
      	if (glyphs[i].isSelected()) target = ((StdComponentGlyph)glyphs[i]).component;
      }
    }
	else if (getOwner() instanceof BComplexEntry)
	{
		target = ((BComplexEntry)getOwner()).getTarget();
	}	
    else if (getOwner() instanceof BMgrTable) target = ((BMgrTable)getOwner()).getSelectedComponent();
    
    // With no target, because of an unhandled owner type or an empty selection, the command does
    // nothing.
    if (target != null)
    {
      BOrd ord = ObjectUtil.getGuideHelpOrd(target);
      if (target instanceof BNanoBaseComponent) {
        BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent) target;
        BString nanoHelpUrl = (BString) nanoBaseComponent.getComponentFacets().get("nano_attr_help", BString.DEFAULT);
        // An empty or absent nano_attr_help facet keeps the standard guide ord.
        if (!nanoHelpUrl.getString().isEmpty()) {
          ord = BOrd.make(nanoHelpUrl.toString());
        }
        System.out.println("Workbench: invoking custom help/guide on target menu");
      }
      WbMain.openHelp(shell, ord);
    }
    return null;
  }

  /**
   * The command's lexicon entries come from the bajaui module under the
   * commands.help.guideOnTarget key base.
   */
  private static final BModule LEXICON_MODULE = UiLexicon.bajaui().module;
  private static final String LEXICON_KEY_BASE = "commands.help.guideOnTarget";
}
