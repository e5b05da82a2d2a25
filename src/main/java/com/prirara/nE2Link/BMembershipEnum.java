/*
 * Defines a fixed four-value enumeration (Applications, Networks, Services, System) with ordinals
 * 0 to 3. The int constants, the shared instances and the @Range list must stay in step. Both make
 * methods look values up through the enum range reached via Applications.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
   range = {
   @Range(ordinal = 0, value = "Applications"), 
   @Range(ordinal = 1, value = "Networks"), 
   @Range(ordinal = 2, value = "Services"), 
   @Range(ordinal = 3, value = "System")
   }
)
public final class BMembershipEnum
   extends BFrozenEnum
{

   // Ordinal constants that match the annotation ranges; for example, SERVICES = 2 pairs with the
   // range entry whose value is Services.
   public static final int APPLICATIONS = 0;
   public static final int NETWORKS = 1;
   public static final int SERVICES = 2;
   public static final int SYSTEM = 3;

   // One shared instance per ordinal; the constructor is private, so these four are the only
   // instances this class creates.
   public static final BMembershipEnum Applications = new BMembershipEnum(APPLICATIONS);
   public static final BMembershipEnum Networks = new BMembershipEnum(NETWORKS);
   public static final BMembershipEnum Services = new BMembershipEnum(SERVICES);
   public static final BMembershipEnum System = new BMembershipEnum(SYSTEM);
   public static final BMembershipEnum make(int ordinal)
   {
      // Looks up an instance by ordinal in the shared range, so make(3) yields System;
      // Applications only serves as a handle to reach that range.
      return (BMembershipEnum)Applications.getRange().get(ordinal, false);
   }

   public static final BMembershipEnum make(String tag)
   {
      return (BMembershipEnum)Applications.getRange().get(tag);
   }

   private BMembershipEnum(int ordinal)
   {
      super(ordinal);
   }

   /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

   public static final BMembershipEnum DEFAULT = Applications;

   //region Type

   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BMembershipEnum.class);

   //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
