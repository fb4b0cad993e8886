package com.zenbevex.views

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.piasy.rxandroidaudio.AudioRecorder
import com.ohoussein.playpause.PlayPauseView
import com.zenbevex.R
import com.zenbevex.model.QnAnswer
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.PermissionManager
import com.zenbevex.utils.PermissionManager.PermissionAskListener
import com.zenbevex.utils.SessionManager
import com.zenbevex.utils.UtilityFunctions

import io.github.lizhangqu.coreprogress.ProgressHelper
import io.github.lizhangqu.coreprogress.ProgressListener

import java.io.File
import java.io.FileNotFoundException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the list data, the paging flags, the recording gesture state and the playback state that
 * the adapter and the background tasks below read and change directly, so all of them must run
 * against this single activity instance.
 */
class Orbit14QnAnswerActivity : AppCompatActivity() {

    lateinit var qnAnswerConstraintLayout: ConstraintLayout
    lateinit var qnEditText: EditText
    lateinit var submitButton: Button
    private lateinit var recyclerView: RecyclerView
    /**
     * Backing list for QnListAdapter, appended to page by page; its size also serves as the paging
     * offset sent to the server, so clearing it restarts loading from the first item.
     */
    var qnAnswerList = ArrayList<QnAnswer>()
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Set before a scroll-triggered page request and cleared in GetAllQnAnswerList.onPostExecute,
     * so at most one paging request runs at a time.
     */
    private var isloading = false
    /**
     * Becomes true once a page comes back shorter than Constants.PAGE_SIZE; after that, scrolling
     * no longer requests pages.
     */
    private var isfinished = false

    /**
     * Id of the video whose questions are shown, taken from the "video_id" intent extra and sent
     * with every request.
     */
    private var videoID = ""
    /**
     * Trimmed text of the question being submitted; set in the submit click handler and read later
     * by SubmitQuestion on its background thread.
     */
    private var question = ""
    private lateinit var no_data_text_view: TextView

    private lateinit var backIV: ImageView
    private var sessionManager: SessionManager? = null
    private var permissionManager: PermissionManager? = null
    /**
     * Makes the "click a question to view its answer" hint toast appear only once, on the first
     * non-empty page.
     */
    private var showMessage = false

    /**
     * Request codes passed to ActivityCompat.requestPermissions for the audio and legacy storage
     * permissions.
     */
    private var REQUEST_AUDIO_RECORD: Int = 13
    private var REQUEST_WRITE_EXTERNAL_STORAGE: Int = 14
    private var REQUEST_READ_EXTERNAL_STORAGE: Int = 15

    private lateinit var textViewTime: TextView
    lateinit var imageViewMic: ImageView
    private lateinit var imageViewAudio: CardView
    private lateinit var imageViewSend: CardView
    private lateinit var imageViewLockArrow: ImageView
    private lateinit var imageViewLock: ImageView

    /**
     * The one player shared by every row, so starting audio in one row stops whatever another row
     * was playing; null when nothing is loaded.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Path of the file the shared player was last started on, compared with a row's path to decide
     * between pause/resume and loading a new file.
     */
    var playingFilePath: String? = null

    lateinit var dustin: ImageView
    lateinit var dustin_cover: ImageView
    private lateinit var imageSend: ImageView
    private lateinit var imageStop: TextView
    /**
     * Pixels per density-independent pixel, used to size the bin and mic animations in delete().
     */
    var dp = 0f
    /**
     * Horizontal drag distance, in pixels, beyond which a slide to the left cancels the recording;
     * recomputed on each press.
     */
    private var cancelOffset: Float = 0f
    /**
     * Vertical drag distance, in pixels, beyond which a slide upward locks the recording so the
     * finger can be lifted.
     */
    private var lockOffset: Float = 0f
    /**
     * Raw screen position where the current press began; 0 means no gesture is in progress, which
     * is why stopRecording resets these to 0.
     */
    private var firstX: Float = 0f
    private var firstY: Float = 0f
    /**
     * Raw position of the previous move event, used to tell whether the finger is left of or above
     * the start point.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    /**
     * Minimum movement before a drag counts as a direction; compared against the absolute x and y
     * distances in the move handler.
     */
    private var directionOffset: Float = 0f
    /**
     * Holds the start time in milliseconds while recording, then is overwritten with the elapsed
     * duration in onRecordingCompleted.
     */
    private var time: Long = 0
    /**
     * Outcome passed to stopRecording: LOCKED keeps recording with the send and stop buttons
     * shown, CANCELED discards the file, and LOCK_DONE and RELEASED finish the recording and offer
     * the upload.
     */
    enum class RecordingBehaviour {
        CANCELED, LOCKED, LOCK_DONE, RELEASED
    }

    /**
     * Which drag the user is making during a press; NONE until the first clear movement picks
     * cancelling (left) or locking (up).
     */
    enum class UserBehaviour {
        CANCELING, LOCKING, NONE
    }

    /**
     * Current drag direction, reset to NONE by stopRecording so every new press decides afresh.
     */
    private var userBehaviour: UserBehaviour = UserBehaviour.NONE

    private lateinit var layoutSlideCancel: LinearLayout
    private lateinit var layoutLock: CardView
    /**
     * Once true, move events are ignored until the next press; set whenever a gesture ends so late
     * moves cannot translate the button again.
     */
    private var stopTrackingAction: Boolean = false
    /**
     * True while a locked recording is running; stopRecording returns early while it is set, so
     * the lifting finger's ACTION_UP does not end the recording.
     */
    private var isLocked: Boolean = false

    /**
     * File the current recording is written to; also read by SubmitAudioQuestion, so it must not
     * be replaced while an upload is running.
     */
    private var mAudioFile: File? = null
    private var mAudioRecorder: AudioRecorder? = null

    /**
     * Drives the playback seek bar; cancelled and replaced whenever a new file starts and cleared
     * when playback completes.
     */
    var timer: Timer? = null
    /**
     * Shared timer for the recording clock, created on the first recording and cancelled in
     * onDestroy.
     */
    private var audioTimer: Timer? = null
    /**
     * Seconds shown on the recording clock; reset to 0 at each start and increased once a second
     * on the main thread.
     */
    private var audioTotalTime: Int = 0
    /**
     * Formats the elapsed seconds as minutes and two-digit seconds, for example 75 seconds as
     * "1:15"; its time zone is set to UTC in startRecord.
     */
    private val timeFormatter = SimpleDateFormat("m:ss", Locale.getDefault())
    /**
     * True while the bin animation of a cancelled recording is playing; the mic button ignores
     * touches until it clears.
     */
    private var isDeleting: Boolean = false
    /**
     * The per-recording clock task, cancelled when a recording ends so the clock stops.
     */
    private var timerTask: TimerTask? = null
    private var handler: Handler? = null


    // Storage Permissions variables
    private val MY_PERMISSIONS_REQUEST_STORAGE = 98

    // Animations

    private var animBlink : Animation? = null
    private var animJump : Animation? = null
    private var animJumpFast : Animation? = null

