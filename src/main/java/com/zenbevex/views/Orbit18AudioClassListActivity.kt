/*
 * Lists a subject's audio classes page by page and plays the one tapped. Each GetAudioClassList
 * sends the stored user id and token with the class, subject, page_no and page_size to one of two
 * endpoints chosen by account type. It then appends the returned rows to audioList and refreshes
 * AudioClassAdapter. The scroll listener asks for more as the end nears; isloading allows one
 * request at a time and isfinished stops paging after a short page. Tapping a row streams its file
 * through a single MediaPlayer.
 */
package com.zenbevex.views

import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbevex.R
import com.zenbevex.model.ChapterSubItem
import com.zenbevex.model.SubjectItem
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import org.json.JSONException
import org.json.JSONObject

class Orbit18AudioClassListActivity : AppCompatActivity() {
    private lateinit var audioClassLinearLayout: LinearLayout
    private lateinit var subjectTV: TextView
    private lateinit var no_data_text_view: TextView
    private lateinit var audioClassRecyclerView: RecyclerView
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var viewAdapter: AudioClassAdapter
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Read from the subject_id extra as a whole SubjectItem; onCreate finishes when that cast
     * fails.
     */
    private var subjectItem: SubjectItem? = null
    private var classID: String? = null
    // Audio classes reuse ChapterSubItem as the study materials do: id, title, file_name, date.
    private val audioList = ArrayList<ChapterSubItem>()
    /**
     * Grows by the number of rows each reply holds, so page_no carries the count of rows already
     * loaded. Say PAGE_SIZE is 10: after one full reply the next request sends 10, and after two
     * it sends 20.
     */
    private var pageCount = 0
    /**
     * Set before each request starts and cleared when its reply is handled, so scroll events
     * during a request don't start another.
     */
    private var isloading = false
    /**
     * Set once a reply holds fewer than PAGE_SIZE rows. Nothing resets it, so no more pages are
     * asked for on this screen.
     */
    private var isfinished = false
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit18_audio_class_list)

        try {
            subjectItem = intent.getSerializableExtra("subject_id") as SubjectItem
            classID = intent.getStringExtra("class_id")
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            return
        }

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)

        audioClassLinearLayout = findViewById(R.id.audioClassLinearLayout)
        subjectTV = findViewById(R.id.subjectTV)
        no_data_text_view = findViewById(R.id.no_data_text_view)
        audioClassRecyclerView = findViewById(R.id.audioClassRecyclerView)

        subjectTV.text = subjectItem?.subjectName

        viewManager = LinearLayoutManager(this)
        viewAdapter = AudioClassAdapter()
        audioClassRecyclerView.layoutManager = viewManager
        audioClassRecyclerView.adapter = viewAdapter

        // pagination: the next page is asked for when the last visible row is within 5 of the end
        audioClassRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With 20 rows loaded and row 15 the last one visible, 15 + 5 >= 20 asks for more;
                // at row 14 it waits.
                if (viewManager.findLastVisibleItemPosition() + 5 >= viewManager.itemCount && !isfinished && !isloading) {
                    if (ConnectionDetector.isConnected(this@Orbit18AudioClassListActivity)) {
                        isloading = true
                        GetAudioClassList(false).execute()
                    } else {
                        // Offline, the snackbar shows on each qualifying scroll event and nothing
                        // is queued to retry.
                        ConnectionDetector.errorSnackbar(audioClassLinearLayout, this@Orbit18AudioClassListActivity)
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        if (ConnectionDetector.isConnected(this)) {
            isloading = true
            // Only this first load passes true and shows the blocking progress dialog; later pages
            // load without it.
            GetAudioClassList(true).execute()
        } else {
            ConnectionDetector.errorSnackbar(audioClassLinearLayout, this)
        }
    }

    private fun playAudio(fileName: String) {
        // Tapping another row releases the current player first, so the earlier audio stops.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().apply {
            setDataSource(Constants.BASE_URL + fileName)
            setOnPreparedListener { it.start() }
            // prepareAsync buffers the remote file off the main thread; playback starts in the
            // prepared listener set just above.
            prepareAsync()
        }
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    inner class GetAudioClassList(val showLoading: Boolean) : AsyncTaskCoroutine<Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading)
                UtilityFunctions.showProgressDialog(this@Orbit18AudioClassListActivity)
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val hashData = HashMap<String, String>()
            hashData["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            hashData["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            // A null classID is sent as the text null, because toString on a null gives that text.
            hashData["class_id"] = classID.toString()
            hashData["subject_id"] = subjectItem?.subjectID.toString()
            hashData["page_no"] = pageCount.toString()
            hashData["page_size"] = Constants.PAGE_SIZE.toString()

            // Account type 1 uses the full list, any other the demo list.
            val url = if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT)
                Constants.BASE_URL + "api/student/get_all_audio_class_list"
            else
                Constants.BASE_URL + "api/student/get_demo_audio_class_list"
            return jsonParser.makeHttpRequest(url, "POST", hashData)
        }

        override fun onPostExecute(result: JSONObject?) {
            // This runs for every page, even when showLoading was false, and it closes whichever
            // dialog is in the shared slot.
            UtilityFunctions.dismissProgressDialog()
            isloading = false
            // makeHttpRequest never returns null. A failed call arrives as an empty object,
            // getBoolean("status") throws into the catch below, and the list stays as it was.
            // Since isloading is already cleared, the next scroll tries again.
            if (result != null) {
                try {
                    if (result.getBoolean("status")) {
                        val data = result.getJSONArray("data")
                        pageCount += data.length()
                        for (i in 0 until data.length()) {
                            val item = ChapterSubItem()
                            item.videoID = data.getJSONObject(i).getString("id").trim()
                            item.videoName = data.getJSONObject(i).getString("title").trim()
                            item.youtubeVideoId = data.getJSONObject(i).getString("file_name").trim()
                            item.uploadedDate = data.getJSONObject(i).getString("uploaded_date").trim()
                            audioList.add(item)
                        }

                        // This checks the whole list, not just this page, so an empty later page
                        // keeps the earlier rows shown.
                        if (audioList.size == 0)
                            no_data_text_view.visibility = View.VISIBLE
                        else
                            no_data_text_view.visibility = View.GONE

                        viewAdapter.notifyDataSetChanged()

                        // A full page leaves more to fetch; a short or empty one ends paging.
                        if (data.length() < Constants.PAGE_SIZE)
                            isfinished = true
                    } else if (result.getString("data") == "token_expired") {
                        // An expired token sends the user to login the same way
                        // GetAllQnAnswerListOpenLogin does. The dialog can't be dismissed by back
                        // or by touching outside, so OK is the only way out.
                        UtilityFunctions.showAlertOnActivity(
                            this@Orbit18AudioClassListActivity,
                            result.getString("message"), getString(R.string.ok), "",
                            cancelableOuter = false,
                            cancelableBack = false,
                            okAction = {
                                startActivity(Intent(this@Orbit18AudioClassListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            },
                            cancelAction = {
                                // do nothing
                            }
                        )
                    } else {
                        // Any other refusal shows the server's message. Back closes it, outside
                        // touches don't, and OK only closes it.
                        UtilityFunctions.showAlertOnActivity(
                            this@Orbit18AudioClassListActivity,
                            result.getString("message"), getString(R.string.ok), "",
                            cancelableOuter = false,
                            cancelableBack = true,
                            okAction = {
                                // do nothing
                            },
                            cancelAction = {
                                // do nothing
                            }
                        )
                    }
                } catch (e: JSONException) {
                    // A missing key, such as status in an empty reply, lands here, and nothing is
                    // shown to the user.
                    e.printStackTrace()
                }
            }
        }
    }

    inner class AudioClassAdapter : RecyclerView.Adapter<AudioClassAdapter.ViewHolder>() {
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var titleTV: TextView = v.findViewById(R.id.titleTV)
            var dateTV: TextView = v.findViewById(R.id.dateTV)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orbit18_audio_class, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = audioList[position]
            holder.titleTV.text = item.videoName
            holder.dateTV.text = item.uploadedDate
            holder.itemView.setOnClickListener {
                // youtubeVideoId holds the row's file_name, which playAudio appends to BASE_URL.
                playAudio(item.youtubeVideoId)
            }
        }

        override fun getItemCount() = audioList.size
    }
}
