// Stand-in for the GrowingIO analytics agent: marker the agent's build step put on listener methods; means nothing here.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
