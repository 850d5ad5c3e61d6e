/*
 * Shows a carousel of screen-background themes held by a ViewModel. When picData arrives, the
 * activity builds a fresh adapter and restores the ViewModel's active slide without echoing that
 * jump back as a user selection. A page the user selects goes to the ViewModel, whose activeSlide
 * observer then fills the name and description texts. The right nav button saves the theme, and a
 * true navigateBack closes the panel and finishes the activity. Size-dependent styles in
 * versionStyles are applied to the views and also handed to each adapter.
 */
package com.galrenex.nspanelpro.ui.toplayer.screen_background

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2

import com.galrenex.common.utils.UICoverUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.ScreenBackgroundManager
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.ChangeScreenBackgroundViewModel
import com.veltaFen.R

import me.relex.circleindicator.CircleIndicator3

class ChangeScreenBackgroundActivity : BaseActivity() {
    
    private val TAG = "ChangeScreenBackgroundActivity"

    private val viewModel by viewModels<ChangeScreenBackgroundViewModel>()

    /**
     * These lazy lookups only work after setContentView, which is why onCreate inflates the layout
     * before any setup call.
     */
    private val carousel by lazy {findViewById<ViewPager2>(R.id.carousel)}


    private val indicator by lazy { findViewById<CircleIndicator3>(R.id.indicator) }

    private val tvThemeName by lazy { findViewById<TextView>(R.id.tvThemeName) }

    private val tvThemeDesc by lazy { findViewById<TextView>(R.id.tvThemeDesc) }


    private val navBar by lazy { findViewById<CustomNavBar>(R.id.navBar) }

    private val infoBlock by lazy { findViewById<LinearLayout>(R.id.infoBlock) }



        // 按屏幕尺寸定义的视图样式
    private val versionStyles = VersionUtils.inchHandler(
        // 小屏样式
        { mapOf( 
            "navBarTitle" to listOf( VersionViewStyle.TextStyle(textSizeSp = 28f) ),    
            "tvThemeName" to listOf( VersionViewStyle.TextStyle(textSizeSp = 20f) ),    
            "tvThemeDesc" to listOf( VersionViewStyle.TextStyle(textSizeSp = 16f) ),  
            "imageContainer" to listOf( VersionViewStyle.LayoutSizeStyle(width = 280f, height = 280f) ),  
            "carousel" to listOf( VersionViewStyle.PaddingStyle(leftDp = 100f, rightDp = 100f) ),    
            "circleIndicator" to listOf( 
                VersionViewStyle.MarginStyle(bottomDp = 0),
                VersionViewStyle.LayoutSizeStyle(height = 25f)
            ),
            "infoBlock" to listOf( VersionViewStyle.MarginStyle(topDp = 6)),
        ) },

        // 大屏样式
        { mapOf( "navBarTitle" to listOf( VersionViewStyle.TextStyle(textSizeSp = 32f) ) ) }
    ) ?: emptyMap()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_screen_background)
        setupViews()
        observeViewModel()
        // Styles run last so they override sizes and paddings from the inflated layout.
        applyVersionStyles()
        
    }


    /**
     * Keys missing from versionStyles are skipped. The large-screen map only holds navBarTitle, so
     * there the other views keep their layout values.
     */
    private fun applyVersionStyles() {
        // 安全获取navBar样式
        versionStyles["navBarTitle"]?.forEach { style ->
            if (style is VersionViewStyle.TextStyle) {
                // The nav bar takes only TextStyle entries, converted from sp to pixels. Any other
                // style type under this key is ignored.
                navBar.setTitleSize(UICoverUtils.spToPxExt(style.textSizeSp))
            }
        }
                
        versionStyles["tvThemeName"]?.let {
            ViewStyleApplier.applyStyles(tvThemeName, it)
        }    
        versionStyles["tvThemeDesc"]?.let {
            ViewStyleApplier.applyStyles(tvThemeDesc, it)
        }  
        
        versionStyles["carousel"]?.let {
            ViewStyleApplier.applyStyles(carousel, it)
        }   

        versionStyles["circleIndicator"]?.let {
            ViewStyleApplier.applyStyles(indicator, it)
        }  

        versionStyles["infoBlock"]?.let {
            ViewStyleApplier.applyStyles(infoBlock, it)
        }

    }

    private fun setupViews() {

        setupCarousel()
        setupNavigationBar()
    }

    private fun setupNavigationBar() {
        
        navBar.setOnLeftButtonClickListener {

            finish()
        }

        navBar.setOnRightButtonClickListener {
            viewModel.saveTheme()
        }
    }

    
    private fun setupCarousel() {

        
        // Keeps three pages on each side attached, so the scaled side cards stay visible around
        // the centre page.
        carousel.offscreenPageLimit = 3


        carousel.setPageTransformer(CarouselPageTransformer())
        
       // 注册轮播图回调
       carousel.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
           override fun onPageSelected(position: Int) {
               // 检查是否应该忽略此次回调
               if (shouldIgnoreNextCallback) {
                   shouldIgnoreNextCallback = false
                   return
               }
               
               Log.d(TAG, "onPageSelected: $position")
               // This feeds activeSlide, whose observer then updates the theme name and
               // description.
               viewModel.updateActiveSlide(position)
               indicator.animatePageSelected(position)
           }
       })
    }
    
    /**
     * 安全地设置当前页面，跳过由此触发的页面选中回调
     */
    private fun setCurrentPageSafely(position: Int) {
        // 设置标志，防止触发回调
        shouldIgnoreNextCallback = true
        
        // Posting defers the jump until this observer pass has assigned the new adapter and
        // attached the indicator. Without the adapter in place there would be no page to move to.
        carousel.post {
            carousel.setCurrentItem(position, false)
            // onPageSelected runs synchronously above; clear the flag when no page change occurred.
            shouldIgnoreNextCallback = false
        }

    }
    
    // 控制回调的标志
    private var shouldIgnoreNextCallback = false


    

    private fun observeViewModel() {
        // 观察图片数据
        viewModel.picData.observe(this) { newData ->
            Log.d(TAG, "observeViewModel picData: ${newData}")
            // Each picData emission replaces the adapter wholesale, so any page position is re-set
            // below.
            val adapter = ThemeCarouselAdapter(newData, versionStyles)
            
            // 使用安全方法设置当前页面
            viewModel.activeSlide.value?.let { index ->
                Log.d(TAG, "observeViewModel setCurrentItem: $index")
                setCurrentPageSafely(index)
            }

            // Passes the stored theme key to the adapter as the one currently selected.
            adapter.setSelectedKey(ScreenBackgroundManager.screenThemeKey.value)
            carousel.adapter = adapter
            // Attaching after the adapter is set lets the indicator count the new pages.
            indicator.setViewPager(carousel)      
        }

        viewModel.activeSlide.observe(this) { index ->

            Log.d(TAG, "observeViewModel index: $index")

            // A null index, missing data or an out-of-range index leaves the texts unchanged.
            index?.let { viewModel.picData.value?.getOrNull(it) }?.let {
                tvThemeName.text = it.name
                tvThemeDesc.text = it.desc
            }
        }


        viewModel.navigateBack.observe(this) { shouldNavigate ->
            if (shouldNavigate) {
                // The panel is closed before finish, and the ViewModel is told afterwards so it
                // can reset the navigation flag.
                ScreenBackgroundManager.closePanel.invoke()
                finish()
                viewModel.onNavigateBackComplete()
            }
        }
        
    }

    
}
