/*
 * Serializable pairing of a YouTube video id with an optional thumbnail view.
 */
package com.zenbevex.model

import com.google.android.youtube.player.YouTubeThumbnailView

import java.io.Serializable

class ViewMap: Serializable {
  var youtubeVideoId: String = ""
  var youTubeThumbnailView: YouTubeThumbnailView? = null
}
