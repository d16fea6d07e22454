package club.daltelio.system

import android.os.Bundle

object BundleComparator {
    /**
     * Determine if two [Bundle]s are identical. For each of the keys in the Bundles,
     * it will check if they have the same values.
     *
     * @param one a Bundle.
     * @param two another Bundle.
     * @return true if both [Bundle]s are equal; false otherwise.
     */
    fun bundlesEqual(one: Bundle, two: Bundle): Boolean {
        // Equal sizes plus the check on the union of keys mean that both bundles have exactly the
        // same key set.
        if (one.size() != two.size()) {
            return false
        }

        val valueSet = HashSet(one.keySet())
        valueSet.addAll(two.keySet())

        for (key in valueSet) {
            // the key is missing from one of the Bundle objects
            if (!one.containsKey(key) || !two.containsKey(key)) {
                return false
            }

            val oneValue = one.get(key)
            val twoValue = two.get(key)

            // Nested bundles are compared recursively; other values use equals, so arrays are
            // compared by reference.
            if (oneValue is Bundle && twoValue is Bundle) {
                if (!bundlesEqual(oneValue, twoValue)) {
                    return false
                }
            } else if (oneValue == null) {
                if (twoValue != null) {
                    return false
                }
            } else if (oneValue != twoValue) {
                return false
            }
        }

        return true
    }
}
