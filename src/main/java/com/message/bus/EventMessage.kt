package com.message.bus

/** An EventBus message; WifiStatusFragment reacts to "update_net_speed". */
class EventMessage(val message: String?)
