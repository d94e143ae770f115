/*
 * Binds a CheckBox one way into a MutableLiveData: the constructor registers itself as the box's
 * listener, each change of the checked state is written to the LiveData, and unbind detaches the
 * listener.
 */
package com.ralsavia.paperlitsp.app.services;

import android.arch.lifecycle.MutableLiveData;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxBinding implements CheckBox.OnCheckedChangeListener {
    private final MutableLiveData<Boolean> checkedValue;
    private CheckBox checkBox;

    public CheckBoxBinding(CheckBox checkBox, MutableLiveData<Boolean> checkedValue) {
        this.checkBox = checkBox;
        this.checkedValue = checkedValue;
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Clears whatever listener the box holds at that moment, not only this one.
     */
    public void unbind() {
        checkBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        checkedValue.setValue(checked);
    }
}
