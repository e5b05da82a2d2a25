/*
 * Manager view that shows sixteen scene values for each row, decoding every packed number into an
 * intensity and a colour temperature. doLoadValue points the model's table at the target. The
 * model accepts folders, components and applications as rows, except Core device folders. Each
 * NanoCCTColumn finds its scene slot on the row, either by name or through an extension host slot
 * found by pattern, and formats the value. The controller clears the flags of the New command, and
 * only the DT8 CCT library type is offered for adding.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNanoStatusNumeric;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BImage;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BDaliScenesCctManager 
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }))
public class BDaliScenesCctManager extends BSharedManager {
	
	/**
	 * Get the type.
	 * @return Must return the static type associated with this class.
	 */
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDaliScenesCctManager.class);
	
	public BDaliScenesCctManager() {
		typeIdsList = new ArrayList<>();
		// DT8_CCT is the only library type offered for adding here.
		typeNanoNameForAdd = new String[] { "Library.DALI.DT8_CCT" };	
	}
	
	@Override
	public void doLoadValue(BObject obj, Context cx) {
		super.doLoadValue(obj, cx);
		// Runs after the base load so the model and table exist; the table then lists the children
		// of the loaded target.
		getModel().getTable().setContainer( getTarget() );
	}
	
	@Override
	protected MgrModel makeModel() {
		return new DataPointModel(this);
	}
	
	@Override
	protected MgrController makeController() {
		return new DataPointController(this);
	}
	
	class DataPointController extends BSharedManager.PointController {
		public DataPointController(BPointManager manager) {
			super(manager);
			// Clears every flag on the New command.
			newCommand.setFlags( 0 );
			createLibraryIdsList();
		}	
	}
	
	class DataPointModel extends BSharedManager.PointModel {
		public DataPointModel(BDaliScenesCctManager manager) {
			super(manager);
		}
		
		// from BSharedManager.PointModel
		protected String makeTableTitle()  { return "Dali Scenes CCT Manager"; }
		
		/**
		 * New components are based on BNanoApplication.
		 */
		public Type getBaseNewType() { return BNanoApplication.TYPE; }
		
		@Override
		public Type[] getIncludeTypes() { 
			// Only these three types are considered as table rows before isGoodComponent filters
			// them further.
			return new Type[]
			{ 
				BNanoFolder.TYPE,
				BNanoComponent.TYPE,
				BNanoApplication.TYPE  
			}; 
		}
		
		// exclude Core.DeviceFolder components
		protected boolean isGoodComponent(final BNanoBaseComponent comp) { 
			// A BNanoComponent whose library origin is Core.DeviceFolder is never shown. Every
			// other component goes through the base checks.
			if( comp instanceof BNanoComponent && comp.getOriginNameFromLibrary().equals("Library.Core.DeviceFolder") )
				return false;
			return super.isGoodComponent(comp);
		}
		
		/**
		 * Return a MgrColumn for each desired table column.
		 */
		protected MgrColumn[] makeColumns()
		{
			// Sixteen scene columns, numbered 0 to 15, each reading slot sceneNValue. Each is
			// rendered by toDisplayString below.
			return new MgrColumn[]
			{	
				new MgrColumn.Name(),
				new NanoCCTColumn("Scene 0", "scene0Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 1", "scene1Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 2", "scene2Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 3", "scene3Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 4", "scene4Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 5", "scene5Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 6", "scene6Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 7", "scene7Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 8", "scene8Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 9", "scene9Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 10", "scene10Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 11", "scene11Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 12", "scene12Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 13", "scene13Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 14", "scene14Value", "valueValueToString, valueToString, toString", 1),
				new NanoCCTColumn("Scene 15", "scene15Value", "valueValueToString, valueToString, toString", 1)
			};
		}
	}
	
	static class NanoCCTColumn extends BSharedManager.NanoPropColumn {
		String slotName;
		BFormat slotValueFormats[];
		String extTypeRegEx;
		Integer bitNo;
		
		/**
		 * Formatted with the escaped view name and caption. For "Scene 3", SlotPath.escape turns
		 * the space into "$20", giving CustomTableView.SharedManagerView.slotCaptionScene$203.
		 */
		private static String SLOT_CAPTION_FORMAT_LEX_KEY = "CustomTableView.%s.slotCaption%s";
		private static Lexicon LEX = Lexicon.make(BSharedManager.class);
		private static String DEFAULT_ICON = "module://nE2Link/rc/icons/mgr/object.png";
		
		NanoCCTColumn(String slotCaption, String slotName, String slotInfo, int flags) {
			// Short form: no extension pattern, so the slot is read by name, and the default
			// object icon is used.
			this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON));
		}
		
		NanoCCTColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags, BImage colIcon) {
			super(slotCaption, slotName, slotInfo, extTypeRegEx, flags, colIcon);
			this.slotName = slotName;
			this.extTypeRegEx = extTypeRegEx;
			// Each comma-separated entry is trimmed and appended to the slot name. For example,
			// "scene0Value" with "valueValueToString, valueToString, toString" gives three
			// formats: %scene0Value.valueValueToString%, %scene0Value.valueToString% and
			// %scene0Value.toString%.
			if(slotInfo != null && !slotInfo.isEmpty()) {
				final String[] slotPaths = slotInfo.split(",");
				slotValueFormats = new BFormat[slotPaths.length];
				for(int i = 0; i < slotPaths.length; i++) {
					slotValueFormats[i] = BFormat.make((char)0x25 + slotName + "." + slotPaths[i].trim() + (char)0x25);
				}
			}
			else {
				// With no slot info there is a single format for the slot itself.
				slotValueFormats = new BFormat[] { BFormat.make((char)0x25 + slotName + (char)0x25) };
			}
		}
		
		/**
		 * Get the display column header name.
		 */
		public String getDisplayName() {
			final String slotCaption = super.getDisplayName();
			// Uses the lexicon entry when one exists, otherwise the plain caption.
			return LEX.get( String.format( SLOT_CAPTION_FORMAT_LEX_KEY, SlotPath.escape("SharedManagerView"), SlotPath.escape(slotCaption)), slotCaption);
		}
		
		@Override
		public Object get(Object rowObject) {
			final String effectiveSlotNameOnHost = getEffectiveSlotName(rowObject);
			// Yields null when no effective slot name is found, which toDisplayString shows as
			// "--".
			return (effectiveSlotNameOnHost != null) ? ((BComplex)rowObject).get(effectiveSlotNameOnHost) : null;
		}

		public String toDisplayString(Object rowObject, Object value, Context cx) {
			// A row without the scene slot has no value and shows "--", as the other columns do.
			if (value == null) return "--";
			// The value must be a BNanoStatusNumeric. Converting to long drops any fraction before
			// the bits are read.
			final long val = (long)(((BNanoStatusNumeric)value).getValue());
            final int[] b = new int[2];
            // Bits 8 to 15 and bits 16 to 31; bits 0 to 7 are not shown. Example: 0x0FA02A00 gives
            // 42 and 4000, shown as "Int: 42, Temp: 4000K".
            b[0] = (int) (val >>> 8) & 0xff;
            b[1] = (int) (val >>> 16) & 0xffff;
			return "Int: " + b[0] + ", Temp: " + b[1] + "K";
		}
		
		protected String getEffectiveSlotName(final Object rowObject) {
			// With a pattern, the slot is looked up as the host name of a matching installed
			// extension. Rows that are not BNanoBaseComponent get null.
			if(extTypeRegEx != null && !extTypeRegEx.isEmpty())	{			
				// use the extTypeRegEx to match the actual slot name to an installed extension with a matching ext slot name
				return (rowObject instanceof BNanoBaseComponent) ? 
						((BNanoBaseComponent)rowObject).getHostNameForExtensionSlot(extTypeRegEx, slotName) 
					: null;
			}
			else {
				// Without a pattern, the configured slot name is used as it stands.
				return slotName;
			}
		}
	}
}
