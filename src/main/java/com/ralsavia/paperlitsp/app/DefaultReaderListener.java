/*
 * Empty implementation of Loadable that declares no members of its own.
 */
package com.ralsavia.paperlitsp.app;

import com.ralsavia.reader.support.Loadable;

public class DefaultReaderListener implements Loadable {
}
