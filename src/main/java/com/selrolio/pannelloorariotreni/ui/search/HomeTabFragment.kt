/*
 * Base fragment for the search tabs: it gives subclasses a helper that shows a cancelable
 * one-button dialog, a helper that hides the soft keyboard, and a clearViewCache hook for them to
 * override.
 */
package com.selrolio.pannelloorariotreni.ui.search

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog

open class HomeTabFragment : Fragment() {

    protected fun buildDialog(it: FragmentActivity, title: String, content: String, positiveText: String): MaterialDialog {
        // show() puts the dialog on screen at once, and the same instance is returned so the
        // caller can dismiss it later.
        return MaterialDialog.Builder(it)
                .title(title)
                .content(content)
                .cancelable(true)
                .positiveText(positiveText)
                .show()
    }

    protected fun hideKeyboard(it: View) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token comes from this fragment's root view rather than from the passed view, and the
        // 0 flag passes no extra hide options.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Empties the view lookups a subclass caches; this base class caches none.
     */
    open fun clearViewCache() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
