package com.calrolix.ulpkdb.bill.model

/** A label the user typed once, offered again in the remark dialog. */
class LabelItem(val labelContent: String)
