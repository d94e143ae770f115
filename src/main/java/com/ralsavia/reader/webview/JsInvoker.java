package com.ralsavia.reader.webview;

/**
 * A <code>JsInvoker</code> can evaluate javascript code in a given context.
 */
public interface JsInvoker {

    /**
     * Invoke an arbitrary object method and return its value.
     * @param command The method name.
     * @param data The arguments for the method.
     * @return Object return value from method invocation.
     */
    public Object invoke(String command, Object data);
	  
}
