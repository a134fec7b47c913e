/*
 * Runs one fetch under a numeric id, then, even if it throws, clears the id's entries in the
 * shared maps and lowers the key's count.
 */
package app.p2p

import java.util.concurrent.ConcurrentHashMap

class CacheEntryRemover(
    private val settings: CacheSettings,
    private val key: CacheKey,
    private val store: CacheStore,
    private val loader: CacheLoader,
    private val id: Int,
    private val idToKey: ConcurrentHashMap<Int, String>,
    private val idToState: ConcurrentHashMap<Int, P2PManager.State>,
    private val keyToCount: ConcurrentHashMap<String, Int>
) {

    // Fetches the entry, then always drops its id mappings and decrements the key's count.
    suspend fun run() {
        val k = key.peerId
        try {
            P2PManager.fetch(settings, key, store, loader, id)
        } finally {
            // Removes only while the id still maps to this key.
            idToKey.remove(id, k)
            idToState.remove(id)
            // An absent key is stored as -1.
            keyToCount.merge(k, -1) { a, b -> a + b }
        }
    }
}
