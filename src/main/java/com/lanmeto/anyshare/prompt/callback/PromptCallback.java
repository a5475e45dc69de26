/*
 * Empty marker interface that declares no methods.
 */
package com.lanmeto.anyshare.prompt.callback;

public interface PromptCallback {
}
