/*
 * A restore-options dialog. prompt builds a grid with four checked, disabled category boxes and a
 * configuration checkbox. When the parent is a BNe2LinkServiceView it also adds save and load
 * boxes. Once open returns, prompt copies every box state into selected, which getSelected
 * returns; before the first prompt that array holds five defaults. The inner IPCheckbox keeps a
 * reference to the dialog so that toggling it can enable or disable, and uncheck, the save and
 * load boxes.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
public class BNanoRestoreDialog
extends BDialog
{

	@Override public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoRestoreDialog.class);
	/**
	 * The order is applications, networks, services, system, configuration, then save and load
	 * when present, so the length is 5 or 7 depending on the parent.
	 */
	private boolean[] selected = {true, true, true, true, false};
	IPCheckbox ip;
	BCheckBox save = null;
	BCheckBox load = null;

	public int prompt(BWidget parent, String title)
	{
			BGridPane content = new BGridPane(1);
			content.add("lbl0", new BLabel(LEX.get("NanoBackupManager.messageChooseRestoreOptions")));
			// The four category boxes start checked and cannot be changed, so their entries in
			// selected are always true.
			BCheckBox apps=null, nets=null, srvs=null, sys=null;
			content.add("c0", apps = new BCheckBox(LEX.get("NanoBackupManager.applications"),  true),null);	
			content.add("c1", nets = new BCheckBox(LEX.get("NanoBackupManager.networks"), true),null);
			content.add("c2", srvs = new BCheckBox(LEX.get("NanoBackupManager.services"), true),null);
			content.add("c3", sys = new BCheckBox(LEX.get("NanoBackupManager.system"), true),null);

			apps.setEnabled(false);
			nets.setEnabled(false);
			srvs.setEnabled(false);
			sys.setEnabled(false);
			
			BGridPane ipSettings = new BGridPane(2);
			// The blank label fills the first column of the two-column grid, indenting the
			// configuration box under the categories.
			ipSettings.add("lbl1", new BLabel("        "));
			ipSettings.add("c4", ip = new IPCheckbox(LEX.get("NanoBackupManager.configuration"), false, this));
			content.add("ip", ipSettings,null);
			
			// For any other parent, save and load stay null, which is why both IPCheckbox and the
			// array building below test the parent type or null.
			if(parent instanceof BNe2LinkServiceView)
			{
				content.add("c5", save = new BCheckBox(LEX.get("NanoBackupManager.save"), true),null);
				content.add("c6", load = new BCheckBox(LEX.get("NanoBackupManager.load"), true),null);
			}

			content.add("lbl2", new BLabel("\n"));
			
			int result = open(parent, title, content, OK_CANCEL, QUESTION_ICON);
			// The states are recorded whatever button closed the dialog, so callers must check the
			// returned result before trusting getSelected.
			if(parent instanceof BNe2LinkServiceView)
				selected = new boolean[]{apps.getSelected(), nets.getSelected(), srvs.getSelected(), sys.getSelected(), ip.getSelected(),save.getSelected(), load.getSelected()};
			else
				selected = new boolean[]{apps.getSelected(), nets.getSelected(), srvs.getSelected(), sys.getSelected(), ip.getSelected()};
			
			return result;
	}
	
	public boolean[] getSelected()
	{
		return selected;
	}
	
	private class IPCheckbox extends BCheckBox
	{
		BNanoRestoreDialog owner;
		public void doInvokeAction(CommandEvent e)
		{
			if( ! (getSelected()))
			{
				// Checking load alone is enough because save and load are always created together.
				if(owner.load!=null)
				{
					owner.load.setEnabled(false);
					owner.save.setEnabled(false);
					owner.load.setSelected(false);
					owner.save.setSelected(false);
				}
			}
			else
				if(owner.load!=null)
			{
				owner.load.setEnabled(true);
				owner.save.setEnabled(true);
			}
			// The dependent boxes are updated first, then the normal checkbox action runs.
			super.doInvokeAction(e);
		}
	
		public IPCheckbox(String name, boolean selection, BNanoRestoreDialog owner)
		{
			super();
			this.setText(name);
			this.setSelected(selection);
			this.owner = owner;
		}
	}
	
	protected static Lexicon LEX = Lexicon.make(BNanoRestoreDialog.class);

}
