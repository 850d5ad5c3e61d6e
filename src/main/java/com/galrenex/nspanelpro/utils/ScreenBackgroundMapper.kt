/*
 * Picks the drawable resource for the main screen background from a theme key or a weather id. The
 * entry point routes to a weather lookup, a theme lookup or a default. Each lookup builds a
 * type-to-drawable map in one of three variants: an unsuffixed one, or a _land or _portrait one
 * chosen by VersionUtils.orientationHandler inside VersionUtils.inchHandler. An unknown id, a
 * missing key or a null result ends in the default background, which uses the same three-way
 * choice.
 */
package com.galrenex.nspanelpro.utils

import android.util.Log

import androidx.annotation.DrawableRes

import com.galrenex.common.manager.screenbackground.THEME_KEY
import com.galrenex.common.utils.VersionUtils
import com.veltaFen.R

object ScreenBackgroundMapper {

    @DrawableRes
    fun getMainScreenBackgroundImage(
        name: Any,
        weatherId: Int? = null
    ): Int {
        return when {
            // Weather needs both the weather key and an id. With weatherId null the call falls to
            // the next branches, and the theme maps hold no weather entry, so the result is the
            // default. A name that is not a THEME_KEY also gives the default.
            name == THEME_KEY.SCREEN_THEME_WEATHER && weatherId != null -> getWeatherDrawable(weatherId)
            name is THEME_KEY -> getThemeDrawable(name)
            else -> getDefaultDrawable()
        }
    }

    /**
     * Groups numeric ids into six types with no id shared between sets. fromId returns the type
     * whose set holds the id, and ids in no set, such as 9, 10, 27 or 28, give null.
     */
    enum class WeatherType(val ids: Set<Int>) {
        SUN(setOf(1, 2, 3, 4, 5, 30)),
        RAIN(setOf(18, 12, 13, 14, 39, 40)),
        SNOW(setOf(19, 20, 21, 22, 23, 24, 25, 26, 29, 43, 44)),
        THUNDER(setOf(15, 16, 17, 41, 42)),
        CLOUD(setOf(6, 7, 8, 11, 31, 32, 33, 34, 35, 36, 37, 38)),
        SANDSTORM(setOf(45, 46));

        companion object {
            fun fromId(id: Int): WeatherType? = entries.firstOrNull { id in it.ids }
        }
    }

    @DrawableRes
    private fun getWeatherDrawable(weatherId: Int): Int {
        // An unmatched id returns the default before any map is built. For example, id 9 gives
        // null here, so the default is returned.
        val weatherType = WeatherType.fromId(weatherId) ?: return getDefaultDrawable()

        // inchHandler gets two lambdas. The first yields the unsuffixed drawables, and the second
        // defers to orientationHandler for the _land or _portrait set. The result is nullable and
        // is handled below.
        val weatherResMap: Map<WeatherType, Int>? =
            VersionUtils.inchHandler(
                {
                    mapOf(
                        WeatherType.SUN to R.drawable.sun_background_image,
                        WeatherType.RAIN to R.drawable.rain_background_image,
                        WeatherType.SNOW to R.drawable.snow_background_image,
                        WeatherType.CLOUD to R.drawable.cloud_background_image,
                        WeatherType.THUNDER to R.drawable.thunder_background_image,
                        WeatherType.SANDSTORM to R.drawable.sandstorm_background_image
                    ).withDefault { getDefaultDrawable() }
                },
                {
                    VersionUtils.orientationHandler(
                        handleLandscape = {
                            mapOf(
                                WeatherType.SUN to R.drawable.sun_background_image_land,
                                WeatherType.RAIN to R.drawable.rain_background_image_land,
                                WeatherType.SNOW to R.drawable.snow_background_image_land,
                                WeatherType.CLOUD to R.drawable.cloud_background_image_land,
                                WeatherType.THUNDER to R.drawable.thunder_background_image_land,
                                WeatherType.SANDSTORM to R.drawable.sandstorm_background_image_land
                            ).withDefault { getDefaultDrawable() }
                        },
                        handlePortrait = {
                            mapOf(
                                WeatherType.SUN to R.drawable.sun_background_image_portrait,
                                WeatherType.RAIN to R.drawable.rain_background_image_portrait,
                                WeatherType.SNOW to R.drawable.snow_background_image_portrait,
                                WeatherType.CLOUD to R.drawable.cloud_background_image_portrait,
                                WeatherType.THUNDER to R.drawable.thunder_background_image_portrait,
                                WeatherType.SANDSTORM to R.drawable.sandstorm_background_image_portrait
                            ).withDefault { getDefaultDrawable() }
                        }
                    )
                }
            )

        // A null map or a type missing from it yields the default background.
        return weatherResMap?.get(weatherType) ?: getDefaultDrawable()
    }

