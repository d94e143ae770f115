/*
 * Binds an EditText one way into a MutableLiveData<String>: the constructor adds itself as a text
 * watcher, each text change writes the full current text to the LiveData, and unbind removes the
 * watcher.
 */
package com.ralsavia.paperlitsp.app.services;

import android.arch.lifecycle.MutableLiveData;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextBinding implements TextWatcher {
    private EditText editText;
    private final MutableLiveData<String> textValue;

    public EditTextBinding(EditText editText, MutableLiveData<String> textValue) {
        this.editText = editText;
        this.textValue = textValue;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Sends the whole text rather than the changed range, so observers always receive the
        // complete current value.
        textValue.setValue(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public void unbind() {
        editText.removeTextChangedListener(this);
    }
}
