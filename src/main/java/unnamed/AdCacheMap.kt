package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The loaded and loading ads by cache slot (MarsApp.cacheMap), read from the main thread and
 * written from ad callbacks.
 */
class AdCacheMap<K : Any, V : Any> : ConcurrentHashMap<K, V>()
