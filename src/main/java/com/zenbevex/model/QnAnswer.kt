/*
 * Serializable question-and-answer pair in which each side carries text, a type and a url.
 */
package com.zenbevex.model

import java.io.Serializable

class QnAnswer: Serializable {
  var qn: String = ""
  var qn_type: String = ""
  var qn_url: String = ""
  var ans: String = ""
  var ans_type: String = ""
  var ans_url: String = ""
}
