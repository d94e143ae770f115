/*
 * One-method callback that receives a single result of the chosen type.
 */
package com.ralsavia.reader.model;

public interface ResultCallback<ResultType>{

    public void onResult(ResultType res);
}
