/**
 * Web editor that changes a nE2Link:NanoPassword: the new password twice; reading fails while
 * the two differ.
 */
define(['nmodule/webEditors/rc/fe/baja/BaseEditor'], function (BaseEditor) {
  'use strict';

  var ChangeNanoPasswordEditor = function ChangeNanoPasswordEditor() {
    BaseEditor.apply(this, arguments);
  };
  ChangeNanoPasswordEditor.prototype = Object.create(BaseEditor.prototype);
  ChangeNanoPasswordEditor.prototype.constructor = ChangeNanoPasswordEditor;

  ChangeNanoPasswordEditor.prototype.doInitialize = function (dom) {
    var that = this;
    dom.html('<input type="password" class="nanoNew" autocomplete="off"/>' +
      '<input type="password" class="nanoConfirm" autocomplete="off"/>');
    dom.on('input', 'input', function () { that.setModified(true); });
  };

  ChangeNanoPasswordEditor.prototype.doLoad = function () {
    this.jq().find('input').val('');
  };

  ChangeNanoPasswordEditor.prototype.doRead = function () {
    var text = this.jq().find('.nanoNew').val();
    if (text !== this.jq().find('.nanoConfirm').val()) {
      throw new Error('The passwords do not match');
    }
    return this.value().decodeFromString(text);
  };

  return ChangeNanoPasswordEditor;
});
