/*
 * Event object carrying only the index of the changed data.
 */
package com.lantetia.temperature.ext

class OnDataChangeEvent(val index: Int )
