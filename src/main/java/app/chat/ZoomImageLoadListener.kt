/*
 * Glide listener for a zoomable image that clears the drawable when loading fails.
 */
package app.chat

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.ui.customviews.ZoomableImageView

class ZoomImageLoadListener(private val view: ZoomableImageView) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        view.setImageDrawable(null)
        // Returning true marks the failure as handled, so Glide does not apply its own error
        // handling to the target.
        return true
    }

    /**
     * Returning false lets Glide set the loaded drawable on the target as usual.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
}
