/*
 * Shows a video's name and its YouTube id as text and offers a button that opens
 * Orbit14QnAnswerActivity for the same video.
 */
package com.zenbevex.views

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenbevex.R

// Stand-in for the YouTube player, which can't be had: shows the video's name and id and opens
// the questions asked on it.
class Orbit13YoutubePlayerActivity : AppCompatActivity() {
    private lateinit var videoNameTV: TextView
    private lateinit var youtubeIdTV: TextView
    private lateinit var questionsButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit13_youtube_player)

        // Each extra falls back to an empty string when absent, so the text views and the next
        // screen get "" rather than null.
        val youtubeVideoId = intent.getStringExtra("youtube_video_id") ?: ""
        val videoDbId = intent.getStringExtra("video_db_id") ?: ""
        val videoName = intent.getStringExtra("video_name") ?: ""

        videoNameTV = findViewById(R.id.videoNameTV)
        youtubeIdTV = findViewById(R.id.youtubeIdTV)
        questionsButton = findViewById(R.id.questionsButton)

        videoNameTV.text = videoName
        youtubeIdTV.text = youtubeVideoId

        questionsButton.setOnClickListener {
            // The database id travels under a different key here: it comes in as video_db_id and
            // leaves as video_id.
            startActivity(Intent(this, Orbit14QnAnswerActivity::class.java)
                .putExtra("video_id", videoDbId))
        }
    }
}
