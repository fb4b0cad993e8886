/*
 * Shows one course's subjects as checkboxes with prices and passes the course on with the chosen
 * ones marked. onCreate reads the Courses object from course_arr, marks every subject, and binds
 * SubjectsAdapter over courses.subjects. Each checkbox writes straight into its subject's selected
 * flag, and Continue reads those flags.
 */
package com.zenbevex.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbevex.R
import com.zenbevex.model.Courses

class Orbit08CourseDetailActivity : AppCompatActivity() {
    private lateinit var courseTitleTV: TextView
    private lateinit var subjectsRecyclerView: RecyclerView
    private lateinit var continueButton: Button
    private var courses = Courses()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit08_course_detail)

        try {
            // A missing or wrong-typed extra makes the cast throw, and the screen closes before
            // any view is looked up.
            courses = intent.getSerializableExtra("course_arr") as Courses
        } catch (e: Exception) {
            finish()
            return
        }

        courseTitleTV = findViewById(R.id.courseTitleTV)
        subjectsRecyclerView = findViewById(R.id.subjectsRecyclerView)
        continueButton = findViewById(R.id.continueButton)

        courseTitleTV.text = courses.class_name

        // Every subject starts selected.
        for (subject in courses.subjects) {
            subject.selected = true
        }

        subjectsRecyclerView.layoutManager = LinearLayoutManager(this)
        subjectsRecyclerView.adapter = SubjectsAdapter()

        continueButton.setOnClickListener {
            // At least one checked subject is needed; an empty subjects list always takes this
            // branch.
            if (courses.subjects.none { it.selected }) {
                Toast.makeText(this, getString(R.string.select_one_subject), Toast.LENGTH_SHORT).show()
            } else {
                // The whole course goes on, unchecked subjects included with selected false, so
                // the selection travels as each subject's flag.
                startActivity(Intent(this, Orbit09CompleteSubActivity::class.java)
                    .putExtra("course_arr", courses))
            }
        }
    }

    inner class SubjectsAdapter : RecyclerView.Adapter<SubjectsAdapter.ViewHolder>() {
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var subjectCheckBox: CheckBox = v.findViewById(R.id.subjectCheckBox)
            var priceTV: TextView = v.findViewById(R.id.priceTV)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orbit08_course_detail, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val subject = courses.subjects[position]
            // The listener is cleared before isChecked is set. A recycled row still holds the
            // listener of the subject it showed before, which would otherwise receive this
            // subject's state.
            holder.subjectCheckBox.setOnCheckedChangeListener(null)
            holder.subjectCheckBox.text = subject.subject
            holder.subjectCheckBox.isChecked = subject.selected
            // The price is shown as stored, after a literal "Rs " prefix.
            holder.priceTV.text = "Rs ${subject.price}"
            holder.subjectCheckBox.setOnCheckedChangeListener { _, isChecked ->
                subject.selected = isChecked
            }
        }

        override fun getItemCount() = courses.subjects.size
    }
}
