package com.calrolix.ulpkdb.data.bill

/** The bills kept on the phone while logged out, sent to the server after a login. */
class BillUploadBean(val billList: List<BillEntry>)
