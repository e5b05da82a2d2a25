/*
 * Backs up and downloads backups for the device extensions that the config property selects. run
 * marks every selected device Idle in a status property and submits one BackupAndDownloadTask per
 * device to a pool of five threads. It then polls the futures every five seconds until all are
 * done, the job dies or the round budget runs out. Each task connects, triggers CreateBackup on
 * the device's Backups component, waits for its action state to cycle, downloads the result and
 * records each stage in the status property. Tasks share connectionLock for connecting and
 * disconnecting, and progressLock for the progress counter.
 */
package com.prirara.nE2Link.jobs.backup;

import com.prirara.nE2Link.BConnectionDataArg;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.services.BNe2UsbDevice;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BackupHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Job that backups and downloads all registered nE2 or Nano Devices (or a
 * selection of those) automatically.
 */
@NiagaraType
@NiagaraProperty(name = "config", type = "BNanoBackupParam", defaultValue = "new BNanoBackupParam()")
@NiagaraAction(name = "execute", parameterType = "BNanoBackupParam", defaultValue = "new BNanoBackupParam()", flags = Flags.HIDDEN | Flags.ASYNC)
public class BNanoBackupJob extends BSimpleJob implements IStatusJob
{
	// region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ */
	// @formatter:off

	////////////////////////////////////////////////////////////////
	// Property "config"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code config} property.
	 * 
	 * @see #getConfig
	 * @see #setConfig
	 */
	public static final Property config = newProperty(0, new BNanoBackupParam(), null);

	public BNanoBackupParam getConfig() { return (BNanoBackupParam) get(config); }

	public void setConfig(BNanoBackupParam v) { set(config, v, null); }

	// ////////////////////////////////////////////////////////////////
	// Action "execute"
	// ////////////////////////////////////////////////////////////////

