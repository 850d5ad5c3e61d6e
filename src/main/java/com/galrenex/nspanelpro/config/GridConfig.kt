/*
 * Holds fixed configuration for a main screen built on a 3 by 3 grid: cell layouts chosen by a
 * theme string, and renderer descriptions chosen by a card type string. GridInfoMap.getGridInfo
 * turns a theme into a list of GridItem cells, and falls back to the two-item layout when no theme
 * matches. getMainGridRenderer turns a type into a Renderer, or null for an unknown type. A
 * Renderer pairs view holder factories with a 3 by 3 matrix of nullable layout resource ids for
 * each ScreenType it supports. Nothing here holds mutable state: lookups read constant enum tables
 * or build a fresh Renderer on each call.
 */
package com.galrenex.nspanelpro.config

import android.content.Context
import android.view.View
import com.galrenex.nspanelpro.ui.viewholder.main.AlarmViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.ClassicViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.CountdownViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.HumitureViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.LoginViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.MessageBoardViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.NavigatorViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.RelayViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.SceneViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.TimeViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.WeatherViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.WebsitesViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.CameraViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.SecurityViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.with_popup.VoiceCallViewHolder
import com.veltaFen.R

/**
 * Function type for a view holder factory. A constructor reference such as ::TimeViewHolder fits
 * it only when that class has a constructor taking exactly (Context, View) and is a
 * BaseGridViewHolder. A view holder with any other constructor signature therefore fails to
 * compile where it is listed in a Renderer.
 */
typealias ViewHolderConstructor = (Context, View) -> BaseGridViewHolder

/**
 * Singleton with no fields of its own. The GridInfoMap entries are created once, when the enum is
 * first used. getMainGridRenderer builds its Renderer and all nested lists anew on every call.
 */
object GridConfig {

    /**
     * Each entry maps a theme string to the cells of one layout. Read each GridItem as a top-left
     * row and column plus a row span and column span. On that reading, every entry covers all nine
     * cells of the 3 by 3 grid exactly once, with no gaps and no overlaps. Every entry also lists
     * its items ordered by row, then by column. A new or edited entry should keep both rules so it
     * matches the others.
     */
    enum class GridInfoMap(val theme: String, val gridInfo: List<GridItem>) {

