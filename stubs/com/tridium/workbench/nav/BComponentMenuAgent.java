// Stand-in for the Niagara host API (com.tridium.workbench.nav): plain, single-VM, called members only.
package com.tridium.workbench.nav;

import com.tridium.util.ObjectUtil;
import com.tridium.workbench.shell.WbMain;
import com.tridium.workbench.transfer.TransferUtil;
import com.tridium.workbench.util.BReorderPad;
import javax.baja.naming.SlotPath;
import javax.baja.space.Mark;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.commands.PasteCommand;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/**
 * The popup menu of a component. Items (by slot name): views (helpGuide), actions (one per
 * visible action), new, cut, copy, paste, pasteSpecial, duplicate, delete, linkMark, linkFrom,
 * linkTo, relationMark, relateFrom, relateTo, rename, setDisplayName, reorder, composite, export,
 * find, makeTemplate and editTags, in groups split by separators. Link, relation, composite,
 * display name, export, find, template and tag items are host features the module only removes or
 * rewires: invoking them does nothing here.
 */
public class BComponentMenuAgent extends BSingleton
{
  public static final BComponentMenuAgent INSTANCE = new BComponentMenuAgent();

  public BMenu makeMenu(BWidget owner, BObject target, Context cx) { return doMakeMenu(owner, target, cx); }

  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
  {
    BMenu m = new BMenu();
    if (!(target instanceof BComponent)) return m;
    BComponent c = (BComponent) target;
    Lexicon lex = UiLexicon.bajaui();
    BMenu views = new BMenu(lex.get("commands.views.label"));
    views.add("helpGuide", new Command(owner, lex, "commands.help.guideOnTarget")
    {
      @Override
      public CommandArtifact doInvoke()
      {
        WbMain.openHelp(getShell() instanceof BWbShell ? (BWbShell) getShell() : null, ObjectUtil.getGuideHelpOrd(c));
        return null;
      }
    });
    m.add("views", new BSubMenuItem(views));
    BMenu actions = new BMenu(lex.get("commands.actions.label"));
    for (Action a : c.getActionsArray()) if (!Flags.isHidden(c, a)) actions.add(a.getName(), new InvokeActionCommand(owner, c, a));
    m.add("actions", new BSubMenuItem(actions));
    m.add(null, new BSeparator());
    // This stub leaves the New submenu empty, whereas Workbench fills it with the component types
    // that can be added under the target.
    m.add("new", new BSubMenuItem(new BMenu(lex.get("commands.new.label"))));
    m.add(null, new BSeparator());
    m.add("cut", new Command(owner, lex, "commands.cut")
    {
      @Override
      public CommandArtifact doInvoke() { return mark(c, true); }
    });
    m.add("copy", new Command(owner, lex, "commands.copy")
    {
      @Override
      public CommandArtifact doInvoke() { return mark(c, false); }
    });
    for (String n : new String[] {"paste", "pasteSpecial"})
      m.add(n, owner instanceof BTransferWidget ? new PasteCommand((BTransferWidget) owner) : new Command(owner, lex, "commands." + n)
      {
        @Override
        public CommandArtifact doInvoke() throws Exception
        {
          TransferEnvelope e = Clipboard.getDefault().getContents();
          return e == null ? null : TransferUtil.insert(owner, 0x10, (Mark) e.getData(javax.baja.ui.transfer.TransferFormat.mark), c, null, null);
        }
      });
    m.add("duplicate", new Command(owner, lex, "commands.duplicate")
    {
      @Override
      public CommandArtifact doInvoke() throws Exception { return TransferUtil.insert(owner, 0x10, new Mark(new BObject[] {c}), (BComponent) c.getParent(), null, null); }
    });
    m.add("delete", new Command(owner, lex, "commands.delete")
    {
      @Override
      public CommandArtifact doInvoke() throws Exception { return TransferUtil.delete(owner, new Mark(new BObject[] {c})); }
    });
    m.add(null, new BSeparator());
    for (String n : new String[] {"linkMark", "linkFrom", "linkTo", "relationMark", "relateFrom", "relateTo"}) m.add(n, new Command(owner, lex, "commands." + n));
    m.add(null, new BSeparator());
    m.add("rename", new Command(owner, lex, "commands.rename")
    {
      @Override
      public CommandArtifact doInvoke()
      {
        BTextField name = new BTextField(SlotPath.unescape(c.getName()));
        if (BDialog.open(owner, getLabel(), name, BDialog.OK_CANCEL) == BDialog.OK) ((BComponent) c.getParent()).rename(c.getPropertyInParent(), SlotPath.escape(name.getText()));
        return null;
      }
    });
    m.add("setDisplayName", new Command(owner, lex, "commands.setDisplayName"));
    m.add("reorder", new Command(owner, lex, "commands.reorder")
    {
      @Override
      public CommandArtifact doInvoke()
      {
        BReorderPad pad = new BReorderPad(c, new BReorderPad.PropertyFilter());
        if (BDialog.open(owner, getLabel(), pad, BDialog.OK_CANCEL) == BDialog.OK) c.reorder(pad.newOrder(), null);
        return null;
      }
    });
    m.add("composite", new Command(owner, lex, "commands.composite"));
    m.add(null, new BSeparator());
    for (String n : new String[] {"export", "find", "makeTemplate", "editTags"}) m.add(n, new Command(owner, lex, "commands." + n));
    return m;
  }

  private static CommandArtifact mark(BComponent c, boolean move)
  {
    Mark mark = new Mark(new BObject[] {c});
    mark.setPendingMove(move);
    Clipboard.getDefault().setContents(TransferEnvelope.make(mark));
    return null;
  }
}
