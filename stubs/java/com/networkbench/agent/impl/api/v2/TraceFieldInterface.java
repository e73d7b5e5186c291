// Stand-in for the networkbench APM agent SDK (not served by any registry): an empty marker interface.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
