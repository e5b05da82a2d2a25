/*
 * Edits a Niagara status value in one of three modes chosen from the context facets: a row of
 * checkboxes mapped to bits of the number, a DALI colour or colour-temperature panel whose fields
 * are packed into one long, or the stock value editor paired with a null checkbox. doLoadValue
 * picks the mode, and each load helper builds its widgets on the first load and only refreshes
 * them later. doSaveValue reads back whichever state exists (checkBoxes first, then colorValues,
 * then valueEditor), writes it into the status value and, unless the facets suppress writes,
 * passes the old and new values to the device extension. The fields mode and colorValues are
 * shared by loading, the copy and paste buttons and saving, so a DALI load must run before any of
 * those.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.ui.fieldEditors.colorPicker.CustomColorPicker;
import com.prirara.nE2Link.ui.fieldEditors.colorPicker.CustomTempEdit;
import com.tridium.workbench.fieldeditors.BStatusValueFE;
import com.tridium.workbench.util.WbUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.swing.SwingUtilities;

/**
 * BNanoStatusValueFE is a derivative of BStatusValueFE that provides a UI for
 * editing and displaying NanoPLC StatusNumeric properties. It extends the
 * standard BStatusValueFE to add support for binary flags, DALI color values
 * and NanoPLC-specific behaviors.
 */
