package com.galrenex.nspanelpro.ui.viewholder

internal sealed class MatchedResult(open val level: Level) {
    /**
     * A higher priority means more of the cached work can be reused. match compares these numbers
     * to keep the best result.
     */
    enum class Level(val priority: Int) {
        Complete(4),
        Rebind(3),
        RecreateHolder(2),
        RecreateAll(1)
    }

    /** direct restore: available & same type & same serializedPayload & same layout & same geometry */
    data class Complete(override val level: Level, override val cache: Cache) :
        WithCache(level, cache)

    /** non-device type with same layout and geometry: only needs rebinding */
    data class Rebind(override val level: Level, override val cache: Cache) :
        WithCache(level, cache)

    /** device type with same layout and geometry: holder needs recreation */
    data class RecreateHolder(override val level: Level, override val cache: Cache) :
        WithCache(level, cache)

    /** no usable cache */
    data class RecreateAll(override val level: Level) : MatchedResult(level)

    sealed class WithCache(level: Level, open val cache: Cache) : MatchedResult(level)

    companion object {
        /**
         * picks the best reusable [Cache] from [pool] for an item with the given properties,
         * or [RecreateAll] if none fits
         */
        fun match(
            type: String,
            serializedPayload: String?,
            layout: Int,
            row: Int,
            column: Int,
            rowSpan: Int,
            columnSpan: Int,
            pool: List<Cache>
        ): MatchedResult {
            var result: MatchedResult = RecreateAll(Level.RecreateAll)
            for (cache in pool) {
                // Unavailable caches and caches of another type are never matched, so the result
                // stays RecreateAll when no cache passes this check.
                if (!cache.available || cache.type != type) {
                    continue
                }
                val geometryMatch = cache.row == row &&
                    cache.column == column &&
                    cache.rowSpan == rowSpan &&
                    cache.columnSpan == columnSpan
                // Complete needs the same payload, layout and geometry: row, column and span
                // must all match.
                when {
                    cache.serializedPayload == serializedPayload &&
                        cache.layout == layout && geometryMatch &&
                        result.level.priority < Level.Complete.priority -> {
                        result = Complete(Level.Complete, cache)
                    }
                    // For the same layout and geometry, a non-device type needs only a rebind,
                    // while a "device" type needs its holder recreated.
                    type != "device" && cache.layout == layout && geometryMatch &&
                        result.level.priority < Level.Rebind.priority -> {
                        result = Rebind(Level.Rebind, cache)
                    }
                    type == "device" && cache.layout == layout && geometryMatch &&
                        result.level.priority < Level.RecreateHolder.priority -> {
                        result = RecreateHolder(Level.RecreateHolder, cache)
                    }
                }
            }
            return result
        }
    }
}
