/**
 * Web editor of a nano status value (facet uxFieldEditor=nE2Link:NanoStatusValueEditor): the
 * value as text and a null check box. Saving hands the value to the controller through the
 * component's saveNanoStatusValue RPC, which writes the slot and the device.
 */
define(['baja!', 'nmodule/webEditors/rc/fe/baja/BaseEditor'], function (baja, BaseEditor) {
  'use strict';

  var NanoStatusValueEditor = function NanoStatusValueEditor() {
    BaseEditor.apply(this, arguments);
  };
  NanoStatusValueEditor.prototype = Object.create(BaseEditor.prototype);
  NanoStatusValueEditor.prototype.constructor = NanoStatusValueEditor;

  NanoStatusValueEditor.prototype.doInitialize = function (dom) {
    var that = this;
    dom.html('<input type="text" class="nanoValue"/><label><input type="checkbox" class="nanoNull"/>null</label>');
    dom.on('input change', 'input', function () { that.setModified(true); });
  };

  NanoStatusValueEditor.prototype.doLoad = function (statusValue) {
    var v = statusValue.getValue();
    this.jq().find('.nanoValue').val(v instanceof baja.DynamicEnum ? v.getTag() : String(v));
    this.jq().find('.nanoNull').prop('checked', statusValue.getStatus().isNull());
  };

  /**
   * {value: ...} as saveNanoStatusValue takes it: null, a boolean, a number, a text or an enum.
   * A text that is not of the slot's kind, or null for a dynamic choice (which takes a key or a
   * tag), fails the read, so nothing is saved.
   */
  NanoStatusValueEditor.prototype.doRead = function () {
    var text = this.jq().find('.nanoValue').val(), old = this.value().getValue();
    if (this.jq().find('.nanoNull').prop('checked')) {
      if (String(this.value().getType()).indexOf('DynamicChoice') >= 0) { throw new Error('a dynamic choice cannot be null'); }
      return { value: null };
    }
    if (typeof old === 'boolean') {
      if (text !== 'true' && text !== 'false') { throw new Error('not a boolean: ' + text); }
      return { value: text === 'true' };
    }
    if (typeof old === 'number') {
      if (!text.trim() || isNaN(Number(text))) { throw new Error('not a number: ' + text); }
      return { value: Number(text) };
    }
    if (old instanceof baja.DynamicEnum) {
      var range = old.getRange(), byOrdinal = {};
      range.getOrdinals().forEach(function (o) { byOrdinal[o] = range.getTag(o); });
      return { value: { $ordinal: range.get(text).getOrdinal(), $range: { $byOrdinal: byOrdinal } } };
    }
    return { value: text };
  };

  NanoStatusValueEditor.prototype.doSave = function (read) {
    return baja.rpc({
      ord: this.getComplex().getNavOrd(),
      methodName: 'saveNanoStatusValue',
      args: [ String(this.getSlot()), String(this.value().getType()), read ]
    });
  };

  return NanoStatusValueEditor;
});