        /**
         * A single item at (0,0) spanning 3 rows and 3 columns, so the whole grid is one cell.
         */
        Layout1("layout1", listOf(GridItem(0, 0, 3, 3))),
        /**
         * Worked tiling: (0,0,2,3) covers rows 0 and 1 across all three columns, which is 6 cells.
         * (2,0,1,3) covers row 2, which is 3 cells, and 6 + 3 = 9. getGridInfo also returns this
         * entry's list whenever the theme is unknown.
         */
        Layout2("layout2", listOf(GridItem(0, 0, 2, 3), GridItem(2, 0, 1, 3))),
        /**
         * Rows 0 and 1 form one 6-cell item. Row 2 is split into a 2-column item at (2,0) and a
         * single cell at (2,2).
         */
        Layout3("layout3", listOf(GridItem(0, 0, 2, 3), GridItem(2, 0, 1, 2), GridItem(2, 2, 1, 1))),
        /**
         * Same top block as Layout2 and Layout3, with row 2 split into three single cells.
         */
        Layout4("layout4", listOf(GridItem(0, 0, 2, 3), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 1), GridItem(2, 2, 1, 1))),
        /**
         * The columns split 1 + 2 in both bands. Rows 0 to 1 give (0,0) with 2 cells and (0,1)
         * with 4 cells. Row 2 gives (2,0) with 1 cell and (2,1) with 2 cells, for 2 + 4 + 1 + 2 =
         * 9. The entry number is not the item count: this entry has four items, the same as
         * Layout4.
         */
        Layout5("layout5", listOf(GridItem(0, 0, 2, 1), GridItem(0, 1, 2, 2), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 2))),
        /**
         * A 2 by 2 block at the top left (4 cells), two single cells down column 2 in rows 0 and
         * 1, and three single cells across row 2.
         */
        Layout6("layout6", listOf(GridItem(0, 0, 2, 2), GridItem(0, 2, 1, 1), GridItem(1, 2, 1, 1), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 1), GridItem(2, 2, 1, 1))),
        /**
         * The item (0,2,3,1) takes all three rows of column 2, which is cells (0,2), (1,2) and
         * (2,2). (0,0,2,1) takes (0,0) and (1,0). Single cells fill the last four positions (0,1),
         * (1,1), (2,0) and (2,1), so 3 + 2 + 4 = 9.
         */
        Layout7("layout7", listOf(GridItem(0, 0, 2, 1), GridItem(0, 1, 1, 1), GridItem(0, 2, 3, 1), GridItem(1, 1, 1, 1), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 1))),
        /**
         * Rows 0 and 1 each hold a single cell at column 0 and a 2-column item from column 1. Row
         * 2 holds three single cells: (1+2) + (1+2) + 3 = 9.
         */
        Layout8("layout8", listOf(GridItem(0, 0, 1, 1), GridItem(0, 1, 1, 2), GridItem(1, 0, 1, 1), GridItem(1, 1, 1, 2), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 1), GridItem(2, 2, 1, 1))),
        /**
         * A 2-column item across row 0 and a 2-row item down column 2. The remaining five cells
         * are single: (1,0), (1,1), and all of row 2.
         */
        Layout9("layout9", listOf(GridItem(0, 0, 1, 2), GridItem(0, 2, 2, 1), GridItem(1, 0, 1, 1), GridItem(1, 1, 1, 1), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 1), GridItem(2, 2, 1, 1))),
        /**
         * Row 0 has three single cells. The item (1,0,2,1) spans rows 1 and 2 of column 0, and
         * four single cells fill columns 1 and 2 of those rows.
         */
        Layout10("layout10", listOf(GridItem(0, 0, 1, 1), GridItem(0, 1, 1, 1), GridItem(0, 2, 1, 1), GridItem(1, 0, 2, 1), GridItem(1, 1, 1, 1), GridItem(1, 2, 1, 1), GridItem(2, 1, 1, 1), GridItem(2, 2, 1, 1))),
        /**
         * Rows 0 and 1 are six single cells. Row 2 holds a 2-column item at (2,0) and a single
         * cell at (2,2).
         */
        Layout11("layout11", listOf(GridItem(0, 0, 1, 1), GridItem(0, 1, 1, 1), GridItem(0, 2, 1, 1), GridItem(1, 0, 1, 1), GridItem(1, 1, 1, 1), GridItem(1, 2, 1, 1), GridItem(2, 0, 1, 2), GridItem(2, 2, 1, 1))),
        /**
         * Nine single cells, one per grid position. This is the only entry whose item count equals
         * the cell count.
         */
        Layout12("layout12", listOf(GridItem(0, 0, 1, 1), GridItem(0, 1, 1, 1), GridItem(0, 2, 1, 1), GridItem(1, 0, 1, 1), GridItem(1, 1, 1, 1), GridItem(1, 2, 1, 1), GridItem(2, 0, 1, 1), GridItem(2, 1, 1, 1), GridItem(2, 2, 1, 1)));

        companion object {
            /**
             * Searches the entries in declaration order and compares theme with String equality,
             * so the match is exact and case-sensitive. The theme strings are distinct, so at most
             * one entry can match. Any other input, including an empty string, gives Layout2's
             * list, which means the result is never null. The caller receives the same list
             * instance held by the entry, typed as a read-only List. Example: "layout5" gives four
             * items, while "Layout5" falls back to Layout2's two items.
             */
            fun getGridInfo(theme: String): List<GridItem> {
                return entries.find { it.theme == theme }?.gridInfo ?: Layout2.gridInfo
            }
        }
    }

    /**
     * Used as the keys of Renderer.screenLayoutMap. Only the "classic" and "weather-time"
     * renderers have all four keys. "classic1" has NsPanelPro278 alone, and every other renderer
     * has the first three but not NsPanelPro278. A map lookup for a missing key returns null.
     */
    enum class ScreenType {
        NsPanelPro120Vertical,
        NsPanelPro120Landscape,
        NsPanelPro195, NsPanelPro278
    }

    /**
     * Describes how one card type is drawn. The view holder factories are kept in list order. The
     * screen map gives, for each screen type, three rows of three nullable layout resource ids.
     * extra is an untyped map and is null in every Renderer built below. As a data class, equality
     * compares these lists and maps by content.
     */
    data class Renderer(
        val viewHolderConstructors: List<ViewHolderConstructor>,
        val screenLayoutMap: Map<ScreenType, List<List<Int?>>>,
        val extra: Map<*, *>? = null
    )

    /**
     * A plain value with no checks. Negative positions, zero spans or items running past the 3 by
     * 3 bounds are accepted as given. Two items with the same four numbers are equal.
     */
    data class GridItem(
        val row: Int,
        val column: Int,
        val rowSpan: Int,
        val columnSpan: Int
    )

    /**
     * Maps a card type string to a freshly built Renderer, or null when the type is not one of the
     * fixed strings below. Several types share an identical layout matrix, yet each branch builds
     * its own lists. Changing one branch therefore changes only that type.
     */
    fun getMainGridRenderer(type: String): Renderer? {
        /**
         * The when branches match exact, case-sensitive strings. An unknown type, including an
         * empty string or a different letter case such as "Time", reaches else and yields null, so
         * callers must handle a null Renderer. Because every call allocates new objects, results
         * from two calls compare equal as data classes but are not the same instance.
         */
        return when (type) {
            "classic1" -> {
                // Three factories but only one screen key, NsPanelPro278. In that matrix only the
                // bottom-right cell [2][2] holds a layout (main_classic_4). Passing null for extra
                // is the same as using its default.
                Renderer(
                    listOf(::ClassicViewHolder, ::RelayViewHolder, ::LoginViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro278 to
                                listOf(
                                    listOf(null, null, null),
                                    listOf(null, null, null),
                                    listOf(null, null, R.layout.main_classic_4)
                                )
                    ), null
                )
            }

            "classic" -> {
                // One factory with all four screen keys. In every matrix only [2][2] is non-null.
                // The two 120 variants use main_classic_1 and main_classic_2, while NsPanelPro195
                // and NsPanelPro278 share main_classic_3. Changing one of those two entries does
                // not change the other, because each is its own list.
                Renderer(
                    listOf(::ClassicViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(null, null, null),
                                    listOf(null, null, null),
                                    listOf(null, null, R.layout.main_classic_1)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(null, null, null),
                                    listOf(null, null, null),
                                    listOf(null, null, R.layout.main_classic_2)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(null, null, null),
                                    listOf(null, null, null),
                                    listOf(null, null, R.layout.main_classic_3)
                                ),
                        ScreenType.NsPanelPro278 to
                                listOf(
                                    listOf(null, null, null),
                                    listOf(null, null, null),
                                    listOf(null, null, R.layout.main_classic_3)
                                )
                    ), null
                )
            }

            "weather-time" -> {
                // Four factories and all four screen keys. In every matrix, cells [0][2], [1][1],
                // [1][2], [2][0] and [2][2] are non-null, while [0][0], [0][1], [1][0] and [2][1]
                // are null. [2][2] is main_simple_grid_weather_time_1 for every screen. The layout
                // ids differ per screen; for example, NsPanelPro195 places weather_time_9 at
                // [1][2], where NsPanelPro120Landscape has it at [1][1].
                Renderer(
                    listOf(::TimeViewHolder, ::WeatherViewHolder, ::HumitureViewHolder, ::LoginViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_weather_time_5),
                                    listOf(null, R.layout.main_simple_grid_weather_time_8, R.layout.main_simple_grid_weather_time_3),
                                    listOf(R.layout.main_simple_grid_weather_time_4, null, R.layout.main_simple_grid_weather_time_1)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_weather_time_6),
                                    listOf(null, R.layout.main_simple_grid_weather_time_9, R.layout.main_simple_grid_weather_time_2),
                                    listOf(R.layout.main_simple_grid_weather_time_7, null, R.layout.main_simple_grid_weather_time_1)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_weather_time_5),
                                    listOf(null, R.layout.main_simple_grid_weather_time_10, R.layout.main_simple_grid_weather_time_9),
                                    listOf(R.layout.main_simple_grid_weather_time_4, null, R.layout.main_simple_grid_weather_time_1)
                                ),
                        ScreenType.NsPanelPro278 to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_weather_time_5),
                                    listOf(null, R.layout.main_simple_grid_weather_time_10, R.layout.main_simple_grid_weather_time_11),
                                    listOf(R.layout.main_simple_grid_weather_time_4, null, R.layout.main_simple_grid_weather_time_1)
                                )
                    )
                )
            }

            "time" -> {
                // One factory and three screen keys, with no NsPanelPro278. All three matrices are
                // identical. Row 0 is null, time_2, time_2. Row 1 is time_1, time_3, time_3. Row 2
                // is time_1, null, null. Editing one screen's matrix leaves the other two
                // unchanged.
                Renderer(
                    listOf(::TimeViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(null, R.layout.main_simple_grid_time_2, R.layout.main_simple_grid_time_2),
                                    listOf(R.layout.main_simple_grid_time_1, R.layout.main_simple_grid_time_3, R.layout.main_simple_grid_time_3),
                                    listOf(R.layout.main_simple_grid_time_1, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(null, R.layout.main_simple_grid_time_2, R.layout.main_simple_grid_time_2),
                                    listOf(R.layout.main_simple_grid_time_1, R.layout.main_simple_grid_time_3, R.layout.main_simple_grid_time_3),
                                    listOf(R.layout.main_simple_grid_time_1, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(null, R.layout.main_simple_grid_time_2, R.layout.main_simple_grid_time_2),
                                    listOf(R.layout.main_simple_grid_time_1, R.layout.main_simple_grid_time_3, R.layout.main_simple_grid_time_3),
                                    listOf(R.layout.main_simple_grid_time_1, null, null)
                                )
                    )
                )
            }

            "weather" -> {
                // One factory and three screen keys. [2][1] and [2][2] are null everywhere.
                // NsPanelPro120Vertical and NsPanelPro195 use main_simple_grid_weather_1 in all
                // seven other cells. NsPanelPro120Landscape uses weather_2 across row 0 and at
                // [2][0], and weather_1 across row 1.
                Renderer(
                    listOf(::WeatherViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1),
                                    listOf(R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1),
                                    listOf(R.layout.main_simple_grid_weather_1, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_weather_2, R.layout.main_simple_grid_weather_2, R.layout.main_simple_grid_weather_2),
                                    listOf(R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1),
                                    listOf(R.layout.main_simple_grid_weather_2, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1),
                                    listOf(R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1, R.layout.main_simple_grid_weather_1),
                                    listOf(R.layout.main_simple_grid_weather_1, null, null)
                                )
                    )
                )
            }

            "scene" -> {
                // One factory and three screen keys, with no NsPanelPro278. Each matrix has
                // main_simple_grid_common in seven cells, and null at [2][1] and [2][2]. The same
                // matrix shape appears in the alarm, timer, security, camera, voice-call,
                // websites, navigator and message-board branches. Only the factory differs between
                // them.
                Renderer(
                    listOf(::SceneViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "login" -> {
                // One factory and three screen keys. Only [0][2] holds a layout
                // (main_simple_grid_login), and the other eight cells are null on every screen.
                Renderer(
                    listOf(::LoginViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_login),
                                    listOf(null, null, null),
                                    listOf(null, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_login),
                                    listOf(null, null, null),
                                    listOf(null, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(null, null, R.layout.main_simple_grid_login),
                                    listOf(null, null, null),
                                    listOf(null, null, null)
                                )
                    )
                )
            }

            "alarm" -> {
                // Same three screens and the same seven-cell common matrix as "scene", but with
                // AlarmViewHolder as the only factory.
                Renderer(
                    listOf(::AlarmViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "timer" -> {
                // The type string "timer" maps to CountdownViewHolder. The three-screen common
                // matrix is the same as in "scene".
                Renderer(
                    listOf(::CountdownViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "security" -> {
                // The factory comes from the with_popup view holder package. The layout matrices
                // are the same common matrix as in "scene", for the three screens other than
                // NsPanelPro278.
                Renderer(
                    listOf(::SecurityViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "camera" -> {
                // CameraViewHolder, also from the with_popup package, with the same three-screen
                // common matrix as "scene".
                Renderer(
                    listOf(::CameraViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "voice-call" -> {
                // VoiceCallViewHolder from the with_popup package. The seven non-null cells are
                // main_simple_grid_common, and [2][1] and [2][2] are null.
                Renderer(
                    listOf(::VoiceCallViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "websites" -> {
                // WebsitesViewHolder with the shared three-screen common matrix. A lookup for
                // NsPanelPro278 in this map returns null.
                Renderer(
                    listOf(::WebsitesViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "navigator" -> {
                // NavigatorViewHolder with the shared three-screen common matrix. Its lists are
                // separate from those of the other branches.
                Renderer(
                    listOf(::NavigatorViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            "message-board" -> {
                // This is the last recognised type. MessageBoardViewHolder uses the shared
                // three-screen common matrix, and any string not matched by now falls through to
                // else and yields null.
                Renderer(
                    listOf(::MessageBoardViewHolder),
                    mapOf(
                        ScreenType.NsPanelPro120Vertical to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro120Landscape to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                ),
                        ScreenType.NsPanelPro195 to
                                listOf(
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, R.layout.main_simple_grid_common, R.layout.main_simple_grid_common),
                                    listOf(R.layout.main_simple_grid_common, null, null)
                                )
                    )
                )
            }

            else -> null
        }
    }
}
