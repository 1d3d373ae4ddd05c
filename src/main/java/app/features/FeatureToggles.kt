package app.features

object FeatureToggles {
    /** Whether conversations carry the app's custom info and metadata. */
    @JvmStatic
    @Volatile
    var customInfoEnabled: Boolean = true

    fun isCustomInfoEnabled(): Boolean = customInfoEnabled
}