    @DrawableRes
    private fun getThemeDrawable(themeKey: THEME_KEY): Int {
        // Uses the same three-way selection as the weather lookup, keyed by six theme keys.
        val themeMap = VersionUtils.inchHandler(
            {
                mapOf(
                    THEME_KEY.SCREEN_THEME_VERNAL to R.drawable.spring_main,
                    THEME_KEY.SCREEN_THEME_SUMMERY to R.drawable.summer_main,
                    THEME_KEY.SCREEN_THEME_AUTUMNAL to R.drawable.autumn_main,
                    THEME_KEY.SCREEN_THEME_WINTRY to R.drawable.winter_main,
                    THEME_KEY.SCREEN_THEME_SEA to R.drawable.seaside_main,
                    THEME_KEY.SCREEN_THEME_AURORA to R.drawable.aurora_main
                ).withDefault { getDefaultDrawable() }
            },
            {
                // Each orientation branch logs under tag TAG which variant it built.
                VersionUtils.orientationHandler(
                    handleLandscape = {
                        Log.d("TAG", "getThemeMap: handleLandscape")
                        mapOf(
                            THEME_KEY.SCREEN_THEME_VERNAL to R.drawable.spring_main_land,
                            THEME_KEY.SCREEN_THEME_SUMMERY to R.drawable.summer_main_land,
                            THEME_KEY.SCREEN_THEME_AUTUMNAL to R.drawable.autumn_main_land,
                            THEME_KEY.SCREEN_THEME_WINTRY to R.drawable.winter_main_land,
                            THEME_KEY.SCREEN_THEME_SEA to R.drawable.seaside_main_land,
                            THEME_KEY.SCREEN_THEME_AURORA to R.drawable.aurora_main_land
                        ).withDefault { getDefaultDrawable() }
                    },
                    handlePortrait = {
                        Log.d("TAG", "getThemeMap: handlePortrait")
                        mapOf(
                            THEME_KEY.SCREEN_THEME_VERNAL to R.drawable.spring_main_portrait,
                            THEME_KEY.SCREEN_THEME_SUMMERY to R.drawable.summer_main_portrait,
                            THEME_KEY.SCREEN_THEME_AUTUMNAL to R.drawable.autumn_main_portrait,
                            THEME_KEY.SCREEN_THEME_WINTRY to R.drawable.winter_main_portrait,
                            THEME_KEY.SCREEN_THEME_SEA to R.drawable.seaside_main_portrait,
                            THEME_KEY.SCREEN_THEME_AURORA to R.drawable.aurora_main_portrait
                        ).withDefault { getDefaultDrawable() }
                    }
                )
            }
        )
        // A theme key outside the six, or a null map, gives the default.
        return themeMap?.get(themeKey) ?: getDefaultDrawable()
    }

    @DrawableRes
    private fun getDefaultDrawable(): Int {
        // This is the fallback for both other lookups. If inchHandler returns null, the unsuffixed
        // background is used.
        return VersionUtils.inchHandler(
            { R.drawable.background },
            {
                VersionUtils.orientationHandler(
                    handleLandscape = { R.drawable.background_land },
                    handlePortrait = { R.drawable.background_portrait }
                )
            }
        ) ?: R.drawable.background
    }
}
