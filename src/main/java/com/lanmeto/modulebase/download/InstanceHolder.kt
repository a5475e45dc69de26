/*
 * Declares an empty singleton object with no members or state.
 */
package com.lanmeto.modulebase.download

object InstanceHolder
