/*
 * Holds four observable strings and a loading flag in a ViewModel so they survive configuration
 * changes; callers read and write them through the returned MutableLiveData objects.
 */
package com.ralsavia.paperlitsp.presentation.view.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class ContactUsModel extends ViewModel {
    private MutableLiveData<String> title = new MutableLiveData<>();
    private MutableLiveData<String> message = new MutableLiveData<>();
    private MutableLiveData<String> email = new MutableLiveData<>();
    private MutableLiveData<String> phone = new MutableLiveData<>();

    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public ContactUsModel() {
        super();
        // A new MutableLiveData starts out null, so loading always begins as false; setValue here
        // means the model must be created on the main thread.
        if (loading.getValue() == null) {
            loading.setValue(false);
        }
    }

    public MutableLiveData<String> getTitle() {
        return title;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public MutableLiveData<String> getEmail() {
        return email;
    }

    public MutableLiveData<String> getPhone() {
        return phone;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
