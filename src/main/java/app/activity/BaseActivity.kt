package app.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the content view from getLayoutResId before subclasses set up their content, and hands
 * Back to handleBackPress.
 */
abstract class BaseActivity : AppCompatActivity() {
    protected abstract fun getLayoutResId(): Int

    protected abstract fun isAdEnabled(): Boolean

    protected abstract fun handleBackPress()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })
    }
}
