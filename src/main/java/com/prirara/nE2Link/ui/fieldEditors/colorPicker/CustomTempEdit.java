/*
 * Shows a modal dialog for picking a light intensity and a color temperature in kelvin, and
 * returns both with the RGB color computed for that temperature. Each value has a slider paired
 * with a text field. Slider moves rewrite the field text, while field entries are parsed, clamped
 * and pushed back to the slider, and either path repaints the preview swatch. A mask checkbox pins
 * intensity at 255 and disables the sliders and fields; without it getResult caps intensity at
 * 254. showDialog builds the dialog, blocks while it is visible, and returns the list stored by
 * OK, or null after Cancel or closing.
 */
package com.prirara.nE2Link.ui.fieldEditors.colorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicSliderUI;

public class CustomTempEdit extends JDialog {

    // UI color palette
    private static final Color UI_BACKGROUND = new Color(245, 245, 245);
    private static final Color UI_CONTROL    = Color.WHITE;
    private static final Color UI_BORDER     = new Color(210, 210, 210);
    private static final Color UI_TEXT       = new Color(45, 45, 45);
    private static final Color UI_ACCENT     = new Color(100, 100, 100);

    // UI components
    private final JSlider intensitySlider;
    private final JSlider temperatureSlider;
    private final JTextField intensityField;
    private final JTextField temperatureField;
    private final JCheckBox maskCheckBox;
    /**
     * Not final because createPreviewPanel assigns it. It must be set before any slider value
     * changes, since every change listener ends in updatePreview, which reads it.
     */
    private JPanel colorPreview;

    // State flags
    private boolean updating = false;
    /**
     * Mirrors the checkbox state and is read by getMaxIntensity, so it decides the intensity
     * ceiling both for the slider and for the returned value.
     */
    private boolean maskActive = false;

    // Final result returned to caller
    private ArrayList<Object> result = null;

    // Kelvin range constants
    private static final int MIN_K = 2500;
    /**
     * Bounds both the temperature slider and the clamp in getResult. 2500 to 6500 K maps to 25 to
     * 65 in colorFromTemperature, so the slider only ever reaches that method's first branches.
     */
    private static final int MAX_K = 6500;

