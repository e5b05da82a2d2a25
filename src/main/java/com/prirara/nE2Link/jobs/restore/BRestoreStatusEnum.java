/*
 * Defines the fixed set of fifteen per-device restore states, from Idle to Failed, as a Niagara
 * frozen enum. Each state pairs an int ordinal constant with a single instance built from it, and
 * the two make methods map an ordinal or a tag back to that instance through the enum's range.
 * Idle is the default, and the restore job writes it to each selected device's status property
 * before it dispatches any restore task.
 */
package com.prirara.nE2Link.jobs.restore;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The status of the restore operation. Used to inform the status of the restore operation to the
 * UI.
 */
@NiagaraType
@NiagaraEnum(
        range = {
                @Range("Idle"),
                @Range("Waiting_for_connection"),
                @Range("Connecting"),
                @Range("Saving_Configuration"),
                @Range("Restoring"),
                @Range("Loading_Configuration"),
                @Range("Finished_Successfully"),
                @Range("Failed_Authenticating"),
                @Range("Failed_Connecting"),
                @Range("Failed_Minimum_Version"),
                @Range("Failed_Not_allowed"),
                @Range("Failed_OS_Update"),
                @Range("Failed_File_Transfer"),
                @Range("Failed_Remove_Configuration"),
                @Range("Failed")
        },
        defaultValue = "Idle"
)
public final class BRestoreStatusEnum extends BFrozenEnum {
    // These ordinals must follow the order of the tags in the NiagaraEnum range, with Idle at 0
    // and Failed at 14. To add a state, update the annotation range, this list and the instance
    // list in the same order.
    public static final int IDLE = 0;
    public static final int WAITING_FOR_CONNECTION = 1;
    public static final int CONNECTING = 2;
    public static final int SAVING_CONFIGURATION = 3;
    public static final int RESTORING = 4;
    public static final int LOADING_CONFIGURATION = 5;
    public static final int FINISHED_SUCCESSFULLY = 6;
    public static final int FAILED_AUTHENTICATING = 7;
    public static final int FAILED_CONNECTING = 8;
    public static final int FAILED_MINIMUM_VERSION = 9;
    public static final int FAILED_NOT_ALLOWED = 10;
    public static final int FAILED_OS_UPDATE = 11;
    public static final int FAILED_FILE_TRANSFER = 12;
    public static final int FAILED_REMOVE_CONFIGURATION = 13;
    public static final int FAILED = 14;

    //region Enum Range
    public static final BRestoreStatusEnum Idle = new BRestoreStatusEnum(IDLE);
    // Each instance takes its ordinal from the matching constant above, so a tag and its ordinal
    // always name the same state, for example Restoring is 4.
    public static final BRestoreStatusEnum Waiting_for_connection = new BRestoreStatusEnum(WAITING_FOR_CONNECTION);
    public static final BRestoreStatusEnum Connecting = new BRestoreStatusEnum(CONNECTING);
    public static final BRestoreStatusEnum Saving_Configuration = new BRestoreStatusEnum(SAVING_CONFIGURATION);
    public static final BRestoreStatusEnum Restoring = new BRestoreStatusEnum(RESTORING);
    public static final BRestoreStatusEnum Loading_Configuration = new BRestoreStatusEnum(LOADING_CONFIGURATION);
    public static final BRestoreStatusEnum Finished_Successfully = new BRestoreStatusEnum(FINISHED_SUCCESSFULLY);
    public static final BRestoreStatusEnum Failed_Authenticating = new BRestoreStatusEnum(FAILED_AUTHENTICATING);
    public static final BRestoreStatusEnum Failed_Connecting = new BRestoreStatusEnum(FAILED_CONNECTING);
    public static final BRestoreStatusEnum Failed_Minimum_Version = new BRestoreStatusEnum(FAILED_MINIMUM_VERSION);
    public static final BRestoreStatusEnum Failed_Not_allowed = new BRestoreStatusEnum(FAILED_NOT_ALLOWED);
    public static final BRestoreStatusEnum Failed_OS_Update = new BRestoreStatusEnum(FAILED_OS_UPDATE);
    public static final BRestoreStatusEnum Failed_File_Transfer = new BRestoreStatusEnum(FAILED_FILE_TRANSFER);
    public static final BRestoreStatusEnum Failed_Remove_Configuration = new BRestoreStatusEnum(FAILED_REMOVE_CONFIGURATION);
    public static final BRestoreStatusEnum Failed = new BRestoreStatusEnum(FAILED);

    //endregion Enum Range

    public static BRestoreStatusEnum make(int ordinal) {
        // Looks up the ordinal in the range shared by every instance, reached here through Idle.
        // For example, make(4) returns Restoring and make(11) returns Failed_OS_Update.
        return (BRestoreStatusEnum) Idle.getRange().get(ordinal, false);
    }

    public static BRestoreStatusEnum make(String tag) {
        // The tag must match the range spelling exactly, including its case. For example,
        // "Failed_Not_allowed" returns ordinal 10.
        return (BRestoreStatusEnum) Idle.getRange().get(tag);
    }

    // The constructor is private and the class is final, so the fifteen constants above are the
    // only instances.
    private BRestoreStatusEnum(int ordinal) {
        super(ordinal);
    }

    // Default
    public static final BRestoreStatusEnum DEFAULT = Idle;

    // Type
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BRestoreStatusEnum.class);

}
