// Stand-in for the networkbench APM agent SDK (not served by any registry): marks an instrumented type.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