@NiagaraType
public class BNanoStatusValueFE extends BStatusValueFE {

	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BNanoStatusValueFE.class);

	protected static Lexicon LEX = Lexicon.make(BNanoStatusValueFE.class);

	protected static String LEX_KEY_CANNOT_SAVE_NO_PARENT = "NanoStatusValueFE.cannotSaveNoParent";

	protected static String LEX_KEY_CANNOT_SAVE_NO_SLOT = "NanoStatusValueFE.cannotSaveNoSlot";

	/**
	 * Wraps the inherited isNull checkbox, so that choosing null also makes the value editor
	 * read-only.
	 */
	protected ToggleCommand nullToggle = new NullToggle(this);

	/**
	 * List of editors for each flag/bit in the value.
	 */
	protected List<BCheckBox> checkBoxes;

	/**
	 * Names for each flag, from the nano_attr_flag facet.
	 */
	String[] names;

	/**
	 * Default constructor. Sets up null toggle behavior.
	 */
	public BNanoStatusValueFE() {
		// Binds isNull to nullToggle, so toggling the checkbox runs NullToggle.setSelected and the
		// editor's read-only state follows it.
		isNull.setCommand(nullToggle, false, false);
	}

	/**
	 * Overrides doLoadValue to add NanoPLC-specific handling. For flag-based
	 * values, loads the checkboxes instead of the standard editor; for DALI
	 * values, loads the color or temperature editor.
	 */
	protected void doLoadValue(BObject raw, Context cx) throws Exception {
		// The flag facet is tested before the DALI facet, so a context carrying both gets
		// checkboxes. Both of these branches need raw to be a BNanoStatusNumeric.
		if (cx.getFacet("nano_attr_flag") != null) {
			
			loadCheckboxes((BNanoStatusNumeric) raw, cx);
		} else if (cx.getFacet("nano_attr_dalivalueconverter") != null) {
			
			loadDaliValue((BNanoStatusNumeric) raw, cx);
		} else {
			
			loadStandard((BStatusValue) raw, cx);
		}
	}

	/**
	 * Index 0 holds the intensity (the "I" in the summary). After it come R, G, B and W in RGBW
	 * mode (5 entries) or the Kelvin value in CCT mode (2 entries). A non-null array also makes
	 * doSaveValue save through the colour path.
	 */
	protected int[] colorValues;

	BTextField colorSummary;

	BGridPane colorEditPane;

	BGridPane dt8EditPane;

	protected BButton changeColorButton;
	protected BButton copyColorButton;
	protected BButton pasteColorButton;

	/**
	 * Taken from the low byte of the loaded value. Only 1 (CCT) and 2 (RGBW) load widgets; any
	 * other mode leaves the content as it was.
	 */
	int mode;
	private static final int RGBW_Mode = 2;
	private static final int CCT_Mode = 1;

	private void loadDaliValue(BNanoStatusNumeric raw, Context cx) {
		// Example in CCT mode: 262176769 = (4000 << 16) | (128 << 8) | 1 gives mode 1, intensity
		// 128 and 4000 K. The cast binds before the mask, which leaves the low byte unchanged.
		long value = (long) raw.getValue();
		mode = (int) value & 0xFF;
		boolean isWritable = cx.getFacet("nano_attr_readonly") == null;

		switch (mode) {
		case CCT_Mode:
			loadTemperaturePalette(value, isWritable);
			break;

		case RGBW_Mode:
			loadColorPalette(value, isWritable);
			break;
		}
	}

	/**
	 * Loads the checkbox editors for a flag-based value. Creates a checkbox for
	 * each bit in the value.
	 */
	private void loadCheckboxes(BNanoStatusNumeric raw, Context cx) {

		// Checkboxes are built only on the first load. Every load sets the boxes and the summary
		// from the loaded value.
		if (valueEditor == null && checkBoxes == null) {

			checkBoxes = new ArrayList<BCheckBox>();

			// Splits the facet text on commas, and position i names bit i. The names keep their
			// spaces here and are trimmed only for the summary.
			names = cx.getFacet("nano_attr_flag").toString().split(",");

			for (int i = 0; i < names.length; i++) {

				BCheckBox box = new BCheckBox(names[i]);

				checkBoxes.add(box);

				// The pane key is the name with its spaces removed.
				editPane.add(names[i].replace(" ", ""), checkBoxes.get(i), null);

				// Link names l0, l1 and so on stay unique by index, and every click on a box marks
				// the editor modified.
				linkTo("l" + i, checkBoxes.get(i), BCheckBox.actionPerformed, setModified);
			}

			expander.setExpanded(true);
		}

		if (checkBoxes != null) {

			// Example: with names "A, B, C" and a value of 5 (binary 101), A and C are ticked and
			// the summary reads "A, C". Bits at or above names.length are neither shown nor kept,
			// because saveCheckboxes rebuilds the number from the boxes alone.
			int flagList = (int) raw.getValue();

			boolean isWritable = cx.getFacet("nano_attr_readonly") == null;

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < names.length; i++) {

				boolean selected = ((flagList >> i) & 1) == 1;

				checkBoxes.get(i).setSelected(selected);

				checkBoxes.get(i).setEnabled(isWritable);

				if (selected)
					sb.append(names[i].trim()).append(", ");
			}

			// Drops the trailing ", " that the last selected name left behind.
			if (sb.length() >= 2)
				sb.delete(sb.length() - 2, sb.length());

			// Caps the text at 32 characters plus "...", so the summary never exceeds 35
			// characters.
			if (sb.length() >= 32) {
				sb.delete(32, sb.length());
				sb.append("...");
			}

			summary.setText(sb.toString());
		}
	}

	private void loadTemperaturePalette(long value, boolean isWritable) {

		colorValues = new int[2];
		// CCT layout: bits 8 to 15 hold the intensity and bits 16 to 31 hold the Kelvin value, 16
		// bits wide.
		colorValues[0] = (int) ((value >>> 8) & 0xFF);
		colorValues[1] = (int) ((value >>> 16) & 0xFFFF);
		loadDT8Edit(false, isWritable);
	}

	private void loadColorPalette(long value, boolean isWritable) {

		colorValues = new int[5];
		// RGBW layout: intensity in bits 8 to 15, then R, G, B and W in successive bytes up to bit
		// 47.
		colorValues[0] = (int) ((value >>> 8) & 0xFF);
		colorValues[1] = (int) ((value >>> 16) & 0xFF);
		colorValues[2] = (int) ((value >>> 24) & 0xFF);
		colorValues[3] = (int) ((value >>> 32) & 0xFF);
		colorValues[4] = (int) ((value >>> 40) & 0xFF);
		loadDT8Edit(true, isWritable);
	}

	private void loadDT8Edit(boolean isRGBW, boolean isWritable) {

		// The panel is built once. Later loads refresh only the summary text, so the button
		// colours and the layout chosen by isRGBW and isWritable stay as they were first built.
		if (dt8EditPane != null) {
			updateSummary();
			return;
		}
		colorSummary = new BTextField("", 40, false);
		colorSummary.setEditable(false);
		
		// When the field is read-only there are no buttons, changeColorButton stays null, and the
		// panel shows only the summary.
		if(isWritable) {
			colorEditPane = new BGridPane(3);
			changeColorButton = isRGBW ? createColorChangeButton() : createTempChangeButton();
			changeColorButton.setImage(BImage.make(BIcon.std("edit.png")));
			changeColorButton.setText("Change " + (isRGBW ? "Color" : "Temp"));
			changeColorButton.setSize(20.0D, 20.0D);
			
			if(isRGBW) {
				changeColorButton.setBackground(getColorFromValues().toBrush());
			}
			else {
				changeColorButton.setBackground(getColorFromTemp().toBrush());
			}
			colorEditPane.add("color", changeColorButton);

			copyColorButton = createCopyButton();
			copyColorButton.setText("Copy");
			copyColorButton.setSize(10.0D, 20.0D);
			colorEditPane.add("copycol", copyColorButton);
			pasteColorButton = createPasteButton();
			pasteColorButton.setText("Paste");
			pasteColorButton.setSize(10.0D, 20.0D);
			colorEditPane.add("pastecol", pasteColorButton);
		}
			
		dt8EditPane = new BGridPane(1,  
					colorEditPane!=null?new BWidget[] { colorSummary, colorEditPane }:new BWidget[] { colorSummary });
		dt8EditPane.setUniformRowHeight(true);
		// Replaces the editor's content with the DALI panel, so the standard editPane is not shown
		// in this mode.
		setContent(dt8EditPane);
		updateSummary();
	}

	/**
	 * Preview only: white is added to each channel and the result is clamped, so R=200 with W=100
	 * shows as 255.
	 */
	private BColor getColorFromValues() {
		// R, G, B, W components
		int r = colorValues[1];
		int g = colorValues[2];
		int b = colorValues[3];
		int w = colorValues[4];

		// Combine W into RGB
		r = clamp(r + w);
		g = clamp(g + w);
		b = clamp(b + w);

		return BColor.make(r, g, b);
	}

	private BColor getColorFromTemp() {
		
		// colorValues[1] holds the Kelvin value in CCT mode.
		Color color = CustomTempEdit.colorFromTemperature(colorValues[1]);
		return BColor.make(color.getRed(), color.getGreen(), color.getBlue());
	}

	private int clamp(int val) {
		return Math.max(0, Math.min(255, val));
	}

	private void updateSummary() {
		if (mode == RGBW_Mode) {
			// Example for RGBW: "I: 128, R: 255, G: 0, B: 0, W: 10". For CCT the same code gives
			// "I: 128, 4000K".
			colorSummary.setText(String.format("I: %d, R: %d, G: %d, B: %d, W: %d", colorValues[0], colorValues[1],
					colorValues[2], colorValues[3], colorValues[4]));
		} else {
			colorSummary.setText(String.format("I: %d, %dK", colorValues[0], colorValues[1]));
		}
	}

	private BButton createColorChangeButton() {
		return new BButton() {
			@Override
			public void mousePressed(BMouseEvent event) {

				super.mousePressed(event);
				// Defers the dialog to the Swing event thread. The dialog returns null on cancel,
				// which leaves everything unchanged; otherwise element 0 is the preview colour and
				// element 1 is a new int[5] that replaces colorValues.
				SwingUtilities.invokeLater(() -> {

					ArrayList<Object> result = CustomColorPicker.showDialog(colorValues[0], colorValues[1],
							colorValues[2], colorValues[3], colorValues[4]);
					if (result == null) {
						return;
					}

					java.awt.Color colorForDisplay = (java.awt.Color) result.get(0);
					colorValues = (int[]) result.get(1);
					setBackground(
							BColor.make(colorForDisplay.getRed(), colorForDisplay.getGreen(), colorForDisplay.getBlue())
									.toBrush());
					updateSummary();
					// Marks the editor dirty so that the next save packs the new values.
					doSetModified();
				});
			}
		};
	}

	private BButton createTempChangeButton() {
		return new BButton() {
			@Override
			public void mousePressed(BMouseEvent event) {

				super.mousePressed(event);
				SwingUtilities.invokeLater(() -> {

					ArrayList<Object> result = CustomTempEdit.showDialog(colorValues[0], colorValues[1]);
					if (result == null) {
						return;
					}

					java.awt.Color colorForDisplay = (java.awt.Color) result.get(0);
					// The temperature dialog returns the intensity and the Kelvin value at indices
					// 1 and 2, and they are written into the existing array in place.
					colorValues[0] = (int) result.get(1);
					colorValues[1] = (int) result.get(2);
					setBackground(
							BColor.make(colorForDisplay.getRed(), colorForDisplay.getGreen(), colorForDisplay.getBlue())
									.toBrush());
					updateSummary();
					doSetModified();
				});
			}
		};
	}

	private BButton createCopyButton() {
		return new BButton() {
			@Override
			public void mousePressed(BMouseEvent event) {
				super.mousePressed(event);
				if (colorValues == null)
					return;
				// The clipboard Mark holds the DALI_COLOR_DATA tag followed by 2 or 5 BDouble
				// values, 3 or 6 entries in all. Paste checks these exact sizes.
				BObject[] values = new BObject[(mode == RGBW_Mode ? 5 : 2) + 1];
				values[0] = BString.make(DALI_COLOR_DATA);
				values[1] = BDouble.make(colorValues[0]);
				values[2] = BDouble.make(colorValues[1]);
				if (mode == RGBW_Mode) {
					values[3] = BDouble.make(colorValues[2]);
					values[4] = BDouble.make(colorValues[3]);
					values[5] = BDouble.make(colorValues[4]);
				}
				Mark data = new Mark(values);
				TransferEnvelope envelope = TransferEnvelope.make(data);
				Clipboard.getDefault().setContents(envelope);
			}
		};
	}

	public static final String DALI_COLOR_DATA = "DALI_COLOR_DATA";

	private BButton createPasteButton() {
		return new BButton() {
			@Override
			public void mousePressed(BMouseEvent event) {
				super.mousePressed(event);
				TransferEnvelope envelope = Clipboard.getDefault().getContents();
				if (envelope != null) {
					if (envelope.supports(TransferFormat.mark)) {
						if (envelope.getData(TransferFormat.mark) != null) {
							Mark data = (Mark) envelope.getData(TransferFormat.mark);
							try {

								// Any clipboard Mark without this tag in its first entry is
								// ignored without a message.
								if (!(data.getValue(0) instanceof BString)
										|| !((BString) data.getValue(0)).getString().equals(DALI_COLOR_DATA))
									return;

								int[] values = new int[mode == RGBW_Mode ? 5 : 2];
								if (mode == RGBW_Mode) {
									// The pasted size must match the current mode. A CCT copy (3
									// entries) pasted into an RGBW editor is therefore dropped,
									// and the reverse is dropped too.
									if (data.size() != 6)
										return;
									values[0] = ((BDouble) data.getValue(1)).getInt();
									values[1] = ((BDouble) data.getValue(2)).getInt();
									values[2] = ((BDouble) data.getValue(3)).getInt();
									values[3] = ((BDouble) data.getValue(4)).getInt();
									values[4] = ((BDouble) data.getValue(5)).getInt();
									for (int v : values) {
										// In RGBW mode an out-of-range channel shows an error
										// dialog, while the CCT checks below return without any
										// message.
										if (v < 0 || v > 255) {
											BDialog.error(this, "Paste error", "Cannot paste color. Invalid data.");
											return;
										}
									}
								} else {
									if (data.size() != 3)
										return;
									values[0] = ((BDouble) data.getValue(1)).getInt();
									values[1] = ((BDouble) data.getValue(2)).getInt();
									if (values[0] < 0 || values[0] > 255)
										return;

									// Only temperatures from 2500 to 6500 K are accepted.
									if (values[1] < 2500 || values[1] > 6500)
										return;
								}
								// A non-BDouble entry throws a ClassCastException above, which is
								// caught below and shown as a dialog before colorValues changes.
								colorValues = values;

								// The paste button exists only when the field is writable, and in
								// that case the change button was built alongside it.
								changeColorButton
										.setBackground(mode == RGBW_Mode ? getColorFromValues().toBrush() : getColorFromTemp().toBrush());
								updateSummary();
								doSetModified();
							} catch (Exception ex) {
								BDialog.error(this, "Paste error", ex.getLocalizedMessage());
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Loads the standard editor for non-flag values.
	 */
	private void loadStandard(BStatusValue statusValue, Context cx) {

		BObject value = statusValue.getValueValue();

		// The editor is created once, from the type of the first loaded value, and later loads
		// reuse it.
		if (valueEditor == null) {
			valueEditor = BWbFieldEditor.makeFor(value);
			linkTo("lk0", valueEditor, BWbFieldEditor.pluginModified, setModified);
			linkTo("lk1", valueEditor, BWbFieldEditor.actionPerformed, actionPerformed);
			// Toggling null also marks the editor modified.
			linkTo("lk2", isNull, BCheckBox.selected, setModified);
			editPane.add("null", isNull);
			editPane.add("editor", valueEditor);
		}

		valueEditor.loadValue(value, cx);
		isNull.setSelected(statusValue.getStatus().isNull());

		String displayValue = statusValue.toString(cx);
		summary.setText(displayValue);

		// Combine the null toggle and value field editor
		nullToggle.setSelected(isNull.isSelected());

		// If the facets don't allow null, disable the null toggle.
		boolean allowNull = true;
		// With no context, null stays allowed.
		if (cx != null) {
			allowNull = cx.getFacets().getb("allowNull", true);
		}

		if (!allowNull) {
			isNull.setEnabled(false);
			isNull.setSelected(false);
		}
	}

	/**
	 * Overrides doSaveValue to add NanoPLC-specific saving behavior. Stores the
	 * edited value in the status value and, unless writing is suppressed, triggers
	 * a nE2Link change event when the value has changed.
	 */
	protected BObject doSaveValue(BObject raw, Context cx) throws Exception {
		// Only a BNanoBaseComponent parent can be saved to; any other parent, or none, ends in the
		// exception at the bottom of this method.
		BComponent parent = getValueParentComponent(raw);
		if (parent != null && (parent instanceof BNanoBaseComponent)) {

			BNanoBaseComponent sourceComponent = (BNanoBaseComponent) parent;

			Context callContext = getCurrentContext();
			// A proxy component is leased before it is read and written; components in a local
			// space are not leased.
			boolean isProxyComponent = sourceComponent.getComponentSpace() != null && sourceComponent.getComponentSpace().isProxyComponentSpace();
			BFacets facets = callContext != null ? callContext.getFacets() : null;
			if (isProxyComponent) {
				sourceComponent.lease(1);
			}
			BStatusValue statusValue = (BStatusValue) raw;

			// Snapshot taken before the value is mutated. It is used both for the change
			// comparison and as the old value in the change event.
			BStatusValue oldValue = (BStatusValue) statusValue.newCopy();

			BValue value;
			BStatus status = BStatus.ok;
			// Flags and colours always save with ok status; only the standard editor can produce a
			// null status.
			if (checkBoxes != null &&  checkBoxes.size() > 0) {
				value = saveCheckboxes();
			} else if (colorValues != null) {
				if (mode == RGBW_Mode) {
					value = saveColorPalette();
				} else {
					value = saveTemperaturePalette();
				}
			} else {
				value = (BValue) valueEditor.saveValue(cx);
				status = isNull.isSelected() ? BStatus.nullStatus : BStatus.ok;
			}

			// The edited status value is changed in place, and this same object is returned.
			statusValue.set(statusValue.getValueProperty(), value, null);
			statusValue.set(BStatusValue.status, status, null);

			// Facets come from getCurrentContext(), not from cx. A missing context or a
			// suppressWrite value of true skips the device write, but the local value is still
			// updated.
			boolean shouldWriteToNano = callContext != null && facets != null && !facets.getb("suppressWrite", false);
			if (shouldWriteToNano) {
				Integer slotId = BNanoBaseComponent.getNanoSlotId(facets);
				Property changedProperty = sourceComponent.getNanoSlot(slotId);

				if (changedProperty == null) {
					// The unresolved slot id is passed as the message argument.
					throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_SLOT, new Object[] { slotId });
				}
				// This copy equals the already updated statusValue, so the event fires only when
				// the save changed the value compared with oldValue, and only when cx is non-null.
				BStatusValue pendingValue = (BStatusValue) statusValue.newCopy();
				pendingValue.set(pendingValue.getValueProperty(), value, null);
				pendingValue.set(BStatusValue.status, status, null);
				if (changedProperty != null && !pendingValue.equivalent(oldValue) && cx != null) {

					// Update the Niagara property and trigger the nE2Link extension to proceed with
					// handling this change
					BNe2DeviceExt ne2DeviceExt = sourceComponent.getNe2DeviceExt();
					BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(sourceComponent, changedProperty, oldValue, pendingValue,
							getCurrentContext());
					ne2DeviceExt.handleNanoPropertyValueChange(changedArg);

				}
			}

			// Refresh the summary with the selected flag names
			if (checkBoxes != null) {
				// Uses the same joining and 32-character cap as loadCheckboxes.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < names.length; i++) {
					if (checkBoxes.get(i).isSelected()) {
						sb.append(names[i].trim()).append(", ");
					}
				}
				if (sb.length() >= 2)
					sb.delete(sb.length() - 2, sb.length());
				if (sb.length() >= 32) {
					sb.delete(32, sb.length());
					sb.append("...");
				}
				summary.setText(sb.toString());
			}
			return statusValue;
		}
		throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_PARENT);
	}

	private BDouble saveTemperaturePalette() {

		// Inverse of loadTemperaturePalette: mode 1, intensity 128 and 4000 K pack back to
		// 262176769. All the fields fit in 32 bits.
		long values = mode | (((long) colorValues[0] & 0xFF) << 8) | (((long) colorValues[1] & 0xFFFF) << 16);

		return BDouble.make(values);
	}

	private BDouble saveColorPalette() {

		// Inverse of loadColorPalette. Each channel is masked to 8 bits, and the 48 bits used stay
		// exact when stored as a double.
		long values = mode | (((long) colorValues[0] & 0xFF) << 8) | (((long) colorValues[1] & 0xFF) << 16)
				| (((long) colorValues[2] & 0xFF) << 24) | (((long) colorValues[3] & 0xFF) << 32)
				| (((long) colorValues[4] & 0xFF) << 40);

		return BDouble.make(values);
	}

	private BDouble saveCheckboxes() {
		int flags = 0;

		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isSelected()) {
				// Box i sets bit i, so ticking boxes 0 and 2 gives 5. Java masks int shift counts
				// to 5 bits, so a 33rd box would land on bit 0 again.
				flags |= (1 << i);
			}
		}
		return BDouble.make(flags);
	}

	/**
	 * Finds the parent component of the edited value, falling back to the
	 * nearest BNanoBaseComponent ancestor in the widget tree.
	 */
	public BComponent getValueParentComponent(BObject currentValue) {
		// Takes the value's own parent when it has one; otherwise it searches up the widget tree
		// for the nearest BNanoBaseComponent.
		BComplex parent = (currentValue instanceof BComplex) ? ((BComplex) currentValue).getParent() : null;
		if (parent != null) {
			return parent.asComponent();
		} else {
			return (BNanoBaseComponent) WbUtil.findAncenstorViaWidgetTree(this, BNanoBaseComponent.TYPE, true);
		}
	}

	class NullToggle extends ToggleCommand {

		NullToggle(BWidget owner) {
			super(owner, "null");
		}

		/**
		 * Override setSelected() to make the value editor read-only while null is
		 * selected.
		 */
		public void setSelected(boolean selected) {

			// Runs the base toggle first, then makes the value editor read-only exactly while null
			// is selected.
			super.setSelected(selected);

			BWbFieldEditor valueEditor = BNanoStatusValueFE.this.valueEditor;
			if (valueEditor != null) {
				valueEditor.setReadonly(selected);
			}

			if (valueEditor instanceof BDynamicChoiceFE) {

				BDynamicChoiceFE dynamicChoiceEditor = (BDynamicChoiceFE) valueEditor;

				BStatusValue statusValue = (BStatusValue) BNanoStatusValueFE.this.getCurrentValue();
				// Assumes that the current value is a BStatusValue whose value converts to a
				// BDynamicChoice.
				BDynamicChoice currentChoice = statusValue.getValueValue().as(BDynamicChoice.class);

				int range = currentChoice.getRange().length();
				// With an empty range there is nothing to pick, so the drop-down stays disabled
				// and the free text box is editable only while the value is not null.
				if (range == 0) {

					if (!selected) {
						dynamicChoiceEditor.getFEWidget().setDropDownEnabled(false);
						dynamicChoiceEditor.getFEWidget().getEditor().setEditable(true);
					} else if (selected) {
						dynamicChoiceEditor.getFEWidget().setDropDownEnabled(false);
						dynamicChoiceEditor.getFEWidget().getEditor().setEditable(false);
					}
				}
			}
		}
	}

}
