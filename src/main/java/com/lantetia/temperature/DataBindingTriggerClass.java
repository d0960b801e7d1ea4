/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.lantetia.temperature;

public class DataBindingTriggerClass {
}
