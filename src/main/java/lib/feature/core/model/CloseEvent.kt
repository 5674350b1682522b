package lib.feature.core.model

/** Posted on EventBus when the timer ends or is stopped; TimerNotificationService then leaves the foreground. */
class CloseEvent
