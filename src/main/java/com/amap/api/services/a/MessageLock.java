package com.amap.api.services.a;

/**
 * A lock object: code holding a message synchronizes on it.
 */
public final class MessageLock {
}
