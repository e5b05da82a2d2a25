/*
 * Shows a Workbench manager for Nano components in which each row's sixteen RGBW scene values,
 * slots scene0Value to scene15Value, are unpacked into readable channel values. It follows the
 * same manager, controller and model path as the DALI scenes manager, with DT8 RGBW as the single
 * add type, but its scene columns are NanoCCTColumn instances. Each such column resolves the slot
 * name on the row, reads the BNanoStatusNumeric stored there and splits the number's bits into an
 * intensity byte and four channel bytes for display. The add-name array it sets is the static one
 * in BSharedManager, shared with every other manager.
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

@NiagaraType(
		agent = @AgentOn(
				types = {"nE2Link:NanoComponent"}
		)
)
public class BDaliScenesRgbwManager extends BSharedManager
{	
	@Override
	public Type getType() 
	{
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BDaliScenesRgbwManager.class);

	public BDaliScenesRgbwManager()
	{
		typeIdsList = new ArrayList<>();
		// Overwrites the static add-name array for all BSharedManager subclasses with the single
		// DT8 RGBW library name.
		typeNanoNameForAdd = new String[]{"Library.DALI.DT8_RGBW"};
	}
	
	@Override
	public void doLoadValue(BObject obj, Context cx) {

		super.doLoadValue(obj, cx);
		// Runs after the base load so the table's container is the component just loaded rather
		// than an earlier target.
		getModel().getTable().setContainer(getTarget());
	}
	
	@Override
	protected MgrModel makeModel() 
    {
		return new DataPointModel(this);
    }
	
	@Override
	protected MgrController makeController() {
      return new DataPointController(this);
    }
	
	class DataPointController extends PointController
	{

		public DataPointController(BPointManager manager) 
		{
			super(manager);
			newCommand.setFlags(0);
			createLibraryIdsList();
		}
		
	}
	
	class DataPointModel extends PointModel
	{
		public DataPointModel(BDaliScenesRgbwManager manager) 
		{
			super(manager);
		}
		
		@Override
		protected String makeTableTitle()
		{
			// A fixed title string, where the DALI scenes manager uses its type's display name.
			return "Dali Scenes RGBW Manager";
		}
		
		@Override
		public Type getBaseNewType() 
		{
			return BNanoApplication.TYPE;
		} 
		
		public Type[] getIncludeTypes() 
		{
			return new Type[] {BNanoFolder.TYPE, BNanoComponent.TYPE, BNanoApplication.TYPE};
		}
		
		/**
		 * Hides BNanoComponent rows whose origin library name is "Library.Core.DeviceFolder"; the
		 * origin name must be non-null for those rows, since equals is called on it.
		 */
		protected boolean isGoodComponent(BNanoBaseComponent comp) {
			if (comp instanceof BNanoComponent && 
					comp.getOriginNameFromLibrary().equals("Library.Core.DeviceFolder")) {
				return false;
			}
			
			return super.isGoodComponent(comp);
		}
		
		/**
		 * Every scene column uses the short NanoCCTColumn constructor, so extTypeRegEx is null and
		 * each column reads sceneNValue directly from the row.
		 */
		protected MgrColumn[] makeColumns()
		{
			return new MgrColumn[]
				{
						new MgrColumn.Name(),  
						new NanoCCTColumn("Scene 0", 				"scene0Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 1", 				"scene1Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 2", 				"scene2Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 3", 				"scene3Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 4", 				"scene4Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 5", 				"scene5Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 6", 				"scene6Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 7", 				"scene7Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 8", 				"scene8Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 9", 				"scene9Value", 			"valueValueToString, valueToString, toString", 		1),
						new NanoCCTColumn("Scene 10", 				"scene10Value", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoCCTColumn("Scene 11", 				"scene11Value", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoCCTColumn("Scene 12", 				"scene12Value", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoCCTColumn("Scene 13", 				"scene13Value", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoCCTColumn("Scene 14", 				"scene14Value", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoCCTColumn("Scene 15", 				"scene15Value", 		"valueValueToString, valueToString, toString",	 	1),
				};
		}
		
	}
	
	
	// Column that renders a packed RGBW scene number as text, overriding caption lookup, slot
	// resolution and display formatting; everything else comes from NanoPropColumn.
	static class NanoCCTColumn extends NanoPropColumn
	{
		/**
		 * Filled with the escaped view name and escaped caption in getDisplayName to form a
		 * lexicon key.
		 */
		private static String SLOT_CAPTION_FORMAT_LEX_KEY="CustomTableView.%s.slotCaption%s";
		private static Lexicon LEX=Lexicon.make(BSharedManager.class);
		private static String DEFAULT_ICON = "module://nE2Link/rc/icons/mgr/object.png";

		String slotName;
		BFormat[] slotValueFormats;
    	String extTypeRegEx;		
    	Integer bitNo;
    	
    	/**
    	 * Short form used by all scene columns here: no extension pattern and the default object
    	 * icon.
    	 */
    	NanoCCTColumn(String slotCaption, String slotName, String slotInfo, int flags)
    	{
    		this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON));
    	}
    	
		NanoCCTColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags, BImage colIcon)
		{
			super(slotCaption, slotName, slotInfo, extTypeRegEx, flags, colIcon);
			this.slotName=slotName;
			this.extTypeRegEx=extTypeRegEx;


			// Builds one BFormat per comma-separated entry, trimmed and prefixed with the slot
			// name: "scene3Value" with "valueValueToString, valueToString, toString" gives
			// %scene3Value.valueValueToString%, %scene3Value.valueToString% and
			// %scene3Value.toString%. A null or empty slotInfo yields the single format
			// %scene3Value%.
			if(slotInfo!=null && !slotInfo.isEmpty())
			{
				String[] slotPaths=slotInfo.split(",");
				slotValueFormats=new BFormat[slotPaths.length];
				
				for (int i = 0; i < slotPaths.length; i++) 
					slotValueFormats[i]=BFormat.make("%"+slotName+"."+slotPaths[i].trim()+"%");
			}
			else
				slotValueFormats=new BFormat[] {BFormat.make("%"+slotName+"%")};
			
		}
		
		@Override
		public String getDisplayName()
		{
			String slotCaption=super.getDisplayName();
			// Looks up a localized caption in the BSharedManager lexicon and falls back to the
			// plain caption; for "Scene 3" the key is
			// CustomTableView.SharedManagerView.slotCaptionScene$203, since SlotPath.escape
			// encodes the space as $20.
			return LEX.get(String.format(SLOT_CAPTION_FORMAT_LEX_KEY, SlotPath.escape("SharedManagerView"), SlotPath.escape(slotCaption)), slotCaption);
		}

		@Override
		
		public Object get(Object rowObject)
		{
			// Null when no slot name applies to the row, otherwise the named slot's value; the row
			// must be a BComplex for the cast to succeed.
			String effectiveSlotNameOnHost = getEffectiveSlotName( rowObject );
			return( effectiveSlotNameOnHost != null ? ((BComplex)rowObject).get(effectiveSlotNameOnHost) : null);
		}
		
		public String toDisplayString(Object rowObject, Object value, Context cx)
		{
			// A row without the scene slot has no value and shows "--", as the other columns do.
			if (value == null) return "--";

			// The value must be a BNanoStatusNumeric or the cast fails; its number is truncated to
			// a long so the bits can be sliced.
			long bits = (long)((BNanoStatusNumeric)value).getValue();

			// byte 0 is the intensity, bytes 1..4 are the R, G, B, W channels
            int[] bytes = new int[5];
	            // The lowest byte, bits 0 to 7, is skipped: intensity comes from bits 8 to 15 and
	            // the four channels from the next four bytes, and anything above bit 47 is
	            // ignored. For 0x0504030201FF the result is "R: 2, G: 3, B: 4, W: 5, I:1".
	            bytes[0] = (int)(bits >>> 8) & 0xff;
	            bytes[1] = (int)(bits >>> (8 + 8)) & 0xff;
	            bytes[2] = (int)(bits >>> (8 + 8 + 8)) & 0xff;
	            bytes[3] = (int)((bits >>> (8 + 8 + 8 + 8)) & 0xff);
	            bytes[4] = (int)((bits >>> (8 + 8 + 8 + 8 + 8)) & 0xff);

			return "R: "+bytes[1]+", G: "+bytes[2]+", B: "+bytes[3]+", W: "+bytes[4] + ", I:"+bytes[0];
		}

    	@Override
		protected String getEffectiveSlotName( Object rowObject )
    	{
    		// With an extension pattern, a BNanoBaseComponent row maps the slot through
    		// getHostNameForExtensionSlot and any other row type gets null, which get passes on as
    		// a null value; without a pattern the plain slot name is used for every row.
    		if(extTypeRegEx!=null && !extTypeRegEx.isEmpty())
			{
				
				if( rowObject instanceof BNanoBaseComponent )
				{
					return ( (BNanoBaseComponent)rowObject ).getHostNameForExtensionSlot( extTypeRegEx, slotName );
				}
				return( null );
			}
			return slotName;
    	}
	}
	
}
