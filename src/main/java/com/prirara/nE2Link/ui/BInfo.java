/*
 * Builds a view for a device extension that shows a picture above a scrolling grid of status
 * labels and keeps those labels current. doLoadValue lays out the labels and starts polling. Each
 * poll looks up the device's System, Platform, Performance, Time and License components when
 * Performance is not held or the device is not ready, subscribes to them, and rewrites every label
 * from their slots and from the software manager. Polls repeat every 4 seconds through a hidden
 * action run by the clock. Deactivation stops them and drops every subscription kept in the
 * subscribed list, and any value that cannot be read is shown as "--".
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;

import java.util.ArrayList;

import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPicture;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BScaleMode;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BCanvasPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;

@NiagaraType(agent = @AgentOn(types="nE2Link:Ne2DeviceExt"))
@NiagaraAction (name = "startPollingValues", flags = Flags.HIDDEN)
public class BInfo extends BSwitchableView
{

	// Hidden action that the clock invokes to run each poll; by the Niagara action convention,
	// invoking it runs doStartPollingValues on this view.
	public static final Action startPollingValues = newAction(Flags.HIDDEN, null);
	public void startPollingValues() { invoke(startPollingValues, null, null); }
	@Override public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BInfo.class);

	// Set by doLoadValue before any update method runs; the update methods and the subscription
	// requests read it without a null check.
	BNe2DeviceExt ne2DeviceExt;
	// Component references filled by registerRequiredComponents and set back to null when the
	// device is not connected or is still loading; each update method shows "--" for a null
	// reference.
	BNanoComponent systemComp;
	BNanoComponent platformComp;
	BNanoComponent performanceComp;
	BNanoComponent timeComp;
	BNanoComponent licenseComp;
	// Source of the model, serial number and OS version. It is loaded on every registration
	// attempt but cleared when the device is not ready.
	BSoftwareManager softwareManager;

	BLabel lblCommunicationStatus;
	BLabel lblStatus;
	BLabel lblDeviceName;
	BLabel lblDeviceModel;
	BLabel lblSerialNumber;
	BLabel lblOsVersion;
	BLabel lblIOs;
	BLabel lblInterfaces;
	BLabel lblCurrentTime;
	BLabel lblUptime;
	BLabel lblCpuLoad;
	BLabel lblAvailableDatapoints;
	BLabel lblMemoryUsage;
	// Maps the deviceStatus ordinal to display text; taken from the "range" facet of the System
	// component's deviceStatus property.
	BEnumRange deviceStatusRange;
	// Free-memory limits read from the Performance component; both are 0 when they cannot be read,
	// so the memory label then stays white for any non-negative value.
	double lowMemoryThreshold;
	double noMemoryThreshold;

	Context context;
	@Override
	public void doLoadValue(BObject value, Context cx) throws Exception
	{
		super.doLoadValue(value, cx);
		ne2DeviceExt = (BNe2DeviceExt) value;

		// The picture is drawn on a 1200 by 600 logical canvas scaled with fitRatio, so it keeps
		// its aspect ratio at any pane size.
		BCanvasPane picPane = new BCanvasPane();
		picPane.setViewSize(BSize.make(1200, 600));
		picPane.setScale(BScaleMode.fitRatio);
		BPicture pic =new BPicture();
		pic.setImage(BImage.make("module://nE2Link/rc/images/info_page.png"));
		picPane.add(null, pic);

		// Two-column grid of labels. Each label sits in a fixed 250 by 20 pane inside a border
		// pane, so every cell has the same size whatever its text.
		BGridPane deviceInfoPane = new BGridPane(2);
		BScrollPane scrollPane = new BScrollPane(deviceInfoPane);
		scrollPane.setBorderPolicy(BScrollBarPolicy.asNeeded);
		scrollPane.setHpolicy(BScrollBarPolicy.never);
		deviceInfoPane.setRowAlign(BValign.top);
		deviceInfoPane.setRowGap(3);
		deviceInfoPane.setColumnAlign(BHalign.left);
		deviceInfoPane.setColumnGap(10);
		deviceInfoPane.setUniformColumnWidth(true);

		lblCommunicationStatus = new BLabel("", BHalign.left);
		BConstrainedPane cpCommunicationStatus = new BConstrainedPane(lblCommunicationStatus);
		cpCommunicationStatus.setFixedSize(250, 20);
		// On a first load the component fields are still null, so every label except the
		// communication status gets "--" here. The doStartPollingValues call at the end of this
		// method fills in real values.
		updateCommunicationStatus();
		deviceInfoPane.add(null, new BBorderPane(cpCommunicationStatus, BBorder.make(6), BInsets.make(5)));

		lblStatus = new BLabel("", BHalign.left);
		BConstrainedPane cpStatus = new BConstrainedPane(lblStatus);
		cpStatus.setFixedSize(250, 20);
		updateStatus();
		deviceInfoPane.add(null, new BBorderPane(cpStatus, BBorder.make(6), BInsets.make(5)));

		lblDeviceName = new BLabel("", BHalign.left);
		BConstrainedPane cpDeviceName = new BConstrainedPane(lblDeviceName);
		cpDeviceName.setFixedSize(250, 20);
		updateDeviceName();
		deviceInfoPane.add(null, new BBorderPane(cpDeviceName, BBorder.make(6), BInsets.make(5)));

		lblDeviceModel = new BLabel("", BHalign.left);
		BConstrainedPane cpDeviceModel = new BConstrainedPane(lblDeviceModel);
		cpDeviceModel.setFixedSize(250, 20);
		updateDeviceModel();
		deviceInfoPane.add(null, new BBorderPane(cpDeviceModel, BBorder.make(6), BInsets.make(5)));

		lblSerialNumber = new BLabel("", BHalign.left);
		BConstrainedPane cpSerialNumber = new BConstrainedPane(lblSerialNumber);
		cpSerialNumber.setFixedSize(250, 20);
		updateSerialNumber();
		deviceInfoPane.add(null, new BBorderPane(cpSerialNumber, BBorder.make(6), BInsets.make(5)));

		lblOsVersion = new BLabel("", BHalign.left);
		BConstrainedPane cpOsVersion = new BConstrainedPane(lblOsVersion);
		cpOsVersion.setFixedSize(250, 20);
		updateOsVersion();
		deviceInfoPane.add(null, new BBorderPane(cpOsVersion, BBorder.make(6), BInsets.make(5)));

		lblIOs = new BLabel("", BHalign.left);
		BConstrainedPane cpIOs = new BConstrainedPane(lblIOs);
		cpIOs.setFixedSize(250, 20);
		updateIOs();
		deviceInfoPane.add(null, new BBorderPane(cpIOs, BBorder.make(6), BInsets.make(5)));

		lblInterfaces = new BLabel("", BHalign.left);
		BConstrainedPane cpInterfaces = new BConstrainedPane(lblInterfaces);
		cpInterfaces.setFixedSize(250, 20);
		updateInterfaces();
		deviceInfoPane.add(null, new BBorderPane(cpInterfaces, BBorder.make(6), BInsets.make(5)));

		lblCurrentTime = new BLabel("", BHalign.left);
		BConstrainedPane cpCurrentTime = new BConstrainedPane(lblCurrentTime);
		cpCurrentTime.setFixedSize(250, 20);
		updateCurrentTime();
		deviceInfoPane.add(null, new BBorderPane(cpCurrentTime, BBorder.make(6), BInsets.make(5)));

		lblUptime = new BLabel("", BHalign.left);
		BConstrainedPane cpUptime = new BConstrainedPane(lblUptime);
		cpUptime.setFixedSize(250, 20);
		updateUptime();
		deviceInfoPane.add(null, new BBorderPane(cpUptime, BBorder.make(6), BInsets.make(5)));

		lblCpuLoad = new BLabel("", BHalign.left);
		BConstrainedPane cpCpuLoad = new BConstrainedPane(lblCpuLoad);
		cpCpuLoad.setFixedSize(250, 20);
		updateCpuLoad();
		deviceInfoPane.add(null, new BBorderPane(cpCpuLoad, BBorder.make(6), BInsets.make(5)));

		lblAvailableDatapoints = new BLabel("", BHalign.left);
		BConstrainedPane cpAvailableDatapoints = new BConstrainedPane(lblAvailableDatapoints);
		cpAvailableDatapoints.setFixedSize(250, 20);
		updateAvailableDatapoints();
		deviceInfoPane.add(null, new BBorderPane(cpAvailableDatapoints, BBorder.make(6), BInsets.make(5)));

		lblMemoryUsage = new BLabel("", BHalign.left);
		BConstrainedPane cpMemoryUsage = new BConstrainedPane(lblMemoryUsage);
		cpMemoryUsage.setFixedSize(250, 20);
		updateMemoryUsage();
		deviceInfoPane.add(null, new BBorderPane(cpMemoryUsage, BBorder.make(6), BInsets.make(5)));

		BGridPane globalPane = new BGridPane(1);
		globalPane.setRowGap(30);
		globalPane.setValign(BValign.center);
		globalPane.setColumnAlign(BHalign.center);
		globalPane.add(null, picPane);
		globalPane.add(null, scrollPane);

		// The outer scroll pane lets the picture and the grid scroll in both directions when the
		// view is smaller than its content.
		final BScrollPane content = new BScrollPane(globalPane);
		content.setBorderPolicy(BScrollBarPolicy.asNeeded);
		content.setHpolicy(BScrollBarPolicy.asNeeded);
		setContent(content);

		// Events are registered before the components are looked up, so the view is tied to the
		// extension even when the device is not ready.
		registerForComponentEvents(ne2DeviceExt);
		registerRequiredComponents();
		doStartPollingValues();
	}

	// True only when the communication status is connected and the extension reports that its
	// application is not loading; the component tree is not read otherwise.
	private boolean isApplicationLoaded()
	{
		return ne2DeviceExt
			.getConfig()
			.getCommunicationSettings()
			.getStatus()
			.equals(BConnectionStatus.connected)
			&& !ne2DeviceExt.getApplicationIsLoading();
	}

	// Looks up and subscribes to the components the labels read, or clears every reference when
	// the device is not ready. doStartPollingValues calls it again until Performance is found on a
	// ready device.
	protected void registerRequiredComponents()
	{
		registerForComponentEvents(ne2DeviceExt);

		softwareManager = ne2DeviceExt.getSoftwareManager();
		softwareManager.loadSlots();

		// "Root" is read from the extension only when the device is ready; otherwise the else
		// branch runs.
		BNanoBaseComponent root = isApplicationLoaded() 
			? (BNanoBaseComponent) ne2DeviceExt.get("Root") : null;
			
		if(root != null)
		{
			root.lease();
			ArrayList<BNanoComponent> componentsToSubscribe = new ArrayList<>();

			// System, Platform and License are used without a null check, while Performance and
			// Time are optional and are added only when present.
			systemComp = (BNanoComponent) root.get("System");
			systemComp.lease();
			componentsToSubscribe.add(systemComp);

			Property deviceStatusProperty = systemComp.getProperty("deviceStatus");
			deviceStatusRange = (BEnumRange) deviceStatusProperty.getFacets().getFacet("range"); 

			platformComp = (BNanoComponent) systemComp.get("Platform");
			platformComp.lease();
			componentsToSubscribe.add(platformComp);

			performanceComp = (BNanoComponent) platformComp.get("Performance");
			if (performanceComp != null)
			{
				performanceComp.lease();
				componentsToSubscribe.add(performanceComp);
			}

			timeComp = (BNanoComponent) platformComp.get("Time");
			if (timeComp != null)
			{
				timeComp.lease();
				componentsToSubscribe.add(timeComp);
			}

			licenseComp = (BNanoComponent) systemComp.get("License");
			licenseComp.lease();
			componentsToSubscribe.add(licenseComp);

			// The array built from the list is used both for event registration and for one
			// combined subscription request.
			BNanoBaseComponent[] componentsToSubscribeArray = componentsToSubscribe.toArray(new BNanoBaseComponent[0]);
			registerForComponentEvents(componentsToSubscribeArray, 0);
				
			if(ne2DeviceExt
				.getConfig()
				.getCommunicationSettings()
				.getStatus()
				.equals(BConnectionStatus.connected))
			{
				subscribeToNanoDevice(componentsToSubscribeArray);
			}

			// If Performance is absent, the null dereference lands in the catch and both
			// thresholds become 0.
			try
			{
				noMemoryThreshold = ((BStatusNumeric) performanceComp.get("noMemoryThreshold")).getValue();
				lowMemoryThreshold = ((BStatusNumeric) performanceComp.get("lowMemoryThreshold")).getValue();
			}
			catch (Exception ex) 
			{
				noMemoryThreshold = 0;
				lowMemoryThreshold = 0;
			}
		}
		else
		{
			systemComp = null;
			platformComp = null;
			timeComp = null;
			performanceComp = null;
			licenseComp = null;
			softwareManager = null;
			noMemoryThreshold = 0;
			lowMemoryThreshold = 0;
		}
	}


	// Sends a single permanent subscription request for all given components and records each one
	// in subscribed at most once. A null array sends nothing.
	protected void subscribeToNanoDevice(BNanoBaseComponent... componentsToSubscribe)
	{
		if(componentsToSubscribe == null)
			return;

		BNanoPermanentSubscriptionArg toSubscribe = new BNanoPermanentSubscriptionArg(getCurrentContext());
		for(BNanoBaseComponent componentToSubscribe : componentsToSubscribe)
		{
			toSubscribe.addComponent(componentToSubscribe);
			if(!subscribed.contains(componentToSubscribe))
				subscribed.add(componentToSubscribe);
		}

		ne2DeviceExt.requestNanoPermanentSubscription(toSubscribe);
	}

	protected void unsubscribeAllFromNanoDevice()
	{
		unsubscribeFromNanoDevice(subscribed.toArray(new BNanoBaseComponent[0]));
	}

	// Sends one unsubscription request for all given components and removes them from subscribed.
	// Components that were never recorded are still included in the request.
	protected void unsubscribeFromNanoDevice(BNanoBaseComponent... componentsToUnsubscribe)
	{
		if(componentsToUnsubscribe == null)
			return;
		
		BNanoPermanentUnsubscriptionArg toUnsubscribe = new BNanoPermanentUnsubscriptionArg(getCurrentContext());
		for(BNanoBaseComponent componentToUnsubscribe : componentsToUnsubscribe)
		{
			toUnsubscribe.addComponent(componentToUnsubscribe);
			if(subscribed.contains(componentToUnsubscribe))
				subscribed.remove(componentToUnsubscribe);			
		}

		ne2DeviceExt.requestNanoPermanentUnsubscription(toUnsubscribe);
	}

	@Override
	public void activated()
	{
		super.activated();
		// The poll that deactivated() stopped starts again.
		if (pollStopped)
		{
			pollStopped = false;
			doStartPollingValues();
		}
	}

	@Override
	public void deactivated()
	{
		super.deactivated();
		pollStopped = true;
		// The flag is set first, so a poll that is running checks it and does not schedule a next
		// run; cancel drops the run already scheduled. Every recorded subscription is then
		// released.
		if (pollTicket != null) pollTicket.cancel();
		unsubscribeAllFromNanoDevice();
	}

	// Runs once per poll, either directly from doLoadValue or activated, or through the
	// startPollingValues action.
	public void doStartPollingValues()
	{
		// A null performanceComp means registration has not succeeded yet. Registration is retried
		// on every poll until the device is connected and done loading, and runs again once it is
		// not, which clears the references. If the device has no Performance child, this happens
		// on every poll.
		if(performanceComp == null || !isApplicationLoaded())
			registerRequiredComponents();

		// Every label is rewritten on each poll, so a value that became unreadable goes back to
		// "--".
		updateCommunicationStatus();
		updateStatus();
		updateDeviceName();
		updateDeviceModel();
		updateSerialNumber();
		updateOsVersion();
		updateIOs();
		updateInterfaces();
		updateCurrentTime();
		updateUptime();
		updateCpuLoad();
		updateAvailableDatapoints();
		updateMemoryUsage();

		// Each run schedules the next one, so a single call starts a chain that refreshes every
		// label every 4 seconds until the view is deactivated.
		if (!pollStopped) pollTicket = Clock.schedule(this, BRelTime.makeSeconds(4), startPollingValues, null);
	}

	// Not guarded, because the status comes from the extension's own configuration rather than
	// from a device component; the loading flag is passed so the display text can reflect it.
	private void updateCommunicationStatus()
	{
		String status = ne2DeviceExt
			.getConfig()
			.getCommunicationSettings()
			.getStatus()
			.getDisplayText(ne2DeviceExt.getApplicationIsLoading());

		lblCommunicationStatus.setText(LEX.getText("Info.communicationStatus", status));
	}

	private void updateDeviceName()
	{
		String deviceName = "--";
		try
		{
			if(platformComp != null)
				deviceName = ((BStatusString) platformComp.get("deviceName")).getValue();
		}
		catch(Exception e){}

		lblDeviceName.setText(LEX.getText("Info.deviceName", deviceName));
	}

	private void updateDeviceModel()
	{
		String deviceModel = "--";
		try
		{
			if(softwareManager != null)
				deviceModel = softwareManager.getModel();
		}
		catch(Exception e){}
	
		lblDeviceModel.setText(LEX.getText("Info.deviceModel", deviceModel));
	}

	private void updateSerialNumber()
	{
		String serialNo = "--";
		try
		{
			// "%.0f" prints a numeric serial with no decimals, so 12345678.0 shows as 12345678
			// instead of the exponent form 1.2345678E7. A non-floating value makes the formatter
			// throw, and the label keeps "--".
			if(softwareManager != null)
				serialNo = String.format("%.0f",softwareManager.getSerialNumber());
		}
		catch(Exception e){}

		lblSerialNumber.setText(LEX.getText("Info.serialNumber", serialNo));
	}

	private void updateOsVersion()
	{
		String osVersion = "--";
		try
		{
			if(softwareManager != null)
				osVersion = softwareManager.getOSVersion();
		}
		catch(Exception e){}

		lblOsVersion.setText(LEX.getText("Info.osVersion", osVersion));
	}

	// Returns the text before the first occurrence of endCharacter, or the input unchanged when it
	// is null, empty or lacks that character. For example, "abc(def" gives "abc" and "abc" gives
	// "abc".
	private String substringBefore(String in, char endCharacter)
	{
		if(in == null || in.isEmpty())
			return in;

		int posEndChar = in.indexOf(endCharacter);
		if(posEndChar == -1)
			return in;

		return in.substring(0, posEndChar);
	}

	private void updateIOs()
	{
		String strAO = "--";
		String strDO = "--";
		String strTO = "--";
		String strUI = "--";
		String strDI = "--";
		String strSO  = "--";

		// The prefix length is compared below to tell whether any entry was appended.
		StringBuilder sb = new StringBuilder("I/O:   ");
		try
		{
			if(platformComp != null)
			{				
				// Each slot's text is cut at its first '(' and trimmed. An entry whose result is
				// "--" or "{ok}" is left out of the label.
				strAO = substringBefore(platformComp.get("analogOutputs").toString(), '(').trim();
				strDO = substringBefore(platformComp.get("digitalOutputs").toString(), '(').trim();
				strTO = substringBefore(platformComp.get("triacOutputs").toString(), '(').trim();
				strUI = substringBefore(platformComp.get("universalInputs").toString(), '(').trim();
				strDI = substringBefore(platformComp.get("digitalInputs").toString(), '(').trim();
				strSO = substringBefore(platformComp.get("SSROutputs").toString(), '(').trim();
			}
		}
		catch(Exception e){}

		if(!strAO.equals("--") && !strAO.equals("{ok}"))
			sb.append("AO: ").append(strAO).append(", ");

		if(!strDO.equals("--") && !strDO.equals("{ok}"))
			sb.append("DO: ").append(strDO).append(", ");

		if(!strTO.equals("--") && !strTO.equals("{ok}"))
			sb.append("TO: ").append(strTO).append(", ");

		if(!strUI.equals("--") && !strUI.equals("{ok}"))
			sb.append("UI: ").append(strUI).append(", ");

		if(!strDI.equals("--") && !strDI.equals("{ok}"))
			sb.append("DI: ").append(strDI).append(", ");

		if(!strSO.equals("--") && !strSO.equals("{ok}"))
			sb.append("SO: ").append(strSO).append(", ");

		// Each entry ends with ", ", so the last two characters are removed when at least one
		// entry was added. With only DO "4", "I/O:   DO: 4, " becomes "I/O:   DO: 4"; with none,
		// the bare prefix is shown.
		if(sb.length() > "I/O:   ".length())
			// Delete last 2 characters
			sb.delete(sb.length() - 2, sb.length());

		lblIOs.setText(sb.toString());
	}

	private void updateStatus()
	{
		String status = "--";
		try
		{
			if(systemComp != null)
				status = deviceStatusRange.getDisplayTag(
					((BStatusEnum) systemComp.get("deviceStatus")).getValue().getOrdinal(), getCurrentContext());
		}
		catch(Exception e){}

       	lblStatus.setText(LEX.getText("Info.deviceStatus", status));
	}

	private void updateInterfaces()
	{
		String serialPorts = "--";
		String ethernet = "--";
		String dali = "--";
		String mbus = "--";

		StringBuilder sb = new StringBuilder("Interfaces: ");
		try
		{
			if(platformComp != null)
				serialPorts = substringBefore(((BStatusString)
					platformComp.get("serialPorts")).getValue(), '(').trim();
				ethernet = ((BStatusString)
					platformComp.get("ethernetInterfaces")).getValue().trim();
				dali = substringBefore(((BStatusString)
					platformComp.get("daliPorts")).getValue(), '(').trim();
				mbus = substringBefore(((BStatusString)
					platformComp.get("mbusPorts")).getValue(), '(').trim();
		}
		catch(Exception e){}

		// Empty strings are skipped as well as "--", so a port list that trims to nothing adds no
		// entry. The trailing ", " is removed the same way as in updateIOs.
		if(!serialPorts.equals("--") && !serialPorts.equals(""))
			sb.append("Serial: ").append(serialPorts).append(", ");

		if(!ethernet.equals("--") && !ethernet.equals(""))
			sb.append("Ethernet: ").append(ethernet).append(", ");

		if(!dali.equals("--") && !dali.equals(""))
			sb.append("DALI: ").append(dali).append(", ");

		if(!mbus.equals("--") && !mbus.equals(""))
			sb.append("M-Bus: ").append(mbus).append(", ");

		if(sb.length() > "Interfaces: ".length())
			// Delete last 2 characters
			sb.delete(sb.length() - 2, sb.length());

		lblInterfaces.setText(sb.toString());
	}

	private void updateCurrentTime()
	{
		String currentTime = "--";
		try
		{
			// The label shows the slot's own toString text, with no further formatting.
			if(timeComp != null)
				currentTime = timeComp.get("currentTime").toString();
		}
		catch(Exception e){}

		lblCurrentTime.setText(LEX.getText("Info.currentTime", currentTime));
	}

	private void updateUptime()
	{
		String strDays = "--";
		String strHours = "--";
		String strMinutes = "--";
		String strSeconds = "--";

		try
		{
			if(performanceComp != null)
			{
				// Uptime is taken as whole seconds and split by integer division and remainder.
				// For 90061 seconds: 1 day, 3661 left, giving hours "01"; 61 left, giving minutes
				// "01" and seconds "01".
				int intUptime = (int) ((BStatusNumeric) performanceComp.get("uptime")).getNumeric();
				int days = intUptime / 86400; 
				strDays = String.valueOf(days);
				intUptime = intUptime % 86400;
				int hours = intUptime / 3600;
				strHours = String.format("%02d", hours);
				intUptime = intUptime % 3600;
				int minutes = intUptime / 60;
				strMinutes = String.format("%02d", minutes);
				intUptime = intUptime % 60;
				int seconds = intUptime;
				strSeconds = String.format("%02d", seconds);
			}
		}
		catch(Exception e){}

		lblUptime.setText(LEX.getText("Info.uptime", strDays, strHours, strMinutes, strSeconds));
	}

	private void updateCpuLoad()
	{
		String cpuLoad = "--";

		try
		{
			if(performanceComp != null)
				cpuLoad = String.valueOf((int) ((BStatusNumeric) performanceComp.get("cpuUsage")).getValue());
		}
		catch(Exception e){}
       
		lblCpuLoad.setText(LEX.getText("Info.cpuLoad", cpuLoad));
	}

	private void updateAvailableDatapoints()
	{
		String availableDatapoints = "--";
		try
		{
			if(licenseComp != null)				
				availableDatapoints = String.valueOf((int) ((BStatusNumeric) licenseComp.get("availableDataPoints")).getValue());
		}
		catch(Exception e){}

		lblAvailableDatapoints.setText(LEX.getText("Info.availableDatapoints", availableDatapoints));
	}

	private void updateMemoryUsage()
	{
		double memoryFree = 0;

		try
		{
			// With no Performance component the catch below shows "--".
			memoryFree = ((BStatusNumeric) performanceComp.get("availableFrameworkMemory")).getValue();

			lblMemoryUsage.setText(LEX.getText("Info.memory", GetPercentUsage(memoryFree)));

			// Red is tested before orange, so a value below both limits is red. With
			// noMemoryThreshold 100000 and lowMemoryThreshold 500000, 300000 free gives orange.
			if (memoryFree < noMemoryThreshold)
				lblMemoryUsage.setBackground(BColor.red.toBrush());
			else if (memoryFree < lowMemoryThreshold)
          		lblMemoryUsage.setBackground(BColor.orange.toBrush());
        	else
				lblMemoryUsage.setBackground(BColor.white.toBrush());
		}
		catch(Exception e)
		{
			// The background keeps whatever colour the last successful read set.
			lblMemoryUsage.setText(LEX.getText("Info.memory", "--"));
		}
	}

	// Percentage of the memory above noMemoryThreshold, out of maxMemory minus that threshold.
	// With a threshold of 388608, 2388608 free gives 2000000 of 8000000, which is 25. Values at or
	// below the threshold give 0 because of the Math.max clamp.
	private int GetPercentUsage(double memoryFree)
	{
		double maxMemory = 8.388608E6;
		double allToAllocate = maxMemory - noMemoryThreshold;
		double freeToAllocate = memoryFree - noMemoryThreshold;
		return (int) (Math.max(freeToAllocate / allToAllocate, 0) * 100);
	}

	// The next poll, and whether deactivated() stopped the polling.
	Clock.Ticket pollTicket;
	// Volatile because deactivated and a scheduled poll can touch it from different threads.
	// doStartPollingValues reads it before scheduling, and activated reads it to decide whether to
	// restart.
	volatile boolean pollStopped;

	// Components in the current permanent subscription, with no duplicates;
	// unsubscribeAllFromNanoDevice releases all of them in one request.
	ArrayList<BNanoBaseComponent> subscribed = new ArrayList<BNanoBaseComponent>();
}
