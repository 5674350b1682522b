package com.model.bean

/** The app server's login and token answer. */
class LoginResponse(val token: String)

/** Posted once a login succeeds. */
class LoginEvent(val message: String)

/** The update check: the version the app runs. */
class UpdateStatusBody(val appSource: String, val appVersion: String)

/** The update check's answer: the server's version and what it brings. */
class UpdateStatusResult(val version: String, val content: String?)

class FeedbackRequest {
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    var feedbackType: Int = 1
}
