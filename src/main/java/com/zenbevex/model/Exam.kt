/*
 * Plain Serializable record of one exam. Every value, including marks, counts and duration, is
 * kept as a string that starts empty, so any arithmetic needs an explicit conversion first.
 */
package com.zenbevex.model

import java.io.Serializable

class Exam: Serializable {
  var id: String = ""
  var title: String = ""
  var class_id: String = ""
  var subject_id: String = ""
  var subject_name: String = ""
  var valid_from: String = ""
  var exam_duration: String = ""
  var exam_end_date: String = ""
  var questions_count: String = ""
  var correct_mark: String = ""
  var minus_mark: String = ""
  var minus_per: String = ""
  var status: String = ""
  var retry_no: String = ""
  var marks: String = ""
  var date: String = ""
}
