/**
 * Web editor of a nE2Link:NanoPassword: a password field that never shows the password loaded;
 * left empty it reads back the password unchanged.
 */
define(['nmodule/webEditors/rc/fe/baja/BaseEditor'], function (BaseEditor) {
  'use strict';

  var NanoPasswordEditor = function NanoPasswordEditor() {
    BaseEditor.apply(this, arguments);
  };
  NanoPasswordEditor.prototype = Object.create(BaseEditor.prototype);
  NanoPasswordEditor.prototype.constructor = NanoPasswordEditor;

  NanoPasswordEditor.prototype.doInitialize = function (dom) {
    var that = this;
    dom.html('<input type="password" class="nanoPassword" autocomplete="off"/>');
    dom.on('input', 'input', function () { that.setModified(true); });
  };

  NanoPasswordEditor.prototype.doLoad = function () {
    this.jq().find('.nanoPassword').val('');
  };

  NanoPasswordEditor.prototype.doRead = function () {
    var text = this.jq().find('.nanoPassword').val();
    return text === '' ? this.value() : this.value().decodeFromString(text);
  };

  return NanoPasswordEditor;
});
