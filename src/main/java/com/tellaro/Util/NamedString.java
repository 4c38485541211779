/*
 * Wraps a single string so that instances compare equal by string content; toString returns the
 * wrapped value unchanged.
 */
package com.tellaro.Util;

public class NamedString {

    protected String value = null;

    public NamedString(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {

        return (obj instanceof NamedString && ((NamedString)obj).value.compareTo(this.value) == 0);

    }

    @Override
    public String toString() {

        return value;

    }
}
