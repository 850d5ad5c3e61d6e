/*
 * Shows an introduction page for one of two account kinds, chosen by an integer type kept in the
 * fragment's arguments. onCreateView inflates the layout and applies a text size if one is
 * configured. It then compares the type with the ACCOUNT_CAST and ACCOUNT_CUBE values of
 * SettingType to pick the introduction text, the center image and which bottom-left image is
 * shown.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

class SettingCastAndCubeAboutFragment() : Fragment() {
    // The type is kept in the arguments, so the page that the fragment manager makes again
    // through the no-arg constructor shows the same introduction.
    constructor(fragmentType: Int) : this() {
        arguments = Bundle().apply { putInt("fragmentType", fragmentType) }
    }

    /**
     * requireArguments throws if the fragment was made with the no-arg constructor and no bundle
     * was set; getInt gives 0 when the key is absent.
     */
    val fragmentType: Int get() = requireArguments().getInt("fragmentType")

    private val versionStyles: Map<String, VersionViewStyle> =
        VersionUtils.inchHandler({
            mapOf(
                "textSize" to VersionViewStyle.TextStyle(24f),
            )
        }) ?: emptyMap()

    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.setting_account_about_fragment, container, false)
        val accountCastOrCubeAboutText = rootView.findViewById<TextView>(R.id.accountCastOrCubeAboutText)

        // The map's values are typed as the base VersionViewStyle, so the entry is cast to
        // TextStyle before it is applied.
        versionStyles["textSize"]?.let { ViewStyleApplier.applyTextStyle(accountCastOrCubeAboutText, it as VersionViewStyle.TextStyle) }

        // Any type other than cast or cube leaves the text empty.
        accountCastOrCubeAboutText.text = if (fragmentType == SettingType.ACCOUNT_CAST.value){
            getString(R.string.INTRODUCTION_CAST)
        } else if (fragmentType == SettingType.ACCOUNT_CUBE.value){
            getString(R.string.INTRODUCTION_CUBE)
        } else {""}

        rootView.findViewById<ImageView>(R.id.accountCastOrCubeCenterImage).setImageResource(
            if (fragmentType == SettingType.ACCOUNT_CAST.value){
                R.drawable.setting_account_about_cast
            } else
                R.drawable.setting_account_about_cube
        )

        val castLeftBottomImage =  rootView.findViewById<ImageView>(R.id.accountCastLeftBottomImage)
        val cubeLeftBottomImage =  rootView.findViewById<ImageView>(R.id.accountCubeLeftBottomImage)
        // Exactly one bottom-left image is shown per known type; for an unknown type neither
        // branch runs and both keep their layout visibility.
        if (fragmentType == SettingType.ACCOUNT_CAST.value) {
            castLeftBottomImage.visibility = View.VISIBLE
            cubeLeftBottomImage.visibility = View.GONE

            castLeftBottomImage.setImageResource(R.drawable.setting_account_about_background_cast)
        } else if (fragmentType == SettingType.ACCOUNT_CUBE.value){
            cubeLeftBottomImage.visibility = View.VISIBLE
            castLeftBottomImage.visibility = View.GONE

            cubeLeftBottomImage.setImageResource(R.drawable.setting_account_about_background_cube)
        }

        return rootView
    }

    companion object{
        private const val TAG = "DefaultSettingFragment"
    }
}
