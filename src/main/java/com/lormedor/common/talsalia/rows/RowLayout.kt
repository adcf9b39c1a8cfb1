/*
 * Holds a row type ID together with a layout ID, both mutable.
 */
package com.lormedor.common.talsalia.rows

data class RowLayout (var typeID : Int, var layoutID : Int)
