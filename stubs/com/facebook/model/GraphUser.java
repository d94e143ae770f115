// Stand-in for com.facebook.model.GraphUser (the Facebook SDK 3, not served): a Facebook user.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();
}
