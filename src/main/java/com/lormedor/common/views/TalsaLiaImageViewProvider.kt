/*
 * When invoked, fetches the theme provider from the app owning the wrapped view's context.
 */
package com.lormedor.common.views

import app.base.BaseApp

import app.device.TalsaLiaThemeProvider

internal class TalsaLiaImageViewProvider(private val view: TalsaLiaImageView) : () -> TalsaLiaThemeProvider {
    override fun invoke(): TalsaLiaThemeProvider =  BaseApp.from(view.context).themeProvider
}
