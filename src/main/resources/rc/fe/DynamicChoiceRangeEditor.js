/**
 * Web editor of a nE2Link:DynamicChoiceRange: its encoded text, read back as a value of the same type.
 */
define(['nmodule/webEditors/rc/fe/baja/BaseEditor'], function (BaseEditor) {
  'use strict';

  var DynamicChoiceRangeEditor = function DynamicChoiceRangeEditor() {
    BaseEditor.apply(this, arguments);
  };
  DynamicChoiceRangeEditor.prototype = Object.create(BaseEditor.prototype);
  DynamicChoiceRangeEditor.prototype.constructor = DynamicChoiceRangeEditor;

  DynamicChoiceRangeEditor.prototype.doInitialize = function (dom) {
    var that = this;
    dom.html('<input type="text" class="nanoChoice"/>');
    dom.on('input', 'input', function () { that.setModified(true); });
  };

  DynamicChoiceRangeEditor.prototype.doLoad = function (value) {
    this.jq().find('.nanoChoice').val(value.encodeToString());
  };

  DynamicChoiceRangeEditor.prototype.doRead = function () {
    return this.value().decodeFromString(this.jq().find('.nanoChoice').val());
  };

  return DynamicChoiceRangeEditor;
});
