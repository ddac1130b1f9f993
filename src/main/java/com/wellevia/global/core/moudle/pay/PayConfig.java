/*
 * A single process-wide flag that callers set and read atomically.
 */
package com.wellevia.global.core.moudle.pay;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the store channel has been started.
 */
public class PayConfig {
    public static final AtomicBoolean initialized = new AtomicBoolean();
}
