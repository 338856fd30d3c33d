/*
 * Wraps a value so it is delivered once: the first getContentIfNotHandled call returns it, and
 * every later call returns null.
 */
package com.selrolio.pannelloorariotreni.resource;

public class OneTimeEvent<T> {

    private boolean consumed;

    private final T content;

    public OneTimeEvent(T content) {
        this.content = content;
    }

    public final T getContentIfNotHandled(){
        if (consumed) {
            return null;
        }
        consumed = true;
        return content;
    }
}