    /**
     * Binds the views, sets up the list and its paging, wires the text submit and the recording
     * gesture, and starts the first page load when online.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit14_qn_answer)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        try {
            // A missing extra makes the cast to String throw, and the catch then triggers back
            // navigation.
            videoID = intent.getStringExtra("video_id") as String
        } catch (e: Exception) {
            e.printStackTrace()
            onBackPressedDispatcher.onBackPressed()
        }
        // The stored user id, token, username and account type used by every request come from
        // these preferences.
        sharedPreferences = this.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        backIV = findViewById(R.id.backIV)
        imageViewSend = findViewById(R.id.imageViewSend)
        imageViewMic = findViewById(R.id.imageViewMic)
        imageViewAudio = findViewById(R.id.imageViewAudio)
        imageViewLockArrow = findViewById(R.id.imageViewLockArrow)
        imageViewLock = findViewById(R.id.imageViewLock)
        dustin = findViewById(R.id.dustin)
        dustin_cover = findViewById(R.id.dustin_cover)
        imageSend = findViewById(R.id.imageSend)
        imageStop = findViewById(R.id.imageStop)
        textViewTime = findViewById(R.id.textViewTime)
        layoutLock = findViewById(R.id.layoutLock)
        no_data_text_view = findViewById(R.id.no_data_text_view)
        qnAnswerConstraintLayout = findViewById(R.id.qnAnswerConstraintLayout)
        recyclerView = findViewById(R.id.recyclerViewQnAnswer)
        submitButton = findViewById(R.id.submitButton)
        qnEditText = findViewById(R.id.qnEditText)
        layoutSlideCancel = findViewById(R.id.layoutSlideCancel)

        backIV.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        sessionManager = SessionManager(this)
        permissionManager = PermissionManager(this)

        viewManager = LinearLayoutManager(this)
        // The adapter reads qnAnswerList directly, so any change to the list must be followed by a
        // notify call on this adapter.
        viewAdapter = QnListAdapter()

        // Fixed size lets RecyclerView skip relayout of the list itself when items change.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = viewAdapter
        // Main-thread handler; the recording clock and the end of the delete animation post their
        // UI changes through it.
        handler = Handler(Looper.getMainLooper())

        // Converts 1 dp to pixels for this screen; on a screen with density 3, dp is 3.0, so the
        // 150 dp mic lift in delete() moves 450 pixels.
        dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)

        // initializing animations
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink)
        animJump = AnimationUtils.loadAnimation(this, R.anim.jump)
        animJumpFast = AnimationUtils.loadAnimation(this, R.anim.jump_fast)

        // Text questions are checked for emptiness, then for connectivity, then confirmed in a
        // dialog before SubmitQuestion runs.
        submitButton.setOnClickListener {
            question = qnEditText.text.toString().trim()
            // Because the text is trimmed first, input of only spaces counts as empty and shows
            // the prompt instead of submitting.
            if (question.length == 0)
                UtilityFunctions.showAlertOnActivity(this, getString(R.string.please_enter_your_question), getString(R.string.ok), "", false,
                    true,
                    okAction = {},
                    cancelAction = {})
            else {
                // Offline, a snackbar is shown and nothing is sent; online, the upload only starts
                // from the dialog's confirm action.
                if (ConnectionDetector.isConnected(this)) {
                    UtilityFunctions.showAlertOnActivity(this, getString(R.string.are_you_sure), getString(R.string.yes), getString(R.string.no), true,
                        false,
                        okAction = { SubmitQuestion().execute() },
                        cancelAction = {})
                } else {
                    ConnectionDetector.errorSnackbar(qnAnswerConstraintLayout, this)
                }
            }
        }

        // The send button starts at zero scale so locked() can grow it into view; stopRecording
        // shrinks it back.
        imageViewSend.animate().scaleX(0F).scaleY(0F).setDuration(100).setInterpolator(LinearInterpolator()).start()

        // Recording gesture: with all three permission flags from SessionManager set, DOWN starts
        // recording, UP ends it, CANCEL discards it, and MOVE decides between sliding to cancel
        // and sliding to lock; without them the touch only asks for permissions.
        imageViewAudio.setOnTouchListener { view, event ->
            if (sessionManager!!.isAudioRecordPermissionGranted() && sessionManager!!.isReadStoragePermission() && sessionManager!!.isWriteStoragePermissionGranted()) {
                // Touches during the cancel animation are swallowed so a new recording cannot
                // start until delete() re-enables the button.
                if (isDeleting) return@setOnTouchListener true
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Offsets scale with the button's x position; with the button at x = 840 px,
                    // cancelOffset is 300 px and lockOffset is 336 px of drag.
                    cancelOffset = imageViewAudio.x / 2.8f
                    lockOffset = imageViewAudio.x / 2.5f
                    // Only the first DOWN after a reset records the start point, because
                    // stopRecording sets these back to 0 when a gesture ends.
                    if (firstX == 0f) firstX = event.rawX
                    if (firstY == 0f) firstY = event.rawY
                    // Starts the recorder and clock and swaps the text input for the recording UI.
                    startRecord()
                } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    // Lifting the finger finishes and offers upload; a system CANCEL discards the
                    // recording. While locked, stopRecording returns early, so lifting does not
                    // end a locked recording.
                    stopRecording(if (event.action == MotionEvent.ACTION_UP) RecordingBehaviour.RELEASED else RecordingBehaviour.CANCELED)
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    // After a lock or cancel has fired, remaining move events of this press are
                    // ignored.
                    if (stopTrackingAction) return@setOnTouchListener true
                    var direction: UserBehaviour = UserBehaviour.NONE
                    val x = abs((firstX - event.rawX))
                    val y = abs((firstY - event.rawY))
                    // A drag beyond directionOffset in both axes, up and to the left, is
                    // classified by its larger component; lastX and lastY are 0 on the first move
                    // after a reset, so the left and up checks pass on that move.
                    if (x > directionOffset && y > directionOffset && lastX < firstX && lastY < firstY) {
                        if (x > y && lastX < firstX) {
                            direction = UserBehaviour.CANCELING
                        } else if (y > x && lastY < firstY) {
                            direction = UserBehaviour.LOCKING
                        }
                    } else if (x > y && x > directionOffset && lastX < firstX) {
                        direction = UserBehaviour.CANCELING
                    } else if (y > x && y > directionOffset && lastY < firstY) {
                        direction = UserBehaviour.LOCKING
                    }
                    // Once a direction was chosen, switching to cancelling is only allowed while
                    // the finger is back within half a button width of the starting height; with a
                    // 120 px button that is within 60 px.
                    if (direction == UserBehaviour.CANCELING) {
                        if (userBehaviour != UserBehaviour.NONE) {
                            // With no direction chosen yet, the first leftward movement takes
                            // cancelling right away.
                            if (event.rawY + imageViewAudio.width / 2 > firstY) {
                                userBehaviour = UserBehaviour.CANCELING
                            }
                        } else {
                            userBehaviour = UserBehaviour.CANCELING
                        }
                        if (userBehaviour == UserBehaviour.CANCELING) {
                            // The negative distance moves the button left; translateX cancels once
                            // it passes -cancelOffset.
                            translateX(-(firstX - event.rawX))
                        }
                    } else if (direction == UserBehaviour.LOCKING) {
                        if (userBehaviour != UserBehaviour.NONE) {
                            // Switching to locking is only allowed while the finger is back within
                            // half a button width of the starting x position.
                            if (event.rawX + imageViewAudio.width / 2 > firstX) {
                                userBehaviour = UserBehaviour.LOCKING
                            }
                        } else {
                            userBehaviour = UserBehaviour.LOCKING
                        }
                        if (userBehaviour == UserBehaviour.LOCKING) {
                            // The negative distance moves the button up; translateY locks once it
                            // passes -lockOffset.
                            translateY(-(firstY - event.rawY))
                        }
                    }
                    // Kept so the next move can tell whether the finger is still left of and above
                    // the start point.
                    lastX = event.rawX
                    lastY = event.rawY
                }
                // Passes the event on to the view's own handling before the listener reports it
                // consumed.
                view.onTouchEvent(event)
            } else {
                // Without the stored permission flags the press records nothing and starts the
                // permission flow instead.
                askForRecordingPermission()
            }
            true
        }
        // Stop button of a locked recording: clearing isLocked first lets stopRecording run its
        // CANCELED branch and discard the file.
        imageStop.setOnClickListener {
            isLocked = false
            stopRecording(RecordingBehaviour.CANCELED)
        }
        // Send button of a locked recording: clearing isLocked first lets stopRecording finish the
        // recording and ask to upload it.
        imageSend.setOnClickListener {
            isLocked = false
            stopRecording(RecordingBehaviour.RELEASED)
        }

        // The first load shows a progress dialog; qnAnswerList is emptied so the paging offset
        // starts at 0.
        if (ConnectionDetector.isConnected(this)) {
            qnAnswerList = ArrayList()
            GetAllQnAnswerList(true).execute()
        } else {
            ConnectionDetector.errorSnackbar(qnAnswerConstraintLayout, this)
        }

        // Requests the next page when the last visible row comes within five rows of the end,
        // unless all pages are loaded or a request is already running.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = viewManager.itemCount
                val lastVisibleItem = viewManager.findLastVisibleItemPosition();
                // For example, with 20 loaded items, reaching visible index 15 gives 15 + 5 >= 20
                // and triggers the next page.
                if ((lastVisibleItem + 5) >= visibleItemCount) {
                    if (!isfinished) {
                        if (ConnectionDetector.isConnected(this@Orbit14QnAnswerActivity)) {
                            // isloading is set here and cleared in onPostExecute, so quick scroll
                            // events do not start duplicate requests.
                            if (!isloading) {
                                isloading = true
                                GetAllQnAnswerList(false).execute()
                            }
                        } else {
                            ConnectionDetector.errorSnackbar(qnAnswerConstraintLayout, this@Orbit14QnAnswerActivity)
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

    }

    /**
     * Stops the recording clock timer so its task no longer posts updates after the activity is
     * gone.
     */
    override fun onDestroy() {
        audioTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Follows an upward drag with the mic button, moving the lock panel half as far; past
     * lockOffset it locks the recording and snaps the button back.
     */
    private fun translateY(y: Float) {
        // y is negative when moving up; with lockOffset 336, a drag to y = -340 locks while y =
        // -200 only moves the button.
        if (y < -lockOffset) {
            locked()
            imageViewAudio.translationY = 0f
        } else {
            if (layoutLock.visibility != View.VISIBLE) {
                layoutLock.visibility = View.VISIBLE
            }
            imageViewAudio.translationY = y
            // Halving the offset makes the lock panel trail the button, for example 100 px when
            // the button is 200 px up.
            layoutLock.translationY = y / 2
            imageViewAudio.translationX = 0f
        }
    }

    /**
     * Follows a leftward drag with the mic button and the slide-to-cancel label; past cancelOffset
     * it cancels and snaps both back.
     */
    private fun translateX(x: Float) {
        // x is negative when moving left; with cancelOffset 300, a drag to x = -310 cancels the
        // recording.
        if (x < -cancelOffset) {
            canceled()
            imageViewAudio.translationX = 0f
            layoutSlideCancel.translationX = 0f
        } else {
            imageViewAudio.translationX = x
            layoutSlideCancel.translationX = x
            layoutLock.translationY = 0f
            imageViewAudio.translationY = 0f
            val dx = abs(x)
            // The lock panel stays visible only until the drag passes half the mic icon width,
            // showing that locking is no longer on offer.
            if (dx < imageViewMic.width / 2) {
                if (layoutLock.visibility != View.VISIBLE) {
                    layoutLock.visibility = View.VISIBLE
                }
            } else {
                if (layoutLock.visibility != View.GONE) {
                    layoutLock.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Switches to hands-free recording: the LOCKED branch of stopRecording shows the stop button,
     * then isLocked is set so the finger's later ACTION_UP is ignored, and the send button grows
     * into view.
     */
    private fun locked() {
        stopTrackingAction = true
        // Must run before isLocked is set; with isLocked already true, stopRecording would return
        // before showing the stop button.
        stopRecording(RecordingBehaviour.LOCKED)
        isLocked = true
        imageViewSend.visibility = View.VISIBLE
        imageViewSend.animate().scaleX(1F).scaleY(1F).setDuration(100).setInterpolator(LinearInterpolator()).start()
    }

    /**
     * Ends a slide-to-cancel; stopRecording discards the file and plays the bin animation.
     */
    private fun canceled() {
        stopTrackingAction = true
        stopRecording(RecordingBehaviour.CANCELED)
    }

    /**
     * Ends the current gesture and, unless a locked recording is running, applies the outcome:
     * LOCKED keeps recording, CANCELED stops and deletes, and LOCK_DONE or RELEASED stops and
     * offers the upload.
     */
    private fun stopRecording(recordingBehaviour: RecordingBehaviour) {
        stopTrackingAction = true
        // Resetting the start point to 0 lets the next DOWN record a fresh one.
        firstX = 0f
        firstY = 0f
        lastX = 0f
        lastY = 0f
        userBehaviour = UserBehaviour.NONE
        // Returns the mic button to normal size and position, undoing the doubling from
        // startRecord and any drag.
        imageViewAudio.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(100).setInterpolator(LinearInterpolator()).start()
        layoutSlideCancel.translationX = 0f
        layoutSlideCancel.visibility = View.GONE
        layoutLock.visibility = View.GONE
        layoutLock.translationY = 0f
        imageViewLockArrow.clearAnimation()
        imageViewLock.clearAnimation()
        // While locked, only the gesture UI is reset; the recording keeps running until the stop
        // or send button clears isLocked.
        if (isLocked) return
        when (recordingBehaviour) {
            // The recording continues; only the stop button is added so it can later be discarded.
            RecordingBehaviour.LOCKED -> {
                imageStop.visibility = View.VISIBLE
                onRecordingLocked()
            }
            // Restores the text input, stops the clock, plays the bin animation and stops the
            // recorder; the file is left in the cache folder.
            RecordingBehaviour.CANCELED -> {
                textViewTime.clearAnimation()
                textViewTime.visibility = View.INVISIBLE
                imageViewMic.visibility = View.INVISIBLE
                qnEditText.visibility = View.VISIBLE
                submitButton.visibility = View.VISIBLE
                imageStop.visibility = View.GONE

                // Stops the clock task; audioTimer itself stays alive for the next recording.
                timerTask?.cancel()
                delete()
                onRecordingCanceled()

                imageViewSend.visibility = View.GONE
                imageViewSend.animate().scaleX(0F).scaleY(0F).setDuration(100).setInterpolator(LinearInterpolator()).start()
            }
            // Restores the text input, stops the clock, then stops the recorder and asks about
            // uploading.
            RecordingBehaviour.LOCK_DONE, RecordingBehaviour.RELEASED -> {
                textViewTime.clearAnimation()
                textViewTime.visibility = View.INVISIBLE
                imageViewMic.visibility = View.INVISIBLE
                qnEditText.visibility = View.VISIBLE
                submitButton.visibility = View.VISIBLE
                imageStop.visibility = View.GONE

                timerTask?.cancel()
                onRecordingCompleted()

                imageViewSend.visibility = View.GONE
                imageViewSend.animate().scaleX(0F).scaleY(0F).setDuration(100).setInterpolator(LinearInterpolator()).start()
            }
        }
    }

    /**
     * Starts the recorder first, then shows the recording UI: the mic button doubles in size, the
     * clock blinks, and the lock hints bounce.
     */
    private fun startRecord() {
        // If the recording folder cannot be created, onRecordingStarted returns without a
        // recorder, but the UI below still switches into recording mode.
        onRecordingStarted()
        stopTrackingAction = false

        qnEditText.visibility = View.GONE
        submitButton.visibility = View.GONE

        // scaleXBy(1f) adds 1 to the current scale, taking the button from 1 to 2; stopRecording
        // sets it back to 1.
        imageViewAudio.animate().scaleXBy(1f).scaleYBy(1f).setDuration(200).setInterpolator(OvershootInterpolator()).start()
        textViewTime.visibility = View.VISIBLE
        layoutLock.visibility = View.VISIBLE
        layoutSlideCancel.visibility = View.VISIBLE
        imageViewMic.visibility = View.VISIBLE

        textViewTime.startAnimation(animBlink)
        imageViewLockArrow.clearAnimation()
        imageViewLock.clearAnimation()
        imageViewLockArrow.startAnimation(animJumpFast)
        imageViewLock.startAnimation(animJump)

        // One Timer serves all recordings; UTC is set so formatting a duration such as Date(75000)
        // gives "1:15" instead of shifting by the local offset.
        if (audioTimer == null) {
            audioTimer = Timer()
            timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        }

        // Runs on the timer thread and posts to the main thread, since only the main thread may
        // touch textViewTime.
        timerTask = object : TimerTask() {
            override fun run() {
                handler?.post {
                    // Shows the current count and then increments it, so the first tick shows
                    // "0:00" and the tick after 75 seconds shows "1:15".
                    textViewTime.text = timeFormatter.format(Date((audioTotalTime * 1000L)))
                    audioTotalTime++
                }
            }
        }
        // Reset before scheduling; the task's first run, with no delay, then shows 0:00.
        audioTotalTime = 0
        audioTimer?.schedule(timerTask, 0, 1000L)
    }

    /**
     * Plays the bin animation for a cancelled recording: the mic flies up and flips while the bin
     * slides in, then drops back as the bin and its lid slide out; the mic button is disabled for
     * its length.
     */
    private fun delete() {
        imageViewMic.visibility = View.VISIBLE
        imageViewMic.rotation = 0F
        isDeleting = true
        imageViewAudio.isEnabled = false
        // 500 * 2 + 250 = 1250 ms, covering the 500 ms mic lift, the 350 ms return and the bin's
        // exit.
        handler?.postDelayed({
            isDeleting = false
            imageViewAudio.isEnabled = true
        }, (500 * 2 + 250).toLong())

        // The mic rises 150 dp, turns 180 degrees and grows by 0.6; the listener chains the bin
        // animations onto its start and end.
        imageViewMic.animate().translationY(-dp * 150).rotation(180F).scaleXBy(0.6f).scaleYBy(0.6f).setDuration(500).setInterpolator(DecelerateInterpolator()).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The bin starts 40 dp to the left and slides in while its lid tilts open by 120
                // degrees, then the lid closes when the slide ends.
                dustin.translationX = -dp * 40
                dustin_cover.translationX = -dp * 40
                dustin_cover.animate().translationX(0F).rotation(-120F).setDuration(350).setInterpolator(DecelerateInterpolator()).start()
                dustin.animate().translationX(0F).setDuration(350).setInterpolator(DecelerateInterpolator()).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        dustin.visibility = View.VISIBLE
                        dustin_cover.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        dustin_cover.animate().rotation(0F).setDuration(200).setInterpolator(DecelerateInterpolator()).start()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).start()
            }

            // As the mic drops back to its place and normal size, the bin slides out 40 dp to the
            // right and hides.
            override fun onAnimationEnd(animation: Animator) {
                imageViewMic.animate().translationY(0F).scaleX(1f).scaleY(1f).setDuration(350).setInterpolator(LinearInterpolator()).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The bin slides right and is hidden at the end so it does not linger over
                        // the input row.
                        dustin.animate().translationX(dp * 40).setDuration(350).setInterpolator(AccelerateInterpolator()).setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                dustin.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        }).start()
                        dustin_cover.animate().rotation(-120F).setDuration(200).setInterpolator(DecelerateInterpolator()).setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                // The lid jumps to the bin's exit position after tilting, then
                                // straightens and is hidden.
                                dustin_cover.translationX = dp * 40
                                dustin_cover.animate().translationX(dp * 40).rotation(0F).setDuration(350).setInterpolator(AccelerateInterpolator())
                                    .setListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            dustin_cover.visibility = View.GONE
                                        }

                                        override fun onAnimationCancel(animation: Animator) {}
                                        override fun onAnimationRepeat(animation: Animator) {}
                                    }).start()
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        }).start()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }).start()
    }

    /**
     * Asks for audio recording and storage permissions.
     */
    private fun askForRecordingPermission() {
        // Checks audio and then storage permissions through PermissionManager, storing the result
        // of each check in SessionManager flags that the mic touch listener reads before
        // recording.
        permissionManager!!.checkPermission(this, Manifest.permission.RECORD_AUDIO, object : PermissionAskListener {
            override fun onNeedPermission() {
                sessionManager!!.setAudioPermission(false)
                ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_RECORD)
            }

            override fun onPermissionPreviouslyDenied() {
                sessionManager!!.setAudioPermission(false)
                showAudioRational()
            }

            override fun onPermissionPreviouslyDeniedWithNeverAskAgain() {
                sessionManager!!.setAudioPermission(false)
                dialogForSettings(getString(R.string.permission_denied), getString(R.string.permission_denied_allow_from_settings))
            }

            override fun onPermissionGranted() {
                sessionManager!!.setAudioPermission(true)
            }
        })
        // From Android 13 storage access is checked as READ_MEDIA_AUDIO, and its grant sets both
        // storage flags so the touch listener's check can pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionManager!!.checkPermission(this, Manifest.permission.READ_MEDIA_AUDIO, object : PermissionAskListener {
                override fun onNeedPermission() {
                    sessionManager!!.setWriteStoragePermission(false)
                    ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity,
                            arrayOf(Manifest.permission.READ_MEDIA_AUDIO),
                            MY_PERMISSIONS_REQUEST_STORAGE)
                }

                override fun onPermissionPreviouslyDenied() {
                    sessionManager!!.setWriteStoragePermission(false)
                    showReadStorageRational()
                }

                override fun onPermissionPreviouslyDeniedWithNeverAskAgain() {
                    sessionManager!!.setWriteStoragePermission(false)
                    dialogForSettings(getString(R.string.permission_denied), getString(R.string.permission_denied_allow_from_settings))
                }

                // Both flags are set because the mic touch listener requires the read and the
                // write flag.
                override fun onPermissionGranted() {
                    sessionManager!!.setReadStoragePermission(true)
                    sessionManager!!.setWriteStoragePermission(true)
                }
            })
        } else {
            // Below Android 13 the legacy read and write permissions are checked one after the
            // other, each with its own flag and request code.
            permissionManager!!.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionAskListener {
                override fun onNeedPermission() {
                    sessionManager!!.setReadStoragePermission(false)
                    ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ_EXTERNAL_STORAGE)
                }

                override fun onPermissionPreviouslyDenied() {
                    sessionManager!!.setReadStoragePermission(false)
                    showReadStorageRational()
                }

                override fun onPermissionPreviouslyDeniedWithNeverAskAgain() {
                    sessionManager!!.setReadStoragePermission(false)
                    dialogForSettings(getString(R.string.permission_denied), getString(R.string.permission_denied_allow_from_settings))
                }

                override fun onPermissionGranted() {
                    sessionManager!!.setReadStoragePermission(true)
                }
            })
            // The write check runs even when the read check above just asked for its permission,
            // so both checks can fire in one call.
            permissionManager!!.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionAskListener {
                override fun onNeedPermission() {
                    sessionManager!!.setWriteStoragePermission(false)
                    ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_EXTERNAL_STORAGE)
                }

                override fun onPermissionPreviouslyDenied() {
                    sessionManager!!.setWriteStoragePermission(false)
                    showWriteStorageRational()
                }

                override fun onPermissionPreviouslyDeniedWithNeverAskAgain() {
                    sessionManager!!.setWriteStoragePermission(false)
                    dialogForSettings(getString(R.string.permission_denied), getString(R.string.permission_denied_allow_from_settings))
                }

                override fun onPermissionGranted() {
                    sessionManager!!.setWriteStoragePermission(true)
                }
            })
        }
    }

    /**
     * Offers to open the app's settings page, used when a permission was denied with "never ask
     * again" and can no longer be requested from the app.
     */
    private fun dialogForSettings(title: String, msg: String) {
        UtilityFunctions.showAlertOnActivity(this, msg, getString(R.string.settings),
                getString(R.string.not_now),
                true, true,
                okAction = { goToSettings() },
                cancelAction = {})
    }

    /**
     * Opens the system details page for this app, where permissions can be granted by hand.
     */
    private fun goToSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + packageName)
        startActivity(intent)
    }

    /**
     * Explains why recording needs the microphone and asks again if the user confirms.
     */
    private fun showAudioRational() {
        UtilityFunctions.showAlertOnActivity(this, getString(R.string.audio_permission_required), getString(R.string.ok),
                getString(R.string.cancel),
                true, true,
                okAction = { ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_RECORD) },
                cancelAction = {})
    }

    /**
     * Explains why storage is needed and, on confirm, asks for the media permissions from Android
     * 13 or the legacy read permission below it.
     */
    private fun showReadStorageRational() {
        UtilityFunctions.showAlertOnActivity(this,
                getString(R.string.read_storage_permission_required),
                getString(R.string.ok),
                getString(R.string.cancel),
                true,
                true,
                okAction = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Uses MY_PERMISSIONS_REQUEST_STORAGE, the same code the adapter uses when
                        // it asks for these media permissions.
                        ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity, arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO), MY_PERMISSIONS_REQUEST_STORAGE)
                    } else {
                        ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ_EXTERNAL_STORAGE)
                    }
                },
                cancelAction = {})
    }

    /**
     * Explains why write access is needed and asks for the legacy write permission if the user
     * confirms.
     */
    private fun showWriteStorageRational() {
        UtilityFunctions.showAlertOnActivity(this,
                getString(R.string.write_storage_permission_required),
                getString(R.string.ok),
                getString(R.string.cancel),
                true,
                true,
                okAction = {
                    ActivityCompat.requestPermissions(this@Orbit14QnAnswerActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_WRITE_EXTERNAL_STORAGE)
                },
                cancelAction = {})
    }

    /**
     * Creates the recording folder in the external cache, names a new file from the stored token
     * and the current time, and starts AAC recording in an MPEG-4 container from the microphone.
     */
    private fun onRecordingStarted() {
        // Recordings go to a "recording" folder in the app's external cache.
        val file = File("${externalCacheDir?.absolutePath}${File.separator}recording")
        if (!file.exists()) {
            // If the folder cannot be created, no recorder or file is set up and the press records
            // nothing.
            if (!file.mkdirs()) {
                return
            }
        }
        mAudioRecorder = AudioRecorder.getInstance()
        // The name is ORBT, then the stored token, then the current milliseconds, then AUD.m4a, so
        // two recordings in the same millisecond would share one name.
        mAudioFile = File("${externalCacheDir?.absolutePath}${File.separator}recording${File.separator}ORBT${sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!}${System.currentTimeMillis()}AUD.m4a")
        // The file passed here is the one SubmitAudioQuestion later uploads.
        mAudioRecorder!!.prepareRecord(
                MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC,
                mAudioFile
        )
        mAudioRecorder!!.startRecord()
        // Start time for the one-second minimum checked in onRecordingCompleted.
        time = System.currentTimeMillis()
    }

    /**
     * Stops the recorder, computes the duration, and asks whether to upload recordings of at least
     * one second; shorter ones are deleted straight away.
     */
    private fun onRecordingCompleted() {
        mAudioRecorder?.let {
            it.stopRecord()
            // time turns from the start timestamp into the elapsed milliseconds.
            time = System.currentTimeMillis() - time
        }
        mAudioFile?.let {
            // Integer division: 999 ms gives 0 and is discarded, while 1000 ms or more gives at
            // least 1 and offers the upload.
            if (time / 1000 >= 1) {
                UtilityFunctions.showAlertOnActivity(this,
                    getString(R.string.sure_to_upload_recording),
                    getString(R.string.yes),
                    getString(R.string.no),
                    true,
                    false,
                    okAction = { SubmitAudioQuestion().execute() },
                    cancelAction = { mAudioFile!!.delete() })
            } else {
                // Too short to upload, so the file is removed without asking.
                it.delete()
            }
        }
    }
    /**
     * Shows the cancel toast and stops the recorder if one was started.
     */
    private fun onRecordingCanceled() {
        Toast.makeText(this, getString(R.string.record_cancel), Toast.LENGTH_SHORT).show()
        mAudioRecorder?.let {
            it.stopRecord()
        }
    }
    private fun onRecordingLocked() {
    }

    /**
     * Renders each question with its answer hidden until the question is tapped; audio questions
     * and answers are downloaded once into the cache "audio" folder and played through the
     * activity's shared player.
     */
    inner class QnListAdapter : RecyclerView.Adapter<QnListAdapter.ViewHolder>() {

        /**
         * One row: the question as text or as an audio player, the serial number, the asker line,
         * and the answer as text or as an audio player.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var qnTextView: TextView = v.findViewById(R.id.textView_question)
            var textViewAsked: TextView = v.findViewById(R.id.textView_asked)
            var anwerTextView: TextView = v.findViewById(R.id.textView_answer)

            var questionLayout: LinearLayout = v.findViewById(R.id.questionLayout)
            var audioSeekbar_question : SeekBar = v.findViewById(R.id.audioSeekbar_question)
            var play_pause_view_question : PlayPauseView = v.findViewById(R.id.play_pause_view_question)
            var progressBar_question : ProgressBar = v.findViewById(R.id.progressBar_question)
            var textViewSlNo : TextView = v.findViewById(R.id.textViewSlNo)

            var answerLayout: LinearLayout = v.findViewById(R.id.answerLayout)
            var audioSeekbar_answer : SeekBar = v.findViewById(R.id.audioSeekbar_answer)
            var play_pause_view_answer : PlayPauseView = v.findViewById(R.id.play_pause_view_answer)
            var progressBar_answer : ProgressBar = v.findViewById(R.id.progressBar_answer)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_orbit14_qn_answer, parent, false)
            return ViewHolder(view)
        }

        /**
         * Chooses text or audio views for the question and the answer, wires tap-to-expand, and
         * wires the play buttons that download the audio if needed and then play it.
         */
        override fun onBindViewHolder(holder: QnListAdapter.ViewHolder, position: Int) {
            // Rows are never recycled, so each holder keeps its own listeners, expanded state and
            // playback buttons for the life of the list.
            holder.setIsRecyclable(false)
            val activity = this@Orbit14QnAnswerActivity
            // Holds the question view's height from before expanding, shared by the expand and
            // collapse branches so collapse can restore it.
            var height = 0
            // The server's question_type of "audio" selects the player layout; any other value
            // shows the question text.
            if (qnAnswerList[holder.adapterPosition].qn_type == "audio"){
                // The cached copy is named after the last path segment of the URL; a URL ending in
                // /q12.m4a is cached as audio/q12.m4a, so the next tap plays the local copy.
                val qn_file = File("${externalCacheDir?.absolutePath}${File.separator}audio${File.separator}${qnAnswerList[holder.adapterPosition].qn_url.split("/").last()}")
                holder.qnTextView.visibility = View.GONE
                holder.questionLayout.visibility = View.VISIBLE

                // First tap on the play button checks permissions, then plays the cached file or
                // downloads it first; loadAudioQuestion then replaces this listener with the
                // player controls.
                holder.play_pause_view_question.setOnClickListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From Android 13 both media permissions are needed; if either is missing,
                        // they are requested and this tap does nothing more.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO),
                                MY_PERMISSIONS_REQUEST_STORAGE)
                            return@setOnClickListener
                        }
                    }
                    // From Android 13 the legacy storage permissions are never granted; the media ones above stand for them.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Below Android 13 the request fires when neither legacy permission is
                        // held; holding either one lets playback go on.
                        ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                MY_PERMISSIONS_REQUEST_STORAGE)
                    } else {
                        // A cached copy skips the download and starts playback at once.
                        if (qn_file.exists()) { //Checking if the file exists
                            loadAudioQuestion(activity,holder)
                        } else {
                            val file = File("${externalCacheDir?.absolutePath}${File.separator}audio")
                            // The download only starts if the cache "audio" folder exists or can
                            // be created.
                            if (file.exists() || file.mkdirs()) {
                                holder.progressBar_question.visibility = View.VISIBLE
                                holder.play_pause_view_question.visibility = View.GONE
                                // Downloads the question audio into the cache, then plays it
                                object : AsyncTaskCoroutine<Void, Boolean>() {
                                    /**
                                     * Streams the response body straight into the cache file and
                                     * reports success if the file exists afterwards.
                                     */
                                    override fun doInBackground(vararg p0: Void?): Boolean? {
                                        return try {
                                            val response = OkHttpClient().newCall(Request.Builder().url(qnAnswerList[position].qn_url).build()).execute()
                                            // With no body, nothing is written, and success
                                            // depends on whether the file already existed.
                                            response.body()?.byteStream()?.use { input ->
                                                qn_file.outputStream().use { output -> input.copyTo(output) }
                                            }
                                            qn_file.exists()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // A failed download removes any partial file so a
                                            // later tap does not play a broken copy.
                                            qn_file.delete()
                                            false
                                        }
                                    }

                                    /**
                                     * Back on the main thread the spinner is swapped for the play
                                     * button, and playback starts only on success.
                                     */
                                    override fun onPostExecute(result: Boolean?) {
                                        holder.progressBar_question.visibility = View.GONE
                                        holder.play_pause_view_question.visibility = View.VISIBLE
                                        if (result == true) loadAudioQuestion(activity, holder)
                                    }
                                }.execute()
                            }
                        }
                    }
                }
                // Tapping the audio question expands or collapses its answer; an empty text answer
                // shows a "not answered" toast instead.
                holder.questionLayout.setOnClickListener{
                    // Only empty answers of type "text" count as not answered; an audio answer is
                    // shown whatever its text holds.
                    if (qnAnswerList[position].ans.isEmpty() && qnAnswerList[position].ans_type == "text"){
                        val toast = Toast.makeText(activity,activity.getString(R.string.not_answer),Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER,0,0)
                        toast.show()
                    }else{
                        if (qnAnswerList[position].ans_type == "audio"){
                            if(holder.answerLayout.visibility != View.VISIBLE){
                                holder.answerLayout.visibility = View.VISIBLE
                                // While the answer is shown, the question view wraps its content;
                                // collapsing restores the saved height.
                                val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                                height = params.height
                                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                                holder.qnTextView.layoutParams = params
                            }
                            else{
                                holder.answerLayout.visibility = View.GONE
                                val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                                params.height = height
                                holder.qnTextView.layoutParams = params
                            }
                        }
                        else{
                            if(holder.anwerTextView.visibility != View.VISIBLE){
                                holder.anwerTextView.visibility = View.VISIBLE
                                val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                                height = params.height
                                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                                holder.qnTextView.layoutParams = params
                            }
                            else{
                                holder.anwerTextView.visibility = View.GONE
                                val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                                params.height = height
                                holder.qnTextView.layoutParams = params
                            }
                        }
                    }
                }
            }else{
                // Text questions show their text and expand the answer when the text itself is
                // tapped.
                holder.qnTextView.visibility = View.VISIBLE
                holder.questionLayout.visibility = View.GONE
                holder.qnTextView.text = qnAnswerList[holder.adapterPosition].qn
                holder.qnTextView.setOnClickListener{
                    // Same rule as for audio questions: an empty text answer shows the toast and
                    // leaves the row unchanged.
                    if (qnAnswerList[holder.adapterPosition].ans.isEmpty() && qnAnswerList[holder.adapterPosition].ans_type == "text"){
                        val toast = Toast.makeText(activity,activity.getString(R.string.not_answer),Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER,0,0)
                        toast.show()
                        return@setOnClickListener
                    }
                    if (qnAnswerList[holder.adapterPosition].ans_type == "audio"){
                        if(holder.answerLayout.visibility != View.VISIBLE){
                            holder.answerLayout.visibility = View.VISIBLE
                            val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                            height = params.height
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            holder.qnTextView.layoutParams = params
                        }
                        else{
                            holder.answerLayout.visibility = View.GONE
                            val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                            params.height = height
                            holder.qnTextView.layoutParams = params
                        }
                    }
                    else{
                        if(holder.anwerTextView.visibility != View.VISIBLE){
                            holder.anwerTextView.visibility = View.VISIBLE
                            val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                            height = params.height
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            holder.qnTextView.layoutParams = params
                        }
                        else{
                            holder.anwerTextView.visibility = View.GONE
                            val params = holder.qnTextView.layoutParams as LinearLayout.LayoutParams
                            params.height = height
                            holder.qnTextView.layoutParams = params
                        }
                    }
                }
            }
            // Audio answers get a play button that follows the same permission, cache and download
            // steps as the question's.
            if (qnAnswerList[holder.adapterPosition].ans_type == "audio"){
                // Named like the question file, from the last segment of ans_url in the shared
                // cache folder.
                val ans_file = File("${externalCacheDir?.absolutePath}${File.separator}audio${File.separator}${qnAnswerList[holder.adapterPosition].ans_url.split("/").last()}")
                holder.play_pause_view_answer.setOnClickListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO),
                                MY_PERMISSIONS_REQUEST_STORAGE)
                            return@setOnClickListener
                        }
                    }
                    // From Android 13 the legacy storage permissions are never granted; the media ones above stand for them.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                MY_PERMISSIONS_REQUEST_STORAGE)
                    } else {
                        if (ans_file.exists()) { //Checking if the file exists
                            loadAudioAnswer(activity,holder)
                        } else {
                            val file = File("${externalCacheDir?.absolutePath}${File.separator}audio")
                            // Read now on the main thread, so the background download does not
                            // index the list while it may be changing.
                            val ansUrl = qnAnswerList[holder.adapterPosition].ans_url
                            if (file.exists() || file.mkdirs()) {
                                holder.progressBar_answer.visibility = View.VISIBLE
                                holder.play_pause_view_answer.visibility = View.GONE
                                // Downloads the answer audio into the cache, then plays it
                                object : AsyncTaskCoroutine<Void, Boolean>() {
                                    override fun doInBackground(vararg p0: Void?): Boolean? {
                                        return try {
                                            val response = OkHttpClient().newCall(Request.Builder().url(ansUrl).build()).execute()
                                            response.body()?.byteStream()?.use { input ->
                                                ans_file.outputStream().use { output -> input.copyTo(output) }
                                            }
                                            ans_file.exists()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ans_file.delete()
                                            false
                                        }
                                    }

                                    override fun onPostExecute(result: Boolean?) {
                                        holder.progressBar_answer.visibility = View.GONE
                                        holder.play_pause_view_answer.visibility = View.VISIBLE
                                        if (result == true) loadAudioAnswer(activity, holder)
                                    }
                                }.execute()
                            }
                        }
                    }
                }

            }else{
                // Text answers fill the answer view, which stays hidden until the question is
                // tapped.
                holder.anwerTextView.text = qnAnswerList[holder.adapterPosition].ans
            }
            // Serial numbers start at 1 for the first row.
            holder.textViewSlNo.text = (holder.adapterPosition + 1).toString()
            // Every row shows the stored username of the current user as the asker.
            holder.textViewAsked.text = "From " + sharedPreferences.getString(Constants.PREFS_STUDENT_USERNAME, "")
        }

        /**
         * Turns the question's play button into a pause/resume control for its cached file and
         * starts playback at once through performClick.
         */
        fun loadAudioQuestion(activity: Orbit14QnAnswerActivity, holder: QnListAdapter.ViewHolder) {
            // Must match the path under which onBindViewHolder cached the question audio.
            val qn_filePath = "${activity.externalCacheDir?.absolutePath}${File.separator}audio${File.separator}${activity.qnAnswerList[holder.adapterPosition].qn_url.split("/").last()}" //Path of the downloaded audio file
            holder.audioSeekbar_question.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                }
                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Maps the bar's 0–100 range to playback time; progress 40 on a 90000 ms track
                    // seeks to 36000 ms.
                    mediaPlayer?.seekTo((seekBar?.progress?.div(100F))?.times(mediaPlayer?.duration ?: 0)!!.toInt())
                }
            })

            // If the shared player holds this file it toggles pause and resume; otherwise any
            // other file is stopped and released and this one is loaded.
            holder.play_pause_view_question.setOnClickListener{
                // A non-null player may belong to another row, so playingFilePath decides which
                // case applies.
                if (mediaPlayer != null) {
                    if (playingFilePath === qn_filePath) {
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.pause()
                            holder.play_pause_view_question.change(true)
                        } else {
                            mediaPlayer!!.start()
                            holder.play_pause_view_question.change(false)
                        }
                    } else {
                        // The previous file is released before this one loads, since only one file
                        // plays at a time.
                        mediaPlayer!!.stop()
                        mediaPlayer!!.reset()
                        mediaPlayer!!.release()
                        mediaPlayer = null
                        try {
                            // Loads the cached file; on success the prepared listener starts it,
                            // records the path, and sets the bar's range to 0–100.
                            mediaPlayer = MediaPlayer.create(activity, Uri.parse(qn_filePath))
                            mediaPlayer?.setOnPreparedListener {
                                it.start()
                                playingFilePath = qn_filePath
                                holder.audioSeekbar_question.max = 100
                                holder.play_pause_view_question.change(false)
                            }
                            // At the end of the track the player is released, the seek timer
                            // stops, and the button and bar reset, so the next tap loads the file
                            // again.
                            mediaPlayer?.setOnCompletionListener {
                                timer?.cancel()
                                timer = null
                                mediaPlayer!!.stop()
                                mediaPlayer!!.reset()
                                mediaPlayer!!.release()
                                mediaPlayer = null
                                holder.play_pause_view_question.change(true)
                                holder.audioSeekbar_question.progress = 0
                            }
                            // Replaces any running seek timer so only one task updates a seek bar.
                            timer?.cancel()
                            timer = Timer()
                            val task = object : TimerTask() {
                                override fun run() {
                                    try {
                                        // Progress is the played fraction as a percentage; 45000
                                        // ms of a 90000 ms track gives 50.
                                        holder.audioSeekbar_question.progress = (mediaPlayer!!.currentPosition.toFloat() / mediaPlayer!!.duration * 100).toInt()
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            // Updates the bar every 20 ms for smooth movement.
                            timer!!.scheduleAtFixedRate(task, 0, 20)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // No player exists yet, so this file is loaded and started directly.
                    try {
                        mediaPlayer = MediaPlayer.create(activity, Uri.parse(qn_filePath))
                        mediaPlayer?.setOnPreparedListener {
                            it.start()
                            playingFilePath = qn_filePath
                            holder.audioSeekbar_question.max = 100
                            holder.play_pause_view_question.change(false)
                        }
                        mediaPlayer?.setOnCompletionListener {
                            timer?.cancel()
                            timer = null
                            mediaPlayer!!.stop()
                            mediaPlayer!!.reset()
                            mediaPlayer!!.release()
                            mediaPlayer = null
                            holder.play_pause_view_question.change(true)
                            holder.audioSeekbar_question.progress = 0
                        }
                        timer?.cancel()
                        timer = Timer()
                        val task = object : TimerTask() {
                            override fun run() {
                                try {
                                    holder.audioSeekbar_question.progress = (mediaPlayer!!.currentPosition.toFloat() / mediaPlayer!!.duration * 100).toInt()
                                } catch (e: Exception) {
                                }
                            }
                        }
                        timer!!.scheduleAtFixedRate(task, 0, 20)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
            // Triggers the new listener once so playback begins on the same tap that finished the
            // download or cache check.
            holder.play_pause_view_question.performClick()
        }

        /**
         * Turns the answer's play button into a pause/resume control for its cached file and
         * starts playback at once, in the same way as loadAudioQuestion.
         */
        fun loadAudioAnswer(activity: Orbit14QnAnswerActivity, holder: QnListAdapter.ViewHolder) {
            val ans_filePath = "${activity.externalCacheDir?.absolutePath}${File.separator}audio${File.separator}${activity.qnAnswerList[holder.adapterPosition].ans_url.split("/").last()}" //Path of the downloaded audio file

            holder.audioSeekbar_answer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                }
                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    mediaPlayer?.seekTo((seekBar?.progress?.div(100F))?.times(mediaPlayer?.duration ?: 0)!!.toInt())
                }
            })

            // Toggles this answer if it is the file in the shared player, otherwise replaces
            // whatever is playing with it.
            holder.play_pause_view_answer.setOnClickListener{
                if (mediaPlayer != null) {
                    if (playingFilePath === ans_filePath) {
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.pause()
                            holder.play_pause_view_answer.change(true)
                        } else {
                            mediaPlayer!!.start()
                            holder.play_pause_view_answer.change(false)
                        }
                    } else {
                        mediaPlayer!!.stop()
                        mediaPlayer!!.reset()
                        mediaPlayer!!.release()
                        mediaPlayer = null
                        try {
                            mediaPlayer = MediaPlayer.create(activity, Uri.parse(ans_filePath))
                            mediaPlayer?.setOnPreparedListener {
                                it.start()
                                playingFilePath = ans_filePath
                                holder.audioSeekbar_answer.max = 100
                                holder.play_pause_view_answer.change(false)
                            }
                            mediaPlayer?.setOnCompletionListener {
                                timer?.cancel()
                                timer = null
                                mediaPlayer!!.stop()
                                mediaPlayer!!.reset()
                                mediaPlayer!!.release()
                                mediaPlayer = null
                                holder.play_pause_view_answer.change(true)
                                holder.audioSeekbar_answer.progress = 0
                            }
                            timer?.cancel()
                            timer = Timer()
                            val task = object : TimerTask() {
                                override fun run() {
                                    try {
                                        holder.audioSeekbar_answer.progress = (mediaPlayer!!.currentPosition.toFloat() / mediaPlayer!!.duration * 100).toInt()
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            timer!!.scheduleAtFixedRate(task, 0, 20)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        mediaPlayer = MediaPlayer.create(activity, Uri.parse(ans_filePath))
                        mediaPlayer?.setOnPreparedListener {
                            it.start()
                            playingFilePath = ans_filePath
                            holder.audioSeekbar_answer.max = 100
                            holder.play_pause_view_answer.change(false)
                        }
                        mediaPlayer?.setOnCompletionListener {
                            timer?.cancel()
                            timer = null
                            mediaPlayer!!.stop()
                            mediaPlayer!!.reset()
                            mediaPlayer!!.release()
                            mediaPlayer = null
                            holder.play_pause_view_answer.change(true)
                            holder.audioSeekbar_answer.progress = 0
                        }
                        timer?.cancel()
                        timer = Timer()
                        val task = object : TimerTask() {
                            override fun run() {
                                try {
                                    holder.audioSeekbar_answer.progress = (mediaPlayer!!.currentPosition.toFloat() / mediaPlayer!!.duration * 100).toInt()
                                } catch (e: Exception) {
                                }
                            }
                        }
                        timer!!.scheduleAtFixedRate(task, 0, 20)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
            // Starts the answer playing right after its controls are wired.
            holder.play_pause_view_answer.performClick()
        }
        /**
         * The list length is the row count; the list must be changed on the main thread with a
         * notify call after.
         */
        override fun getItemCount(): Int {
            return qnAnswerList.size
        }
    }

    /**
     * Loads one page of questions and answers for videoID and appends it to qnAnswerList;
     * showLoading shows a progress dialog for the first load but not for loads triggered by
     * scrolling.
     */
    inner class GetAllQnAnswerList(val showLoading : Boolean) : AsyncTaskCoroutine<Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // Scroll-triggered loads run without a dialog so scrolling stays uninterrupted.
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit14QnAnswerActivity)
            }
        }

        /**
         * Posts the stored user id and token, the video id, the offset and the page size, and
         * returns the parsed JSON reply.
         */
        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["video_id"] = videoID
            // Sends the number of items already loaded, not a page index; after two full pages of
            // 10 it sends 20.
            params["page_no"] = qnAnswerList.size.toString()
            params["page_size"] = Constants.PAGE_SIZE.toString()
            // A STUDENT account uses the student endpoint; any other type, including the DEMO
            // default when none is stored, uses the demo endpoint.
            return if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                jsonParser.makeHttpRequest("https://app.example/api/student/get_all_qn_answer_list", "POST", params)
            } else {
                jsonParser.makeHttpRequest("https://app.example/api/student/get_demo_qn_answer_list", "POST", params)
            }
        }

        /**
         * Appends the returned items, updates the empty and finished states, and refreshes the
         * adapter; an error reply shows its message, and token_expired logs out after OK.
         */
        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isloading = false
            result?.let {
                try {
                    // A missing status or a malformed item throws JSONException, which is caught
                    // below, and items parsed before the failure stay in the list.
                    if (it.getBoolean("status")) {

                        val array = it.getJSONArray("data")
                        for (i in 0 until array.length()) {
                            val item = QnAnswer()
                            // Every field is trimmed; a missing key throws, so each item must
                            // carry all six fields.
                            item.qn = array.getJSONObject(i).getString("question").trim()
                            item.qn_type = array.getJSONObject(i).getString("question_type").trim()
                            item.qn_url = array.getJSONObject(i).getString("question_url").trim()
                            item.ans = array.getJSONObject(i).getString("answer").trim()
                            item.ans_type = array.getJSONObject(i).getString("answer_type").trim()
                            item.ans_url = array.getJSONObject(i).getString("answer_url").trim()
                            qnAnswerList.add(item)
                        }
                        // A short page means the server has nothing more, so scrolling stops
                        // requesting pages.
                        if (array.length() < Constants.PAGE_SIZE) isfinished = true
                        if (qnAnswerList.size == 0) no_data_text_view.visibility = View.VISIBLE
                        else {
                            no_data_text_view.visibility = View.GONE
                            // The hint toast appears once, after the first load that shows at
                            // least one item.
                            if (!showMessage){
                                showMessage = true
                                val toast = Toast.makeText(this@Orbit14QnAnswerActivity,getString(R.string.click_question_view_answer),Toast.LENGTH_LONG)
                                toast.setGravity(Gravity.CENTER,0,0)
                                toast.show()
                            }
                        }
                        // Refreshes every row; since rows are not recycled, all shown rows are
                        // bound again.
                        viewAdapter.notifyDataSetChanged()
                    } else {
                        // A token_expired reply can only be dismissed through OK, which logs the
                        // user out; other errors only show the message.
                        if (it.getString("data") == "token_expired")
                            UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, it.getString("message"), getString(R.string.ok),
                                    "",
                                    false,
                                    false,
                                    okAction = { UtilityFunctions.logout(this@Orbit14QnAnswerActivity) },
                                    cancelAction = {})
                        else

                            UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, it.getString("message"), getString(R.string.ok),
                                    "",
                                    false,
                                    true,
                                    okAction = { },
                                    cancelAction = {})
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Sends the typed question for videoID and, once the user confirms the success message, clears
     * the input and reloads the list from the first item.
     */
    inner class SubmitQuestion : AsyncTaskCoroutine<Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit14QnAnswerActivity)
        }

        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["video_id"] = videoID
            // Uses the trimmed text stored by the submit click handler.
            params["question"] = question
            // Student accounts post to the student endpoint, all others to the demo one, as in
            // GetAllQnAnswerList.
            return if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                jsonParser.makeHttpRequest("https://app.example/api/student/submit_question", "POST", params)
            } else {
                jsonParser.makeHttpRequest("https://app.example/api/student/submit_demo_question", "POST", params)
            }
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            result?.let {
                try {
                    // Clearing the list before the reload resets the paging offset to 0, so the
                    // new question appears in a fresh first page.
                    if (it.getBoolean("status")) {
                        UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, getString(R.string.question_submitted), getString(R.string.ok),
                                "",
                                false,
                                false,
                                okAction = {
                                    qnEditText.setText("")
                                    qnAnswerList.clear()
                                    viewAdapter.notifyDataSetChanged()
                                    GetAllQnAnswerList(true).execute()
                                },
                                cancelAction = {})
                    } else {
                        if (it.getString("data") == "token_expired")
                            UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, it.getString("message"), getString(R.string.ok),
                                    "",
                                    false,
                                    false,
                                    okAction = { UtilityFunctions.logout(this@Orbit14QnAnswerActivity) },
                                    cancelAction = {})
                        else
                            UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, it.getString("message"), getString(R.string.ok),
                                    "",
                                    false,
                                    true,
                                    okAction = { },
                                    cancelAction = {})
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Uploads mAudioFile as multipart form data with the user id, token and video id, and returns
     * the raw reply text, or null on any failure.
     */
    inner class SubmitAudioQuestion : AsyncTaskCoroutine<Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit14QnAnswerActivity)
        }

        override fun doInBackground(vararg params: Void?): String? {
            try {
                // The file path is URL-encoded before its MIME type is looked up.
                val path = URLEncoder.encode(mAudioFile!!.toURI().toURL().path, "UTF-8")
                // A null result throws here and is caught by the general catch, so the upload
                // returns null.
                val mimeType: String = UtilityFunctions.getMimeType(path)!!
                // The file is streamed as the upload body with that MIME type.
                val requestAudioFile = RequestBody.create(MediaType.parse(mimeType), mAudioFile!!)
                // The form carries the MIME type, the audio under the file's own name, and the
                // stored user id, token and video id.
                val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("type", mimeType)
                        .addFormDataPart("audio", mAudioFile!!.name, requestAudioFile)
                        .addFormDataPart("user_id", sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!)
                        .addFormDataPart("token", sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!)
                        .addFormDataPart("video_id", videoID)
                        .build()
                // Wraps the body to report upload progress; the listener does nothing with it.
                val progressRequestBody = ProgressHelper.withProgress(requestBody, object : ProgressListener() {
                    override fun onProgressChanged(numBytes: Long, totalBytes: Long, percent: Float, speed: Float) {
                    }
                })
                val url = if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                    "https://app.example/api/uploads/submit_audio_question"
                } else {
                    "https://app.example/api/uploads/submit_demo_audio_question"
                }
                val request: Request = Request.Builder().url(url).post(progressRequestBody).build()
                // Five-minute connect, read and write timeouts give large recordings on slow links
                // time to finish.
                val response: Response = OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES).build().newCall(request).execute()
                // The reply text is parsed on the main thread in onPostExecute.
                return response.body()?.string()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every failure path reaches this line, and a null result makes onPostExecute show the
            // connection error.
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            UtilityFunctions.dismissProgressDialog()
            // Null means the request failed, so the connection snackbar is shown and nothing is
            // parsed.
            if (result == null) ConnectionDetector.errorSnackbar(qnAnswerConstraintLayout, this@Orbit14QnAnswerActivity)
            result?.let {
                try {
                    val jsonObject = JSONObject(it)
                    if (jsonObject.getBoolean("status")) {
                        UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, getString(R.string.question_submitted), getString(R.string.ok),
                                "",
                                false,
                                false,
                                okAction = {
                                    qnEditText.setText("")
                                    if(mAudioFile!!.exists()){
                                        // After a successful upload the local recording is deleted
                                        // before the list reloads from the first item.
                                        mAudioFile!!.delete()
                                    }
                                    qnAnswerList.clear()
                                    viewAdapter.notifyDataSetChanged()
                                    GetAllQnAnswerList(true).execute()
                                },
                                cancelAction = {})
                    } else {
                        // token_expired leads to logout after OK; any other error only shows the
                        // server's message.
                        if (jsonObject.getString("data") == "token_expired")
                            UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, jsonObject.getString("message"), getString(R.string.ok),
                                    "",
                                    false,
                                    false,
                                    okAction = { UtilityFunctions.logout(this@Orbit14QnAnswerActivity) },
                                    cancelAction = {})
                        else
                            UtilityFunctions.showAlertOnActivity(this@Orbit14QnAnswerActivity, jsonObject.getString("message"), getString(R.string.ok),
                                    "",
                                    false,
                                    true,
                                    okAction = { },
                                    cancelAction = {})
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
