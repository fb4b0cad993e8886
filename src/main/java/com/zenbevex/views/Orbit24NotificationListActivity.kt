/*
 * Shows the signed-in student's notifications as a paged RecyclerView list. onCreate wires the
 * views and starts the first GetNotificationList request, and a scroll listener asks for more
 * pages as the user nears the end, guarded by isLoading and totalCount. Each response is parsed
 * into Notfns objects appended to notfnsArrayList, the one list that both the request (for its
 * page_no) and NotfnListAdapter (for binding) read. The adapter turns each item's message key into
 * a sentence built from the upper-cased title and subject, grey when read and black otherwise.
 */
package com.zenbevex.views

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.R
import com.zenbevex.model.Notfns
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.Constants.NotifnObj
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class Orbit24NotificationListActivity : AppCompatActivity() {
	
	private lateinit var sharedPreferences: SharedPreferences
	
	private lateinit var notificationConstraintLayout: ConstraintLayout
	
	private lateinit var no_data_text_view: TextView
	
	private lateinit var backIV: ImageView
	
	private lateinit var viewManager: LinearLayoutManager
	/**
	 * Typed as Adapter<*>, so code here reaches it only through generic calls such as
	 * notifyDataSetChanged; the concrete type is NotfnListAdapter.
	 */
	private lateinit var viewAdapter: RecyclerView.Adapter<*>
	
	private lateinit var notificationRecyclerView: RecyclerView
	/**
	 * True while a request is in flight. It is set before every execute and cleared in
	 * onPostExecute, so the scroll listener starts at most one load at a time.
	 */
	private var isLoading = false
	/**
	 * Total count the server reports in data.count. It stays 0 until the first successful
	 * response, so totalCount > totalItemCount is false and no paging happens before then.
	 */
	private var totalCount = 0

	
	/**
	 * Parses the server's date strings; displayDateFormat below re-renders them as day, short
	 * English month name and year.
	 */
	private val serverDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
	private val displayDateFormat = SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)
	
	/**
	 * Shared by the request and the adapter: its size is the page_no sent to the server and also
	 * the adapter's item count.
	 */
	private var notfnsArrayList = ArrayList<Notfns>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_orbit24_notification_list)
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

		sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)
		
		notificationConstraintLayout = findViewById(R.id.notificationConstraintLayout)
		
		backIV = findViewById(R.id.backIV)
		
		no_data_text_view = findViewById(R.id.no_data_text_view)
		
		notificationRecyclerView = findViewById(R.id.notificationRecyclerView)
		
		backIV.setOnClickListener {
			
			onBackPressedDispatcher.onBackPressed()
		}
		
		viewManager = LinearLayoutManager(this)
		viewAdapter = NotfnListAdapter()
		
		notificationRecyclerView.apply {
			// The RecyclerView's size does not depend on its contents, so adding pages does not
			// trigger a fresh layout pass of the view itself.
			setHasFixedSize(true)
			layoutManager = viewManager
			adapter = viewAdapter
		}
		
		// Load the next page when the list is scrolled close to its end
		notificationRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				val totalItemCount = viewManager.itemCount
				// Loads when the last visible row is within 5 of the end and the server has more.
				// Example: last visible 15 of 20 loaded gives 15 + 5 >= 20, and with totalCount 40
				// > 20 a page is requested.
				if ((viewManager.findLastVisibleItemPosition() + 5) >= totalItemCount && totalCount > totalItemCount) {
					if (ConnectionDetector.isConnected(this@Orbit24NotificationListActivity)) {
						if (!isLoading) {
							isLoading = true
							GetNotificationList(false).execute()
						}
					} else {
						// Offline: a snackbar is shown on every qualifying scroll event, and no
						// request is made.
						ConnectionDetector.errorSnackbar(notificationConstraintLayout, this@Orbit24NotificationListActivity)
					}
				}
				super.onScrolled(recyclerView, dx, dy)
			}
		})
		
		// isLoading is set before the first execute so that scroll events during this load cannot
		// start a second request.
		if (ConnectionDetector.isConnected(this)) {
			// Starting from an empty list makes the first request send page_no "0".
			notfnsArrayList = ArrayList()
			isLoading = true
			GetNotificationList(true).execute()
		} else {
			ConnectionDetector.errorSnackbar(notificationConstraintLayout, this)
		}
	}
	
	/**
	 * Requests one page and appends it to notfnsArrayList. showLoading is true only for the first
	 * load, so later pages load without a blocking progress dialog.
	 */
	private inner class GetNotificationList(val showLoading: Boolean) : AsyncTaskCoroutine<Void, JSONObject>() {
		
		override fun onPreExecute() {
			super.onPreExecute()
			if (showLoading) UtilityFunctions.showProgressDialog(this@Orbit24NotificationListActivity)
		}
		
		override fun doInBackground(vararg voids: Void?): JSONObject? {
			val jsonParser = JsonParser()
			val params = HashMap<String, String>()

			// Missing preferences fall back to empty strings, so the !! never throws here; the
			// server then decides how to answer.
			params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
			params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
			// The count of already loaded items is sent as page_no, so each request continues from
			// the end of the current list.
			params["page_no"] = notfnsArrayList.size.toString()
			params["page_size"] = Constants.PAGE_SIZE.toString()
			
			return jsonParser.makeHttpRequest("https://app-backend.example/api/student/get_notification_list", "POST", params)
		}
		
		override fun onPostExecute(result: JSONObject?) {
			
			UtilityFunctions.dismissProgressDialog()
			// Cleared on every outcome, so a failed page can be requested again on the next scroll.
			isLoading = false
			if (result != null) {
				try {
					if (result.getBoolean("status")) {
						val data = result.getJSONObject("data")
						val notificationsArray = data.getJSONArray("notifications")
						// Replaced on every successful page, so the scroll check always compares
						// against the latest server total.
						totalCount = result.getJSONObject("data").getInt("count")
						// Size before this page's items are appended, used below to decide whether
						// to reposition the list.
						var previousSize = notfnsArrayList.size
						for (i in 0 until notificationsArray.length()) {
							val notfns = Notfns()
							notfns.id = notificationsArray.getJSONObject(i).getString("id").trim()
							notfns.student_id = notificationsArray.getJSONObject(i).getString("student_id").trim()
							notfns.message = notificationsArray.getJSONObject(i).getString("message").trim()
							notfns.related_id = notificationsArray.getJSONObject(i).getString("related_id").trim()
							notfns.set_read(notificationsArray.getJSONObject(i).getString("is_read").toInt())
							notfns.title = notificationsArray.getJSONObject(i).getString("title").trim()
							notfns.class_id = notificationsArray.getJSONObject(i).getString("class_id").trim()
							notfns.class_name = notificationsArray.getJSONObject(i).getString("class_name").trim()
							notfns.subject_id = notificationsArray.getJSONObject(i).getString("subject_id").trim()
							notfns.subject_name = notificationsArray.getJSONObject(i).getString("subject_name").trim()
							notfns.date = notificationsArray.getJSONObject(i).getString("date").trim()
							notfnsArrayList.add(notfns)
						}
						// The empty message appears only when the first successful response
						// returns no items; once any item is loaded it stays hidden.
						if (notfnsArrayList.size == 0) {
							no_data_text_view.visibility = View.VISIBLE
						} else {
							no_data_text_view.visibility = View.GONE
						}
						viewAdapter.notifyDataSetChanged()
						// Only for later pages (previousSize > 0) that actually added items.
						// Example: with 20 items already shown, the list scrolls to position 16
						// after the refresh.
						if (previousSize < notfnsArrayList.size && previousSize > 0) {
							previousSize -= 4
							viewManager.scrollToPosition(previousSize)
						}
					} else {
						// An expired token shows an alert whose OK opens the login screen and
						// finishAffinity closes every activity of this task.
						if (result.getString("data") == "token_expired") {
							UtilityFunctions.showAlertOnActivity(
								this@Orbit24NotificationListActivity,
								result.getString("message"),
								getString(R.string.ok),
								"",
								false,
								false,
								okAction = {
									startActivity(Intent(this@Orbit24NotificationListActivity, Orbit02LoginUserActivity::class.java))
									finishAffinity()
								},
								cancelAction = {
								})
						} else {
							// Any other failure only shows the server's message; isLoading is
							// already cleared, so a later scroll can retry.
							UtilityFunctions.showAlertOnActivity(
								this@Orbit24NotificationListActivity,
								result.getString("message"),
								getString(R.string.ok),
								"",
								false,
								true,
								okAction = {
								},
								cancelAction = {
								})
						}
					}
				} catch (e: JSONException) {
					// A missing or mistyped key ends parsing here; items appended before it stay
					// in the list, but the adapter is not notified in this pass.
					e.printStackTrace()
				}
			}
		}
	}
	
	inner class NotfnListAdapter : RecyclerView.Adapter<NotfnListAdapter.ViewHolder>() {
		
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			
			return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orbit24_notification_list, parent, false))
		}
		
		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			
			// Holders are never reused, so every row is bound on a freshly inflated view.
			holder.setIsRecyclable(false)
			
			val notfns = notfnsArrayList[position]
			
			// Falls back to the raw server string when the date does not match serverDateFormat.
			try {
				holder.tvTime.text = displayDateFormat.format(serverDateFormat.parse(notfns.date)!!)
			} catch (e: Exception) {
				holder.tvTime.text = notfns.date
			}
			
			// Title and subject are upper-cased with the device's default locale before being
			// placed into the sentence.
			val spanTitle = SpannableString(notfns.title.uppercase(Locale.getDefault()))
			val spanSubject = SpannableString(notfns.subject_name.uppercase(Locale.getDefault()))
			val builder = SpannableStringBuilder()
			
			// The message field holds a type key that selects the sentence template; a key
			// matching none of the branches sets no text on textViewMessage.
			if (notfns.message == NotifnObj.NEW_VIDEO) {
				builder.append("New video ")
				builder.append(spanTitle)
				builder.append(" uploaded for ")
				builder.append(spanSubject)
				if (notfns.is_read() == 1) {
					// One span covers the whole sentence, so read items show fully grey and unread
					// ones fully black.
					builder.setSpan(ForegroundColorSpan(Color.GRAY), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				} else {
					builder.setSpan(ForegroundColorSpan(Color.BLACK), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				holder.textViewMessage.text = builder
			} else if (notfns.message == NotifnObj.EXAM_ACTIVE) {
				builder.append("Exam ")
				builder.append(spanTitle)
				builder.append(" published for ")
				builder.append(spanSubject)
				if (notfns.is_read() == 1) {
					builder.setSpan(ForegroundColorSpan(Color.GRAY), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				} else {
					builder.setSpan(ForegroundColorSpan(Color.BLACK), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				holder.textViewMessage.text = builder
			} else if (notfns.message == NotifnObj.NEW_STUDY_MAT || notfns.message == NotifnObj.NEW_STUDY_MAT_1) {
				builder.append("New Study Material ")
				builder.append(spanTitle)
				builder.append(" published for ")
				builder.append(spanSubject)
				if (notfns.is_read() == 1) {
					builder.setSpan(ForegroundColorSpan(Color.GRAY), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				} else {
					builder.setSpan(ForegroundColorSpan(Color.BLACK), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				holder.textViewMessage.text = builder
			} else if (notfns.message == NotifnObj.QN_ANSWERED) {
				// Unlike the other templates, this one ends with a trailing word after the
				// subject.
				builder.append("Your question for video ")
				builder.append(spanTitle)
				builder.append(" of ")
				builder.append(spanSubject)
				builder.append(" answered")
				if (notfns.is_read() == 1) {
					builder.setSpan(ForegroundColorSpan(Color.GRAY), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				} else {
					builder.setSpan(ForegroundColorSpan(Color.BLACK), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				holder.textViewMessage.text = builder
			} else if (notfns.message == NotifnObj.NEW_AUDIO_CLASS || notfns.message == NotifnObj.NEW_AUDIO_CLASS_1) {
				builder.append("New Audio Class ")
				builder.append(spanTitle)
				builder.append(" published for ")
				builder.append(spanSubject)
				if (notfns.is_read() == 1) {
					builder.setSpan(ForegroundColorSpan(Color.GRAY), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				} else {
					builder.setSpan(ForegroundColorSpan(Color.BLACK), 0, builder.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				holder.textViewMessage.text = builder
			}
			
			holder.itemView.setOnClickListener {
			
			}
		}
		
		/**
		 * Matches notfnsArrayList, so rows appear only after onPostExecute appends to it and calls
		 * notifyDataSetChanged.
		 */
		override fun getItemCount() = notfnsArrayList.size
		
		/**
		 * Looks up the row's views once, when the holder is created from
		 * item_orbit24_notification_list.
		 */
		inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
			
			var textViewMessage: TextView = v.findViewById(R.id.textViewMessage)
			var tvTime: TextView = v.findViewById(R.id.tvTime)
			
			var courseIV: ImageView = v.findViewById(R.id.courseIV)
		}
	}
}