    public CustomTempEdit(int intensity, int temperatureKelvin) {
        // Modal with no owner, so setVisible in showDialog blocks until one of the buttons, or
        // the window's close button, disposes the dialog.
        super((Frame) null, "Choose color", true);
        // Closing the window disposes the dialog without touching result, so the caller gets null,
        // just as with Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Set application icon to transparent image
        setIconImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE));

        // Basic window setup
        getContentPane().setBackground(UI_BACKGROUND);
        setBackground(UI_BACKGROUND);
        setLayout(new BorderLayout(15, 15));
        ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        // Main control panel
        JPanel controlPanel = new JPanel();
        controlPanel.setBackground(UI_BACKGROUND);
        // Three rows, top to bottom: the mask checkbox, the intensity row and the temperature row.
        controlPanel.setLayout(new GridLayout(3, 1, 0, 12));
        controlPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        // Mask checkbox (enables full intensity mode)
        maskCheckBox = new JCheckBox("Mask");
        maskCheckBox.setBackground(UI_BACKGROUND);
        maskCheckBox.setForeground(UI_TEXT);
        maskCheckBox.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        maskCheckBox.setBorder(BorderFactory.createLineBorder(UI_BORDER));
        maskCheckBox.setFocusPainted(false);
        maskCheckBox.setBorderPaintedFlat(true);
        maskCheckBox.addActionListener(e -> handleMaskToggle());

        controlPanel.add(maskCheckBox);

        // Sliders and numeric fields for intensity and color temperature
        intensitySlider = createSlider(false, 0, 255);
        temperatureSlider = createSlider(true, MIN_K, MAX_K);

        // Built after the sliders because each field takes the slider's current value as its
        // starting text and registers a listener on that slider.
        intensityField = createNumberField(intensitySlider);
        temperatureField = createNumberField(temperatureSlider);

        controlPanel.add(createRow("Intensity (0-255)", intensitySlider, intensityField));
        controlPanel.add(createRow("Color Temp (K)", temperatureSlider, temperatureField));

        add(controlPanel, BorderLayout.CENTER);

        // Buttons row
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttons.setBackground(UI_BACKGROUND);

        JButton okBtn = createWorkbenchButton("OK");
        JButton cancelBtn = createWorkbenchButton("Cancel");

        // The values are captured before dispose, and showDialog reads them once setVisible
        // returns.
        okBtn.addActionListener(e -> {
            result = getResult();
            dispose();
        });

        cancelBtn.addActionListener(e -> {
            result = null;
            dispose();
        });

        buttons.add(okBtn);
        buttons.add(cancelBtn);

        // Separator line
        JSeparator separator = new JSeparator();
        separator.setForeground(UI_BORDER);

        // Bottom panel (preview + buttons)
        JPanel bottomPanel = new JPanel(new BorderLayout(10, 10));
        bottomPanel.setBackground(UI_BACKGROUND);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 15, 15));

        bottomPanel.add(separator, BorderLayout.NORTH);
        // createPreviewPanel assigns colorPreview here. This happens before handleMaskToggle or
        // updateValues can change a slider and trigger updatePreview.
        bottomPanel.add(createPreviewPanel(), BorderLayout.CENTER);
        bottomPanel.add(buttons, BorderLayout.SOUTH);

        add(bottomPanel, BorderLayout.SOUTH);

        // Initial state setup
        if (intensity == 255) {
            // A starting intensity of 255 is taken to mean mask mode. Toggling it here disables
            // the controls before updateValues writes the incoming values.
            maskCheckBox.setSelected(true);
            handleMaskToggle();
        }

        // The slider models clamp out-of-range input, so 9000 K shows as 6500 and an intensity of
        // -5 shows as 0.
        updateValues(intensity, temperatureKelvin);
        // Needed when temperatureKelvin is 2500 or lower, because the slider already sits at its
        // minimum and then fires no change event to draw the preview.
        updatePreview();

        pack();
        // Stops the user from shrinking the dialog below its packed layout while still letting it
        // grow.
        setMinimumSize(getSize());
        setResizable(true);
        setLocationRelativeTo(null);
    }

    // Creates the live color preview panel
    private JPanel createPreviewPanel() {
        JPanel previewPanel = new JPanel(new BorderLayout(10, 10));
        previewPanel.setPreferredSize(new Dimension(300, 70));
        previewPanel.setBackground(UI_BACKGROUND);

        JLabel previewLabel = new JLabel("Color Preview");
        previewLabel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        previewLabel.setForeground(UI_TEXT);
        previewLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

        JPanel previewWrapper = new JPanel(new GridBagLayout());
        previewWrapper.setBackground(new Color(235, 235, 235));

        previewWrapper.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new Color(210, 210, 210)),
                        BorderFactory.createEmptyBorder(2, 10, 2, 10)
                )
        );

        // Actual color preview
        colorPreview = new JPanel();
        colorPreview.setPreferredSize(new Dimension(220, 50));

        colorPreview.setBorder(BorderFactory.createLineBorder(UI_BORDER));

        colorPreview.setBackground(UI_CONTROL);
        colorPreview.setOpaque(true);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        // With weightx 1 and horizontal fill, the swatch stretches to the wrapper's width but
        // keeps its preferred height of 50.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        previewWrapper.add(colorPreview, gbc);

        previewPanel.add(previewLabel, BorderLayout.WEST);
        previewPanel.add(previewWrapper, BorderLayout.CENTER);

        return previewPanel;
    }

    // Creates a row with label + slider + numeric field
    private JPanel createRow(String labelText, JSlider slider, JTextField field) {
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.setBackground(UI_BACKGROUND);
        panel.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));

        JLabel label = new JLabel(labelText);
        label.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        label.setForeground(UI_TEXT);
        label.setPreferredSize(new Dimension(110, 28));

        panel.add(label, BorderLayout.WEST);
        panel.add(slider, BorderLayout.CENTER);
        panel.add(field, BorderLayout.EAST);

        return panel;
    }

    // Creates number field synchronized with slider
    private JTextField createNumberField(JSlider slider) {
        JTextField field = new JTextField(String.valueOf(slider.getValue()), 3);
        field.setHorizontalAlignment(JTextField.CENTER);
        field.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        field.setForeground(UI_TEXT);

        field.setBackground(UI_CONTROL);
        field.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(UI_BORDER),
                        BorderFactory.createEmptyBorder(4, 6, 4, 6)
                )
        );
        field.setPreferredSize(new Dimension(70, 28));
        // Both Enter and leaving the field commit the typed text, so a value is not lost when the
        // user clicks elsewhere.
        field.addActionListener(e -> syncFieldToSlider(field, slider));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                syncFieldToSlider(field, slider);
            }
        });
        // Runs for every slider change, including programmatic ones from handleMaskToggle and
        // updateValues, because it does not check updating.
        slider.addChangeListener(e -> {
            field.setText(String.valueOf(slider.getValue()));
            updatePreview();
        });

        return field;
    }

    // Synchronizes text field value with slider value
    private void syncFieldToSlider(JTextField field, JSlider slider) {
        // While updating is set, a commit fired during a programmatic change is ignored instead of
        // parsing half-updated text.
        if (updating) return;
        updating = true;
        try {
            int value = Integer.parseInt(field.getText());
            // Out-of-range input is clamped to the slider's bounds, so typing 9000 in the
            // temperature field yields 6500 and -3 in the intensity field yields 0.
            value = Math.max(slider.getMinimum(), Math.min(slider.getMaximum(), value));
            field.setText(String.valueOf(value));
            slider.setValue(value);
        } catch (NumberFormatException ex) {
            // Any non-integer text, including an empty field, is replaced with the slider's
            // current value.
            field.setText(String.valueOf(slider.getValue()));
        }
        updating = false;
        updatePreview();
    }

    // Creates flat, stable slider
    private JSlider createSlider(boolean addChangeListener, int min, int max) {
        // Starts at min, so no change event fires until updateValues or the user moves the slider.
        JSlider slider = new JSlider(min, max, min);
        slider.setOpaque(true);
        slider.setBackground(UI_BACKGROUND);
        slider.setDoubleBuffered(true);
        slider.setFocusable(false);
        slider.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        slider.setPreferredSize(new Dimension(220, 28));
        slider.setMaximumSize(new Dimension(Integer.MAX_VALUE, 28));

        slider.setUI(new BasicSliderUI(slider) {

            @Override
            protected Dimension getThumbSize() {
                return new Dimension(14, 22);
            }

            @Override
            public void paint(Graphics g, JComponent c) {
                Graphics2D g2 = (Graphics2D) g.create();
                // Fills the whole component with the dialog background before the default
                // painting, so no other color shows around the custom track.
                g2.setColor(UI_BACKGROUND);
                g2.fillRect(0, 0, c.getWidth(), c.getHeight());
                g2.dispose();
                super.paint(g, c);
            }

            @Override
            public void paintTrack(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                int trackHeight = 4;
                // Centers a 4-pixel track vertically inside trackRect.
                int cy = trackRect.y + trackRect.height / 2 - trackHeight / 2;

                g2.setColor(UI_BORDER);
                g2.fillRoundRect(trackRect.x, cy, trackRect.width, trackHeight, 4, 4);

                // The dark part runs from the track start to the thumb center. For example, a
                // thumb at x 100 with width 14 on a track starting at 8 fills 99 pixels.
                int filled = thumbRect.x + thumbRect.width / 2 - trackRect.x;
                g2.setColor(UI_ACCENT);
                g2.fillRoundRect(trackRect.x, cy, filled, trackHeight, 4, 4);

                g2.dispose();
            }

            @Override
            public void paintThumb(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                int thumbW = 14;
                int thumbH = 22;
                // Centers the drawn thumb in thumbRect in case the UI sizes thumbRect differently
                // from getThumbSize.
                int x = thumbRect.x + (thumbRect.width - thumbW) / 2;
                int y = thumbRect.y + (thumbRect.height - thumbH) / 2;

                g2.setColor(UI_CONTROL);
                g2.fillRoundRect(x, y, thumbW, thumbH, 4, 4);

                g2.setColor(UI_BORDER);
                g2.drawRoundRect(x, y, thumbW, thumbH, 4, 4);

                g2.dispose();

                slider.repaint();
            }
        });

        // Only the temperature slider passes true here; both sliders also get a preview refresh
        // from createNumberField.
        if (addChangeListener) {
            slider.addChangeListener(e -> updatePreview());
        }

        return slider;
    }

    // Handles mask checkbox toggle
    private void handleMaskToggle() {
        maskActive = maskCheckBox.isSelected();

        // Held for the slider and field changes below, so syncFieldToSlider skips any commit they
        // trigger.
        updating = true;

        // The maximum is set before the value. When turning the mask on, the maximum first rises
        // from 254 to 255; in the reverse order, setValue(255) would be clamped to the old maximum
        // of 254.
        intensitySlider.setMaximum(getMaxIntensity());
        intensitySlider.setValue(getMaxIntensity());

        intensitySlider.setEnabled(!maskActive);
        temperatureSlider.setEnabled(!maskActive);

        intensityField.setEnabled(!maskActive);
        temperatureField.setEnabled(!maskActive);

        // The same grey as the preview wrapper, marking the fields as locked while the mask is on.
        Color disabledBg = new Color(235, 235, 235);

        intensityField.setBackground(maskActive ? disabledBg : UI_CONTROL);
        temperatureField.setBackground(maskActive ? disabledBg : UI_CONTROL);

        updating = false;

        updatePreview();
    }

    // Updates slider values programmatically
    private void updateValues(int intensity, int temperatureKelvin) {
        intensitySlider.setValue(intensity);
        temperatureSlider.setValue(temperatureKelvin);
    }

    // Updates color preview based on temperature
    private void updatePreview() {
        // The swatch depends only on temperature; intensity does not change its color.
        int kelvin = temperatureSlider.getValue();
        colorPreview.setBackground(colorFromTemperature(kelvin));
    }

    // Builds final result
    private ArrayList<Object> getResult() {
        // Callers read the list by position: index 0 is the Color, 1 the intensity and 2 the
        // temperature, both as Integer.
        ArrayList<Object> result = new ArrayList<>();

        Color color = colorFromTemperature(temperatureSlider.getValue());
        // Without the mask the ceiling is 254, so a slider reading of 255 is returned as 254.
        int intensity = clamp(intensitySlider.getValue(), 0, getMaxIntensity());
        int temp = clamp(temperatureSlider.getValue(), MIN_K, MAX_K);

        result.add(color);
        result.add(intensity);
        result.add(temp);

        return result;
    }

    // Returns maximum intensity depending on mask mode
    private int getMaxIntensity() {
        // 255 is reserved for mask mode, so an unmasked intensity never reaches it.
        return maskActive ? 255 : 254;
    }

    // Clamps value between min and max
    private static int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }

    // Creates flat workbench-style button
    private JButton createWorkbenchButton(String text) {
        JButton btn = new JButton(text);
        btn.setFocusPainted(false);
        btn.setBackground(UI_BACKGROUND);
        btn.setForeground(UI_TEXT);
        btn.setBorder(BorderFactory.createLineBorder(UI_BORDER));
        btn.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        btn.setPreferredSize(new Dimension(85, 26));
        return btn;
    }

    // Static method to open dialog and return result
    public static ArrayList<Object> showDialog(int intensity, int temperatureKelvin) {
        CustomTempEdit dialog = new CustomTempEdit(intensity, temperatureKelvin);
        // Blocks here because the dialog is modal, and returns only after OK, Cancel or the close
        // button disposes it.
        dialog.setVisible(true);
        return dialog.result;
    }

    // Converts Kelvin temperature to RGB color
    public static Color colorFromTemperature(int kelvin) {
        // Works in hundreds of kelvin, so 6500 K becomes 65.
        double temp = kelvin / 100.0;

        int red, green, blue;

        // At or below 66, red is full and green grows with the log of temp. For example, 6500 K
        // gives green (int)(99.47 × ln 65 − 161.12) = 254.
        if (temp <= 66) {
            red = 255;
            green = (int)(99.4708025861 * Math.log(temp) - 161.1195681661);
        } else {
            // Reached only above 6600 K, outside the slider range. Here temp − 60 is at least
            // about 6, so the negative powers stay finite and decline as temp rises.
            red = (int)(329.698727446 * Math.pow(temp - 60, -0.1332047592));
            green = (int)(288.1221695283 * Math.pow(temp - 60, -0.0755148492));
        }

        // At exactly 66, both this test and the one above hold, giving full red and full blue. For
        // example, 2500 K gives blue (int)(138.52 × ln 15 − 305.04) = 70, so the color is (255,
        // 159, 70).
        if (temp >= 66)
            blue = 255;
        else if (temp <= 19)
            blue = 0;
        else
            blue = (int)(138.5177312231 * Math.log(temp - 10) - 305.0447927307);

        // The int casts truncate toward zero and can fall outside 0..255 at extreme temperatures.
        // Clamping keeps the Color constructor from throwing IllegalArgumentException.
        return new Color(clamp(red, 0, 255),
                clamp(green, 0, 255),
                clamp(blue, 0, 255));
    }
}
