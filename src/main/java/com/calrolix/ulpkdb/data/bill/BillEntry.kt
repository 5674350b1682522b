/*
 * Holds one bill record as a mutable bean that implements Serializable, so Java object
 * serialization can write it whole.
 */
package com.calrolix.ulpkdb.data.bill

import java.io.Serializable
import java.math.BigDecimal

class BillEntry : Serializable{
    var billDate: String = ""
    var billType: Int? = null
    var billName: String = ""
    var billTypeName: String = ""
    /**
     * Stays null until assigned.
     */
    var billAmount: BigDecimal? = null
    var remarks: String = ""
    /**
     * Defaults to 1.
     */
    var booksType: Int = 1
    var id: Long = 0
    var dailyBillId: Long = 0
    var tagName: String=""
    var chooseMonth :String = ""
}
