/*
 * Holds an order's description and amount, which PayUtil sends as body and total_fee.
 */
package com.lantetia.temperature

data class OrderBean(var desc: String, val amount: String)
