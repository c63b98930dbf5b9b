/*
 * Empty marker interface; VolumeAccumulator only checks whether its sink of this type is null.
 */
package com.drateto.push;

public interface Connection {
}
