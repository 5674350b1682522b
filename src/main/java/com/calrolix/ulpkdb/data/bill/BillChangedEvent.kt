package com.calrolix.ulpkdb.data.bill

/** Posted when bills changed: 1 after a login, 100 after a bill was saved or deleted. */
class BillChangedEvent(val tag: Int)
