package image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import font.ChatPrefs

object ImageLoader {
    /** Loads the picture at [imageUrl] into [view], with corners of [radius] dp. */
    @JvmStatic
    fun load(view: ImageView, imageUrl: String?, radius: Float) {
        Glide.with(view).load(imageUrl).transform(RoundedCorners(ChatPrefs.dpToPx(radius).coerceAtLeast(1))).into(view)
    }
}
