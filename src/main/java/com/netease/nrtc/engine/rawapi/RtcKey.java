package com.netease.nrtc.engine.rawapi;

import java.io.Serializable;

/**
 * An engine parameter's name and value type. Two keys are equal when both name and type are.
 */
public class RtcKey<T> implements Serializable {

    private final String name;
    private final Class<T> type;

    public RtcKey(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RtcKey)) {
            return false;
        }
        RtcKey<?> other = (RtcKey<?>) o;
        return name.equals(other.name) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + type.hashCode();
    }
}
