/*
 * Shows one authentication screen that switches between a login layout and a registration layout.
 * onCreateView inflates the binding, and onViewCreated attaches AuthClickListener instances to
 * both buttons and renders the first layout. toggleMode flips isLoginMode and renders again
 * through updateUi. isProcessing and isLoginMode are public JvmField state that code outside the
 * fragment can read and write.
 */
package com.evvolia.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvolia.app.databinding.FragmentAuthBinding
import app.ui.AuthClickListener
import app.ui.ColorResources
import app.ui.DrawableResources
import app.ui.GradientTextRunnable
import app.ui.ViewIds
import com.evvolia.app.util.Logger

class AuthFragment : Fragment() {
    /**
     * Assigned in onCreateView. updateUi and toggleMode both use it, so neither may run before the
     * view exists.
     */
    lateinit var binding: FragmentAuthBinding

    // Busy flag: set by AuthClickListener while a request runs, cleared by AuthResultCallback.
    @JvmField
    var isProcessing = false
    /**
     * Starts as true, so the first updateUi call renders the login layout.
     */
    @JvmField
    var isLoginMode = true
    val authManager by lazy { AuthManager.getInstance() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAuthBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.i("AuthFragment", "Fragment视图创建完成")
        val title = binding.root.findViewById<TextView>(ViewIds.evvoliaTitle)
        // findViewById returns null when the inflated layout has no view with that id, and then
        // the title runnable is not posted.
        if (title != null) {
            title.post(GradientTextRunnable(title, requireContext().getColor(ColorResources.primary), requireContext().getColor(ColorResources.accent)))
        }
        
        Logger.d("AuthFragment", "设置监听器")
        
        binding.authButton.setOnClickListener(AuthClickListener(this, 0))
        
        binding.switchAuthMode.setOnClickListener(AuthClickListener(this, 1))
        
        // Runs after the listeners are attached, so the first texts and visibilities match
        // isLoginMode.
        updateUi()
    }
    
    fun toggleMode() {
        isLoginMode = !isLoginMode
        Logger.i("AuthFragment", "切换到${if (isLoginMode) "登录" else "注册"}模式")
        updateUi()
    }
    
    fun updateUi() {
        Logger.d("AuthFragment", "更新UI，当前模式: ${if (isLoginMode) "登录" else "注册"}")
        // Login mode hides the email and confirm-password fields, while register mode shows all
        // three inputs. The password field is visible in both modes.
        if (isLoginMode) {
            binding.authTitle.text = "登录" 
            binding.authButton.text = "登录"
            binding.authButton.setBackgroundResource(DrawableResources.btn_modern_primary)
            binding.switchAuthMode.text = "还没有账号？注册"
            
            binding.emailEditText.visibility = View.GONE
            binding.confirmPasswordEditText.visibility = View.GONE
            binding.passwordEditText.visibility = View.VISIBLE
        } else {
            binding.authTitle.text = "注册"
            binding.authButton.text = "注册"
            binding.authButton.setBackgroundResource(DrawableResources.btn_modern_primary)
            binding.switchAuthMode.text = "已有账号？登录"
            
            binding.emailEditText.visibility = View.VISIBLE
            binding.confirmPasswordEditText.visibility = View.VISIBLE
            binding.passwordEditText.visibility = View.VISIBLE
        }
    }
}
