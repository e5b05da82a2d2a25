/*
 * Turns one serialized component schema record into a library component. parse checks the record's
 * marker, then reads the library id, names, attributes, type id, and the optional interfaces and
 * membership from fixed positions in the record's data array. It picks the component class from
 * the base name and then the nano name, fills the new component with these values, facets and the
 * slots built from the record's child elements, and keeps it in the returned ComponentSchema for
 * getNanoComponent. When a membership was read and the name's library part starts with "Library",
 * the membership is also registered on the device extension, unless the component is invisible at
 * the device's OS version.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BMarkerEnum;
import com.prirara.nE2Link.BMembershipEnum;
import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNanoInterfaces;
import com.prirara.nE2Link.BNanoLogService;
import com.prirara.nE2Link.BNanoNetworkContainer;
import com.prirara.nE2Link.BNanoSpecializedContainer;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.security.BNanoUser;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.nre.util.Array;
import javax.baja.sys.BFacets;

public class ComponentSchema extends AbstractNanoData {
  /**
   * Filled by parse after construction; stays null when reading the record failed before a class
   * was picked.
   */
  private BNanoBaseComponent component;

  /**
   * Private, so instances come only from parse, which sets the component after the base class has
   * taken the record.
   */
  private ComponentSchema(SerializableForm componentData) {
    super(componentData);
  }

  /**
   * Only markers 0x2E and 0x2C are accepted; any other marker is logged and yields null. An
   * exception while reading fields is logged, and fields read before it keep their values and
   * the rest stay at -1 or "".
   */
  public static ComponentSchema parse(SerializableForm componentData, BNe2DeviceExt ne2DeviceExt) {
    DataMarker marker = componentData.marker;
    if (!((marker.getValue() == BMarkerEnum.INSTANCE_SCHEMA) || (marker.getValue() == BMarkerEnum.LIBRARY_SCHEMA))) {
      LOGGER.severe(String.format("[ComponentSchema.parse()]: Unexpected Data type: marker: '%s'.\nSkipping data processing.", marker));
      return null;
    }
    // Process the data
    BNanoBaseComponent component = null;
    // Defaults that remain when reading fails part way; a membership of -1 means none was read,
    // and it is checked for that before use.
    int libraryId = -1;
    String nanoName = "";
    String baseName = "";
    String interfaces = "";
    int typeId = -1;
    Attributes attributes = null;
    int membership = -1;
    try {
      //// libraryId
      libraryId = Byte.toUnsignedInt((byte) componentData.data[0]);

      //// componentName
      nanoName = componentData.data[1].toString().trim();

      //// baseName
      baseName = (componentData.data[2]).toString().trim();

      //// attributes
      attributes = Attributes.parse(componentData.data[3]);

      //// typeId
      typeId = Short.toUnsignedInt((short) componentData.data[4]);

      // Size of data will get bigger if membership is added
      //// membership
      if (componentData.data.length > 6) {
        membership = Byte.toUnsignedInt((byte) componentData.data[6]);
      }

      // Interfaces
      //// We need to get the string schema for this field, cut the first and last square brackets and replace , by ;
      if (componentData.data.length > 5 && componentData.data[5] instanceof Array && ((Array) componentData.data[5]).size() > 0) {
        interfaces = componentData.data[5].toString();
        if (interfaces.length() >= 2) {
          interfaces = interfaces.substring(1, interfaces.length() - 1).replace(',', ';');
        }
      }

      // pick the component class from the base name and the nano name
      switch (baseName) {
        case "Framework.SDK.Service":
        case "Framework.SDK.Component":
          switch (nanoName) {
            case "Framework.Core.Container":
              component = new BNanoContainer();
              break;
            case "Library.Core.Application":
              component = new BNanoApplication();
              break;
            case "Library.Core.Interfaces":
              component = new BNanoInterfaces();
              break;
            case "Library.Core.Equipment":
              component = new BNanoEquipment();
              break;
            case "Library.Core.Folder":
              component = new BNanoFolder();
              break;
            case "Framework.Core.User":
              component = new BNanoUser();
              break;
            case "Library.Schedules.Calendar":
              component = new BNanoCalendar();
              break;
            case "Library.Schedules.AnalogSchedule":
            case "Library.Schedules.BinarySchedule":
            case "Library.Schedules.MultistateSchedule":
              component = new BNanoSchedule();
              break;
            default:
              component = new BNanoComponent();
              break;
          }
          break;
        case "Framework.Core.Container":
          switch (nanoName) {
            case "Framework.Core.ApplicationContainer":
              component = new BNanoApplicationContainer();
              break;
            case "Framework.Core.NetworkContainer":
              component = new BNanoNetworkContainer();
              break;
            case "Framework.Core.SpecializedContainer":
              component = new BNanoSpecializedContainer();
              break;
            default:
              component = new BNanoContainer();
              break;
          }
          break;
        case "Framework.Core.SystemService":
          switch (nanoName) {
            case "Framework.Core.LogService":
              component = new BNanoLogService();
              break;
            default:
              component = new BNanoComponent();
              break;
          }
          break;
        default:
          component = new BNanoComponent();
          break;
      }
    } catch (Exception e) {
      LOGGER.severe(String.format("[ComponentSchema.parse()]: Unable to read component record '%s': %s", nanoName, e));
    }

    // Values are applied only when a class was chosen; each such component is marked as a library
    // component and keeps its nano name as its origin name.
    if (component != null) {
      component.setMarker(BMarkerEnum.make(marker.getValue()));
      component.setLibraryId(libraryId);
      component.setTypeId(typeId);
      component.setIsLibraryComponent(true);
      component.setNanoName(nanoName);
      component.setOriginNameFromLibrary(nanoName);
      component.setBaseName(baseName);

      component.setInterfaces(interfaces);

      component.setComponentFacets(attributes != null ? attributes.getAttributesAsFacets() : BFacets.NULL);
      // Only a membership actually read from the record is set, so short records leave the
      // component's membership as it was.
      if (membership >= 0) {
        component.setMembership(BMembershipEnum.make(membership));
      }

      // read slot children and add them to component
      List<SerializableForm> serializedSlots = componentData.elements.toSerializableForms();
      Slots.addNanoSlots(serializedSlots, component);
    }

    // A schema is returned even when component is null, so callers must check getNanoComponent
    // before use.
    ComponentSchema componentSchema = new ComponentSchema(componentData);
    componentSchema.component = component;

    //
    // ADD LIBRARY COMPONENT MEMBERSHIPS
    //

    int lastDot = nanoName.lastIndexOf('.');
    String libraryName = (lastDot == -1) ? nanoName : nanoName.substring(0, lastDot);
    String componentName = (lastDot == -1) ? "" : nanoName.substring(lastDot + 1);

    if (    membership >= 0
         && component != null
         && libraryName.startsWith("Library")
         && !component.isInvisibleInLibrary(ne2DeviceExt.getSoftwareManager().getOSVersion())
       ) {
      // The membership is read back from the component, so it is the enum value set above;
      // framework names and components hidden at this OS version are not registered.
      ne2DeviceExt.addComponentsMembership(
          component.getMembership(),
          libraryName,
          componentName
      );
    }

    return componentSchema;
  }

  public BNanoBaseComponent getNanoComponent() {
    return component;
  }

}
