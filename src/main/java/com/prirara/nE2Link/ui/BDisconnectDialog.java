package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.commands.ContinueConnectionCommand;
import com.prirara.nE2Link.ui.commands.TerminateConnectionCommand;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.Lexicon;

/**
 * A dialog shown before a device connection is disconnected.
 * It displays the remaining time until the disconnect and lets the user
 * either continue the connection or terminate it.
 */
@NiagaraType
@NiagaraAction(
        name = "requestClose",
        flags = Flags.HIDDEN | Flags.ASYNC
)
public class BDisconnectDialog extends BDialog {
    public static final Action requestClose = newAction(Flags.HIDDEN | Flags.ASYNC, null);
    public void requestClose() {
        this.invoke(requestClose, null, null);
    }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDisconnectDialog.class);


    //The context from the calling widget
    private Context callContext;
    private BNe2DeviceExt ne2DeviceExt;

    //the specific time when the device is about to be disconnected
    private BAbsTime disconnectTime;

    //the editor where a text can be displayed
    private BTextEditor textEditor;

    private String devName;
    private String address;
    private String port;

    BButton continueButton;
    BButton disconnectButton;

    //Thread to periodically refresh the editor with the remaining time until the disconnect is performed
    Thread updateThread;


    int result;


    /**
     * Opens the disconnect dialog centered on its owner.
     *
     * @param owner           the owner of the dialog (usually this)
     * @param title           the title of the dialog
     * @return                1 if the dialog was closed through requestClose, otherwise 0
     */
    public static int  open(BWidget owner, String title, BNe2DeviceExt ne2DeviceExt, BAbsTime disconnectTime, Context callContext) {
        BDisconnectDialog dlg = new BDisconnectDialog(owner, title, ne2DeviceExt, disconnectTime, callContext);
        dlg.setBoundsCenteredOnOwner();
        dlg.open();
        // Stays 0 if the dialog was closed without doRequestClose running.
        return dlg.result;

    }

    private BDisconnectDialog(BWidget owner, String title, BNe2DeviceExt device, BAbsTime disconnectTime, Context callContext) {
        // Modal, so open() blocks in dlg.open() until close() runs, and result can be read only
        // after that.
        super(owner, title, true);

        this.callContext = callContext;

        this.disconnectTime = disconnectTime;

        this.ne2DeviceExt = device;
        // Leased so the flag polled by the update thread and the values read below are current.
        this.ne2DeviceExt.lease();

        // Read once here, and the text shows these values for the whole life of the dialog.
        devName = ne2DeviceExt.getDeviceName();
        address = ne2DeviceExt.getIp();
        port = ne2DeviceExt.getiFnetPort();


        this.textEditor = new BTextEditor();
        this.textEditor.setEditable(false);

        BTextEditorPane textPane = new BTextEditorPane(this.textEditor, 3, 90);

        this.continueButton = new BButton(new ContinueConnectionCommand(this, device), true, false);
        this.disconnectButton = new BButton(new TerminateConnectionCommand(this, device), true, false);

        BGridPane buttonGrid = new BGridPane(2);
        buttonGrid.setValign(BValign.center);
        buttonGrid.add("continue", continueButton);
        buttonGrid.add("disconnect", disconnectButton);


        BEdgePane edgePane = new BEdgePane();
        edgePane.setCenter(textPane);
        edgePane.setBottom(buttonGrid);

        this.setContent(edgePane);

        //ENGINE LINKING
        this.linkTo("lnkContinue", this.continueButton, BButton.actionPerformed, requestClose);
        // Both buttons go through requestClose, so either click closes the dialog with result 1,
        // just as the timeout does.
        this.linkTo("lnkDisconnect", this.disconnectButton, BButton.actionPerformed, requestClose);
        //ENGINE LINKING



        this.updateThread = new Thread(() -> {
            //Start with the remaining time from the beginning on
            BRelTime timeUntilDisconnect = BAbsTime.now().delta(disconnectTime);

            //runs while the device is still about to disconnect and time remains
            while (ne2DeviceExt.getIsAboutToDisconnect() && timeUntilDisconnect.getMillis() > 0) {

                //guard against a negative remaining time
                if (timeUntilDisconnect.getMillis() < 0) {
                    timeUntilDisconnect = BRelTime.DEFAULT;
                }

                this.updateText(timeUntilDisconnect);

                //update the textEditor every 100 ms
                try {
                    // The text shows whole seconds, so refreshing every 100 ms keeps the count
                    // close to the real remaining time.
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }

                //Update the time left to wait
                timeUntilDisconnect = BAbsTime.now().delta(disconnectTime);
            }
            // Reached once the device is no longer about to disconnect or the disconnect time has
            // passed, so the dialog closes itself through the same action as the buttons.
            this.requestClose();

        });

        // Started last, because updateText needs the editor built above.
        this.updateThread.start();

    }


    private void updateText(BRelTime timeUntilDisconnect) {
       this.textEditor.setText(
               LEX.getText(
                     "DisconnectDialog.text",
                      new Object[] {this.devName, this.address, this.port, timeUntilDisconnect.getSeconds()}
               )
       );
    }


    /**
     * Enter keeps the connection rather than ending it.
     */
    public BButton getDefaultButton()
    {

        return continueButton;
    }


    public void doRequestClose() {

        // Disabled first so a further click cannot start another close while this one runs.
        disconnectButton.setEnabled(false);
        continueButton.setEnabled(false);

        // Cuts the current 100 ms sleep short.
        this.updateThread.interrupt();

        this.result = 1;


        close();
    }


    private static final Lexicon LEX = Lexicon.make(BDisconnectDialog.class);

}
