/*
 * Inserts a fresh copy of a template nano component under a parent component, after giving the
 * copy a wiresheet annotation. doInvoke copies the template, then sets, merges or adds its
 * wsAnnotation slot. The annotation comes from the one passed to the constructor or, when that is
 * null, from the size computed by makeAnnotation. The copy is then handed to TransferUtil.insert,
 * named by the command name.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.tridium.workbench.transfer.TransferUtil;

import javax.baja.gx.BImage;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BWsAnnotation;

public class AddNanoComponentCommand extends Command
{
    BComponent parent;
    BNanoBaseComponent child;
    /**
     * Optional caller annotation; when null, doInvoke uses the size computed by makeAnnotation
     * instead.
     */
    BWsAnnotation anno;
    String name;

    public AddNanoComponentCommand(BWidget owner, BComponent parent, BNanoBaseComponent child, BWsAnnotation anno, String name)
    {
        super(owner, name);
        this.icon = BImage.make(child.getIcon());
        this.parent = parent;
        this.child = child;
        this.anno = anno;
        this.name = name;
    }

    public CommandArtifact doInvoke() throws Exception
    {
        // Works on a copy, so the stored template is not altered by the annotation changes and can
        // be inserted again.
        BComponent child = (BComponent)this.child.newCopy(true);
        
        Property annoProp = child.getProperty("wsAnnotation");
        BWsAnnotation defaultAnno;
        defaultAnno = child instanceof BNanoBaseComponent ? this.makeAnnotation((BNanoBaseComponent) child) : BWsAnnotation.make(20, 20, 8, 0);
        // An existing wsAnnotation slot is merged with the chosen annotation; without that slot,
        // the chosen annotation is added as a new one.
        if (annoProp != null) {
          if (this.anno != null) {
              child.set(annoProp, BWsAnnotation.merge((BWsAnnotation) child.get(annoProp), this.anno));
          } else {
                child.set(annoProp, BWsAnnotation.merge((BWsAnnotation) child.get(annoProp), defaultAnno));
          }
        } else if (this.anno != null){
            child.add("wsAnnotation", this.anno);
        } else {
            child.add("wsAnnotation", defaultAnno);
        }
       
        return TransferUtil.insert(this.getOwner(), 16, new Mark(child, this.name), this.parent, null, null);
    }
    
    /**
     * Width starts at the nano name length divided by 2.5 and grows to the largest (slot name
     * length + value text length) / 2.5 over slots whose nano_attr_visibility facet is
     * "everywhere"; e.g. "Temp" with value "72.0" gives 8 / 2.5 = 3.2, truncated to 3. The
     * position is fixed at 5,5.
     */
    BWsAnnotation makeAnnotation(BNanoBaseComponent component)
    {
        Integer x = 5;
        Integer y = 5;
        Integer Width = (int) ((component.getNanoName().length() / 2.5));
        Slot slots[] = component.getSlotsArray();
        for (int i = 0; i < slots.length; i++) {
        	// Any exception while reading a slot's facet or value skips just that slot, and the
        	// loop goes on.
        	try {
		        if(component.getSlotsArray()[i].getFacets().getFacet("nano_attr_visibility").equals(BString.make("everywhere"))) {
		        	String name= component.getSlotsArray()[i].getName();
		        	int calc = (int) ( (name.length() + component.get(name).toString().length()) / 2.5 );
		        	if (calc > Width) Width = calc;
		        }
        	}
        	catch (Exception e){};
        }
        return BWsAnnotation.make(x, y, Width, 0);
    }
}
