/*
 * Event with a mutable flag: is the network connected.
 */
package com.lantetia.temperature.ext

class OnNetworkChangeEvent(var isConnected: Boolean)
