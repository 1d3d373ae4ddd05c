package app.intent

/** The filter the app handed in through [app.services.ServiceLocator.handleIntent], as stored. */
data class IntentFilterData(val token: String?)
