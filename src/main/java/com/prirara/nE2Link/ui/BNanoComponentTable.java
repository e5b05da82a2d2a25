/*
 * A workbench component table whose delete command removes the BNe2DeviceExt children of each
 * selected row rather than the selected components themselves. The constructor keeps the owning
 * service view so that doDelete can reach its shell and refresh it once all deletions are done.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.tridium.workbench.transfer.TransferUtil;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;

/*
 * to allow deleting the BNe2DeviceExt from the model
 */
public @NiagaraType
class BNanoComponentTable extends BComponentTable
{

	@Override
	public Type getType()
	{
		return TYPE;
	}

	public final static Type TYPE = Sys.loadType(BNanoComponentTable.class);

	BNe2LinkServiceView view;

	public BNanoComponentTable(Ne2DeviceExtParentTableModel model, BNe2LinkServiceView view)
	{
		super(model);
		this.view = view;
	}

	/**
	 * Returns null in every case; an empty selection returns before any deletion or refresh.
	 */
	public CommandArtifact doDelete() throws Exception
	{
		BComponent[] selection = getSelectedComponents();
		if(selection.length==0)
			return null;
		
		for(int i=0; i<selection.length; i++)
		{
	
			// Each selected component gets its own mark holding only its BNe2DeviceExt children,
			// and each mark is deleted through the workbench transfer utility with this table as
			// the source widget.
			BNe2DeviceExt[] toRemove = selection[i].getChildren(BNe2DeviceExt.class);

			Mark mark = new Mark(toRemove);
			TransferUtil.delete(this, mark);
		}		
		
		// The refresh runs only when the view has a shell, after every selected row has been
		// handled, so the table redraws once.
		BWbShell shell = view.getWbShell();
		if (shell != null) 
			shell.getRefreshCommand().invoke();

		return null;
	}
}
