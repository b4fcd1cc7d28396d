// Stand-in for the platform's metrics service, which is not available here.
package com.amazon.client.metrics;

public enum Priority {
    NORMAL
}
