/*
 * Bundles a Style, which defaults to Style.default(), with six optional no-argument callbacks,
 * each null unless passed to the constructor.
 */
package app.config

import style.Style

class CallbackConfig(
    private val onStart: (() -> Unit)? = null,
    private var style: Style = Style.default(),
    private var onShow: (() -> Unit)? = null,
    private var onHide: (() -> Unit)? = null,
    private var onCancel: (() -> Unit)? = null,
    private var onPrimary: (() -> Unit)? = null,
    private var onSecondary: (() -> Unit)? = null,
)
