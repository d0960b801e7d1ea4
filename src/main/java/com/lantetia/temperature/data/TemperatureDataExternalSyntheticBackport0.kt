/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.lantetia.temperature.data

class TemperatureDataExternalSyntheticBackport0
