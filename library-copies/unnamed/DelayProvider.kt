package unnamed

@Suppress("MemberVisibilityCanBePrivate", "MayBeConstant")
internal object DelayProvider {

    /**
     * Off by default. Only setting the system property to true lets delays use Dispatchers.Main.
     */
    @JvmField
    val useMainDelay: Boolean = SystemProperties.getBoolean("kotlinx.coroutines.main.delay", false)

    // Falls back to DefaultExecutor when the Main dispatcher is missing or is not a Delay.
    @JvmField
    val defaultDelay: Delay = if (!useMainDelay) DefaultExecutor else
        (Dispatchers.Main as? Delay)?.takeIf { !isMissing(Dispatchers.Main) } ?: DefaultExecutor
}
