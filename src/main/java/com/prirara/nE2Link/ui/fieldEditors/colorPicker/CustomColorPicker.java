/*
 * Presents five 0-255 sliders, each paired with a text field kept in step with it, plus a preview
 * swatch. Every slider change rewrites its field and repaints the preview, and a typed value goes
 * back to its slider on Enter or on focus loss. showDialog builds the dialog and blocks until it
 * closes, then returns whatever the buttons left in result.
 */
package com.prirara.nE2Link.ui.fieldEditors.colorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * Modal dialog that picks the intensity and the red, green, blue and white channels of a DALI
 * RGBW colour, each 0-255. The result is [Color preview, int[] {I, R, G, B, W}], or null if
 * cancelled.
 */
public class CustomColorPicker extends JDialog {

    /**
     * The order of the labels fixes the slider indices and the result array: 0 intensity, 1 red, 2
     * green, 3 blue, 4 white.
     */
    private static final String[] LABELS = { "Intensity", "Red", "Green", "Blue", "White" };

    private final JSlider[] sliders = new JSlider[LABELS.length];
    private final JPanel colorPreview = new JPanel();

    // Final result returned to caller
    private ArrayList<Object> result = null;

    public CustomColorPicker(int i, int r, int g, int b, int w) {
        // Modal with no owner, so setVisible in showDialog blocks until a button, or the window's
        // close button, disposes it.
        super((Frame) null, "Choose color", true);
        // Closing the window disposes it without touching result, so it counts as cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        setLayout(new BorderLayout(10, 10));

        int[] values = { i, r, g, b, w };
        JPanel rows = new JPanel(new GridLayout(LABELS.length, 1, 0, 6));
        for (int n = 0; n < LABELS.length; n++) {
            // JSlider's model clamps out-of-range start values into 0-255.
            sliders[n] = new JSlider(0, 255, values[n]);
            rows.add(createRow(LABELS[n] + " (0-255)", sliders[n]));
        }
        add(rows, BorderLayout.CENTER);

        colorPreview.setPreferredSize(new Dimension(220, 40));
        colorPreview.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        JButton okBtn = new JButton("OK");
        JButton cancelBtn = new JButton("Cancel");
        okBtn.addActionListener(e -> {
            // Built before dispose, while the slider values are still readable.
            result = getResult();
            dispose();
        });
        cancelBtn.addActionListener(e -> {
            result = null;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        buttons.add(okBtn);
        buttons.add(cancelBtn);
        JPanel bottom = new JPanel(new BorderLayout(10, 10));
        bottom.add(colorPreview, BorderLayout.CENTER);
        bottom.add(buttons, BorderLayout.SOUTH);
        add(bottom, BorderLayout.SOUTH);

        // The first preview is set here; after that, only slider change events update it.
        updatePreview();
        pack();
        setLocationRelativeTo(null);
    }

    // A row of label + slider + numeric field, the field and slider kept in step
    private JPanel createRow(String labelText, JSlider slider) {
        // The field opens with the slider's value, which has already been clamped.
        JTextField field = new JTextField(String.valueOf(slider.getValue()), 4);
        field.addActionListener(e -> syncFieldToSlider(field, slider));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                syncFieldToSlider(field, slider);
            }
        });
        slider.addChangeListener(e -> {
            field.setText(String.valueOf(slider.getValue()));
            updatePreview();
        });
        JLabel label = new JLabel(labelText);
        label.setPreferredSize(new Dimension(110, 24));
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.add(label, BorderLayout.WEST);
        panel.add(slider, BorderLayout.CENTER);
        panel.add(field, BorderLayout.EAST);
        return panel;
    }

    // Typed values are clamped to 0-255; non-numeric text reverts to the slider value.
    private void syncFieldToSlider(JTextField field, JSlider slider) {
        try {
            // Input is trimmed first, so " 12 " counts as 12.
            slider.setValue(clamp(Integer.parseInt(field.getText().trim())));
        } catch (NumberFormatException ex) {
            // reverted below
        }
        // setValue fires no change event when the value stays the same, so the text is reset here
        // directly. For example, typing "300" while the slider is at 255 puts "255" back.
        field.setText(String.valueOf(slider.getValue()));
    }

    // The preview mixes white into red, green and blue, as the field editor's button does.
    private Color previewColor() {
        // Intensity plays no part in the preview.
        int w = sliders[4].getValue();
        // Each channel is capped at 255: red 200 with white 100 previews as red 255.
        return new Color(clamp(sliders[1].getValue() + w), clamp(sliders[2].getValue() + w), clamp(sliders[3].getValue() + w));
    }

    private void updatePreview() {
        colorPreview.setBackground(previewColor());
    }

    private ArrayList<Object> getResult() {
        int[] values = new int[sliders.length];
        for (int n = 0; n < values.length; n++) {
            values[n] = sliders[n].getValue();
        }
        ArrayList<Object> result = new ArrayList<>();
        // The colour comes first, then the five raw slider values in LABELS order.
        result.add(previewColor());
        result.add(values);
        return result;
    }

    private static int clamp(int val) {
        return Math.max(0, Math.min(255, val));
    }

    // Static method to open dialog and return result
    public static ArrayList<Object> showDialog(int i, int r, int g, int b, int w) {
        CustomColorPicker dialog = new CustomColorPicker(i, r, g, b, w);
        dialog.setVisible(true);
        // Null unless OK was pressed.
        return dialog.result;
    }
}
