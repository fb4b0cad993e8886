/*
 * Serializable record of one exam question with four options. selected_answer is a plain var, so a
 * chosen option can be stored on the same object.
 */
package com.zenbevex.model

import java.io.Serializable

class ExamQns: Serializable {
  var id: String = ""
  var exam_id: String = ""
  var qn_type: String = ""
  var question: String = ""
  var ans_type: String = ""
  var option_a: String = ""
  var option_b: String = ""
  var option_c: String = ""
  var option_d: String = ""
  var correct_answer: String = ""
  var hint: String = ""
  var selected_answer: String = ""
}
