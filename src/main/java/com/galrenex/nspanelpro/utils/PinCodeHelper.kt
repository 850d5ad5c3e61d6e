/*
 * Shows a modal four-digit PIN dialog and keeps panel actions behind it until the right code is
 * entered. pinCodeUnlockedHandle checks the current panel's PIN setting, then suspends on the main
 * thread while show builds the dialog. The digit fields move focus forward as text arrives; once
 * the fourth field is filled, verifyPassword passes the code to a callback that either marks the
 * panel unlocked and resumes with true, or calls showError. All state lives in this singleton's
 * fields, so only one dialog is tracked at a time and show must run before the other methods touch
 * those fields.
 */
package com.galrenex.nspanelpro.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.pin_code.PinCodeRepository
import com.galrenex.nspanelpro.extensions.ViewExtensions.dpToPx
import com.galrenex.nspanelpro.extensions.ViewExtensions.expandChildTouchArea
import com.veltaFen.R

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object PinCodeHelper {
  private const val TAG = "PinCodeHelper"

  private var errorTextView: TextView? = null
  private var onPasswordVerified: ((String) -> Unit)? = null
  private var onDismiss: (() -> Unit)? = null
  private var mContext: Context? = null
  private var dialog: Dialog? = null
  /**
   * Set by showError and cleared by resetAll; while it is true, a touch on any digit field resets
   * everything instead of moving focus.
   */
  private var isErrorState = false
  /** 密码弹窗是否正在显示 */
  private var isPinCodeDialogVisible = false

  /**
   * The current dialog's four digit fields, in order; list positions drive focus movement, and the
   * code is their texts joined in this order.
   */
  private val editTexts = mutableListOf<PinEditText>()

  @SuppressLint("InflateParams")
  fun show(
    context: Context,
    onPasswordVerified: (String) -> Unit,
    onDismiss: () -> Unit = {}
  ) {
    // Stored in the singleton so that listeners, hide and verifyPassword reach the dialog that is
    // currently shown.
    mContext = context
    PinCodeHelper.onPasswordVerified = onPasswordVerified
    PinCodeHelper.onDismiss = onDismiss

    val dialog = Dialog(context)
    val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_pin_code, null)
    dialog.setContentView(view)
    dialog.setCancelable(true) // 可以点击外部关闭 Dialog

    // Every dismissal (close button, outside tap or back) runs onDismiss; pinCodeUnlockedHandle
    // relies on this to resume with false.
    dialog.setOnDismissListener { onDismiss() }
    dialog.window?.apply {
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 让背景透明
      attributes = attributes?.apply {
        width = 350.dpToPx() // 设置固定宽度
        height = WindowManager.LayoutParams.WRAP_CONTENT // 高度自适应
        gravity = Gravity.CENTER // 居中
      }
    }

    // Fields from an earlier dialog are dropped before the new ones are looked up.
    editTexts.clear()
    editTexts.addAll(
      listOf(
        view.findViewById(R.id.et_digit1),
        view.findViewById(R.id.et_digit2),
        view.findViewById(R.id.et_digit3),
        view.findViewById(R.id.et_digit4)
      )
    )
    errorTextView = view.findViewById(R.id.tvErrorText)
    errorTextView?.visibility = View.GONE

    // 关闭 Dialog 按钮
    view.findViewById<ImageView>(R.id.tvBtnClose).run {
      (view as? ViewGroup)?.expandChildTouchArea(this, 12) // 扩大关闭按钮的触摸区域
      setOnClickListener {
        dialog.dismiss()
      }
    }

    // The listeners index into editTexts, so this call must come after the list is filled.
    setupEditTextListeners(context)

    // 初始化时显示键盘
    showKeyboard(editTexts[0])

    // 安装窗口触摸拦截器
    dialog.window?.let { win ->
      TouchInterceptor.installWindowTouchInterceptor(win)
    }

    // Stored before showing so that hide and setDialogBottomPadding can reach this dialog.
    PinCodeHelper.dialog = dialog
    dialog.show()
  }

  /**
   * onDismiss runs here and again from the dialog's dismiss listener; the handler in
   * pinCodeUnlockedHandle checks isActive, so it resumes only once.
   */
  fun hide() {
    editTexts.lastOrNull()?.let {
      hideKeyboard(it)
    }
    dialog?.dismiss()
    dialog = null
    onDismiss?.invoke()
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupEditTextListeners(context: Context) {
    for ((index, editText) in editTexts.withIndex()) {
      editText.apply {
        isCursorVisible = false
        isLongClickable = false
        setTextIsSelectable(false)
        // 输入框获取焦点时改变背景
        onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
          setEditTextState(
            editText = this,
            backgroundRes = if (hasFocus)
              R.drawable.edittext_background_focus
            else
              R.drawable.edittext_background
          )
        }
        // 修改空输入框可以相应点击的焦点
        setOnTouchListener { _, event ->
          if (event.action == MotionEvent.ACTION_DOWN) {
            // In the normal state, focus goes to the first empty field among this one and those
            // before it, so digits fill left to right. For example, touching field 3 with only
            // field 1 filled focuses field 2; if none is empty, focus stays where it is.
            if (!isErrorState) {
              // 找到第一个没有输入内容的 EditText
              val firstEmptyIndex = editTexts
                .subList(0, index + 1)
                .indexOfFirst { it.text.isNullOrEmpty() }

              // 如果找到空的，就让它获得焦点并弹出键盘
              if (firstEmptyIndex != -1) {
                showKeyboard(editTexts[firstEmptyIndex])
              }
              return@setOnTouchListener true
            } else resetAll(context)
          }
          // Every touch is consumed, so the field's own touch handling never runs; in the error
          // state a touch resets all fields.
          true
        }

        setBackgroundResource(R.drawable.edittext_background) // 设置默认背景
        // 输入框输入时 焦点后移
        addTextChangedListener(object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

          // This fires on any change, including clears: fields 1 to 3 pass focus to the next
          // field, and the last field tries verification, which does nothing unless the joined
          // text is exactly four characters.
          override fun afterTextChanged(s: Editable?) {
            if (index < editTexts.size - 1) {
              editTexts[index + 1].requestFocus()
              showKeyboard(editTexts[index + 1])
            } else verifyPassword()
          }

          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 检测删除键
        onDelKeyPressed = {
          if (index > 0) {
            editTexts[index - 1].apply {
              text?.clear()
              requestFocus()
              showKeyboard(this)
            }
          }
        }
      }
    }
  }

  /**
   * 重置所有数字输入框
   */
  private fun resetAll(context: Context) {
    isErrorState = false

    editTexts.forEach { editText ->
      editText.text?.clear()
      editText.setBackgroundResource(R.drawable.edittext_background) // 设置默认背景
      editText.setTextColor(ContextCompat.getColor(context, R.color.white)) // 文本颜色改回正常
    }

    errorTextView?.visibility = View.GONE // 隐藏错误提示

    // 让第一个 EditText 获取焦点
    editTexts.first().run {
      requestFocus()
      showKeyboard(this)
    }

    // Restores the 30 dp bottom padding that showError set to 0 while the error text is shown.
    setDialogBottomPadding(30.dpToPx())
  }

  /**
   * 设置 EditText 状态
   */
  private fun setEditTextState(editText: EditText, backgroundRes: Int) {
    editText.setBackgroundResource(backgroundRes)
  }

  /**
   * 校验输入的密码
   */
  private fun verifyPassword() {
    // For example, fields holding 1, 2, 3 and 4 give 1234; only a joined length of exactly 4 hides
    // the keyboard and reaches the callback.
    val inputCode = editTexts.joinToString("") { it.text.toString() }
    if (inputCode.length == 4) {
      editTexts.lastOrNull()?.let {
        hideKeyboard(it)
      }
      onPasswordVerified?.invoke(inputCode)
    }
  }

  /**
   * 输入密码错误时显示错误状态
   */
  fun showError() {
    // Returns without changes when no dialog fields exist yet.
    val context = editTexts.firstOrNull()?.context ?: return // 确保 context 可用

    isErrorState = true

    editTexts.forEach { editText ->
      editText.setBackgroundResource(R.drawable.edittext_background_error)
      editText.setTextColor(ContextCompat.getColor(context, R.color.passwordErrorColor))
    }

    errorTextView?.visibility = View.VISIBLE

    setDialogBottomPadding(0)
  }

  /**
   * 显示键盘
   */
  fun showKeyboard(editText: EditText) {
    editText.requestFocus()
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
  }

  /**
   * 隐藏键盘
   */
  private fun hideKeyboard(editText: EditText) {
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(editText.windowToken, 0)
  }


  /**
   * 判断当前分屏是否需要输入密码
   */
  fun needPinCodeUnlock(): Boolean {
    val panel = PannelsRepository.currentPanel
    Log.d(TAG, "当前校验pinCode的分屏: $panel")
    // Unlock is needed only when the panel's PIN type is not none and the panel is not already
    // marked unlocked; after setPanelUnLockedStatus(true), this returns false for that panel.
    return PinCodeRepository.getPinCodeType(panel) != "none" && !PinCodeRepository.getPanelUnLockedStatus(panel)
  }

  /**
   * 密码输入校验
   */
  suspend fun pinCodeUnlockedHandle(context: Context): Boolean {
    if (!needPinCodeUnlock()) return true //不需要密码，返回true。表示正常继续执行
    // A second request while the dialog is open is refused rather than opening another dialog.
    if (isPinCodeDialogVisible) return false //已经弹出密码弹窗了，重复请求未经校验，返回false

    isPinCodeDialogVisible = true
    // The panel is captured before suspending, so the check and the unlock apply to the panel that
    // was current when the request was made.
    val panel = PannelsRepository.currentPanel
    return withContext(Dispatchers.Main) {
      // A wrong code only shows the error, and the coroutine keeps waiting for another try or a
      // dismissal.
      suspendCancellableCoroutine { cont ->
        PinCodeHelper.show(
          context = context,
          onPasswordVerified = { _ ->
            val inputCode = editTexts.joinToString("") { it.text.toString() } // 获取用户输入的PIN码
            if ((PinCodeRepository.checkUnlockedPinCodey(panel, inputCode))) {
              PinCodeRepository.setPanelUnLockedStatus(panel, true)
              // Resuming before hide means that when hide triggers onDismiss the continuation is
              // no longer active, so false is not sent.
              cont.resume(true)
              hide()
            } else {
              showError()
            }
          },
          onDismiss = {
            if (cont.isActive) cont.resume(false) // 取消后
            isPinCodeDialogVisible = false
          }
        )
      }
    }
  }

  /**
   * 设置分屏的 bottomPadding（影响整体背景向上下移动）
   */
  private fun setDialogBottomPadding(paddingBottomPx: Int) {
    // The first child of the window's content frame is the inflated dialog layout; only its bottom
    // padding changes, and nothing happens when no dialog is stored.
    val contentView = dialog?.window?.decorView?.findViewById<View>(android.R.id.content) as? ViewGroup
    contentView?.getChildAt(0)?.apply {
      setPadding(paddingLeft, paddingTop, paddingRight, paddingBottomPx)
    }
  }
}
