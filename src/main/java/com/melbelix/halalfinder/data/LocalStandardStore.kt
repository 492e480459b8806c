/*
 * Maps the onboarding flag and each HalalStandard field to its own KeyValueStore key; saveStandard
 * writes the level as its apiValue string and loadStandard maps it back.
 */
package com.melbelix.halalfinder.data

/** Persists onboarding state and the dietary standard locally. */
class LocalStandardStore(private val store: KeyValueStore) {
    /**
     * Defaults to false until markOnboarded has stored true.
     */
    fun hasOnboarded(): Boolean = store.getBoolean(KEY_ONBOARDED, false)

    fun markOnboarded() {
        store.putBoolean(KEY_ONBOARDED, true)
    }

    fun loadStandard(): HalalStandard? {
        // No stored level means no saved standard, so null is returned instead of defaults.
        val levelRaw = store.getString(KEY_MIN_LEVEL) ?: return null
        // A stored string matching no HalalLevel apiValue also yields null.
        val minLevel = HalalLevel.entries.firstOrNull { it.apiValue == levelRaw } ?: return null
        return HalalStandard(
            minHalalLevel = minLevel,
            requireCertifier = store.getBoolean(KEY_REQUIRE_CERTIFIER, false),
            zabihahOnly = store.getBoolean(KEY_ZABIHAH_ONLY, false),
            tolerateAlcohol = store.getBoolean(KEY_TOLERATE_ALCOHOL, false),
        )
    }

    /**
     * Overwrites all four standard keys; the onboarding flag is left untouched.
     */
    fun saveStandard(standard: HalalStandard) {
        store.putString(KEY_MIN_LEVEL, standard.minHalalLevel.apiValue)
        store.putBoolean(KEY_REQUIRE_CERTIFIER, standard.requireCertifier)
        store.putBoolean(KEY_ZABIHAH_ONLY, standard.zabihahOnly)
        store.putBoolean(KEY_TOLERATE_ALCOHOL, standard.tolerateAlcohol)
    }

    private companion object {
        const val KEY_ONBOARDED = "has_onboarded"
        const val KEY_MIN_LEVEL = "standard_min_halal_level"
        const val KEY_REQUIRE_CERTIFIER = "standard_require_certifier"
        const val KEY_ZABIHAH_ONLY = "standard_zabihah_only"
        const val KEY_TOLERATE_ALCOHOL = "standard_tolerate_alcohol"
    }
}
