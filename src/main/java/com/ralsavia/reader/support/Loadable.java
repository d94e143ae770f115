/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.ralsavia.reader.support;

public interface Loadable {
}
