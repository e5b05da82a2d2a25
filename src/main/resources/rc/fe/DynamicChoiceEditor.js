/**
 * Web editor of a nE2Link:DynamicChoice: its encoded text, read back as a value of the same type.
 */
define(['nmodule/webEditors/rc/fe/baja/BaseEditor'], function (BaseEditor) {
  'use strict';

  var DynamicChoiceEditor = function DynamicChoiceEditor() {
    BaseEditor.apply(this, arguments);
  };
  DynamicChoiceEditor.prototype = Object.create(BaseEditor.prototype);
  DynamicChoiceEditor.prototype.constructor = DynamicChoiceEditor;

  DynamicChoiceEditor.prototype.doInitialize = function (dom) {
    var that = this;
    dom.html('<input type="text" class="nanoChoice"/>');
    dom.on('input', 'input', function () { that.setModified(true); });
  };

  DynamicChoiceEditor.prototype.doLoad = function (value) {
    this.jq().find('.nanoChoice').val(value.encodeToString());
  };

  DynamicChoiceEditor.prototype.doRead = function () {
    return this.value().decodeFromString(this.jq().find('.nanoChoice').val());
  };

  return DynamicChoiceEditor;
});