	/**
	 * Slot for the {@code execute} action.
	 * 
	 * @see #execute(BNanoBackupParam parameter)
	 */
	public static final Action execute = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoBackupParam(), null);

	/**
	 * Invoke the {@code execute} action.
	 * 
	 * @see #execute
	 */
	public void execute(BNanoBackupParam parameter) { invoke(execute, parameter, null); }

	// ////////////////////////////////////////////////////////////////
	// Type
	// ////////////////////////////////////////////////////////////////

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoBackupJob.class);

	// @formatter:on
	// endregion /*+ ------------ END BAJA AUTO GENERATED CODE ------------ */

	protected static Lexicon LEX = Lexicon.make(BNanoBackupJob.class);
	protected static String MODULE = LEX.module.getModuleName();

	/**
	 * Serialises the connect attempts in waitUntilConnected with each task's
	 * unsubscribe-and-disconnect step, so a connectionLimitReached check is acted on before
	 * another task can connect.
	 */
	protected final Object connectionLock = new Object();
	/**
	 * Guards current, so that tasks running in parallel add their deltas and push progress without
	 * losing updates.
	 */
	protected final Object progressLock = new Object();

	/**
	 * Progress range and position in weighted units; run sets them before any task starts, and
	 * updateProgress maps current onto 0 to 100.
	 */
	protected int min;
	protected int max;
	protected int current;
	/**
	 * Per-device weights for each stage. run counts the first four for every device and FINALIZE
	 * only for devices that were connected at the start. The success path and the
	 * connection-failure paths of a task each add 2 + 10 + 5 = 17.
	 */
	protected final int PREPARE_PROGRESS_DELTA = 1;
	protected final int CONNECT_PROGRESS_DELTA = 2;
	protected final int BACKUP_PROGRESS_DELTA = 10;
	protected final int DOWNLOAD_PROGRESS_DELTA = 5;
	protected final int FINALIZE_PROGRESS_DELTA = 3;

	private ExecutorService executor;

	public BNanoBackupJob() { super(); }

	public BNanoBackupJob(BNanoBackupParam config) { setConfig(config); }

	/**
	 * Action handler: cancels this job if it is running, stores the parameter as config and
	 * submits the job again, so run reads the new selection.
	 */
	public void doExecute(BNanoBackupParam parameter, Context cx)
	{
		this.doCancel(cx);
		this.setConfig(parameter);
		this.doSubmit(cx);
	}

	@Override
	public void run(Context cx) throws Exception
	{
		// With nothing selected, the job returns before logging a start message or creating the
		// thread pool.
		BNe2DeviceExt[] allNe2s = this.getConfig().getNe2DeviceExtsToBackup(BNanoBackupParam.ExtFilter.ALL); // sum of all Cados/Nanos
																							// that must get
																							// backuped
		if (allNe2s.length == 0) { return; }

		BNe2DeviceExt[] connectedNe2s;
		BNe2DeviceExt[] disconnectedNe2s;
		List<BNe2DeviceExt> tasksDoneNe2s = new ArrayList<>();

		log().start(LEX.getText("NanoBackupJob.start.message", new Object[] { this.getName(), this.getSlotPath() })); // Job started...
		// The connected and disconnected devices are listed separately so that only the ones
		// connected at this point get reconnected in the finally block.
		connectedNe2s = this.getConfig().getNe2DeviceExtsToBackup(BNanoBackupParam.ExtFilter.ONLY_CONNECTED); // sum of all connected
																								// Cados/Nanos that must
																								// get backuped
		disconnectedNe2s = this.getConfig().getNe2DeviceExtsToBackup(BNanoBackupParam.ExtFilter.ONLY_DISCONNECTED); // sum of all
																									// disconnected
																									// Cados/Nanos that
																									// must get backuped

		this.min = 0;
		// Example: with 3 devices of which 2 are connected, max = 3 × (1 + 2 + 10 + 5) + 2 × 3 =
		// 54 + 6 = 60.
		this.max = allNe2s.length * (this.PREPARE_PROGRESS_DELTA + this.CONNECT_PROGRESS_DELTA + this.BACKUP_PROGRESS_DELTA + this.DOWNLOAD_PROGRESS_DELTA)
				+ connectedNe2s.length * this.FINALIZE_PROGRESS_DELTA;
		this.current = 0;

		try
		{
			// Five worker threads limit how many devices are processed at once; further tasks wait
			// in the pool's queue.
			executor = Executors.newFixedThreadPool(5);
			String backupPropName = getStatusPropName();

			for (int i = 0; i < allNe2s.length; i++)
			{
				BNe2DeviceExt connection = allNe2s[i];
				// Creates the status slot on first use and otherwise resets it to Idle, so a
				// result from an earlier run does not remain visible.
				if (connection.getProperty(backupPropName) == null) connection.add(backupPropName, BBackupStatusEnum.Idle);
				else
					connection.set(backupPropName, BBackupStatusEnum.Idle);
				this.incrementProgress(this.PREPARE_PROGRESS_DELTA);
			}

			List<Future<BNe2DeviceExt>> futures = new ArrayList<>();

			for (int i = 0; i < connectedNe2s.length; i++)
			{
				BNe2DeviceExt connection = connectedNe2s[i];
				// Connected devices are queued first, so they start before disconnected ones. A
				// parent of type BNe2UsbDevice selects the USB connect path, and each future
				// yields the device itself as its result.
				Future<BNe2DeviceExt> f = executor.submit(new BackupAndDownloadTask(connection, connection.getParent() instanceof BNe2UsbDevice, cx), connection);
				futures.add(f);
			}
			for (int i = 0; i < disconnectedNe2s.length; i++)
			{
				BNe2DeviceExt connection = disconnectedNe2s[i];
				Future<BNe2DeviceExt> f = executor.submit(new BackupAndDownloadTask(connection, connection.getParent() instanceof BNe2UsbDevice, cx), connection);
				futures.add(f);
			}

			// shutdown refuses new submissions but lets queued tasks still run.
			executor.shutdown();

			// The round budget is pooled across tasks: with 4 tasks it is 200 rounds, about 1000
			// seconds of sleeping in total, however long each single task takes.
			int maxCountDown = futures.size() * 50;

			// poll every 5 seconds, at most 50 rounds per submitted task
			while (futures.size() > 0 && this.isAlive() && maxCountDown-- > 0)
			{
				Thread.sleep(5000);
				Iterator<Future<BNe2DeviceExt>> tasksIterator = futures.iterator();
				while (tasksIterator.hasNext())
				{
					Future<BNe2DeviceExt> future = tasksIterator.next();
					if (future.isDone())
					{
						tasksDoneNe2s.add(future.get());
						// Removing done futures through the iterator is what lets the outer loop
						// end once every task has finished.
						tasksIterator.remove();
					}

				}
			}
		}
		finally
		{
			if (executor != null)
			{
				// shutdownNow interrupts tasks still running when polling stopped, for example
				// after a cancel or when the budget ran out. An interrupted sleep then ends the
				// task as Failed.
				executor.shutdownNow();
				// Waits up to 10 seconds so interrupted tasks can run their finally blocks before
				// the reconnect loop below.
				executor.awaitTermination(10, TimeUnit.SECONDS);
			}

			// reconnect devices that were connected before the backup and raise the progress bar
			for (int i = 0; i < connectedNe2s.length; i++)
			{
				BNe2DeviceExt connection = connectedNe2s[i];
				// Only devices that were connected at the start and are disconnected now are
				// reconnected, using the default connectIp parameter. Every such device adds
				// FINALIZE to progress whether or not it needed reconnecting.
				if (!connection.isConnected().getBoolean())
				{
					BConnectionDataArg connectionData = (BConnectionDataArg) connection.getActionParameterDefault(BNe2DeviceExt.connectIp);
					connectionData.setNotifyOnConnectionDrop(false);
					connectionData.setNotifyOnConnectionDrop(false);
					connection.doConnectIp(connectionData, cx);
				}
				this.incrementProgress(this.FINALIZE_PROGRESS_DELTA);
			}
		}

	}

	/**
	 * Returns Connected at once when the device is already connected. Otherwise it loops: under
	 * connectionLock, and only while the connection limit is not reached, it builds connection
	 * data from the stored address, port and credentials and connects by IP or over USB with the
	 * fixed USB IP. A 5 s sleep follows every round, including a successful one. The loop retries
	 * while no result exists, so it keeps waiting as long as the limit stays reached. An exception
	 * or interrupt ends it with Failed.
	 */
	protected BConnectionResult waitUntilConnected(BNe2DeviceExt device, boolean isUSBconnection, Context cx)
	{
		if (device.isConnected().getBoolean()) return BConnectionResult.Connected;
		BConnectionResult connectionResult = null;

		while (connectionResult == null)
		{
			try
			{
				synchronized (this.connectionLock)
				{
					boolean connectionLimitNotReached = !device.connectionLimitReached();
					if (connectionLimitNotReached)
					{
						BConnectionDataArg connObj = new BConnectionDataArg();
						connObj.setIpAddress(device.getConfig().getCommunicationSettings().getIpAddress());
						connObj.setPort(device.getConfig().getCommunicationSettings().getPort());
						connObj.setUserName(device.getConfig().getAuthenticationSettings().getUser().getNanoName());
						connObj.setPassword(device.getConfig().getAuthenticationSettings().getUser().getPassword());
						connObj.setNotifyOnConnectionDrop(false);
						connObj.setEnforcePasswordChange(false);

						if (isUSBconnection) // connection is made via USB
						{
							connObj.setIpAddress(BNanoConfigComms.USB_FIXED_IP);
							connectionResult = device.doConnectUsb(connObj, cx);
						}
						else // connection is made via Ip-Address
							connectionResult = device.doConnectIp(connObj, cx);
					}
				}

				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				// An interrupt, such as one sent by shutdownNow in run, ends the wait with Failed.
				connectionResult = BConnectionResult.Failed;
				log().message(LEX.getText("NanoBackupJob.interrupted"));
			}
			catch (Exception e)
			{
				connectionResult = BConnectionResult.Failed;
				log().message(LEX.getText("NanoBackupJob.failed"), device.getConfig().getCommunicationSettings().getIpAddress(), e.getMessage());
			}
		}

		return connectionResult;
	}

	/**
	 * Once the job is no longer alive, deltas are dropped, so tasks that finish after a cancel do
	 * not move the bar.
	 */
	private void incrementProgress(int delta)
	{
		if (this.isAlive()) updateProgress(delta, this.min, this.max, 0, 100);
	}

	private void updateProgress(int delta, int min, int max, int minProgress, int maxProgress)
	{
		synchronized (this.progressLock)
		{
			this.current += delta;
			// Linear map from [min, max] onto [minProgress, maxProgress] using integer division.
			// Example: min 0, max 60, current 17 gives 100 × 17 / 60 = 28. Equal min and max yield
			// maxProgress and avoid a division by zero.
			int calcProgress = min == max
					? maxProgress
					: ((maxProgress - minProgress) * (this.current - min) / (max - min) + minProgress);
			calcProgress = Math.min(maxProgress, Math.max(minProgress, calcProgress));
			// Lower values are ignored, so the reported progress never moves backwards even when
			// tasks finish out of order.
			if (calcProgress > this.getProgress()) this.progress(calcProgress);
		}

	}

	/**
	 * Handles one device on a pool thread and writes each stage and the outcome to the device's
	 * status property. Afterwards the device is disconnected if this task connected it, or if the
	 * connection limit is reached.
	 */
	public class BackupAndDownloadTask implements Runnable
	{
		BNe2DeviceExt device;
		Context context;
		boolean connectViaUSB;

		public BackupAndDownloadTask(BNe2DeviceExt device, boolean connectViaUSB, Context cx)
		{
			this.device = device;
			this.context = cx;
			this.connectViaUSB = connectViaUSB;
		}

		@Override
		public void run()
		{
			// Captured before connecting, so the finally block can leave a device connected that
			// was already connected before this task.
			boolean deviceWasAlreadyConnectedAtStart = this.device.isConnected().getBoolean();
			BNanoComponent backupComponent = null;
			String backupPropName = BNanoBackupJob.this.getStatusPropName();
			try
			{
				this.device.set(backupPropName, BBackupStatusEnum.Connecting);
				// Blocks until a connection result exists, which can take many 5 s retry rounds.
				BConnectionResult connectResult = waitUntilConnected(this.device, this.connectViaUSB, this.context);
				incrementProgress(CONNECT_PROGRESS_DELTA);
				String addressPort = this.device.getConfig().getCommunicationSettings().getAddress();
				
				switch (connectResult.getOrdinal())
				{
				case BConnectionResult.CONNECTED:

					// A connection counts only when the device reports the activity Ready. Any
					// other activity logs the activity and throws, and the outer catch then marks
					// the device Failed.
					if ("Ready".equals(this.device.getActivity()))
					{
						log().message(LEX.getText("Ne2DeviceExt.successfullyConnected.message", new Object[] { addressPort }));
						this.device.set(backupPropName, BBackupStatusEnum.Creating_Backup);
						log().message(LEX.getText("Ne2DeviceExt.startingBackup.message", new Object[] { addressPort }));
						// The backup is driven through the device's component named Backups by
						// invoking its CreateBackup action with no argument.
						backupComponent = (BNanoComponent) this.device.getNanoComponentByName(BString.make("Backups"));
						Action backupAction = backupComponent.getAction("CreateBackup");
						backupComponent.invoke(backupAction, null, null);

						// Subscribes the Backups component permanently while its action slot is
						// polled below; the finally block unsubscribes it if it is still
						// subscribed.
						BNanoPermanentSubscriptionArg subCons = new BNanoPermanentSubscriptionArg(this.context);
						subCons.addComponent(backupComponent);
						this.device.doRequestNanoPermanentSubscription(subCons);

						boolean keepWaiting = true;
						// Polls the ordinal of the component's action status. From 0 it waits for
						// a change, 1 means running and a return to 0 means done, and 2, 3 or 4
						// abort with a logged backup issue.
						int actionStateOrdinal = ((BStatusEnum) backupComponent.get("action")).getEnum().getOrdinal();
						int tryCount = 0;
						while (keepWaiting)
						{
							switch (actionStateOrdinal)
							{
							case 0: // wait until the backup action leaves state 0
								int ordinalInactive = ((BStatusEnum) backupComponent.get("action")).getEnum().getOrdinal();
								switch (ordinalInactive)
								{
								case 0: // still in state 0
									Thread.sleep(4500); // 4,5 Sekunden pro Tick => 9 Minuten Max
									tryCount++;
									break;
								default:
									actionStateOrdinal = ordinalInactive;
									break;
								}

								// Only sleeps in state 0 count toward this limit; time spent in
								// state 1 is not bounded by it.
								if (tryCount >= 120)
								{
									log().message(LEX.getText("NanoBackupJob.backupIssue", new Object[] { addressPort }));
									throw new Exception();
								}
								break;
							case 1: // backup running, finished once the action state returns to 0
								int ordinalActive = ((BStatusEnum) backupComponent.get("action")).getEnum().getOrdinal();
								switch (ordinalActive)
								{
								case 0:
									// A return from 1 to 0 is the only exit that treats the backup
									// as created.
									keepWaiting = false;
									break;
								default:
									actionStateOrdinal = ordinalActive;
									break;
								}
								break;
							case 2:
							case 3:
							case 4:
								log().message(LEX.getText("NanoBackupJob.backupIssue", new Object[] { addressPort }));
								throw new Exception();
							}
						}
						log().message(LEX.getText("Ne2DeviceExt.finishedBackup.message", new Object[] { addressPort })); // Backup successfully created.
						incrementProgress(BACKUP_PROGRESS_DELTA);
						try
						{

							log().message(LEX.getText("Ne2DeviceExt.startingDownload.message", new Object[] { addressPort })); // Downloading...
							this.device.set(backupPropName, BBackupStatusEnum.Downloading_Backup);

							String backupName = BackupHelper.getDefaultBackupName(this.device);

							Property downloadProp = backupComponent.getProperty("download");
							// The download status slot is added on first use as read-only and
							// hidden. It is set to inProgress for the download and back to none
							// afterwards.
							if (null == backupComponent.get("download"))
							{
								backupComponent.add("download", BBackupStatus.make(BBackupStatus.DEFAULT.getOrdinal()), Flags.READONLY | Flags.HIDDEN);
								downloadProp = backupComponent.getProperty("download");
							}
							backupComponent.set(downloadProp, BBackupStatus.inProgress);

							BackupHelper.downloadBackup(backupName, this.device);
							backupComponent.set(downloadProp, BBackupStatus.none);
							log().message(LEX.getText("Ne2DeviceExt.finishedDownload.message", new Object[] { addressPort }));// Download finished.
						}
						catch (Exception ex)
						{
							// A failed download puts the download slot back to none and marks the
							// device Failed.
							if (null != backupComponent.get("download")) backupComponent.set("download", BBackupStatus.none);
							this.device.set(backupPropName, BBackupStatusEnum.Failed);
							log().message(LEX.getText("NanoBackupJob.downloadIssue", new Object[] { addressPort }));
						}

						incrementProgress(DOWNLOAD_PROGRESS_DELTA);
						// Within this branch only the download catch sets Failed, so every other
						// outcome here ends as Finished_Successfully.
						if (!BBackupStatusEnum.Failed.equals(this.device.get(backupPropName))) this.device.set(backupPropName, BBackupStatusEnum.Finished_Successfully);
					}
					else // device not ready
					{
						log().message(LEX.getText("NanoBackupJob.loadingFailed", new Object[] { addressPort, this.device.getActivity() }));
						throw new Exception();
					}
					break;
				case BConnectionResult.WRONG_CREDENTIALS:
					log().message(LEX.getText("Ne2DeviceExt.wrongCredentials.message", new Object[] { addressPort }));
					this.device.set(backupPropName, BBackupStatusEnum.Failed_Authenticating);
					// The skipped stages still add their weights, so this device contributes the
					// same 17 units to progress as a successful one.
					incrementProgress(DOWNLOAD_PROGRESS_DELTA + BACKUP_PROGRESS_DELTA);
					break;
				default:
					log().message(LEX.getText("Ne2DeviceExt.deviceUnreachable.message", new Object[] { addressPort }));
					this.device.set(backupPropName, BBackupStatusEnum.Failed_Connecting);
					incrementProgress(DOWNLOAD_PROGRESS_DELTA + BACKUP_PROGRESS_DELTA);
					break;
				}
			}
			catch (Exception e)
			{
				// Any exception, including an interrupt from shutdownNow during a sleep, adds the
				// backup and download weights and marks the device Failed. The connect weight was
				// already added if waitUntilConnected had returned.
				incrementProgress(DOWNLOAD_PROGRESS_DELTA + BACKUP_PROGRESS_DELTA);
				this.device.set(backupPropName, BBackupStatusEnum.Failed);
			}
			finally
			{
				// Holding connectionLock keeps other tasks from connecting while this one
				// unsubscribes and decides whether to disconnect.
				synchronized (BNanoBackupJob.this.connectionLock)
				{
					if (backupComponent != null && backupComponent.isPermanentlySubscribed())
					{
						BNanoPermanentUnsubscriptionArg unSubCons = new BNanoPermanentUnsubscriptionArg(this.context);
						unSubCons.addComponent(backupComponent);
						this.device.doRequestNanoPermanentUnsubscription(unSubCons);
					}

					if (this.device.isConnected().getBoolean()) // Connected
					{
						// A device that this task connected is always dropped. One that was
						// connected at the start stays connected unless the connection limit is
						// reached.
						if (!deviceWasAlreadyConnectedAtStart || this.device.connectionLimitReached())
						{
							this.device.disconnect();
						}
					}
				}
			}
		}
	}
}
